/*
 * Wraps an inflated fragment_transaction_query layout, keeping its root LinearLayout and twelve
 * child views in final fields for direct access. inflate builds the view tree and passes it to
 * bind. bind looks up each child by id in a fixed order and returns a new instance once all twelve
 * are found. If any is missing, it throws a NullPointerException that names the first id that
 * failed.
 */
package com.sylalin.sspostd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylalin.sspostd.R;

public final class FragmentTransactionQueryBinding implements ViewBinding {
  /**
   * This is the view handed to bind, cast to LinearLayout after all child lookups pass.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView billDetailTextView;

  /**
   * billNoEditText and billNoLayout are looked up separately by their own ids, so each must carry
   * its own id in the layout for bind to succeed.
   */
  @NonNull
  public final TextInputEditText billNoEditText;

  @NonNull
  public final TextInputLayout billNoLayout;

  /**
   * The RecyclerView is only referenced here; its adapter and layout manager are not set by this
   * class.
   */
  @NonNull
  public final RecyclerView billRecyclerView;

  @NonNull
  public final ImageButton exitImageView;

  @NonNull
  public final Button invoicingButton;

  @NonNull
  public final Button printButton;

  @NonNull
  public final LinearLayout printLayout;

  @NonNull
  public final Button queryButton;

  @NonNull
  public final SwitchMaterial queryOnlineSwitch;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final Button uploadButton;

  /**
   * Kept private so the only instances are those built by bind from views it has confirmed to
   * exist.
   */
  private FragmentTransactionQueryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView billDetailTextView, @NonNull TextInputEditText billNoEditText,
      @NonNull TextInputLayout billNoLayout, @NonNull RecyclerView billRecyclerView,
      @NonNull ImageButton exitImageView, @NonNull Button invoicingButton,
      @NonNull Button printButton, @NonNull LinearLayout printLayout, @NonNull Button queryButton,
      @NonNull SwitchMaterial queryOnlineSwitch, @NonNull TextView titleTextView,
      @NonNull Button uploadButton) {
    this.rootView = rootView;
    this.billDetailTextView = billDetailTextView;
    this.billNoEditText = billNoEditText;
    this.billNoLayout = billNoLayout;
    this.billRecyclerView = billRecyclerView;
    this.exitImageView = exitImageView;
    this.invoicingButton = invoicingButton;
    this.printButton = printButton;
    this.printLayout = printLayout;
    this.queryButton = queryButton;
    this.queryOnlineSwitch = queryOnlineSwitch;
    this.titleTextView = titleTextView;
    this.uploadButton = uploadButton;
  }

  /**
   * Returns the exact root given to bind, under which every field was found.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTransactionQueryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, leaving the root detached and without container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTransactionQueryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout root itself; a given parent
    // still determines the root's layout params.
    View root = inflater.inflate(R.layout.fragment_transaction_query, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The views are searched for only under rootView, so ids such as exitImageView and
   * titleTextView, which other layouts also use, resolve within this tree alone.
   */
  @NonNull
  public static FragmentTransactionQueryBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The order of checks fixes which id is reported: if invoicingButton and uploadButton are both
    // missing, id holds R.id.invoicingButton at the break, and uploadButton is never looked up.
    missingId: {
      id = R.id.billDetailTextView;
      TextView billDetailTextView = ViewBindings.findChildViewById(rootView, id);
      if (billDetailTextView == null) {
        break missingId;
      }

      id = R.id.billNoEditText;
      TextInputEditText billNoEditText = ViewBindings.findChildViewById(rootView, id);
      if (billNoEditText == null) {
        break missingId;
      }

      id = R.id.billNoLayout;
      TextInputLayout billNoLayout = ViewBindings.findChildViewById(rootView, id);
      if (billNoLayout == null) {
        break missingId;
      }

      id = R.id.billRecyclerView;
      RecyclerView billRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (billRecyclerView == null) {
        break missingId;
      }

      id = R.id.exitImageView;
      ImageButton exitImageView = ViewBindings.findChildViewById(rootView, id);
      if (exitImageView == null) {
        break missingId;
      }

      id = R.id.invoicingButton;
      Button invoicingButton = ViewBindings.findChildViewById(rootView, id);
      if (invoicingButton == null) {
        break missingId;
      }

      id = R.id.printButton;
      Button printButton = ViewBindings.findChildViewById(rootView, id);
      if (printButton == null) {
        break missingId;
      }

      id = R.id.printLayout;
      LinearLayout printLayout = ViewBindings.findChildViewById(rootView, id);
      if (printLayout == null) {
        break missingId;
      }

      id = R.id.queryButton;
      Button queryButton = ViewBindings.findChildViewById(rootView, id);
      if (queryButton == null) {
        break missingId;
      }

      id = R.id.queryOnlineSwitch;
      SwitchMaterial queryOnlineSwitch = ViewBindings.findChildViewById(rootView, id);
      if (queryOnlineSwitch == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.uploadButton;
      Button uploadButton = ViewBindings.findChildViewById(rootView, id);
      if (uploadButton == null) {
        break missingId;
      }

      // This is reached only after all twelve views were found; the cast requires the layout's top
      // element to be a LinearLayout.
      return new FragmentTransactionQueryBinding((LinearLayout) rootView, billDetailTextView,
          billNoEditText, billNoLayout, billRecyclerView, exitImageView, invoicingButton, printButton,
          printLayout, queryButton, queryOnlineSwitch, titleTextView, uploadButton);
    }
    // getResourceName turns the failing id into "package:id/name" form, so a missing queryButton
    // produces a message ending in ":id/queryButton".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
