/*
 * Binds the ten views of the fragment_mobile_pay layout, rooted in a LinearLayout, to final
 * fields. Inflation by either inflate overload leads into bind. bind checks every view id in
 * alphabetical order and builds the binding only when none is missing; otherwise it throws for the
 * first absent one. Its fields and view types are identical to those of
 * FragmentClientCqCrdPayBinding, yet each class inflates and expects its own layout.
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

@SuppressWarnings("all")
public final class FragmentMobilePayBinding implements ViewBinding {
  /**
   * Only reachable through getRoot, which returns it as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancelTextView;

  @NonNull
  public final ImageButton exitImageView;

  @NonNull
  public final TextView messageTextView;

  @NonNull
  public final LinearLayout payLogoLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button queryButton;

  @NonNull
  public final ImageView scanImageView;

  @NonNull
  public final TextView tipTextView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final TextView totalAmtTextView;

  /**
   * Called only from bind after every lookup has passed, so none of these arguments is null.
   */
  private FragmentMobilePayBinding(@NonNull LinearLayout rootView,
      @NonNull TextView cancelTextView, @NonNull ImageButton exitImageView,
      @NonNull TextView messageTextView, @NonNull LinearLayout payLogoLayout,
      @NonNull ProgressBar progressBar, @NonNull Button queryButton,
      @NonNull ImageView scanImageView, @NonNull TextView tipTextView,
      @NonNull TextView titleTextView, @NonNull TextView totalAmtTextView) {
    this.rootView = rootView;
    this.cancelTextView = cancelTextView;
    this.exitImageView = exitImageView;
    this.messageTextView = messageTextView;
    this.payLogoLayout = payLogoLayout;
    this.progressBar = progressBar;
    this.queryButton = queryButton;
    this.scanImageView = scanImageView;
    this.tipTextView = tipTextView;
    this.titleTextView = titleTextView;
    this.totalAmtTextView = totalAmtTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMobilePayBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns an unattached view with no parent-derived layout params; add getRoot() to a
    // container to show it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMobilePayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Forcing false keeps the inflater from attaching, so it returns the layout root that bind
    // expects, while a non-null parent still lets the root's layout_ attributes be applied.
    View root = inflater.inflate(R.layout.fragment_mobile_pay, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent set throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMobilePayBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Alphabetical order decides the report: with scanImageView and tipTextView both missing,
      // the message names scanImageView.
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

      id = R.id.payLogoLayout;
      // Found beneath the root, so it is never the root LinearLayout itself even though the
      // classes match.
      LinearLayout payLogoLayout = ViewBindings.findChildViewById(rootView, id);
      if (payLogoLayout == null) {
        break missingId;
      }

      id = R.id.progressBar;
      // Each result is cast to the declared class on assignment, so a view of another class under
      // this id throws ClassCastException and never reaches the null check.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.queryButton;
      Button queryButton = ViewBindings.findChildViewById(rootView, id);
      if (queryButton == null) {
        break missingId;
      }

      id = R.id.scanImageView;
      ImageView scanImageView = ViewBindings.findChildViewById(rootView, id);
      if (scanImageView == null) {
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

      // The final cast expects a LinearLayout root; any other root class throws ClassCastException
      // even though all lookups passed.
      return new FragmentMobilePayBinding((LinearLayout) rootView, cancelTextView, exitImageView,
          messageTextView, payLogoLayout, progressBar, queryButton, scanImageView, tipTextView,
          titleTextView, totalAmtTextView);
    }
    // Converts the id to a name such as com.sylalin.sspostd:id/scanImageView for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Each call either returns a full binding or throws; bind never returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
