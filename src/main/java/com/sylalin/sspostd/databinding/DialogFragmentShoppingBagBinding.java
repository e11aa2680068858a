/*
 * Gives typed handles to the shopping bag dialog's views: an exit ImageButton, a RecyclerView for
 * the items and a title TextView. inflate builds dialog_fragment_shopping_bag and passes its root
 * to bind, which requires all three children and a LinearLayout root before it builds an instance.
 */
package com.sylalin.sspostd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylalin.sspostd.R;

public final class DialogFragmentShoppingBagBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton exitImageView;

    /**
     * This binding only holds the RecyclerView; it sets no adapter or layout manager on it.
     */
    @NonNull
    public final RecyclerView itemRecyclerView;

    @NonNull
    public final TextView titleTextView;

    private DialogFragmentShoppingBagBinding(@NonNull LinearLayout rootView,
            @NonNull ImageButton exitImageView, @NonNull RecyclerView itemRecyclerView,
            @NonNull TextView titleTextView) {
        this.rootView = rootView;
        this.exitImageView = exitImageView;
        this.itemRecyclerView = itemRecyclerView;
        this.titleTextView = titleTextView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogFragmentShoppingBagBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflate(inflater, null, false), so nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogFragmentShoppingBagBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that the return value is the inflated root, not parent.
        View root = inflater.inflate(R.layout.dialog_fragment_shopping_bag, parent, false);
        // Calls addView on parent, so parent must be non-null here.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogFragmentShoppingBagBinding bind(@NonNull View rootView) {
        // A missing child view leaves the block with its id kept in "id".
        int id;
        // Three lookups, and the first failure wins: if itemRecyclerView is absent, titleTextView
        // is never looked up and the message names itemRecyclerView.
        missingId: {
            id = R.id.exitImageView;
            ImageButton exitImageView = ViewBindings.findChildViewById(rootView, id);
            if (exitImageView == null) {
                break missingId;
            }

            id = R.id.itemRecyclerView;
            RecyclerView itemRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (itemRecyclerView == null) {
                break missingId;
            }

            id = R.id.titleTextView;
            TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
            if (titleTextView == null) {
                break missingId;
            }

            return new DialogFragmentShoppingBagBinding((LinearLayout) rootView, exitImageView,
                    itemRecyclerView, titleTextView);
        }
        // Builds the message from the failing id's full resource name and throws
        // NullPointerException.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
