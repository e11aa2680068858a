package com.sylalin.util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The app's LinearLayoutManager: a layout pass that finds the adapter's list changed under it
 * (the list is changed on a worker thread before its notify) is dropped instead of ending the app;
 * the notify that follows lays the list out again.
 */
public class LinearLayoutManagerWrapper extends LinearLayoutManager {
    public LinearLayoutManagerWrapper(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.debug("layout skipped: " + e.getMessage());
        }
    }
}
