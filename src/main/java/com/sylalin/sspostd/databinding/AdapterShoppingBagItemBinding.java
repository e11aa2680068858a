/*
 * Binds the adapter_shopping_bag_item layout: a LinearLayout root that holds a RelativeLayout
 * theContentView and two TextViews for an item's name and price. inflate creates the view tree
 * detached and passes it to bind. bind looks up the three children in order and builds the holder
 * only when all are present; otherwise it throws a NullPointerException naming the first missing
 * ID.
 */
package com.sylalin.sspostd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylalin.sspostd.R;

public final class AdapterShoppingBagItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout theContentView;

  @NonNull
  public final TextView theItemNameTextView;

  @NonNull
  public final TextView thePriceTextView;

  /**
   * The constructor is private, so instances come only from bind, after every child has been
   * found.
   */
  private AdapterShoppingBagItemBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout theContentView, @NonNull TextView theItemNameTextView,
      @NonNull TextView thePriceTextView) {
    this.rootView = rootView;
    this.theContentView = theContentView;
    this.theItemNameTextView = theItemNameTextView;
    this.thePriceTextView = thePriceTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterShoppingBagItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterShoppingBagItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the layout root is returned. It is then added to parent
    // only when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.adapter_shopping_bag_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterShoppingBagItemBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each step records its ID in id before the lookup. A null result breaks out
    // with id still naming that child, which feeds the error message.
    missingId: {
      id = R.id.theContentView;
      RelativeLayout theContentView = ViewBindings.findChildViewById(rootView, id);
      if (theContentView == null) {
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

      // Reached only when theContentView, theItemNameTextView and thePriceTextView were all found;
      // the root is cast to LinearLayout.
      return new AdapterShoppingBagItemBinding((LinearLayout) rootView, theContentView,
          theItemNameTextView, thePriceTextView);
    }
    // Converts the recorded numeric ID into its resource name so the exception identifies the
    // absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
