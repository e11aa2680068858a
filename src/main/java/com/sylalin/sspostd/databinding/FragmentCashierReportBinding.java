/*
 * Gives typed access to ten views of the fragment_cashier_report layout, whose root is a
 * LinearLayout. Both inflate overloads inflate that layout and hand its root to bind. bind finds
 * each required view by id and only then calls the private constructor, so every instance is built
 * through bind. The fields are final and set once, and getRoot returns the same view bind
 * received. If the layout lacks any of the ten ids, bind throws, so a caller never gets a partly
 * filled binding.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylalin.sspostd.R;

@SuppressWarnings("all")
public final class FragmentCashierReportBinding implements ViewBinding {
  /**
   * Typed as LinearLayout so getRoot can return that narrower type instead of the plain View that
   * ViewBinding declares.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText beginTimeEditText;

  @NonNull
  public final TextInputLayout beginTimeLayout;

  @NonNull
  public final TextView cashierReportTextView;

  @NonNull
  public final TextInputEditText endTimeEditText;

  @NonNull
  public final TextInputLayout endTimeLayout;

  @NonNull
  public final ImageButton exitImageView;

  @NonNull
  public final TextView handOverTextView;

  @NonNull
  public final TextView printTextView;

  @NonNull
  public final Button queryButton;

  @NonNull
  public final TextView titleTextView;

  private FragmentCashierReportBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText beginTimeEditText, @NonNull TextInputLayout beginTimeLayout,
      @NonNull TextView cashierReportTextView, @NonNull TextInputEditText endTimeEditText,
      @NonNull TextInputLayout endTimeLayout, @NonNull ImageButton exitImageView,
      @NonNull TextView handOverTextView, @NonNull TextView printTextView,
      @NonNull Button queryButton, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.beginTimeEditText = beginTimeEditText;
    this.beginTimeLayout = beginTimeLayout;
    this.cashierReportTextView = cashierReportTextView;
    this.endTimeEditText = endTimeEditText;
    this.endTimeLayout = endTimeLayout;
    this.exitImageView = exitImageView;
    this.handOverTextView = handOverTextView;
    this.printTextView = printTextView;
    this.queryButton = queryButton;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCashierReportBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the inflater no container to build layout params from, so the root's
    // layout_ attributes in the XML are dropped; the three-argument overload keeps them when a
    // parent is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCashierReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout root rather than parent,
    // and parent only supplies layout params; when attaching is asked for, the addView below does
    // it.
    View root = inflater.inflate(R.layout.fragment_cashier_report, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on a view inflated from this layout elsewhere, but it must be the layout's root, because
   * the lookups search beneath it and the root is cast below.
   */
  @NonNull
  public static FragmentCashierReportBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups follow this fixed alphabetical order, so with both beginTimeEditText and
      // queryButton absent the exception names beginTimeEditText and queryButton is never searched
      // for.
      id = R.id.beginTimeEditText;
      // findChildViewById searches only beneath rootView, and its result is cast to the declared
      // type on assignment, so a view with this id but another class throws ClassCastException
      // instead of reaching the null check.
      TextInputEditText beginTimeEditText = ViewBindings.findChildViewById(rootView, id);
      if (beginTimeEditText == null) {
        break missingId;
      }

      id = R.id.beginTimeLayout;
      TextInputLayout beginTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (beginTimeLayout == null) {
        break missingId;
      }

      id = R.id.cashierReportTextView;
      TextView cashierReportTextView = ViewBindings.findChildViewById(rootView, id);
      if (cashierReportTextView == null) {
        break missingId;
      }

      id = R.id.endTimeEditText;
      TextInputEditText endTimeEditText = ViewBindings.findChildViewById(rootView, id);
      if (endTimeEditText == null) {
        break missingId;
      }

      id = R.id.endTimeLayout;
      TextInputLayout endTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (endTimeLayout == null) {
        break missingId;
      }

      id = R.id.exitImageView;
      ImageButton exitImageView = ViewBindings.findChildViewById(rootView, id);
      if (exitImageView == null) {
        break missingId;
      }

      id = R.id.handOverTextView;
      TextView handOverTextView = ViewBindings.findChildViewById(rootView, id);
      if (handOverTextView == null) {
        break missingId;
      }

      id = R.id.printTextView;
      TextView printTextView = ViewBindings.findChildViewById(rootView, id);
      if (printTextView == null) {
        break missingId;
      }

      id = R.id.queryButton;
      Button queryButton = ViewBindings.findChildViewById(rootView, id);
      if (queryButton == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // Reached only after all ten lookups return non-null; the cast needs rootView to be a
      // LinearLayout, otherwise ClassCastException is thrown here.
      return new FragmentCashierReportBinding((LinearLayout) rootView, beginTimeEditText,
          beginTimeLayout, cashierReportTextView, endTimeEditText, endTimeLayout, exitImageView,
          handOverTextView, printTextView, queryButton, titleTextView);
    }
    // Turns the integer id into its resource name, e.g. com.sylalin.sspostd:id/queryButton, so the
    // message names the view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id is reported, because the lookups after it never run; a second
    // absent view surfaces only once the first is restored.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
