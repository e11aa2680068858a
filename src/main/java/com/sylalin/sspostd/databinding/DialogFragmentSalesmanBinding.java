/*
 * Gives typed handles to the views of the salesman input dialog: a TextInputLayout wrapping a
 * TextInputEditText, a NumberKeyboard, a title TextView and an exit ImageButton. Both inflate
 * paths end in bind, which finds the five children under the root and throws on the first absent
 * one, so a built instance always has all fields set.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylalin.sspostd.R;
import com.sylalin.util.NumberKeyboard;

public final class DialogFragmentSalesmanBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton exitImageView;

    @NonNull
    public final NumberKeyboard numberKeyboard;

    @NonNull
    public final TextInputEditText salesmanEditText;

    @NonNull
    public final TextInputLayout salesmanInputLayout;

    @NonNull
    public final TextView titleTextView;

    /**
     * Private; bind is the only caller and passes views it has already found.
     */
    private DialogFragmentSalesmanBinding(@NonNull LinearLayout rootView,
            @NonNull ImageButton exitImageView, @NonNull NumberKeyboard numberKeyboard,
            @NonNull TextInputEditText salesmanEditText,
            @NonNull TextInputLayout salesmanInputLayout, @NonNull TextView titleTextView) {
        this.rootView = rootView;
        this.exitImageView = exitImageView;
        this.numberKeyboard = numberKeyboard;
        this.salesmanEditText = salesmanEditText;
        this.salesmanInputLayout = salesmanInputLayout;
        this.titleTextView = titleTextView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogFragmentSalesmanBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and attachToParent false, which leaves the root detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogFragmentSalesmanBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching returns the inflated root itself; attaching afterwards, and
        // only when asked, keeps bind working on that root.
        View root = inflater.inflate(R.layout.dialog_fragment_salesman, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogFragmentSalesmanBinding bind(@NonNull View rootView) {
        // A missing child view leaves the block with its id kept in "id".
        int id;
        // The order of checks decides the error: exitImageView is tried first and salesmanEditText
        // before salesmanInputLayout, and whichever is found absent first is the one named.
        missingId: {
            id = R.id.exitImageView;
            ImageButton exitImageView = ViewBindings.findChildViewById(rootView, id);
            if (exitImageView == null) {
                break missingId;
            }

            id = R.id.numberKeyboard;
            NumberKeyboard numberKeyboard = ViewBindings.findChildViewById(rootView, id);
            if (numberKeyboard == null) {
                break missingId;
            }

            id = R.id.salesmanEditText;
            TextInputEditText salesmanEditText = ViewBindings.findChildViewById(rootView, id);
            if (salesmanEditText == null) {
                break missingId;
            }

            id = R.id.salesmanInputLayout;
            TextInputLayout salesmanInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (salesmanInputLayout == null) {
                break missingId;
            }

            id = R.id.titleTextView;
            TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
            if (titleTextView == null) {
                break missingId;
            }

            // rootView is cast to LinearLayout here, so a layout with another root type fails with
            // ClassCastException even when all children exist.
            return new DialogFragmentSalesmanBinding((LinearLayout) rootView, exitImageView,
                    numberKeyboard, salesmanEditText, salesmanInputLayout, titleTextView);
        }
        // id still holds the view whose lookup failed, and its full resource name goes into the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
