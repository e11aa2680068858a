/*
 * Binds the adapter_sale_flow layout: a RelativeLayout root with ten required children, namely
 * three ImageButtons, six TextViews and an ImageView, each exposed as a public final field.
 * inflate builds the tree detached and passes it to bind. bind resolves the children one by one in
 * a fixed order and constructs the holder only when every lookup succeeds. Otherwise it stops at
 * the first missing child and raises a NullPointerException carrying that child's resource name.
 */
package com.sylalin.sspostd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylalin.sspostd.R;

public final class AdapterSaleFlowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton theAddButton;

  @NonNull
  public final TextView theAmtTextView;

  @NonNull
  public final ImageButton theDecButton;

  @NonNull
  public final ImageButton theDeleteImageButton;

  @NonNull
  public final TextView theItemNameTextView;

  @NonNull
  public final TextView thePriceTextView;

  @NonNull
  public final TextView theQtyTextView;

  @NonNull
  public final TextView theRowNoTextView;

  @NonNull
  public final TextView theSrcPriceTextView;

  @NonNull
  public final ImageView theTimeCardImageView;

  /**
   * The constructor is private, so every instance comes from bind with all ten views already
   * found.
   */
  private AdapterSaleFlowBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton theAddButton, @NonNull TextView theAmtTextView,
      @NonNull ImageButton theDecButton, @NonNull ImageButton theDeleteImageButton,
      @NonNull TextView theItemNameTextView, @NonNull TextView thePriceTextView,
      @NonNull TextView theQtyTextView, @NonNull TextView theRowNoTextView,
      @NonNull TextView theSrcPriceTextView, @NonNull ImageView theTimeCardImageView) {
    this.rootView = rootView;
    this.theAddButton = theAddButton;
    this.theAmtTextView = theAmtTextView;
    this.theDecButton = theDecButton;
    this.theDeleteImageButton = theDeleteImageButton;
    this.theItemNameTextView = theItemNameTextView;
    this.thePriceTextView = thePriceTextView;
    this.theQtyTextView = theQtyTextView;
    this.theRowNoTextView = theRowNoTextView;
    this.theSrcPriceTextView = theSrcPriceTextView;
    this.theTimeCardImageView = theTimeCardImageView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterSaleFlowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterSaleFlowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the layout root rather than the
    // parent.
    View root = inflater.inflate(R.layout.adapter_sale_flow, parent, false);
    // parent must be non-null when attachToParent is true, since the view is added to it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterSaleFlowBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: id is set before each lookup, so a break out of the block carries the ID of
    // the child that could not be found.
    missingId: {
      // Lookups run in this fixed order, so when several children are absent the error names the
      // earliest one checked; for example, theAddButton is reported before theAmtTextView.
      id = R.id.theAddButton;
      // findChildViewById searches inside rootView, and its generic result is cast to the declared
      // type when assigned.
      ImageButton theAddButton = ViewBindings.findChildViewById(rootView, id);
      if (theAddButton == null) {
        break missingId;
      }

      id = R.id.theAmtTextView;
      TextView theAmtTextView = ViewBindings.findChildViewById(rootView, id);
      if (theAmtTextView == null) {
        break missingId;
      }

      id = R.id.theDecButton;
      ImageButton theDecButton = ViewBindings.findChildViewById(rootView, id);
      if (theDecButton == null) {
        break missingId;
      }

      id = R.id.theDeleteImageButton;
      ImageButton theDeleteImageButton = ViewBindings.findChildViewById(rootView, id);
      if (theDeleteImageButton == null) {
        break missingId;
      }

      id = R.id.theItemNameTextView;
      TextView theItemNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (theItemNameTextView == null) {
        break missingId;
      }

      id = R.id.thePriceTextView;
      TextView thePriceTextView = ViewBindings.findChildViewById(rootView, id);
      if (thePriceTextView == null) {
        break missingId;
      }

      id = R.id.theQtyTextView;
      TextView theQtyTextView = ViewBindings.findChildViewById(rootView, id);
      if (theQtyTextView == null) {
        break missingId;
      }

      id = R.id.theRowNoTextView;
      TextView theRowNoTextView = ViewBindings.findChildViewById(rootView, id);
      if (theRowNoTextView == null) {
        break missingId;
      }

      id = R.id.theSrcPriceTextView;
      TextView theSrcPriceTextView = ViewBindings.findChildViewById(rootView, id);
      if (theSrcPriceTextView == null) {
        break missingId;
      }

      id = R.id.theTimeCardImageView;
      ImageView theTimeCardImageView = ViewBindings.findChildViewById(rootView, id);
      if (theTimeCardImageView == null) {
        break missingId;
      }

      // Reached only after all ten lookups have returned non-null views; the root is cast to
      // RelativeLayout.
      return new AdapterSaleFlowBinding((RelativeLayout) rootView, theAddButton, theAmtTextView,
          theDecButton, theDeleteImageButton, theItemNameTextView, thePriceTextView, theQtyTextView,
          theRowNoTextView, theSrcPriceTextView, theTimeCardImageView);
    }
    // Resolves the ID left by the failed lookup into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
