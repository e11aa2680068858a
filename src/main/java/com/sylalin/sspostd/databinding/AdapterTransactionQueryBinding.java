/*
 * Binds the adapter_transaction_query layout: a LinearLayout root with six required children.
 * These are a bill-number TextView, a RelativeLayout contentView, a status TextView, an ImageView,
 * and deleteButton and uploadButton, which are both typed as TextView. inflate builds the view
 * tree detached and hands it to bind. bind resolves the children in a fixed order and constructs
 * the holder only when all six are found. Otherwise it throws a NullPointerException with the
 * resource name of the first one missing.
 */
package com.sylalin.sspostd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylalin.sspostd.R;

public final class AdapterTransactionQueryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView billNoTextView;

  @NonNull
  public final RelativeLayout contentView;

  @NonNull
  public final TextView deleteButton;

  @NonNull
  public final ImageView returnMaskImageView;

  @NonNull
  public final TextView statusTextView;

  @NonNull
  public final TextView uploadButton;

  /**
   * The constructor is private, so each instance comes from bind with all six views non-null.
   */
  private AdapterTransactionQueryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView billNoTextView, @NonNull RelativeLayout contentView,
      @NonNull TextView deleteButton, @NonNull ImageView returnMaskImageView,
      @NonNull TextView statusTextView, @NonNull TextView uploadButton) {
    this.rootView = rootView;
    this.billNoTextView = billNoTextView;
    this.contentView = contentView;
    this.deleteButton = deleteButton;
    this.returnMaskImageView = returnMaskImageView;
    this.statusTextView = statusTextView;
    this.uploadButton = uploadButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterTransactionQueryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterTransactionQueryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the layout root itself.
    View root = inflater.inflate(R.layout.adapter_transaction_query, parent, false);
    // parent must be non-null when attachToParent is true, because the view is added to it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterTransactionQueryBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: id is assigned before each lookup, so breaking out on a null result leaves id
    // holding the missing child's ID.
    missingId: {
      id = R.id.billNoTextView;
      TextView billNoTextView = ViewBindings.findChildViewById(rootView, id);
      if (billNoTextView == null) {
        break missingId;
      }

      id = R.id.contentView;
      RelativeLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.deleteButton;
      // deleteButton is looked up and stored as a TextView, so the layout view with this ID must
      // be a TextView or a subclass of it.
      TextView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.returnMaskImageView;
      ImageView returnMaskImageView = ViewBindings.findChildViewById(rootView, id);
      if (returnMaskImageView == null) {
        break missingId;
      }

      id = R.id.statusTextView;
      TextView statusTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusTextView == null) {
        break missingId;
      }

      id = R.id.uploadButton;
      // uploadButton is likewise looked up and stored as a TextView.
      TextView uploadButton = ViewBindings.findChildViewById(rootView, id);
      if (uploadButton == null) {
        break missingId;
      }

      // Reached only after all six lookups succeeded; the root is cast to LinearLayout.
      return new AdapterTransactionQueryBinding((LinearLayout) rootView, billNoTextView,
          contentView, deleteButton, returnMaskImageView, statusTextView, uploadButton);
    }
    // Turns the recorded ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
