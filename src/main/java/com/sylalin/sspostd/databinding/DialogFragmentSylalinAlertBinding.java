/*
 * Wraps the alert dialog layout dialog_fragment_sylalin_alert so callers reach its views through
 * typed fields instead of lookups. inflate creates the layout and hands its root to bind, or bind
 * is called directly on an existing root. bind resolves eight children in a fixed order and throws
 * on the first one it cannot find. Fields are final and assigned once in the private constructor,
 * so a binding always refers to the same views.
 */
package com.sylalin.sspostd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylalin.sspostd.R;

/**
 * Holds the views of dialog_fragment_sylalin_alert. There are title, message and app-info texts,
 * three buttons and two separators, and all are required and non-null after bind.
 */
public final class DialogFragmentSylalinAlertBinding implements ViewBinding {
    /**
     * Root of the layout; getRoot returns it with the LinearLayout type that bind cast it to.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView theAppInfoTextView;

    @NonNull
    public final Button theCancelButton;

    @NonNull
    public final Button theConfirmButton;

    @NonNull
    public final Button theConfirmButtonEx;

    @NonNull
    public final TextView theMessageTextView;

    /**
     * Typed as plain View, so the separators accept any view class at their ids, unlike the Button
     * and TextView fields.
     */
    @NonNull
    public final View theSeparatorView;

    @NonNull
    public final View theSeparatorViewEx;

    @NonNull
    public final TextView theTitleTextView;

    /**
     * Only bind calls this, with every view already found.
     */
    private DialogFragmentSylalinAlertBinding(@NonNull LinearLayout rootView,
            @NonNull TextView theAppInfoTextView, @NonNull Button theCancelButton,
            @NonNull Button theConfirmButton, @NonNull Button theConfirmButtonEx,
            @NonNull TextView theMessageTextView, @NonNull View theSeparatorView,
            @NonNull View theSeparatorViewEx, @NonNull TextView theTitleTextView) {
        this.rootView = rootView;
        this.theAppInfoTextView = theAppInfoTextView;
        this.theCancelButton = theCancelButton;
        this.theConfirmButton = theConfirmButton;
        this.theConfirmButtonEx = theConfirmButtonEx;
        this.theMessageTextView = theMessageTextView;
        this.theSeparatorView = theSeparatorView;
        this.theSeparatorViewEx = theSeparatorViewEx;
        this.theTitleTextView = theTitleTextView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogFragmentSylalinAlertBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogFragmentSylalinAlertBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false here makes inflate return the new root rather than parent; a non-null parent still
        // sets its layout params.
        View root = inflater.inflate(R.layout.dialog_fragment_sylalin_alert, parent, false);
        // parent must be non-null when attachToParent is true, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogFragmentSylalinAlertBinding bind(@NonNull View rootView) {
        // A missing child view leaves the block with its id kept in "id".
        int id;
        // If both theConfirmButtonEx and theSeparatorViewEx were missing, the block would end at
        // theConfirmButtonEx, the earlier lookup, and only that id would be reported.
        missingId: {
            id = R.id.theAppInfoTextView;
            TextView theAppInfoTextView = ViewBindings.findChildViewById(rootView, id);
            if (theAppInfoTextView == null) {
                break missingId;
            }

            id = R.id.theCancelButton;
            // Assigning the generic lookup to a Button variable casts it, so a non-Button view at
            // this id throws ClassCastException instead of reaching the null check.
            Button theCancelButton = ViewBindings.findChildViewById(rootView, id);
            if (theCancelButton == null) {
                break missingId;
            }

            id = R.id.theConfirmButton;
            Button theConfirmButton = ViewBindings.findChildViewById(rootView, id);
            if (theConfirmButton == null) {
                break missingId;
            }

            id = R.id.theConfirmButtonEx;
            Button theConfirmButtonEx = ViewBindings.findChildViewById(rootView, id);
            if (theConfirmButtonEx == null) {
                break missingId;
            }

            id = R.id.theMessageTextView;
            TextView theMessageTextView = ViewBindings.findChildViewById(rootView, id);
            if (theMessageTextView == null) {
                break missingId;
            }

            id = R.id.theSeparatorView;
            View theSeparatorView = ViewBindings.findChildViewById(rootView, id);
            if (theSeparatorView == null) {
                break missingId;
            }

            id = R.id.theSeparatorViewEx;
            View theSeparatorViewEx = ViewBindings.findChildViewById(rootView, id);
            if (theSeparatorViewEx == null) {
                break missingId;
            }

            id = R.id.theTitleTextView;
            TextView theTitleTextView = ViewBindings.findChildViewById(rootView, id);
            if (theTitleTextView == null) {
                break missingId;
            }

            // The cast needs the layout root to be a LinearLayout.
            return new DialogFragmentSylalinAlertBinding((LinearLayout) rootView, theAppInfoTextView,
                    theCancelButton, theConfirmButton, theConfirmButtonEx, theMessageTextView,
                    theSeparatorView, theSeparatorViewEx, theTitleTextView);
        }
        // id holds the failed view's id, which is turned into its full package:type/entry name for
        // the exception.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
