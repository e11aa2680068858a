/*
 * Gives typed handles to the views of the item-code input dialog: a TextInputLayout with its
 * TextInputEditText, a NumberKeyboard, a ProgressBar, title and message TextViews and an exit
 * ImageButton. inflate builds the layout from dialog_fragment_input_item_code and forwards its
 * root to bind, and bind may also be called directly on an inflated root. Seven children are
 * checked in order, and an instance exists only once all of them were found, so no field needs a
 * null check.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylalin.sspostd.R;
import com.sylalin.util.NumberKeyboard;

public final class DialogFragmentInputItemCodeBinding implements ViewBinding {
    /**
     * Layout root; bind requires it to be a LinearLayout, and getRoot returns it so it can be
     * placed in the dialog.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton exitImageView;

    @NonNull
    public final TextInputEditText inputEditText;

    @NonNull
    public final TextInputLayout inputLayout;

    @NonNull
    public final TextView messageTextView;

    @NonNull
    public final NumberKeyboard numberKeyboard;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView titleTextView;

    /**
     * Reachable only from bind, which passes views it has already found.
     */
    private DialogFragmentInputItemCodeBinding(@NonNull LinearLayout rootView,
            @NonNull ImageButton exitImageView, @NonNull TextInputEditText inputEditText,
            @NonNull TextInputLayout inputLayout, @NonNull TextView messageTextView,
            @NonNull NumberKeyboard numberKeyboard, @NonNull ProgressBar progressBar,
            @NonNull TextView titleTextView) {
        this.rootView = rootView;
        this.exitImageView = exitImageView;
        this.inputEditText = inputEditText;
        this.inputLayout = inputLayout;
        this.messageTextView = messageTextView;
        this.numberKeyboard = numberKeyboard;
        this.progressBar = progressBar;
        this.titleTextView = titleTextView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogFragmentInputItemCodeBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching; the caller adds getRoot() to a container
        // itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogFragmentInputItemCodeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps inflate's return value as the inflated root rather than parent; when
        // parent is given, it only supplies layout params at this step.
        View root = inflater.inflate(R.layout.dialog_fragment_input_item_code, parent, false);
        // parent is dereferenced here, so callers passing attachToParent true must pass a real
        // ViewGroup.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogFragmentInputItemCodeBinding bind(@NonNull View rootView) {
        // A missing child view leaves the block with its id kept in "id".
        int id;
        // The first lookup to fail breaks out with id still set to that view, so later views are
        // not checked; if progressBar were the only one missing, id would hold R.id.progressBar
        // when the block ends.
        missingId: {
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

            id = R.id.messageTextView;
            TextView messageTextView = ViewBindings.findChildViewById(rootView, id);
            if (messageTextView == null) {
                break missingId;
            }

            id = R.id.numberKeyboard;
            // The view at this id must be a NumberKeyboard, because the generic lookup result is
            // cast to the variable's type and any other class throws ClassCastException.
            NumberKeyboard numberKeyboard = ViewBindings.findChildViewById(rootView, id);
            if (numberKeyboard == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.titleTextView;
            TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
            if (titleTextView == null) {
                break missingId;
            }

            return new DialogFragmentInputItemCodeBinding((LinearLayout) rootView, exitImageView,
                    inputEditText, inputLayout, messageTextView, numberKeyboard, progressBar,
                    titleTextView);
        }
        // Reached only through a break, so id names the missing view, and the thrown
        // NullPointerException carries its full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
