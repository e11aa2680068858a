/*
 * Shows the items now in the shopping bag as a two-column grid and lets the user pick one. The
 * pick is posted as a SELECT_BAG_ITEM global event and the dialog closes. The items are read once
 * from DbBase when the view is created and handed to ShoppingBagItemAdapter, whose listener
 * carries the choice back here.
 */
package com.sylalin.sspostd.sale;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.jakewharton.rxbinding4.view.RxView;
import com.sylalin.sspostd.BaseDialogFragment;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.dao.ItemInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.databinding.DialogFragmentShoppingBagBinding;
import com.sylalin.util.GridLayoutManagerWrapper;
import com.sylalin.util.MediaPlayerUtil;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ShoppingBagDialogFragment extends BaseDialogFragment {
  DialogFragmentShoppingBagBinding binding;
  ShoppingBagItemAdapter mShoppingBagItemAdapter;
  ArrayList<ItemInfo> mItemInfos;

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    mActivity = (AppCompatActivity) context;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Back presses and outside taps do not close the dialog. It closes on a pick, on the exit
    // image, or by the host.
    setCancelable(false);
    hideNavigationBar();

    binding = DialogFragmentShoppingBagBinding.inflate(inflater);

    // A new list is filled each time the view is created, so reopening the dialog shows the bag as
    // it is at that moment. The adapter keeps this same list object.
    mItemInfos = new ArrayList<>();
    mItemInfos.addAll(DbBase.getBagItemInfos());

    GridLayoutManagerWrapper gridLayoutManager = new GridLayoutManagerWrapper(mActivity, 2, GridLayoutManager.VERTICAL, false);
    binding.itemRecyclerView.setLayoutManager(gridLayoutManager);
    mShoppingBagItemAdapter = new ShoppingBagItemAdapter(mActivity, mItemInfos);
    binding.itemRecyclerView.setAdapter(mShoppingBagItemAdapter);
    // The position is ignored; only the chosen item is posted, and the dialog closes right after.
    mShoppingBagItemAdapter.setListener((position, itemInfo) -> {
      GlobalEvent.post(GlobalEvent.Code.SELECT_BAG_ITEM, itemInfo);
      dismissAllowingStateLoss();
    });

    binding.exitImageView.setFocusable(false);
    // Clicks in the 600 ms after a handled click are dropped, so a burst of taps dismisses only
    // once.
    RxView.clicks(binding.exitImageView)
        .throttleFirst(600, TimeUnit.MILLISECONDS)
        .subscribe(_unit -> dismissAllowingStateLoss());

    MediaPlayerUtil.play(mActivity, "vc_select_goods");

    return binding.getRoot();
  }

  @Override
  public void onResume() {
    super.onResume();

    // The window is 80% of the screen's width and 50% of its height, so a 1080×1920 screen gives
    // 864×960 px.
    int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
    int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.50);
    getDialog().getWindow().setLayout(width, height);
  }
}
