/*
 * Shows the amount due and a list of payment methods for the current bill, then hands the chosen
 * method to other screens by posting GlobalEvent codes instead of navigating itself. The list
 * always starts with the SBC entry, adds the two face-pay entries from bits of
 * GCFunc.getFaceType(), and adds the card entry when ApplicationEx.sClient_CQConfig is set. Face
 * payments run asynchronously through SmilePay or through WxPayFaceW and WxPayFace. While one
 * runs, mOperateEnable is false, which blocks both the list listener and onExit until the callback
 * chain sets it back. A global event observer, registered in onCreateView and removed in
 * onDestroy, drives the timeout countdown and routes scanned codes.
 */
package com.sylalin.sspostd.pay;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jakewharton.rxbinding4.view.RxView;
import com.sylalin.sspostd.ApplicationEx;
import com.sylalin.sspostd.BaseFragment;
import com.sylalin.sspostd.common.BillNoUtil;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.dao.Payment;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbLog;
import com.sylalin.sspostd.databinding.FragmentPaymentBinding;
import com.sylalin.sspostd.pojo.AlipayParamV2;
import com.sylalin.sspostd.pojo.WxPayParam;
import com.sylalin.sspostd.sale.SaleRepository;
import com.sylalin.util.ExtFunc;
import com.sylalin.util.LinearLayoutManagerWrapper;
import com.sylalin.util.Log;
import com.sylalin.util.MediaPlayerUtil;
import com.sylalin.util.SylalinAlertDialog;
import com.tencent.wxpayface.IWxPayfaceCallback;
import com.tencent.wxpayface.WxPayFace;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PaymentFragment extends BaseFragment {
    /**
     * Cleared when a face-payment flow starts and set again by that flow's completion callbacks.
     * While it is false, list taps are ignored and onExit shows an alert instead of cancelling.
     */
    private boolean mOperateEnable = true;

    public static PaymentFragment newInstance() {
        return new PaymentFragment();
    }

    FragmentPaymentBinding binding;
    ArrayList<Payment> mPayments;
    PaymentAdapter mPaymentAdapter;
    boolean mInFacePayProgress;
    /**
     * Subscription handle from GlobalEvent.addObserve. It is checked before subscribing so that a
     * second onCreateView on the same instance does not add another observer, and it is released
     * in onDestroy.
     */
    private Disposable mGlobalEvent;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the layout manager, adapter, dialogs and runOnUiThread calls below. The cast
        // throws ClassCastException if the host is not an AppCompatActivity.
        mActivity = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentPaymentBinding.inflate(inflater);
        String amount = ExtFunc.formatDoubleValueEx(VMPay.shareInstance().getCurrentNeedPayAmount());
        // The span covers only index 0 to 1, the currency sign, and draws it at 40% of the text
        // size while the formatted amount after it stays full size.
        SpannableString stringPlus = new SpannableString("￥" + amount);
        stringPlus.setSpan(new RelativeSizeSpan(0.4f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        binding.totalAmtTextView.setText(stringPlus);

        UserLoginInfo info = DbBase.getUserLoginInfo();
        if (info != null) {
            binding.titleTextView.setText(info.tenantName);
        }

        binding.exitImageView.setFocusable(false);
        // throttleFirst passes the first click and drops further clicks for 600 ms, so a double
        // tap calls onExit only once.
        RxView.clicks(binding.exitImageView).throttleFirst(600, TimeUnit.MILLISECONDS).subscribe(obj -> onExit());

        mPayments = new ArrayList<>();
        Payment payment = new Payment();
        payment.code = "SBC";
        payment.name = "扫码付";
        mPayments.add(payment);

        // Treated as a bitmask: value 2 adds F_ALI and value 4 adds F_WX. For example, cfg 6 adds
        // both, cfg 4 adds only F_WX, and cfg 0 adds neither.
        int cfg = GCFunc.getFaceType();

        if ((cfg & 2) == 2) {
            payment = new Payment();
            payment.code = "F_ALI";
            payment.name = "支付宝刷脸付";
            mPayments.add(payment);
        }
        if ((cfg & 4) == 4) {
            payment = new Payment();
            payment.code = "F_WX";
            payment.name = "微信刷脸付";
            mPayments.add(payment);
        }

        // The card entry is shown only if this config exists when the view is built. The listener
        // checks it again before posting.
        if (ApplicationEx.sClient_CQConfig != null) {
            payment = new Payment();
            payment.code = "CRD";
            payment.name = "集团员工卡";
            mPayments.add(payment);
        }

        LinearLayoutManagerWrapper layoutManagerWrapper = new LinearLayoutManagerWrapper(mActivity, LinearLayoutManager.VERTICAL, false);
        binding.paymentRecyclerView.setLayoutManager(layoutManagerWrapper);
        mPaymentAdapter = new PaymentAdapter(mActivity, mPayments);
        binding.paymentRecyclerView.setAdapter(mPaymentAdapter);

        // Dispatches on the payment code, ignoring case. SBC and CRD only post events for another
        // screen to open, while F_ALI and F_WX start face flows in this fragment.
        mPaymentAdapter.setListener((position, payment1) -> {
            if (!mOperateEnable) return;
            if (payment1.code.equalsIgnoreCase("SBC")) {
                GlobalEvent.post(GlobalEvent.Code.OPEN_MOBILE_PAY_VIEW, "SBC", "");
            } else if (payment1.code.equalsIgnoreCase("F_ALI")) {
                smilePay();
            } else if (payment1.code.equalsIgnoreCase("F_WX")) {
                wxFacePay();
            } else if (payment1.code.equalsIgnoreCase("CRD")) {
                if (ApplicationEx.sClient_CQConfig != null) {
                    GlobalEvent.post(GlobalEvent.Code.OPEN_CLIENT_CQ_CRD_PAY_VIEW, "CRD", "");
                }
            } else if (payment1.code.equalsIgnoreCase("CAS")) {
                cashPay();
            }
        });

        // The observer ignores events while the fragment is not visible, so events meant for other
        // screens do nothing here.
        if (mGlobalEvent == null || mGlobalEvent.isDisposed()) {
            mGlobalEvent = GlobalEvent.addObserve((event) -> {
                if (!isVisible()) return;

                // event.data carries the remaining seconds. A positive value updates the countdown
                // label. Zero or below opens a dialog whose buttons either delete the sale bill
                // and return to the main view, or post a timer reset to keep checking out.
                if (event.code == GlobalEvent.Code.TIMER_OPERATOR_WAIT) {
                    // View and dialog work is posted to the UI thread, whatever thread delivered
                    // the event.
                    mActivity.runOnUiThread(() -> {
                        long seconds = (long) event.data;
                        if (seconds > 0) {
                            binding.cancelTextView.setText(String.format("%ds", seconds));
                        } else {
                            SylalinAlertDialog.wait(mActivity, "操作已超时", null,
                                    "取消交易", () -> {
                                        SaleRepository.shareInstance().deleteSaleBill();
                                        GlobalEvent.post(GlobalEvent.Code.OPEN_MAIN_VIEW, null);
                                    }, "继续结账", () -> {
                                        GlobalEvent.post(GlobalEvent.Code.TIMER_OPERATOR_RESET, null);
                                    });
                        }
                    });
                } else if (event.code == GlobalEvent.Code.CAPTURE_SCAN_RESULT) {
                    // A payload containing "verification" opens the verify view. Otherwise it is
                    // forwarded as an SXP mobile-pay code only if ExtFunc.isMobilePayToken accepts
                    // it, and any other payload is dropped.
                    String data = (String) event.data;
                    if (data.contains("verification")) {
                        GlobalEvent.post(GlobalEvent.Code.OPEN_MOBILE_PAY_VERIFY_VIEW, 0);
                    } else {
                        if (ExtFunc.isMobilePayToken(data)) {
                            GlobalEvent.post(GlobalEvent.Code.OPEN_MOBILE_PAY_VIEW, "SXP", data);
                        }
                    }
                }
            });
        }
        MediaPlayerUtil.play(mActivity, "vc_select_payway");
        DbLog.writeLog("结算", BillNoUtil.getCurrentBillNo(), "打开了付款方式选择界面");
        return binding.getRoot();
    }

    /**
     * Refuses to leave while a face flow runs. Otherwise it logs and posts PAY_CANCEL, and
     * whatever handles that event does the actual navigation.
     */
    @Override
    public void onExit() {
        if (!mOperateEnable) {
            showAlert("你已启动刷脸支付，暂时不能退出，请等待操作结果");
            return;
        }
        DbLog.writeLog("结算", BillNoUtil.getCurrentBillNo(), "从付款方式选择界面返回");
        GlobalEvent.post(GlobalEvent.Code.PAY_CANCEL, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The observer is removed in onDestroy, not onDestroyView, so it lives as long as the
        // fragment; the isVisible check keeps it inert while the view is gone.
        GlobalEvent.removeObserve(mGlobalEvent);
    }

    /**
     * Two-stage flow. SmilePay.smilePay returns init data, then SmilePay.smileVerify runs face
     * capture with its zimId and zimInitClientData. A face token from the second stage is posted
     * as an F_ALI mobile-pay request, and failure text is shown in messageTextView aligned to the
     * start.
     */
    private void smilePay() {
        AlipayParamV2 param = AlipayParamV2.getInstance();
        // A null parameter object stops the flow before the input lock or progress UI is touched.
        if (param == null) {
            showAlert("后台未设置支付宝APPID或未下传到本地");
            return;
        }
        mOperateEnable = false;
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.messageTextView.setVisibility(View.VISIBLE);
        binding.messageTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        binding.messageTextView.setText("正在初始化刷脸环境...");
        SmilePay.smilePay(mActivity, param, (success, result, errorMsg) -> {
            // If the fragment is detached, the result is discarded without touching the views.
            if (isDetached()) return;
            binding.progressBar.setVisibility(View.INVISIBLE);
            if (success) {
                binding.messageTextView.setText("");
                String zimId = result.getString("zimId");
                String zimInitClientData = result.getString("zimInitClientData");
                SmilePay.smileVerify(zimId, zimInitClientData, (success1, result1, errorMsg1) -> {
                    if (!success1) {
                        binding.messageTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                        binding.messageTextView.setText(errorMsg1);
                    } else {
                        Log.debug("smilePay:verify: " + result1);
                        GlobalEvent.post(GlobalEvent.Code.OPEN_MOBILE_PAY_VIEW, "F_ALI", result1);
                    }
                    // Input is re-enabled after verify whatever the outcome, so a failed face
                    // capture lets the user choose again.
                    mOperateEnable = true;
                });
            } else {
                binding.messageTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                binding.messageTextView.setText(errorMsg);
                mOperateEnable = true;
            }
        });
    }

    /**
     * Fetches auth info through WxPayFaceW, then opens the WxPayFace capture with the amount and
     * merchant parameters. Its return_code decides the next step: fall back to the SBC view,
     * submit face_code as F_WX, do nothing on user cancel, or show return_msg.
     */
    private void wxFacePay() {
        WxPayParam param = WxPayParam.getInstance();
        if (param == null) {
            showAlert("后台未设置微信商户ID或未下传到本地");
            return;
        }

        mOperateEnable = false;
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.messageTextView.setVisibility(View.VISIBLE);
        binding.messageTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        binding.messageTextView.setText("正在初始化刷脸环境...");

        WxPayFaceW.getWxPayFaceAuthInfo((success, result, errorMsg) -> {
            if (isDetached()) return;
            binding.progressBar.setVisibility(View.INVISIBLE);
            if (success) {
                // The amount is scaled by 100 before ExtFunc.formatDoubleValue renders it for
                // total_fee. For example, 12.5 becomes 1250.0.
                double nTotalFee = 100.0 * VMPay.shareInstance().getCurrentNeedPayAmount();
                Map<String, String> map = new HashMap<>();
                map.put("face_authtype", "FACEPAY");
                map.put("appid", param.wzf_appid);
                map.put("mch_id", param.wzf_mch_id);
                map.put("store_id", GCFunc.getBranchNo());
                map.put("total_fee", ExtFunc.formatDoubleValue(nTotalFee));
                map.put("authinfo", result);
                map.put("face_code_type", "1");
                map.put("ask_ret_page", "0");
                DbLog.writeLog("微信刷脸支付-跳转到刷脸界面", BillNoUtil.getCurrentBillNo(), "调用参数:" + map.toString());
                WxPayFace.getInstance().getWxpayfaceCode(map, new IWxPayfaceCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void response(Map info) {
                        // The log write is wrapped so that a failure in toString or in logging
                        // cannot skip the return_code handling below.
                        try {
                            DbLog.writeLog("微信刷脸支付-从刷脸界面返回", BillNoUtil.getCurrentBillNo(), "返回结果:" + info.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String return_code = (String) info.get("return_code");
                        switch (return_code) {
                            case "SCAN_PAYMENT":
                                GlobalEvent.post(GlobalEvent.Code.OPEN_MOBILE_PAY_VIEW, "SBC", "");
                                break;
                            case "SUCCESS":
                                GlobalEvent.post(GlobalEvent.Code.OPEN_MOBILE_PAY_VIEW, "F_WX", (String) info.get("face_code"));
                                break;
                            // On user cancel the screen stays as it is; the only effect is
                            // re-enabling input below.
                            case "USER_CANCEL":
                                break;
                            default:
                                binding.messageTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                                binding.messageTextView.setText((CharSequence) info.get("return_msg"));
                                break;
                        }
                        mOperateEnable = true;
                    }
                });

            } else {
                binding.messageTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                binding.messageTextView.setText(errorMsg);
                mOperateEnable = true;
            }
        });
    }

    /**
     * Records a flow for the whole amount due with the CAS payment on the PayViewModel, then at
     * once posts MOBILE_PAY_SUCCESS with 0.0, with no external payment step.
     */
    private void cashPay() {
        Payment payment = DbBase.getPayment("CAS");
        PayViewModelFactory factory = new PayViewModelFactory(PayViewModel.shareInstance());
        PayViewModel payViewModel = new ViewModelProvider(this, factory).get(PayViewModel.class);
        payViewModel.init(false);
        payViewModel.addPayFlow(0, VMPay.shareInstance().getCurrentNeedPayAmount(), 0, "", "", BillNoUtil.getCurrentBillNo(), payment, "");
        GlobalEvent.post(GlobalEvent.Code.MOBILE_PAY_SUCCESS, 0.0);
    }
}
