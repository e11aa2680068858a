/*
 * Gives typed handles to the views of the date-and-time picker dialog: a DatePicker, three
 * NumberPickers for hour, minute and seconds, a title TextView, a confirm TextView and an exit
 * ImageButton. Callers either inflate the layout, which hands the new root straight to bind, or
 * call bind on a root they already have. bind looks up each required child and throws if one is
 * absent, so every field of an instance is non-null and stays fixed for its lifetime.
 */
package com.sylalin.sspostd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylalin.sspostd.R;

public final class DialogFragmentDatetimePickerBinding implements ViewBinding {
    /**
     * Root of the layout, kept private and returned by getRoot so callers can attach or show the
     * whole dialog body.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView confirmButton;

    @NonNull
    public final DatePicker datePicker;

    @NonNull
    public final ImageButton exitImageView;

    @NonNull
    public final NumberPicker hourPicker;

    @NonNull
    public final NumberPicker minutePicker;

    @NonNull
    public final NumberPicker secondsPicker;

    @NonNull
    public final TextView titleTextView;

    /**
     * Private so that instances come only from bind, after each view has been found.
     */
    private DialogFragmentDatetimePickerBinding(@NonNull LinearLayout rootView,
            @NonNull TextView confirmButton, @NonNull DatePicker datePicker,
            @NonNull ImageButton exitImageView, @NonNull NumberPicker hourPicker,
            @NonNull NumberPicker minutePicker, @NonNull NumberPicker secondsPicker,
            @NonNull TextView titleTextView) {
        this.rootView = rootView;
        this.confirmButton = confirmButton;
        this.datePicker = datePicker;
        this.exitImageView = exitImageView;
        this.hourPicker = hourPicker;
        this.minutePicker = minutePicker;
        this.secondsPicker = secondsPicker;
        this.titleTextView = titleTextView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Shortcut for inflate(inflater, null, false): the root is not attached anywhere, and the
     * caller must place getRoot() itself.
     */
    @NonNull
    public static DialogFragmentDatetimePickerBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogFragmentDatetimePickerBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that inflate returns the layout's own root, which bind
        // needs, rather than the parent; a non-null parent still supplies its layout params.
        View root = inflater.inflate(R.layout.dialog_fragment_datetime_picker, parent, false);
        // With attachToParent true, parent must not be null, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogFragmentDatetimePickerBinding bind(@NonNull View rootView) {
        // A missing child view leaves the block with its id kept in "id".
        int id;
        // Lookups run in a fixed order, and the first absent view ends the block, so only that id
        // is reported; with both datePicker and hourPicker missing, the error names datePicker.
        missingId: {
            id = R.id.confirmButton;
            TextView confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = R.id.datePicker;
            DatePicker datePicker = ViewBindings.findChildViewById(rootView, id);
            if (datePicker == null) {
                break missingId;
            }

            id = R.id.exitImageView;
            ImageButton exitImageView = ViewBindings.findChildViewById(rootView, id);
            if (exitImageView == null) {
                break missingId;
            }

            id = R.id.hourPicker;
            NumberPicker hourPicker = ViewBindings.findChildViewById(rootView, id);
            if (hourPicker == null) {
                break missingId;
            }

            id = R.id.minutePicker;
            NumberPicker minutePicker = ViewBindings.findChildViewById(rootView, id);
            if (minutePicker == null) {
                break missingId;
            }

            id = R.id.secondsPicker;
            NumberPicker secondsPicker = ViewBindings.findChildViewById(rootView, id);
            if (secondsPicker == null) {
                break missingId;
            }

            id = R.id.titleTextView;
            TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
            if (titleTextView == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new DialogFragmentDatetimePickerBinding((LinearLayout) rootView, confirmButton,
                    datePicker, exitImageView, hourPicker, minutePicker, secondsPicker,
                    titleTextView);
        }
        // getResourceName yields the full package:type/entry name, such as one ending in
        // id/confirmButton, so the message points at the exact view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
