/*
 * Wraps an inflated fragment_setting layout, exposing its root LinearLayout and twenty-one child
 * views as final fields: switches, check boxes, buttons, text views and clickable RelativeLayout
 * rows. Either inflate overload turns the layout into a root view and hands it to bind, which is
 * the only path that calls the private constructor. bind checks the ids one after another in a
 * fixed order. It creates the instance only after every view is found. Otherwise it throws a
 * NullPointerException that names the first missing id. The fields are fixed at construction, and
 * the class keeps nothing else.
 */
package com.sylalin.sspostd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.sylalin.sspostd.R;

public final class FragmentSettingBinding implements ViewBinding {
  /**
   * Holds the exact view given to bind, cast to LinearLayout only after every child lookup has
   * succeeded.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The SwitchMaterial fields rely on a cast: findChildViewById returns a generic type inferred
   * from the assignment, so if the view under that id has a different class, bind fails with
   * ClassCastException rather than the missing-view exception.
   */
  @NonNull
  public final SwitchMaterial autoDownloadSwitch;

  /**
   * The RelativeLayout fields are held as plain containers; nothing here attaches behavior to
   * them, so click handling must be set by whoever holds the binding.
   */
  @NonNull
  public final RelativeLayout cashierReportLayout;

  @NonNull
  public final RelativeLayout displaySettingLayout;

  @NonNull
  public final Button downloadButton;

  @NonNull
  public final LinearLayout downloadTimerLayout;

  @NonNull
  public final TextView downloadTimerTextView;

  @NonNull
  public final RelativeLayout exitAppLayout;

  @NonNull
  public final ImageButton exitImageView;

  /**
   * The two CheckBoxes are separate lookups and separate fields; this class does not relate their
   * checked states to each other.
   */
  @NonNull
  public final CheckBox faceTypeAliCb;

  @NonNull
  public final CheckBox faceTypeWxCb;

  @NonNull
  public final SwitchMaterial hideLoginSwitch;

  @NonNull
  public final SwitchMaterial localQuerySwitch;

  @NonNull
  public final TextView messageTextView;

  @NonNull
  public final SwitchMaterial playVoiceSwitch;

  @NonNull
  public final RelativeLayout printerLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RelativeLayout sendDataLayout;

  @NonNull
  public final RelativeLayout sendLogLayout;

  @NonNull
  public final SwitchMaterial showNavSwitch;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final RelativeLayout transactionQueryLayout;

  /**
   * The constructor only stores references; the caller, bind, has already ensured that all
   * twenty-two arguments are non-null and come from one tree.
   */
  private FragmentSettingBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchMaterial autoDownloadSwitch,
      @NonNull RelativeLayout cashierReportLayout, @NonNull RelativeLayout displaySettingLayout,
      @NonNull Button downloadButton, @NonNull LinearLayout downloadTimerLayout,
      @NonNull TextView downloadTimerTextView, @NonNull RelativeLayout exitAppLayout,
      @NonNull ImageButton exitImageView, @NonNull CheckBox faceTypeAliCb,
      @NonNull CheckBox faceTypeWxCb, @NonNull SwitchMaterial hideLoginSwitch,
      @NonNull SwitchMaterial localQuerySwitch, @NonNull TextView messageTextView,
      @NonNull SwitchMaterial playVoiceSwitch, @NonNull RelativeLayout printerLayout,
      @NonNull ProgressBar progressBar, @NonNull RelativeLayout sendDataLayout,
      @NonNull RelativeLayout sendLogLayout, @NonNull SwitchMaterial showNavSwitch,
      @NonNull TextView titleTextView, @NonNull RelativeLayout transactionQueryLayout) {
    this.rootView = rootView;
    this.autoDownloadSwitch = autoDownloadSwitch;
    this.cashierReportLayout = cashierReportLayout;
    this.displaySettingLayout = displaySettingLayout;
    this.downloadButton = downloadButton;
    this.downloadTimerLayout = downloadTimerLayout;
    this.downloadTimerTextView = downloadTimerTextView;
    this.exitAppLayout = exitAppLayout;
    this.exitImageView = exitImageView;
    this.faceTypeAliCb = faceTypeAliCb;
    this.faceTypeWxCb = faceTypeWxCb;
    this.hideLoginSwitch = hideLoginSwitch;
    this.localQuerySwitch = localQuerySwitch;
    this.messageTextView = messageTextView;
    this.playVoiceSwitch = playVoiceSwitch;
    this.printerLayout = printerLayout;
    this.progressBar = progressBar;
    this.sendDataLayout = sendDataLayout;
    this.sendLogLayout = sendLogLayout;
    this.showNavSwitch = showNavSwitch;
    this.titleTextView = titleTextView;
    this.transactionQueryLayout = transactionQueryLayout;
  }

  /**
   * Returns the root supplied to bind, the same object each child field was found under.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the three-argument form with no parent and no attachment, so the root has no
    // container-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflater returns the layout's own root, not parent;
    // parent, when given, still shapes the root's layout params before any manual attachment.
    View root = inflater.inflate(R.layout.fragment_setting, parent, false);
    // Setting attachToParent to true with a null parent throws from addView, so callers must pair
    // true with a real container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds all twenty-one ids. The lookups search only under
   * rootView, so ids shared with other screens, such as exitImageView and titleTextView, cannot
   * pick up views from another layout.
   */
  @NonNull
  public static FragmentSettingBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each step assigns id before the lookup, so id always names the view that failed when the
    // labeled block is left early. For example, if faceTypeWxCb is missing, the eight views before
    // it have been found and the twelve after it are never looked up.
    missingId: {
      id = R.id.autoDownloadSwitch;
      SwitchMaterial autoDownloadSwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoDownloadSwitch == null) {
        break missingId;
      }

      id = R.id.cashierReportLayout;
      RelativeLayout cashierReportLayout = ViewBindings.findChildViewById(rootView, id);
      if (cashierReportLayout == null) {
        break missingId;
      }

      id = R.id.displaySettingLayout;
      RelativeLayout displaySettingLayout = ViewBindings.findChildViewById(rootView, id);
      if (displaySettingLayout == null) {
        break missingId;
      }

      id = R.id.downloadButton;
      Button downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.downloadTimerLayout;
      LinearLayout downloadTimerLayout = ViewBindings.findChildViewById(rootView, id);
      if (downloadTimerLayout == null) {
        break missingId;
      }

      id = R.id.downloadTimerTextView;
      TextView downloadTimerTextView = ViewBindings.findChildViewById(rootView, id);
      if (downloadTimerTextView == null) {
        break missingId;
      }

      id = R.id.exitAppLayout;
      RelativeLayout exitAppLayout = ViewBindings.findChildViewById(rootView, id);
      if (exitAppLayout == null) {
        break missingId;
      }

      id = R.id.exitImageView;
      ImageButton exitImageView = ViewBindings.findChildViewById(rootView, id);
      if (exitImageView == null) {
        break missingId;
      }

      id = R.id.faceTypeAliCb;
      CheckBox faceTypeAliCb = ViewBindings.findChildViewById(rootView, id);
      if (faceTypeAliCb == null) {
        break missingId;
      }

      id = R.id.faceTypeWxCb;
      CheckBox faceTypeWxCb = ViewBindings.findChildViewById(rootView, id);
      if (faceTypeWxCb == null) {
        break missingId;
      }

      id = R.id.hideLoginSwitch;
      SwitchMaterial hideLoginSwitch = ViewBindings.findChildViewById(rootView, id);
      if (hideLoginSwitch == null) {
        break missingId;
      }

      id = R.id.localQuerySwitch;
      SwitchMaterial localQuerySwitch = ViewBindings.findChildViewById(rootView, id);
      if (localQuerySwitch == null) {
        break missingId;
      }

      id = R.id.messageTextView;
      TextView messageTextView = ViewBindings.findChildViewById(rootView, id);
      if (messageTextView == null) {
        break missingId;
      }

      id = R.id.playVoiceSwitch;
      SwitchMaterial playVoiceSwitch = ViewBindings.findChildViewById(rootView, id);
      if (playVoiceSwitch == null) {
        break missingId;
      }

      id = R.id.printerLayout;
      RelativeLayout printerLayout = ViewBindings.findChildViewById(rootView, id);
      if (printerLayout == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.sendDataLayout;
      RelativeLayout sendDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (sendDataLayout == null) {
        break missingId;
      }

      id = R.id.sendLogLayout;
      RelativeLayout sendLogLayout = ViewBindings.findChildViewById(rootView, id);
      if (sendLogLayout == null) {
        break missingId;
      }

      id = R.id.showNavSwitch;
      SwitchMaterial showNavSwitch = ViewBindings.findChildViewById(rootView, id);
      if (showNavSwitch == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.transactionQueryLayout;
      RelativeLayout transactionQueryLayout = ViewBindings.findChildViewById(rootView, id);
      if (transactionQueryLayout == null) {
        break missingId;
      }

      // This line runs only when all twenty-one lookups succeeded. The cast is the one remaining
      // check and requires the layout's top element to be a LinearLayout.
      return new FragmentSettingBinding((LinearLayout) rootView, autoDownloadSwitch,
          cashierReportLayout, displaySettingLayout, downloadButton, downloadTimerLayout,
          downloadTimerTextView, exitAppLayout, exitImageView, faceTypeAliCb, faceTypeWxCb,
          hideLoginSwitch, localQuerySwitch, messageTextView, playVoiceSwitch, printerLayout,
          progressBar, sendDataLayout, sendLogLayout, showNavSwitch, titleTextView,
          transactionQueryLayout);
    }
    // The id here is the one left by the break. For a missing downloadTimerTextView,
    // getResourceName gives "<package>:id/downloadTimerTextView", which is appended to the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
