/*
 * Wraps an inflated fragment_sale layout and holds direct references to its root LinearLayout and
 * fifteen child views, so callers read views as fields instead of searching for them. Both inflate
 * overloads produce the root view and pass it to bind. bind resolves every id once, in a fixed
 * order, and builds the instance only if all fifteen are found. If any is absent, it throws and
 * names the first id it failed to find. Apart from these final view references, instances hold no
 * state.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylalin.sspostd.R;

public final class FragmentSaleBinding implements ViewBinding {
  /**
   * This is the view passed to bind, narrowed to LinearLayout by a cast in bind's return
   * statement, so a root of any other type fails with ClassCastException before an instance
   * exists.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton exitImageView;

  @NonNull
  public final TextView infoTextView;

  @NonNull
  public final Button inputBarcodeButton;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final TextView loadingTextView;

  @NonNull
  public final Button payButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView saleFlowRecyclerView;

  @NonNull
  public final Button saleManButton;

  @NonNull
  public final ImageView scanImageView;

  @NonNull
  public final Button selectItemButton;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final TextView totalAmtTextView;

  @NonNull
  public final TextView totalQtyTextView;

  @NonNull
  public final Button vipButton;

  /**
   * The constructor is private, so instances come only from bind, which guarantees that each
   * argument was found under the root.
   */
  private FragmentSaleBinding(@NonNull LinearLayout rootView, @NonNull ImageButton exitImageView,
      @NonNull TextView infoTextView, @NonNull Button inputBarcodeButton,
      @NonNull LinearLayout loadingLayout, @NonNull TextView loadingTextView,
      @NonNull Button payButton, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView saleFlowRecyclerView, @NonNull Button saleManButton,
      @NonNull ImageView scanImageView, @NonNull Button selectItemButton,
      @NonNull TextView titleTextView, @NonNull TextView totalAmtTextView,
      @NonNull TextView totalQtyTextView, @NonNull Button vipButton) {
    this.rootView = rootView;
    this.exitImageView = exitImageView;
    this.infoTextView = infoTextView;
    this.inputBarcodeButton = inputBarcodeButton;
    this.loadingLayout = loadingLayout;
    this.loadingTextView = loadingTextView;
    this.payButton = payButton;
    this.progressBar = progressBar;
    this.saleFlowRecyclerView = saleFlowRecyclerView;
    this.saleManButton = saleManButton;
    this.scanImageView = scanImageView;
    this.selectItemButton = selectItemButton;
    this.titleTextView = titleTextView;
    this.totalAmtTextView = totalAmtTextView;
    this.totalQtyTextView = totalQtyTextView;
    this.vipButton = vipButton;
  }

  /**
   * Returns the same view object given to bind, so a caller using it as fragment content shows
   * exactly the tree these fields point into.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSaleBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflated root receives no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSaleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root rather than parent, while a
    // non-null parent is still used to build matching layout params; attaching is then done by
    // hand below.
    View root = inflater.inflate(R.layout.fragment_sale, parent, false);
    // With attachToParent true, parent must be non-null, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the top of a fragment_sale tree. Each lookup is scoped to views under
   * rootView, so ids that other layouts also use, such as titleTextView or progressBar, resolve
   * only within this tree.
   */
  @NonNull
  public static FragmentSaleBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The lookup order decides which id is reported when several views are missing. If payButton
    // and vipButton are both absent, the break at payButton leaves id holding R.id.payButton, and
    // vipButton is never checked.
    missingId: {
      id = R.id.exitImageView;
      ImageButton exitImageView = ViewBindings.findChildViewById(rootView, id);
      if (exitImageView == null) {
        break missingId;
      }

      id = R.id.infoTextView;
      TextView infoTextView = ViewBindings.findChildViewById(rootView, id);
      if (infoTextView == null) {
        break missingId;
      }

      id = R.id.inputBarcodeButton;
      Button inputBarcodeButton = ViewBindings.findChildViewById(rootView, id);
      if (inputBarcodeButton == null) {
        break missingId;
      }

      id = R.id.loadingLayout;
      LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.loadingTextView;
      TextView loadingTextView = ViewBindings.findChildViewById(rootView, id);
      if (loadingTextView == null) {
        break missingId;
      }

      id = R.id.payButton;
      Button payButton = ViewBindings.findChildViewById(rootView, id);
      if (payButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.saleFlowRecyclerView;
      RecyclerView saleFlowRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (saleFlowRecyclerView == null) {
        break missingId;
      }

      id = R.id.saleManButton;
      Button saleManButton = ViewBindings.findChildViewById(rootView, id);
      if (saleManButton == null) {
        break missingId;
      }

      id = R.id.scanImageView;
      ImageView scanImageView = ViewBindings.findChildViewById(rootView, id);
      if (scanImageView == null) {
        break missingId;
      }

      id = R.id.selectItemButton;
      Button selectItemButton = ViewBindings.findChildViewById(rootView, id);
      if (selectItemButton == null) {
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

      id = R.id.totalQtyTextView;
      TextView totalQtyTextView = ViewBindings.findChildViewById(rootView, id);
      if (totalQtyTextView == null) {
        break missingId;
      }

      id = R.id.vipButton;
      Button vipButton = ViewBindings.findChildViewById(rootView, id);
      if (vipButton == null) {
        break missingId;
      }

      // This is reached only when all fifteen lookups returned a view; the cast assumes the
      // layout's root element is a LinearLayout.
      return new FragmentSaleBinding((LinearLayout) rootView, exitImageView, infoTextView,
          inputBarcodeButton, loadingLayout, loadingTextView, payButton, progressBar,
          saleFlowRecyclerView, saleManButton, scanImageView, selectItemButton, titleTextView,
          totalAmtTextView, totalQtyTextView, vipButton);
    }
    // getResourceName returns the package:type/entry form, so a missing payButton yields a message
    // ending in ":id/payButton".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
