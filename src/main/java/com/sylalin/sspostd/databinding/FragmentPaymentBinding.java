/*
 * Collects the eight views of the fragment_payment layout and its LinearLayout root into one final
 * object. A caller inflates through inflate, which always ends in bind, or binds a view it
 * inflated itself. bind resolves each id in declaration order and either builds the binding with
 * every field non-null or throws naming the first id it could not find. The binding only holds
 * references; setting up these views is left to its callers.
 */
package com.sylalin.sspostd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylalin.sspostd.R;

/**
 * Instances exist only through bind, since the constructor is private.
 */
public final class FragmentPaymentBinding implements ViewBinding {
    /**
     * Returned by getRoot. Its LinearLayout type comes from the cast in bind.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView cancelTextView;

    @NonNull
    public final ImageButton exitImageView;

    @NonNull
    public final TextView messageTextView;

    /**
     * Held as a plain reference; nothing in this class gives it an adapter or layout manager.
     */
    @NonNull
    public final RecyclerView paymentRecyclerView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView textViewScanMessage;

    @NonNull
    public final TextView titleTextView;

    @NonNull
    public final TextView totalAmtTextView;

    /**
     * Only stores the references; all checking happens in bind before this is called.
     */
    private FragmentPaymentBinding(@NonNull LinearLayout rootView, @NonNull TextView cancelTextView,
            @NonNull ImageButton exitImageView, @NonNull TextView messageTextView,
            @NonNull RecyclerView paymentRecyclerView, @NonNull ProgressBar progressBar,
            @NonNull TextView textViewScanMessage, @NonNull TextView titleTextView,
            @NonNull TextView totalAmtTextView) {
        this.rootView = rootView;
        this.cancelTextView = cancelTextView;
        this.exitImageView = exitImageView;
        this.messageTextView = messageTextView;
        this.paymentRecyclerView = paymentRecyclerView;
        this.progressBar = progressBar;
        this.textViewScanMessage = textViewScanMessage;
        this.titleTextView = titleTextView;
        this.totalAmtTextView = totalAmtTextView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPaymentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPaymentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false even when attaching is wanted, so attaching happens explicitly
        // below and the inflater only uses parent for layout params.
        View root = inflater.inflate(R.layout.fragment_payment, parent, false);
        // A true flag with a null parent fails on this addView call, so callers must pair true
        // with a real parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPaymentBinding bind(@NonNull View rootView) {
        // Tracks the id being looked up, so the throw after the block can name it.
        int id;
        // A failed lookup breaks to the code after this block; success returns from inside it.
        missingId: {
            id = R.id.cancelTextView;
            TextView cancelTextView = ViewBindings.findChildViewById(rootView, id);
            if (cancelTextView == null) {
                break missingId;
            }

            id = R.id.exitImageView;
            ImageButton exitImageView = ViewBindings.findChildViewById(rootView, id);
            if (exitImageView == null) {
                break missingId;
            }

            id = R.id.messageTextView;
            TextView messageTextView = ViewBindings.findChildViewById(rootView, id);
            if (messageTextView == null) {
                break missingId;
            }

            id = R.id.paymentRecyclerView;
            RecyclerView paymentRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (paymentRecyclerView == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.textViewScanMessage;
            TextView textViewScanMessage = ViewBindings.findChildViewById(rootView, id);
            if (textViewScanMessage == null) {
                break missingId;
            }

            id = R.id.titleTextView;
            TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
            if (titleTextView == null) {
                break missingId;
            }

            id = R.id.totalAmtTextView;
            TextView totalAmtTextView = ViewBindings.findChildViewById(rootView, id);
            if (totalAmtTextView == null) {
                break missingId;
            }

            // Runs only after all eight checks pass. A rootView that is not a LinearLayout throws
            // ClassCastException here.
            return new FragmentPaymentBinding((LinearLayout) rootView, cancelTextView, exitImageView, messageTextView,
                    paymentRecyclerView, progressBar, textViewScanMessage, titleTextView, totalAmtTextView);
        }
        // Example: if every view but progressBar is present, the last id set before the break is
        // R.id.progressBar, and that name is looked up here.
        String missingId = rootView.getResources().getResourceName(id);
        // Reports the first missing id in lookup order as NullPointerException.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
