/*
 * Binds ItemInfo entries to shopping-bag cells that show the item name and the formatted sale
 * price. A tap on a cell goes to a single Listener with that cell's position and item. The adapter
 * keeps the caller's list object, not a copy, so whoever changes that list must notify the
 * adapter.
 */
package com.sylalin.sspostd.sale;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sylalin.sspostd.dao.ItemInfo;
import com.sylalin.sspostd.databinding.AdapterShoppingBagItemBinding;
import com.sylalin.util.ExtFunc;

import java.util.ArrayList;

public class ShoppingBagItemAdapter extends RecyclerView.Adapter<ShoppingBagItemAdapter.ViewHolder> {
  public static class ViewHolder extends RecyclerView.ViewHolder {
    AdapterShoppingBagItemBinding binding;

    public ViewHolder(AdapterShoppingBagItemBinding binding) {
      super(binding.getRoot());
      this.binding = binding;
    }
  }

  public interface Listener {
    /**
     * Called on each tap of a cell's content view, with the position and item captured when the
     * cell was bound.
     */
    void onSelect(int position, ItemInfo itemInfo);
  }

  Context mContext;
  ArrayList<ItemInfo> mItemInfos;
  /**
   * Starts at NO_POSITION, meaning nothing is selected. It is only set and read through the
   * accessors below, and binding does not read it.
   */
  private int mSelectedIndex = RecyclerView.NO_POSITION;

  public void setSelectedIndex(int mSelectedIndex) {
    this.mSelectedIndex = mSelectedIndex;
  }

  public int getSelectedIndex() {
    return mSelectedIndex;
  }

  private Listener mListener;

  public void setListener(Listener listener) {
    this.mListener = listener;
  }

  public ShoppingBagItemAdapter(Context context, ArrayList<ItemInfo> items) {
    mContext = context;
    // The list is stored by reference, and getItemCount and binding read it directly.
    mItemInfos = items;
  }

  @NonNull
  @Override
  public ShoppingBagItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    AdapterShoppingBagItemBinding binding = AdapterShoppingBagItemBinding
        .inflate(LayoutInflater.from(mContext), parent, false);

    return new ViewHolder(binding);
  }

  @Override
  public void onBindViewHolder(@NonNull ShoppingBagItemAdapter.ViewHolder holder, int position) {
    ItemInfo itemInfo = mItemInfos.get(position);

    holder.binding.theItemNameTextView.setText(itemInfo.itemName);
    // formatDoubleValueEx turns the double sale price into the text shown in the cell.
    holder.binding.thePriceTextView.setText(ExtFunc.formatDoubleValueEx(itemInfo.salePrice));
    // The lambda keeps the position and item from bind time. With no listener set, a tap does
    // nothing.
    holder.binding.theContentView.setOnClickListener(view -> {
      if (mListener != null) {
        mListener.onSelect(position, itemInfo);
      }
    });
  }

  @Override
  public int getItemCount() {
    return mItemInfos.size();
  }
}
