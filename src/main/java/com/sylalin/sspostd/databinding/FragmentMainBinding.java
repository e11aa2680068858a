/*
 * Gives typed access to the fragment_main layout: a ConstraintLayout root and eight views found
 * beneath it, among them a Banner widget. The inflate overloads inflate the layout and pass the
 * root to bind. bind checks each lookup in turn and then builds the binding through the private
 * constructor. The main field is not looked up but is the root itself, so main and getRoot()
 * return the same object.
 */
package com.sylalin.sspostd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylalin.sspostd.R;
import com.youth.banner.Banner;

@SuppressWarnings("all")
public final class FragmentMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Banner adBanner;

  /**
   * Same object as rootView; bind assigns it from the root rather than finding it by id.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final ImageButton settingImageButton;

  @NonNull
  public final ImageView shopLogoImageView;

  @NonNull
  public final TextView textViewAppName;

  @NonNull
  public final TextView textViewBeiAn;

  @NonNull
  public final TextView textViewCopyright;

  @NonNull
  public final TextView textViewScanMessage;

  @NonNull
  public final TextView textViewVersion;

  /**
   * Private; only bind calls it, with rootView and main being one object.
   */
  private FragmentMainBinding(@NonNull ConstraintLayout rootView, @NonNull Banner adBanner,
      @NonNull ConstraintLayout main, @NonNull ImageButton settingImageButton,
      @NonNull ImageView shopLogoImageView, @NonNull TextView textViewAppName,
      @NonNull TextView textViewBeiAn, @NonNull TextView textViewCopyright,
      @NonNull TextView textViewScanMessage, @NonNull TextView textViewVersion) {
    this.rootView = rootView;
    this.adBanner = adBanner;
    this.main = main;
    this.settingImageButton = settingImageButton;
    this.shopLogoImageView = shopLogoImageView;
    this.textViewAppName = textViewAppName;
    this.textViewBeiAn = textViewBeiAn;
    this.textViewCopyright = textViewCopyright;
    this.textViewScanMessage = textViewScanMessage;
    this.textViewVersion = textViewVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes from the XML are not turned into layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned view is the layout root; the parent, if
    // any, only shapes its layout params.
    View root = inflater.inflate(R.layout.fragment_main, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null when attachToParent is true; otherwise this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.adBanner;
      // adBanner is checked before the root cast below, so a missing adBanner is reported even
      // when the root is not a ConstraintLayout.
      Banner adBanner = ViewBindings.findChildViewById(rootView, id);
      if (adBanner == null) {
        break missingId;
      }

      // No lookup or null check: the root is used directly, since findChildViewById searches only
      // beneath rootView and could not return it; a root of another class throws
      // ClassCastException here.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.settingImageButton;
      ImageButton settingImageButton = ViewBindings.findChildViewById(rootView, id);
      if (settingImageButton == null) {
        break missingId;
      }

      id = R.id.shopLogoImageView;
      ImageView shopLogoImageView = ViewBindings.findChildViewById(rootView, id);
      if (shopLogoImageView == null) {
        break missingId;
      }

      id = R.id.textViewAppName;
      TextView textViewAppName = ViewBindings.findChildViewById(rootView, id);
      if (textViewAppName == null) {
        break missingId;
      }

      id = R.id.textViewBeiAn;
      TextView textViewBeiAn = ViewBindings.findChildViewById(rootView, id);
      if (textViewBeiAn == null) {
        break missingId;
      }

      id = R.id.textViewCopyright;
      TextView textViewCopyright = ViewBindings.findChildViewById(rootView, id);
      if (textViewCopyright == null) {
        break missingId;
      }

      id = R.id.textViewScanMessage;
      TextView textViewScanMessage = ViewBindings.findChildViewById(rootView, id);
      if (textViewScanMessage == null) {
        break missingId;
      }

      id = R.id.textViewVersion;
      TextView textViewVersion = ViewBindings.findChildViewById(rootView, id);
      if (textViewVersion == null) {
        break missingId;
      }

      // rootView is cast again for the root field; it already passed the same cast above, so this
      // cast cannot fail.
      return new FragmentMainBinding((ConstraintLayout) rootView, adBanner, main, settingImageButton,
          shopLogoImageView, textViewAppName, textViewBeiAn, textViewCopyright,
          textViewScanMessage, textViewVersion);
    }
    // Gives the full resource name, e.g. com.sylalin.sspostd:id/adBanner, for the first view not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id is named; the lookups after it are skipped.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
