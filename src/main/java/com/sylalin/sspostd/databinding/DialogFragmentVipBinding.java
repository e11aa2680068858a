/*
 * Gives typed handles to the vip dialog's views: an exit ImageButton, a NumberKeyboard, a title
 * TextView, and a TextInputLayout with its TextInputEditText. Both inflate methods end in bind,
 * which checks the five children in order and throws on the first missing one, so an instance
 * always holds all five views plus the LinearLayout root.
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

public final class DialogFragmentVipBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton exitImageView;

    @NonNull
    public final NumberKeyboard numberKeyboard;

    @NonNull
    public final TextView titleTextView;

    @NonNull
    public final TextInputEditText vipEditText;

    @NonNull
    public final TextInputLayout vipInputLayout;

    /**
     * Private; instances come from bind alone.
     */
    private DialogFragmentVipBinding(@NonNull LinearLayout rootView,
            @NonNull ImageButton exitImageView, @NonNull NumberKeyboard numberKeyboard,
            @NonNull TextView titleTextView, @NonNull TextInputEditText vipEditText,
            @NonNull TextInputLayout vipInputLayout) {
        this.rootView = rootView;
        this.exitImageView = exitImageView;
        this.numberKeyboard = numberKeyboard;
        this.titleTextView = titleTextView;
        this.vipEditText = vipEditText;
        this.vipInputLayout = vipInputLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogFragmentVipBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut that neither uses a parent nor attaches the root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogFragmentVipBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, inflate returns the layout root itself, which bind then
        // resolves; parent only lends layout params.
        View root = inflater.inflate(R.layout.dialog_fragment_vip, parent, false);
        // A true attachToParent with a null parent fails here, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogFragmentVipBinding bind(@NonNull View rootView) {
        // A missing child view leaves the block with its id kept in "id".
        int id;
        // titleTextView is checked before vipEditText and vipInputLayout, so if the title and the
        // edit text were both absent, the error would name titleTextView.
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

            id = R.id.titleTextView;
            TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
            if (titleTextView == null) {
                break missingId;
            }

            id = R.id.vipEditText;
            TextInputEditText vipEditText = ViewBindings.findChildViewById(rootView, id);
            if (vipEditText == null) {
                break missingId;
            }

            id = R.id.vipInputLayout;
            TextInputLayout vipInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (vipInputLayout == null) {
                break missingId;
            }

            // Casts the root to LinearLayout; any other root type throws ClassCastException.
            return new DialogFragmentVipBinding((LinearLayout) rootView, exitImageView,
                    numberKeyboard, titleTextView, vipEditText, vipInputLayout);
        }
        // Reached only through a break, with id naming the missing view in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
