/*
 * Lists Payment entries as RecyclerView rows, each with an icon chosen by payment code and the
 * payment name. A tap is reported through Listener with the row's position and its Payment. Row
 * height is fitted so that all entries share the parent's height.
 */
package com.sylalin.sspostd.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sylalin.sspostd.R;
import com.sylalin.sspostd.dao.Payment;
import com.sylalin.sspostd.databinding.AdapterPaymentBinding;

import java.util.ArrayList;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.ViewHolder> {
    Context mContext;
    ArrayList<Payment> mPayments;

    /**
     * Starts at -1, before any selection has been set.
     */
    private int mSelectedIndex = -1;

    public void setSelectedIndex(int selectedIndex) {
        this.mSelectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public PaymentAdapter(Context c, ArrayList<Payment> pts) {
        mContext = c;
        mPayments = pts;
    }

    public interface Listener {
        void onSelect(int index, Payment pt);
    }

    private Listener mListener;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public PaymentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AdapterPaymentBinding binding = AdapterPaymentBinding.inflate(LayoutInflater.from(mContext), parent, false);

        ViewGroup.LayoutParams params = binding.getRoot().getLayoutParams();
        // Splits the parent's current height evenly among all payments, less 24 px per row. A 600
        // px parent with 4 payments gives 600 / 4 − 24 = 126 px rows. RecyclerView creates no
        // holders for an empty list, so the divisor is non-zero here.
        params.height = parent.getHeight() / mPayments.size() - 24;
        binding.getRoot().setLayoutParams(params);
        return new PaymentAdapter.ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(PaymentAdapter.ViewHolder holder, int position) {
        Payment pt = mPayments.get(position);

        // Only these four codes set an icon; any other code keeps the image already on the view.
        switch (pt.code) {
            case "SBC":
                holder.binding.imageView.setImageResource(R.mipmap.abc_scan_code);
                break;
            case "F_WX":
                holder.binding.imageView.setImageResource(R.mipmap.abc_wx_face_pay);
                break;
            case "F_ALI":
                holder.binding.imageView.setImageResource(R.mipmap.abc_face_pay);
                break;
            case "CRD":
                holder.binding.imageView.setImageResource(R.mipmap.abc_crd_pay);
                break;
        }

        holder.binding.textView.setText(pt.name);

        // mListener is read at click time, so a listener set after binding still receives taps.
        // position is the value captured when the row was bound.
        holder.binding.contentView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onSelect(position, pt);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPayments.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        AdapterPaymentBinding binding;

        public ViewHolder(AdapterPaymentBinding b) {
            super(b.getRoot());

            binding = b;
        }
    }
}
