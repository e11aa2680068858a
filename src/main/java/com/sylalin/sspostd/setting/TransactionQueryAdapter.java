/*
 * Lists sale bills in a RecyclerView. Each row shows the bill number, an upload-status label with
 * matching upload and delete buttons, a return marker, and a highlight when its position equals
 * the stored selected index. Row taps and button clicks go to an optional Listener with the row
 * position and bill, and nothing happens when no listener is set. The selection is only stored
 * here; the owner sets it and refreshes rows to move the highlight.
 */
package com.sylalin.sspostd.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding4.view.RxView;
import com.sylalin.sspostd.R;
import com.sylalin.sspostd.dao.SaleBill;
import com.sylalin.sspostd.databinding.AdapterTransactionQueryBinding;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class TransactionQueryAdapter extends RecyclerView.Adapter<TransactionQueryAdapter.ViewHolder>{
    Context mContext;
    /**
     * Stores the caller's list as passed; binding and getItemCount read it directly.
     */
    ArrayList<SaleBill> mSaleBills;
    private Listener mListener;
    /**
     * -1 matches no position, so no row is highlighted until an index is set.
     */
    private int mSelectedIndex = -1;

    public interface Listener {
        void onSelect(int position, SaleBill saleBill);
        void onDelete(int position, SaleBill saleBill);
        void onUpload(int position, SaleBill saleBill);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        AdapterTransactionQueryBinding binding;

        public ViewHolder(AdapterTransactionQueryBinding b) {
            super(b.getRoot());
            binding = b;
        }
    }

    public TransactionQueryAdapter(Context context, ArrayList<SaleBill> bills) {
        mContext = context;
        mSaleBills = bills;
    }

    /**
     * Only stores the index and notifies nothing, so the caller must refresh the old and new rows
     * for the highlight to move.
     */
    public void setSelectedIndex(int index) {
        this.mSelectedIndex = index;
    }

    public int getSelectedIndex() {
        return this.mSelectedIndex;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AdapterTransactionQueryBinding binding = AdapterTransactionQueryBinding.inflate(LayoutInflater.from(mContext), parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SaleBill saleBill = mSaleBills.get(position);
        holder.binding.billNoTextView.setText(saleBill.billNo);
        // Status 1: not uploaded, 65535: upload failed, otherwise uploaded
        if (saleBill.status == 1) {
            holder.binding.statusTextView.setText("未上传");
            holder.binding.uploadButton.setVisibility(View.VISIBLE);
            holder.binding.deleteButton.setVisibility(View.GONE);
        } else if (saleBill.status == 65535) {
            holder.binding.statusTextView.setText("上传失败");
            holder.binding.uploadButton.setVisibility(View.VISIBLE);
            holder.binding.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.binding.statusTextView.setText("已上传");
            holder.binding.uploadButton.setVisibility(View.INVISIBLE);
            holder.binding.deleteButton.setVisibility(View.GONE);
        }
        // Sale way 1 marks a return bill
        if (saleBill.saleWay == 1) {
            holder.binding.returnMaskImageView.setVisibility(View.VISIBLE);
        } else {
            holder.binding.returnMaskImageView.setVisibility(View.GONE);
        }

        // Position and bill are captured at bind time. mListener is read at click time, so a
        // listener set after binding still gets the clicks.
        holder.binding.contentView.setOnClickListener((v) -> {
            Listener listener = this.mListener;
            if (listener != null) {
                listener.onSelect(position, saleBill);
            }
        });
        RxView.clicks(holder.binding.uploadButton).throttleFirst(600, TimeUnit.MILLISECONDS).subscribe((ret) -> {
            Listener listener = this.mListener;
            if (listener != null) {
                listener.onUpload(position, saleBill);
            }
        });
        RxView.clicks(holder.binding.deleteButton).throttleFirst(600, TimeUnit.MILLISECONDS).subscribe((ret) -> {
            Listener listener = this.mListener;
            if (listener != null) {
                listener.onDelete(position, saleBill);
            }
        });
        // Both branches set a color so that a recycled holder does not keep an earlier row's
        // highlight.
        if (position == this.mSelectedIndex) {
            holder.binding.contentView.setBackgroundColor(mContext.getResources().getColor(R.color.lightBlue));
        } else {
            holder.binding.contentView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        return mSaleBills.size();
    }
}
