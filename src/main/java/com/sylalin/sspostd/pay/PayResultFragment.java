/*
 * Shows the screen after payment. It starts the order upload when its view is created, then reacts
 * to LoadingState events of model 5 by showing progress, a submit failure, or the paid amounts
 * followed by a closing countdown. onExit posts PAY_SUCCESS once a completed state has been seen
 * and PAY_CANCEL otherwise, leaving navigation to GlobalEvent listeners. The sale bill comes from
 * SaleViewModel, the displayed amounts are read back from DbLocal by bill number, and the remote
 * promotion amount arrives through the arguments set by newInstance.
 */
package com.sylalin.sspostd.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.jakewharton.rxbinding4.view.RxView;
import com.sylalin.sspostd.ApplicationEx;
import com.sylalin.sspostd.BaseFragment;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.common.LoadingState;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbLocal;
import com.sylalin.sspostd.databinding.FragmentPayResultBinding;
import com.sylalin.sspostd.sale.SaleViewModel;
import com.sylalin.util.ExtFunc;
import com.sylalin.util.MediaPlayerUtil;

import io.reactivex.disposables.Disposable;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class PayResultFragment extends BaseFragment {

    /**
     * Static and overwritten in every onCreateView, 60 with auto e-invoicing and 10 without, so
     * all instances use the value from the latest view creation.
     */
    private static int COUNT_DOWN_SECONDS = 10;

    FragmentPayResultBinding binding;

    /**
     * Set only when a completed upload state arrives, and read by onExit to choose which event to
     * post.
     */
    boolean isSuccess;

    private double mRemotePromotionAmt;

    private Disposable mLoadingStateDisposable;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Wall-clock seconds at which success was shown, the base of the countdown.
     */
    private long mFinishTime;

    private Runnable mCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Measured from the clock rather than by counting ticks, so late callbacks do not
            // stretch the wait. Example: limit 10, success at 100 s and now 103 s give 7, shown as
            // 关闭(7s).
            long remainSeconds = COUNT_DOWN_SECONDS - ((System.currentTimeMillis() / 1000) - mFinishTime);
            if (remainSeconds > 0) {
                binding.closeButton.setText(String.format("关闭(%ds)", remainSeconds));
                // Reposts itself each second until the remainder reaches zero, then calls onExit
                // once. onDestroy removes any pending post.
                mHandler.postDelayed(this, 1000);
            } else {
                onExit();
            }
        }
    };

    @Override
    public void onExit() {
        // Only posts an event and does not remove this fragment itself.
        if (isSuccess) {
            GlobalEvent.post(GlobalEvent.Code.PAY_SUCCESS, null);
        } else {
            GlobalEvent.post(GlobalEvent.Code.PAY_CANCEL, null);
        }
    }

    public static PayResultFragment newInstance(double remotePromotionAmt) {
        Bundle args = new Bundle();
        // Kept in the arguments bundle, where onCreateView reads it back.
        args.putDouble("remotePromotionAmt", remotePromotionAmt);
        PayResultFragment fragment = new PayResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Requires the host to be an AppCompatActivity. mActivity is later passed to the upload
        // and the success sound.
        mActivity = (AppCompatActivity) context;
    }

    PayViewModel mPayViewModel;
    SaleViewModel mSaleViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayViewModelFactory payViewModelFactory = new PayViewModelFactory(PayViewModel.shareInstance());
        // Both view models are requested with this fragment as owner, so they live as long as this
        // fragment.
        mPayViewModel = new ViewModelProvider(this, payViewModelFactory).get(PayViewModel.class);
        mSaleViewModel = new ViewModelProvider(this).get(SaleViewModel.class);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentPayResultBinding.inflate(inflater);

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments the amount stays 0, and the remote promotion row is hidden.
            mRemotePromotionAmt = args.getDouble("remotePromotionAmt");
        }

        // 加载登录信息，显示商户名称
        UserLoginInfo userLoginInfo = DbBase.getUserLoginInfo();
        if (userLoginInfo != null) {
            binding.titleTextView.setText(userLoginInfo.tenantName);
        }

        binding.exitImageView.setFocusable(false);

        // throttleFirst turns taps within 600 ms into a single onExit call, and the close button
        // below does the same.
        RxView.clicks(binding.exitImageView)
                .throttleFirst(600, TimeUnit.MILLISECONDS)
                .subscribe(unit -> onExit());

        RxView.clicks(binding.closeButton)
                .throttleFirst(600, TimeUnit.MILLISECONDS)
                .subscribe(unit -> onExit());


        // Stays hidden until a completed upload state fills in the amounts.
        binding.successLayout.setVisibility(View.GONE);

        // Throws NullPointerException if no sale bill is set, so the bill must exist before this
        // view is created.
        String bn = Objects.requireNonNull(mSaleViewModel.getSaleBillLiveData().getValue()).billNo;

        if (GCFunc.isAutoElectronicInvoicing()) {
            COUNT_DOWN_SECONDS = 60;
        } else {
            COUNT_DOWN_SECONDS = 10;
        }

        // Drops an earlier observer so a recreated view does not handle each event twice.
        if (mLoadingStateDisposable != null) LoadingState.removeObserve(mLoadingStateDisposable);
        mLoadingStateDisposable = LoadingState.addObserve((state) -> {
            // Only model 5 events are handled. Code 2 shows progress, -1 means payment succeeded
            // but submission failed, and any other code counts as completion.
            if (state.model != 5) {
                return;
            }
            if (state.code == 2) {
                binding.progressBar.setVisibility(View.VISIBLE);
                binding.messageTextView.setVisibility(View.VISIBLE);
                binding.messageTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                binding.messageTextView.setText(state.message);
            } else if (state.code == -1) {
                binding.progressBar.setVisibility(View.GONE);
                binding.messageTextView.setVisibility(View.VISIBLE);
                binding.messageTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                binding.messageTextView.setText("付款已成功，但数据提交失败：\n" + state.message);
            } else {
                binding.progressBar.setVisibility(View.GONE);
                if (GCFunc.isAutoElectronicInvoicing()) {
                    binding.messageTextView.setVisibility(View.VISIBLE);
                    binding.messageTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    binding.messageTextView.setText("付款已成功，请等待小票打印完成");
                } else {
                    binding.messageTextView.setVisibility(View.GONE);
                }
                // Read by bill number after completion, so the figures reflect what was stored for
                // this bill.
                double totalAmt = DbLocal.getBillTotalAmount(bn);
                double amt = DbLocal.getBillSrcTotalAmount(bn);
                double promotionAmt = DbLocal.getBillPromotionAmount(bn);
                binding.amtTextView.setText(ExtFunc.formatDoubleValueEx(totalAmt));
                binding.billAmtTextView.setText(ExtFunc.formatDoubleValueEx(amt));
                // Discount rows appear only for positive amounts and are shown with a leading
                // minus sign.
                if (promotionAmt > 0) {
                    binding.promotionAmtTextView.setText("-" + ExtFunc.formatDoubleValueEx(promotionAmt));
                    binding.promotionLayout.setVisibility(View.VISIBLE);
                } else {
                    binding.promotionLayout.setVisibility(View.GONE);
                }
                if (mRemotePromotionAmt > 0) {
                    binding.remotePromotionAmtTextView.setText("-" + ExtFunc.formatDoubleValueEx(mRemotePromotionAmt));
                    binding.remotePromotionLayout.setVisibility(View.VISIBLE);
                } else {
                    binding.remotePromotionLayout.setVisibility(View.GONE);
                }
                binding.successLayout.setVisibility(View.VISIBLE);
                isSuccess = true;
                // The countdown starts only here, so a failed or still-running upload never closes
                // the screen on its own.
                mFinishTime = System.currentTimeMillis() / 1000;
                mHandler.postDelayed(mCountDownRunnable, 1000);
                MediaPlayerUtil.play(mActivity, "vc_pay_success");
            }
        });

        // The first upload is not a retry. Its progress comes back through the LoadingState
        // observer above.
        onUpload(false);

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the observer and any pending countdown so no callback touches the binding or
        // posts an exit event after destruction.
        LoadingState.removeObserve(mLoadingStateDisposable);
        mHandler.removeCallbacks(mCountDownRunnable);
    }

    private void onUpload(boolean retry) {

        // The extra report runs only for project 项目2 with a non-empty report API. Its exceptions
        // are just printed, so the main upload below still runs.
        if (ApplicationEx.sProject.equalsIgnoreCase("项目2")) {
            try {
                String rptApi = GCFunc.getRptApi();
                if (!TextUtils.isEmpty(rptApi)) {
                    mPayViewModel.client_reportTransaction(
                            rptApi,
                            mSaleViewModel.getSaleBillLiveData().getValue(),
                            mSaleViewModel.getSaleFlowLiveData().getValue(),
                            mPayViewModel.getPayFlows().getValue(),
                            mSaleViewModel.getMemberInfoLiveData().getValue());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // 上传远程服务器
        mPayViewModel.upload(
                mActivity,
                mSaleViewModel,
                mSaleViewModel.getSaleBillLiveData().getValue(),
                retry);


    }

}
