/*
 * Binds the fragment_pay_result layout to fourteen typed, final fields plus its LinearLayout root.
 * The two inflate overloads inflate the layout and hand the result to bind; a view inflated
 * elsewhere can go to bind directly. bind checks every required id in turn, throws on the first
 * that is absent, and otherwise passes all fourteen views to the private constructor, which only
 * stores them. After that the binding is read-only, and each field refers to a view inside the
 * tree returned by getRoot.
 */
package com.sylalin.sspostd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylalin.sspostd.R;

/**
 * Final and with a private constructor, so instances come only from bind with every field already
 * resolved.
 */
public final class FragmentPayResultBinding implements ViewBinding {
    /**
     * Root of the layout, held as LinearLayout because bind casts to that type. A layout with a
     * different root type fails in bind.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Field types must match the real view classes in the layout, since each lookup result is
     * assigned to the declared type in bind and a mismatch throws ClassCastException.
     */
    @NonNull
    public final TextView amtTextView;

    @NonNull
    public final TextView billAmtTextView;

    @NonNull
    public final Button closeButton;

    @NonNull
    public final ImageButton exitImageView;

    @NonNull
    public final TextView messageTextView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView promotionAmtTextView;

    /**
     * The promotion layouts and the amount views inside them are separate fields, each checked on
     * its own in bind, so all four ids must exist.
     */
    @NonNull
    public final LinearLayout promotionLayout;

    @NonNull
    public final TextView remotePromotionAmtTextView;

    @NonNull
    public final LinearLayout remotePromotionLayout;

    @NonNull
    public final ImageView successImageView;

    /**
     * Required like every other field here; a layout variant without this id cannot be bound and
     * makes bind throw.
     */
    @NonNull
    public final LinearLayout successLayout;

    @NonNull
    public final TextView tipTextView;

    @NonNull
    public final TextView titleTextView;

    /**
     * Takes the views in the same order bind resolves them. Adding a field means changing this
     * signature, the assignments and the call in bind together.
     */
    private FragmentPayResultBinding(@NonNull LinearLayout rootView, @NonNull TextView amtTextView,
            @NonNull TextView billAmtTextView, @NonNull Button closeButton, @NonNull ImageButton exitImageView,
            @NonNull TextView messageTextView, @NonNull ProgressBar progressBar,
            @NonNull TextView promotionAmtTextView, @NonNull LinearLayout promotionLayout,
            @NonNull TextView remotePromotionAmtTextView, @NonNull LinearLayout remotePromotionLayout,
            @NonNull ImageView successImageView, @NonNull LinearLayout successLayout, @NonNull TextView tipTextView,
            @NonNull TextView titleTextView) {
        this.rootView = rootView;
        this.amtTextView = amtTextView;
        this.billAmtTextView = billAmtTextView;
        this.closeButton = closeButton;
        this.exitImageView = exitImageView;
        this.messageTextView = messageTextView;
        this.progressBar = progressBar;
        this.promotionAmtTextView = promotionAmtTextView;
        this.promotionLayout = promotionLayout;
        this.remotePromotionAmtTextView = remotePromotionAmtTextView;
        this.remotePromotionLayout = remotePromotionLayout;
        this.successImageView = successImageView;
        this.successLayout = successLayout;
        this.tipTextView = tipTextView;
        this.titleTextView = titleTextView;
    }

    /**
     * Covariant override of the interface method, returning the concrete LinearLayout held in
     * rootView.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment, so the root's layout_ attributes get no parent to
     * produce layout params.
     */
    @NonNull
    public static FragmentPayResultBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPayResultBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent is passed only so layout params can be built for the root; attachment is left to
        // the step below rather than done by the inflater.
        View root = inflater.inflate(R.layout.fragment_pay_result, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it. The
        // root is added as the last child.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any view whose subtree has these ids and whose own type is LinearLayout, whether or
     * not it came from the inflate methods here.
     */
    @NonNull
    public static FragmentPayResultBinding bind(@NonNull View rootView) {
        // Updated before each lookup, so its value at a break identifies the failing id for the
        // message below.
        int id;
        // Every null check leaves this block through break, which skips the constructor call and
        // falls through to the throw.
        missingId: {
            id = R.id.amtTextView;
            TextView amtTextView = ViewBindings.findChildViewById(rootView, id);
            if (amtTextView == null) {
                break missingId;
            }

            id = R.id.billAmtTextView;
            TextView billAmtTextView = ViewBindings.findChildViewById(rootView, id);
            if (billAmtTextView == null) {
                break missingId;
            }

            id = R.id.closeButton;
            Button closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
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

            // The lookup searches below rootView. A view with this id must exist somewhere in that
            // tree, not only as the root itself.
            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.promotionAmtTextView;
            TextView promotionAmtTextView = ViewBindings.findChildViewById(rootView, id);
            if (promotionAmtTextView == null) {
                break missingId;
            }

            id = R.id.promotionLayout;
            LinearLayout promotionLayout = ViewBindings.findChildViewById(rootView, id);
            if (promotionLayout == null) {
                break missingId;
            }

            id = R.id.remotePromotionAmtTextView;
            TextView remotePromotionAmtTextView = ViewBindings.findChildViewById(rootView, id);
            if (remotePromotionAmtTextView == null) {
                break missingId;
            }

            id = R.id.remotePromotionLayout;
            LinearLayout remotePromotionLayout = ViewBindings.findChildViewById(rootView, id);
            if (remotePromotionLayout == null) {
                break missingId;
            }

            id = R.id.successImageView;
            ImageView successImageView = ViewBindings.findChildViewById(rootView, id);
            if (successImageView == null) {
                break missingId;
            }

            id = R.id.successLayout;
            LinearLayout successLayout = ViewBindings.findChildViewById(rootView, id);
            if (successLayout == null) {
                break missingId;
            }

            id = R.id.tipTextView;
            TextView tipTextView = ViewBindings.findChildViewById(rootView, id);
            if (tipTextView == null) {
                break missingId;
            }

            id = R.id.titleTextView;
            TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
            if (titleTextView == null) {
                break missingId;
            }

            // All fourteen references are known non-null here. The cast of rootView is the last
            // check and can still throw ClassCastException.
            return new FragmentPayResultBinding((LinearLayout) rootView, amtTextView, billAmtTextView, closeButton,
                    exitImageView, messageTextView, progressBar, promotionAmtTextView, promotionLayout,
                    remotePromotionAmtTextView, remotePromotionLayout, successImageView, successLayout, tipTextView,
                    titleTextView);
        }
        // Example: if amtTextView and billAmtTextView resolve but closeButton does not, id is
        // R.id.closeButton and its full resource name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Missing views surface as NullPointerException with the resource name appended, never as
        // a binding with null fields.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
