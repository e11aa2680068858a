/*
 * Gives typed, final references to the twelve child views of the fragment_mobile_pay_verify layout
 * and to its LinearLayout root. A caller either inflates the layout through one of the two inflate
 * overloads, both of which end in bind, or passes an already inflated view straight to bind. bind
 * looks up each required id in a fixed order and reaches the private constructor only when all
 * twelve are found, so every public field is non-null once an instance exists. No field changes
 * after construction.
 */
package com.sylalin.sspostd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylalin.sspostd.R;
import com.sylalin.util.NumberKeyboard;

/**
 * Implements ViewBinding, so code that only knows that interface can still reach the layout
 * through getRoot.
 */
public final class FragmentMobilePayVerifyBinding implements ViewBinding {
    /**
     * Top element of the layout. bind casts the view it is given to LinearLayout, so a layout with
     * any other root type fails there with ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView cancelTextView;

    @NonNull
    public final ImageButton exitImageView;

    @NonNull
    public final TextInputEditText inputEditText;

    @NonNull
    public final TextInputLayout inputLayout;

    /**
     * bind assigns the untyped lookup result to this declared type, so the view carrying this id
     * must be a NumberKeyboard or a subclass, or the assignment throws ClassCastException.
     */
    @NonNull
    public final NumberKeyboard numberKeyboard;

    @NonNull
    public final LinearLayout payLogoLayout;

    /**
     * Each of the three radio buttons is looked up separately, so one missing id aborts the whole
     * binding even if the others exist.
     */
    @NonNull
    public final RadioButton payTypeAliRb;

    @NonNull
    public final RadioButton payTypeUnionRb;

    @NonNull
    public final RadioButton payTypeWxRb;

    @NonNull
    public final TextView tipTextView;

    @NonNull
    public final TextView titleTextView;

    @NonNull
    public final TextView totalAmtTextView;

    private FragmentMobilePayVerifyBinding(@NonNull LinearLayout rootView, @NonNull TextView cancelTextView,
            @NonNull ImageButton exitImageView, @NonNull TextInputEditText inputEditText,
            @NonNull TextInputLayout inputLayout, @NonNull NumberKeyboard numberKeyboard,
            @NonNull LinearLayout payLogoLayout, @NonNull RadioButton payTypeAliRb,
            @NonNull RadioButton payTypeUnionRb, @NonNull RadioButton payTypeWxRb, @NonNull TextView tipTextView,
            @NonNull TextView titleTextView, @NonNull TextView totalAmtTextView) {
        this.rootView = rootView;
        this.cancelTextView = cancelTextView;
        this.exitImageView = exitImageView;
        this.inputEditText = inputEditText;
        this.inputLayout = inputLayout;
        this.numberKeyboard = numberKeyboard;
        this.payLogoLayout = payLogoLayout;
        this.payTypeAliRb = payTypeAliRb;
        this.payTypeUnionRb = payTypeUnionRb;
        this.payTypeWxRb = payTypeWxRb;
        this.tipTextView = tipTextView;
        this.titleTextView = titleTextView;
        this.totalAmtTextView = totalAmtTextView;
    }

    /**
     * Narrows the interface's View return type to LinearLayout, so callers get the concrete root
     * without a cast.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent, so the root gets no layout params from a parent and stays detached
     * until the caller adds it.
     */
    @NonNull
    public static FragmentMobilePayVerifyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMobilePayVerifyBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Handing over parent with attachToRoot false lets the inflater build the root's layout
        // params from parent, while this method keeps control of attaching.
        View root = inflater.inflate(R.layout.fragment_mobile_pay_verify, parent, false);
        // attachToParent true needs a non-null parent, because addView is called on it directly.
        // With false, parent may be null.
        if (attachToParent) {
            parent.addView(root);
        }
        // Both entry points end here, so a layout missing any required id throws instead of
        // returning a partly filled binding.
        return bind(root);
    }

    @NonNull
    public static FragmentMobilePayVerifyBinding bind(@NonNull View rootView) {
        // id always holds the last id tried, so after a failed lookup breaks out of the block it
        // names exactly the view that was missing.
        int id;
        // Each failed lookup jumps out of this labeled block to the error path. Control never
        // falls off the end of the block, because its last statement returns.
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

            id = R.id.inputEditText;
            TextInputEditText inputEditText = ViewBindings.findChildViewById(rootView, id);
            if (inputEditText == null) {
                break missingId;
            }

            id = R.id.inputLayout;
            TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
            if (inputLayout == null) {
                break missingId;
            }

            id = R.id.numberKeyboard;
            NumberKeyboard numberKeyboard = ViewBindings.findChildViewById(rootView, id);
            if (numberKeyboard == null) {
                break missingId;
            }

            id = R.id.payLogoLayout;
            LinearLayout payLogoLayout = ViewBindings.findChildViewById(rootView, id);
            if (payLogoLayout == null) {
                break missingId;
            }

            id = R.id.payTypeAliRb;
            RadioButton payTypeAliRb = ViewBindings.findChildViewById(rootView, id);
            if (payTypeAliRb == null) {
                break missingId;
            }

            id = R.id.payTypeUnionRb;
            RadioButton payTypeUnionRb = ViewBindings.findChildViewById(rootView, id);
            if (payTypeUnionRb == null) {
                break missingId;
            }

            id = R.id.payTypeWxRb;
            RadioButton payTypeWxRb = ViewBindings.findChildViewById(rootView, id);
            if (payTypeWxRb == null) {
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

            id = R.id.totalAmtTextView;
            TextView totalAmtTextView = ViewBindings.findChildViewById(rootView, id);
            if (totalAmtTextView == null) {
                break missingId;
            }

            // Reached only when all twelve lookups succeeded. The cast throws ClassCastException
            // if rootView is not a LinearLayout.
            return new FragmentMobilePayVerifyBinding((LinearLayout) rootView, cancelTextView, exitImageView,
                    inputEditText, inputLayout, numberKeyboard, payLogoLayout, payTypeAliRb, payTypeUnionRb,
                    payTypeWxRb, tipTextView, titleTextView, totalAmtTextView);
        }
        // Example: if cancelTextView and exitImageView are found but inputEditText is not, id is
        // R.id.inputEditText, and getResourceName turns it into its package:type/entry name for
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view is reported as NullPointerException. When several ids are absent, the
        // lookup order decides which one is named.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
