/*
 * Binds each sale line of a bill to a RecyclerView row showing row number, name, price, quantity
 * and amount, with the original price struck through when it differs. The list and bill are held
 * as given and read at bind time, so the caller must notify the adapter after changing either. One
 * selected index drives both the row highlight and the delete button's visibility. Row taps and
 * the add, decrease and delete buttons are forwarded to a Listener with the row position and line.
 */
package com.sylalin.sspostd.sale;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sylalin.sspostd.R;
import com.sylalin.sspostd.dao.SaleBill;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.sspostd.databinding.AdapterSaleFlowBinding;
import com.sylalin.util.ExtFunc;

import java.util.ArrayList;

public class SaleFlowAdapter extends RecyclerView.Adapter<SaleFlowAdapter.ViewHolder> {
    Context mContext;
    /**
     * Position of the highlighted row; -1 means no row is selected.
     */
    private int mSelectedIndex = -1;
    private Listener mListener;
    ArrayList<SaleFlow> mSaleFlows;
    SaleBill mSaleBill;

    public interface Listener {
        void onSelect(int position, SaleFlow saleFlow);

        void onDecQty(int position, SaleFlow saleFlow);

        void onAddQty(int position, SaleFlow saleFlow);

        void onDelete(int position, SaleFlow saleFlow);
    }

    /**
     * Only stores the index; rows are not redrawn until the caller notifies the adapter.
     */
    public void setSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * The list is kept by reference, so getItemCount and binding see the caller's later changes to
     * it.
     */
    public SaleFlowAdapter(Context context, SaleBill saleBill, ArrayList<SaleFlow> saleFlows) {
        mContext = context;
        mSaleBill = saleBill;
        mSaleFlows = saleFlows;
    }

    public void setSaleBill(SaleBill saleBill) {
        mSaleBill = saleBill;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        AdapterSaleFlowBinding binding = AdapterSaleFlowBinding.inflate(LayoutInflater.from(mContext), viewGroup, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        SaleFlow saleFlow = mSaleFlows.get(position);

        viewHolder.binding.theRowNoTextView.setText(String.valueOf(position + 1));
        String strName = saleFlow.itemName;
        // discountType 5 lines get the [赠] prefix and show price 0.00, while their stored price is
        // left untouched.
        if (saleFlow.discountType == 5) {
            strName = "[赠]" + strName;
        }
        // A blank name shows a fallback label; with the prefix added, a type 5 name is never
        // blank.
        viewHolder.binding.theItemNameTextView.setText(TextUtils.isEmpty(strName) ? "未命名商品" : strName.trim());
        if (saleFlow.discountType == 5) {
            viewHolder.binding.thePriceTextView.setText("0.00");
        } else {
            viewHolder.binding.thePriceTextView.setText(String.format("%s", ExtFunc.formatDoubleValueEx(saleFlow.price)));
        }
        double srcQty = saleFlow.qty;
        // For saleWay 1 the stored quantity is shown with its sign flipped, e.g. -2 displays as 2.
        if (mSaleBill.saleWay == 1) {
            srcQty = srcQty * -1;
        }
        // freshBit 13, 18 and 1 lines use the four-place quantity formatter, all other lines the
        // default one.
        if (saleFlow.freshBit == 13 || saleFlow.freshBit == 18 || saleFlow.freshBit == 1) {
            viewHolder.binding.theQtyTextView.setText(String.format("%s", ExtFunc.formatDoubleValue4(srcQty)));
        } else {
            viewHolder.binding.theQtyTextView.setText(String.format("%s", ExtFunc.formatDoubleValue(srcQty)));
        }

        viewHolder.binding.theAmtTextView.setText(String.format("%s", ExtFunc.formatDoubleValueEx(saleFlow.amount)));

        // Compared by exact double equality; discountType 5 lines always show the struck original
        // price, since their displayed price is 0.00.
        if (saleFlow.originalPrice == saleFlow.price && saleFlow.discountType != 5) {
            viewHolder.binding.theSrcPriceTextView.setText("");
            viewHolder.binding.theSrcPriceTextView.setVisibility(View.GONE);
        } else {
            SpannableString spannableString = new SpannableString(String.format("%s", ExtFunc.formatDoubleValueEx(saleFlow.originalPrice)));
            StrikethroughSpan nss = new StrikethroughSpan();
            spannableString.setSpan(nss, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            viewHolder.binding.theSrcPriceTextView.setText(spannableString);
            viewHolder.binding.theSrcPriceTextView.setVisibility(View.VISIBLE);
        }

        viewHolder.binding.theDeleteImageButton.setVisibility(mSelectedIndex == position ? View.VISIBLE : View.GONE);

        //限时活动显示标识
        viewHolder.binding.theTimeCardImageView.setVisibility(saleFlow.discountType == 6 ? View.VISIBLE : View.GONE);

        //删除
        viewHolder.binding.theDeleteImageButton.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onDelete(position, saleFlow);
            }
        });

        //数量减少
        viewHolder.binding.theDecButton.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onDecQty(position, saleFlow);
            }
        });

        //数量添加
        viewHolder.binding.theAddButton.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onAddQty(position, saleFlow);
            }
        });

        //选择
        viewHolder.binding.getRoot().setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onSelect(position, saleFlow);
            }
        });

        // The selected row is tinted light blue and every other row is reset to white, which
        // matters because views are recycled.
        if (position == mSelectedIndex) {
            viewHolder.binding.getRoot().setBackgroundColor(mContext.getResources().getColor(R.color.lightBlue));
        } else {
            viewHolder.binding.getRoot().setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }

        // For freshBit 13 and 18 lines the quantity cannot be stepped: the buttons turn INVISIBLE
        // and keep their space, and the amount view shows weight or quantity, labeled by
        // isJuicing, together with the amount, replacing the amount text set above.
        if (saleFlow.freshBit == 13 || saleFlow.freshBit == 18) {
            viewHolder.binding.theAddButton.setVisibility(View.INVISIBLE);
            viewHolder.binding.theDecButton.setVisibility(View.INVISIBLE);
            viewHolder.binding.theQtyTextView.setVisibility(View.GONE);
            viewHolder.binding.theAmtTextView.setVisibility(View.VISIBLE);
            viewHolder.binding.theAmtTextView.setText(String.format("%s：%s        金额：%s", saleFlow.isJuicing ? "重量" : "数量", ExtFunc.formatDoubleValue4Ex(srcQty), ExtFunc.formatDoubleValueEx(saleFlow.amount)));
        } else {
            viewHolder.binding.theAddButton.setVisibility(View.VISIBLE);
            viewHolder.binding.theDecButton.setVisibility(View.VISIBLE);
            viewHolder.binding.theQtyTextView.setVisibility(View.VISIBLE);
            viewHolder.binding.theAmtTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mSaleFlows.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        AdapterSaleFlowBinding binding;

        public ViewHolder(AdapterSaleFlowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
