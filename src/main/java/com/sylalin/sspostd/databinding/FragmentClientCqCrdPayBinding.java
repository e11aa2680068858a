/*
 * Holds typed references to ten views of the fragment_client_cq_crd_pay layout under a
 * LinearLayout root. Either inflate overload passes control to bind. bind fetches each view by id
 * in a fixed order and then calls the private constructor; the first absent id ends bind with an
 * exception, so no partial binding exists. The field names and view types match
 * FragmentMobilePayBinding exactly, but each class inflates its own layout, so one cannot stand in
 * for the other.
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
public final class FragmentClientCqCrdPayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancelTextView;

  @NonNull
  public final ImageButton exitImageView;

  @NonNull
  public final TextView messageTextView;

  /**
   * Found by id beneath the root, so it is a separate view from rootView even though both are
   * LinearLayouts.
   */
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
   * Only bind calls this, passing the root and the ten views in the same order as the fields.
   */
  private FragmentClientCqCrdPayBinding(@NonNull LinearLayout rootView,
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
  public static FragmentClientCqCrdPayBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with no parent and no attaching; the caller must add
    // getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentClientCqCrdPayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing false lets the inflater apply the root's layout_ attributes
    // from the XML without adding the root; the if below does the adding.
    View root = inflater.inflate(R.layout.fragment_client_cq_crd_pay, parent, false);
    if (attachToParent) {
      // Needs a non-null parent here; attachToParent true with a null parent throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentClientCqCrdPayBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.cancelTextView;
      // Each step assigns id before its lookup, so when the break fires id still holds the id that
      // failed, and the code after the block can name it.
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
      LinearLayout payLogoLayout = ViewBindings.findChildViewById(rootView, id);
      if (payLogoLayout == null) {
        break missingId;
      }

      id = R.id.progressBar;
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
      // The lookup returns the first matching descendant, so if the layout reuses an id, the
      // earlier view in the tree is the one bound.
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

      // The cast requires a LinearLayout root; any other root class throws ClassCastException
      // here, after all ten lookups have passed.
      return new FragmentClientCqCrdPayBinding((LinearLayout) rootView, cancelTextView, exitImageView,
          messageTextView, payLogoLayout, progressBar, queryButton, scanImageView, tipTextView,
          titleTextView, totalAmtTextView);
    }
    // getResourceName gives the full name, e.g. com.sylalin.sspostd:id/tipTextView, rather than the
    // bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // bind never returns null: it either returns a complete binding above or throws here.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
