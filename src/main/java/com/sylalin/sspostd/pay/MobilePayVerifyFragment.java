/*
 * Verifies, or writes off, an earlier mobile payment against the sale's current amount due, using
 * an order number typed on the number keyboard or delivered by a scan event. onConfirm stores that
 * number in mToken, resets the shared attempt counter mQueryTimes to 1 and calls queryTransResult.
 * queryTransResult picks a channel from the checked radio button and the enable flags set in
 * onCreateView, and records the choice in mPayWay. Each query method advances the counter and asks
 * its channel for the order state, retrying until five attempts are used and then offering to
 * start over. On success it checks the amount, a local duplicate and a server-side order status
 * (plus a 24-hour window on all but the WeChat path) before onPaySuccess or onPaySuccessYLC adds a
 * payment flow and posts MOBILE_PAY_SUCCESS.
 */
package com.sylalin.sspostd.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.jakewharton.rxbinding4.view.RxView;
import com.sylalin.sspostd.BaseFragment;
import com.sylalin.sspostd.common.BillNoUtil;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.common.VMAliPay;
import com.sylalin.sspostd.common.VMSylaLinPay;
import com.sylalin.sspostd.common.VMTransaction;
import com.sylalin.sspostd.common.VMWxPay;
import com.sylalin.sspostd.common.VMYLCPay;
import com.sylalin.sspostd.dao.Payment;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbLocal;
import com.sylalin.sspostd.database.DbLog;
import com.sylalin.sspostd.databinding.FragmentMobilePayVerifyBinding;
import com.sylalin.sspostd.pojo.AlipayInfoV2;
import com.sylalin.sspostd.pojo.AlipayParamV2;
import com.sylalin.sspostd.pojo.SylaLinPayParam;
import com.sylalin.sspostd.pojo.SylaLinPayRequestParam;
import com.sylalin.sspostd.pojo.WxPayInfo;
import com.sylalin.sspostd.pojo.WxPayParam;
import com.sylalin.sspostd.pojo.YLCParams;
import com.sylalin.sspostd.pojo.YLCQueryDecodeInfo;
import com.sylalin.sspostd.sale.SaleRepository;
import com.sylalin.util.AES;
import com.sylalin.util.ExtFunc;
import com.sylalin.util.Log;
import com.sylalin.util.NumberKeyboard;
import com.sylalin.util.SylalinAlertDialog;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MobilePayVerifyFragment extends BaseFragment {
    /**
     * View binding inflated in onCreateView; every callback below reads the input field and radio
     * buttons through it.
     */
    FragmentMobilePayVerifyBinding binding;
    /**
     * Shared pay view model that receives the verified payment through addPayFlow.
     */
    PayViewModel mPayViewModel;
    private double mPayAmount;// 支付金额
    private String mPayWay;// 支付方式

    private final String mItemJsonStr = "";

    private ProgressDialog mProgressDialog;

    /**
     * The request built for the latest Alipay query; it is rebuilt on every attempt.
     */
    private AlipayInfoV2 mAlipayInfoV2;
    /**
     * Kept in a field because the WeChat success path reads out_trade_no from the request rather
     * than from the response.
     */
    private WxPayInfo mWxPayInfo;
    /**
     * Kept in a field so the YLC callback can reach the ylcRsa key pair needed to decrypt the
     * reply.
     */
    private YLCParams mYlcParam;
    private SylaLinPayRequestParam mSylaLinPayRequestParam;

    /**
     * Channel enable flags, recomputed each time the view is created; queryTransResult reads them
     * to route a query.
     */
    private boolean mSylaLinPayEnable = false;
    private boolean mAliEnable = false;
    private boolean mWxEnable = false;
    private boolean mYLCPayEnable = false;

    /**
     * One attempt counter shared by every channel: it is set to 1 on confirm or on "continue
     * querying", each query method post-increments it, and a failure stops retrying once it
     * exceeds 5.
     */
    private int mQueryTimes = 0;
    /**
     * Order number taken from the input field in onConfirm and passed to every request builder.
     */
    private String mToken = "";

    /**
     * Subscription to the global event bus, kept so it can be removed before re-registering and in
     * onDestroy.
     */
    private Disposable mGlobalEvent;

    public MobilePayVerifyFragment() {
        super();
    }

    @Override
    public void onExit() {
        GlobalEvent.post(GlobalEvent.Code.OPEN_SALE_VIEW, "");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is cast directly, so this fragment can only be attached to an
        // AppCompatActivity; any other host would throw ClassCastException here.
        mActivity = (AppCompatActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The factory wraps the process-wide PayViewModel instance, so this fragment works on the
        // same pay state as the other pay screens.
        PayViewModelFactory payVMFactory = new PayViewModelFactory(PayViewModel.shareInstance());
        this.mPayViewModel =
                new ViewModelProvider(MobilePayVerifyFragment.this, payVMFactory).get(PayViewModel.class);
        this.mPayViewModel.init(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMobilePayVerifyBinding.inflate(inflater);

        // The amount due is read once when the view is built; every later amount comparison and
        // the recorded flow use this value.
        mPayAmount = mPayViewModel.getCurrentNeedPayAmount();
        String strTotalAmt = ExtFunc.formatDoubleValueEx(mPayAmount);
        SpannableString f = new SpannableString("核销金额  ￥" + strTotalAmt);
        // Shrinks the first seven characters to 40% size so the label and currency sign look small
        // next to the amount. The prefix is four label characters, two spaces and the yuan sign,
        // which is 4 + 2 + 1 = 7.
        f.setSpan(new RelativeSizeSpan(0.4f), 0, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        binding.totalAmtTextView.setText(f);

        UserLoginInfo user = DbBase.getUserLoginInfo();
        if (user != null) {
            binding.titleTextView.setText(user.tenantName);
        }

        // The four flags below decide routing: union third-party (YLC) takes priority, then the
        // SylaLinPay or direct-channel alternation.
        mYLCPayEnable = GCFunc.isUnionPayEnable();

        SylaLinPayParam mSylaLinPayParam = SylaLinPayParam.getInstance();
        if (mSylaLinPayParam != null) {
            mSylaLinPayEnable = true;
        }

        mAliEnable = AlipayParamV2.getInstance() != null;

        mWxEnable = WxPayParam.getInstance() != null;

        binding.exitImageView.setFocusable(false);
        // throttleFirst drops any further taps within 600 ms of the first, so a double tap posts
        // only one exit event.
        RxView.clicks(binding.exitImageView)
                .throttleFirst(600, TimeUnit.MILLISECONDS)
                .subscribe(unit -> {
                    onExit();
                });

        // A recreated view calls onCreateView again, so the old observer is removed first to avoid
        // handling each event twice.
        if (mGlobalEvent != null) GlobalEvent.removeObserve(mGlobalEvent);
        mGlobalEvent = GlobalEvent.addObserve(event -> {
            // Events are ignored while the fragment is hidden, so scans and timer ticks meant for
            // another screen do not start a verification here.
            if (isVisible()) {
                if (event.code == GlobalEvent.Code.CAPTURE_SCAN_RESULT) {
                    // A scan result is treated like typed input followed by Enter: it fills the
                    // field and runs the same confirm path.
                    binding.inputEditText.setText((CharSequence) event.data);
                    onConfirm();
                } else if (event.code == GlobalEvent.Code.TIMER_OPERATOR_WAIT) {
                    mActivity.runOnUiThread(() -> {
                        // The timer event carries the seconds left as a long. A positive value
                        // only updates the countdown label. Zero or less opens the timeout dialog,
                        // whose cancel choice deletes the sale bill and returns to the main view,
                        // and whose continue choice resets the operator timer.
                        long timeout = (long) event.data;
                        if (timeout > 0) {
                            binding.cancelTextView.setText(String.format("%ds", timeout));
                        }
                        else {
                            SylalinAlertDialog.wait(mActivity, "操作已超时", null, "取消交易",() -> {
                                SaleRepository.shareInstance().deleteSaleBill();
                                GlobalEvent.post(GlobalEvent.Code.OPEN_MAIN_VIEW, null);
                            }, "继续结账", () -> {
                                GlobalEvent.post(GlobalEvent.Code.TIMER_OPERATOR_RESET, null);
                            });
                        }
                    });
                }
            }
        });

        // The keyboard writes into the order-number field; only Enter has an action, and text
        // changes are ignored.
        binding.numberKeyboard.attachEditText(binding.inputEditText);
        binding.numberKeyboard.setListener(new NumberKeyboard.Listener() {

            @Override
            public void onTextChanged() {

            }

            @Override
            public void onEnter() {
                onConfirm();
            }
        });

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the subscription made in onCreateView so the bus stops calling into this destroyed
        // fragment.
        GlobalEvent.removeObserve(mGlobalEvent);
    }

    /**
     * 核销入口
     */
    public void onConfirm() {
        // check
        mToken = binding.inputEditText.getText().toString();
        // An empty field stops here with a prompt, before any dialog is shown or the counter is
        // touched.
        if (TextUtils.isEmpty(mToken)) {
            SylalinAlertDialog.show(mActivity, "请输入商户订单号", null);
            return;
        }

        // The counter must be reset before routing, because queryTransResult uses its parity to
        // choose between SylaLinPay and the direct channel.
        mQueryTimes = 1;
        queryTransResult("verify");
    }

    /**
     * 查询交易订单
     */
    private void queryTransResult(String payCodeType) {
        // payCodeType is forwarded only to the SylaLinPay and YLC queries; the direct Alipay and
        // WeChat queries always send "verify". If no radio button is checked, nothing happens.
        if (binding.payTypeAliRb.isChecked()) {
            if (mYLCPayEnable) {
                // 【银联-支付宝】
                mPayWay = "YLP_ALI";
                queryTransYLC(payCodeType, "ALI");
                return;
            }
            // Retries alternate channels when both SylaLinPay and direct Alipay are on. mQueryTimes
            // is 1 on the first query and is advanced inside each query method, so odd attempts go
            // to direct Alipay and even attempts go to SylaLinPay (1 → ZFB, 2 → SXP_ALI, 3 → ZFB).
            // Union-third-party (YLC) always wins when enabled.
            if (mSylaLinPayEnable && (mQueryTimes % 2 == 0)) {
                // 【思迅Pay-支付宝】
                mPayWay = "SXP_ALI";
                queryTransResultSylalinPay(payCodeType, "ALI");
                return;
            }
            // 支付宝
            if (mAliEnable) {
                mPayWay = "ZFB";
                queryTransResultZFB();
                return;
            }

            // Reached when direct Alipay is off, so SylaLinPay is used on every attempt regardless
            // of parity.
            if (mSylaLinPayEnable) {
                // 【思迅Pay-支付宝】
                mPayWay = "SXP_ALI";
                queryTransResultSylalinPay(payCodeType, "ALI");
                return;
            }

            showAlert("未开通思迅Pay或支付宝支付，不支持支付宝核销");
        }
        else if (binding.payTypeWxRb.isChecked()) {
            if (mYLCPayEnable) {
                // 【银联-微信】
                mPayWay = "YLP_WX";
                queryTransYLC(payCodeType, "WX");
                return;
            }
            // Same odd/even alternation as the Alipay branch, here between direct WeChat and
            // SylaLinPay.
            if (mSylaLinPayEnable && (mQueryTimes % 2 == 0)) {
                // 【思迅Pay-微信】
                mPayWay = "SXP_WX";
                queryTransResultSylalinPay(payCodeType, "WX");
                return;
            }
            // 微信
            if (mWxEnable) {
                mPayWay = "WX";
                queryTransResultWX();
                return;
            }

            if (mSylaLinPayEnable) {
                // 【思迅Pay-微信】
                mPayWay = "SXP_WX";
                queryTransResultSylalinPay(payCodeType, "WX");
                return;
            }

            showAlert("未开通思迅Pay或微信支付，不支持微信支付核销");
        }
        else if (binding.payTypeUnionRb.isChecked()) {
            if (mYLCPayEnable) {
                // 【银联-云闪付】
                mPayWay = "YLP_UNIONPAY";
                queryTransYLC(payCodeType, "UNIONPAY");
                return;
            }
            if (mSylaLinPayEnable) {
                // 【思迅Pay】——云闪付
                mPayWay = "SXP_UNIONPAY";
                queryTransResultSylalinPay(payCodeType, "UNIONPAY");
                return;
            }

            showAlert("未开通思迅Pay，不支持云闪付");
        }
    }

    private void queryTransResultZFB() {
        // One progress dialog is reused across retries; a new one is shown only when none is
        // currently showing.
        if (null == mProgressDialog || !mProgressDialog.isShowing()) {
            mProgressDialog = ProgressDialog.show(mActivity, "", "请稍后...");
        }
        // The message shows the current attempt and then advances the counter. For example, the
        // first call shows attempt 1 and leaves mQueryTimes at 2.
        mProgressDialog.setMessage(String.format("正在查询交易订单，第%d次查询", mQueryTimes++));

        // Builds the Alipay query from the entered order number and the amount due, with the
        // "verify" code type.
        mAlipayInfoV2 = VMAliPay.makePayRequestModel(mActivity, mToken, mPayAmount, mPayAmount, 0, "", "verify", "", "");
        if (null == mAlipayInfoV2) {
            if (!mSylaLinPayEnable) {
                mProgressDialog.dismiss();
                showAlert("核销失败", "获取支付宝参数失败");
                return;
            }
            // The counter was already advanced, so re-entering with SylaLinPay enabled routes to
            // SylaLinPay on the now even count. There is no 3 s delay on this path.
            queryTransResult("verify");
            return;
        }

        VMAliPay.queryTransState(mAlipayInfoV2, (code, response, errorMsg) -> {
            // Replies that arrive after the fragment is detached are dropped before they touch
            // views or dialogs.
            if (isDetached()) {
                return;
            }

            try {
                if (code == VMAliPay.ResultCode.SUCCESS) {
                    mProgressDialog.dismiss();

                    // Both amounts are rounded to two places with ExtFunc.round before comparing,
                    // so a paid order for a different amount is refused.
                    if (ExtFunc.round(response.total_amount, 2) != ExtFunc.round(mPayAmount, 2)) {
                        showAlert("核销失败", "订单金额和原支付金额不一致，不能核销");
                        return;
                    }

                    // The pay time must parse as "yyyy-MM-dd HH:mm:ss". If more than 24 × 3600 ×
                    // 1000 = 86,400,000 ms have passed, the order is refused. If parsing throws,
                    // the exception is only printed and the check is skipped.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date dt = sdf.parse(response.send_pay_date);
                        if (new Date().getTime() - dt.getTime() > 24 * 3600 * 1000) {
                            showAlert("核销失败", "距离支付时间已经超出24小时，不能核销");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Refuses an order whose Alipay trade_no is already stored as a pay code in a
                    // local bill.
                    if (DbLocal.isBillWithPayCodeExists(response.trade_no)) {
                        showAlert("核销失败", "对应账单的付款数据已经存在，不需要核销");
                        return;
                    }

                    // The earlier dialog was dismissed above, so a fresh one covers the
                    // server-side status check.
                    mProgressDialog = ProgressDialog.show(mActivity, "", "正在校验订单状态...");
                    // Asks the server about the order; a failed call or orderStatus 1 ends
                    // verification, and any other status proceeds.
                    VMTransaction.checkWriteOffBill(response.trade_no, (success, orderStatus, errMsg2) -> {
                        mProgressDialog.dismiss();
                        if (!success) {
                            showAlert("核销失败", "无法校验订单状态：" + errMsg2);
                        }
                        else if (orderStatus == 1) {
                            showAlert("核销失败", "对应账单的付款数据已经存在，不需要核销");
                        }
                        else {
                            DbLog.writeLog("支付宝", BillNoUtil.getCurrentBillNo(),
                                    "核销成功，out_trade_no：" + response.out_trade_no + " trade_no:" + response.trade_no);
                            // Alipay passes trade_no first and out_trade_no second; for ZFB,
                            // onPaySuccess stores the first argument as the pay code.
                            onPaySuccess(response.trade_no, response.out_trade_no, response.send_pay_date, 0);
                        }
                    });
                }
                else {
                    // Because the counter was advanced before this query, the fifth failed attempt
                    // leaves it at 6, which is the first value above 5.
                    if (mQueryTimes > 5) {
                        mProgressDialog.dismiss();
                        // Cancel only closes the dialog. Continue resets the operator timer and
                        // the counter, then routes again from attempt 1.
                        SylalinAlertDialog.choice(mActivity, "核销失败", "查询交易订单失败", "取消", null,
                                "继续查询", () -> {
                                    GlobalEvent.post(GlobalEvent.Code.TIMER_OPERATOR_RESET, null);
                                    mQueryTimes = 1;
                                    queryTransResult("verify");
                                });
                    }
                    else {
                        // The three-second wait runs on a new thread so the UI thread is not
                        // blocked, and the retry goes back to the UI thread because
                        // queryTransResult reads radio buttons and updates dialogs.
                        new Thread(() -> {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            mActivity.runOnUiThread(() -> {
                                queryTransResult("verify");
                            });
                        }).start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                // Writing the log is wrapped separately so a logging failure cannot stop the
                // dialog from closing or the error from being shown.
                try {
                    DbLog.writeLog("支付宝", BillNoUtil.getCurrentBillNo(), "核销失败，原因：" + e.getLocalizedMessage());
                } catch (Exception e2) {
                }

                mProgressDialog.dismiss();
                showAlert("核销失败", e.getLocalizedMessage());
            }
        });
    }

    private void queryTransResultWX() {
        if (null == mProgressDialog || !mProgressDialog.isShowing()) {
            mProgressDialog = ProgressDialog.show(mActivity, "", "请稍候...");
        }
        // Same shared counter and dialog handling as the Alipay query.
        mProgressDialog.setMessage(String.format("正在查询交易订单，第%d次查询", mQueryTimes++));

        mWxPayInfo = VMWxPay.makePayRequestModel(mActivity, mToken, mPayAmount, "verify", "", "", "", "");
        // As with Alipay, a missing WeChat request falls back to routing again when SylaLinPay is
        // enabled; with the counter now even, that attempt goes to SylaLinPay.
        if (null == mWxPayInfo) {
            if (!mSylaLinPayEnable) {
                mProgressDialog.dismiss();
                showAlert("核销失败", "获取微信支付参数失败");
                return;
            }
            queryTransResult("verify");
            return;
        }

        VMWxPay.queryTransState(mWxPayInfo, (code, response, errorMsg) -> {
            if (isDetached()) {
                return;
            }

            try {
                if (code == VMWxPay.ResultCode.SUCCESS) {
                    mProgressDialog.dismiss();
                    // WeChat reports total_fee in the smallest currency unit, so the amount due is
                    // multiplied by 100. For example, 12.50 due must match a total_fee of 1250.
                    if (ExtFunc.round(response.total_fee, 2) !=
                            ExtFunc.round(mPayAmount * 100, 2)) {
                        showAlert("核销失败", "订单金额和原支付金额不一致，不能核销");
                        return;
                    }

                    // This path checks duplicates with the out_trade_no of the request it sent,
                    // not a field from the reply, and it has no 24-hour check.
                    if (DbLocal.isBillWithPayCodeExists(mWxPayInfo.out_trade_no)) {
                        showAlert("核销失败", "对应账单的付款数据已经存在，不需要核销");
                    }
                    else {
                        mProgressDialog = ProgressDialog.show(mActivity, "", "正在校验订单状态...");
                        VMTransaction.checkWriteOffBill(mWxPayInfo.out_trade_no,(success, orderStatus, errMsg2) -> {
                            mProgressDialog.dismiss();
                            if (!success) {
                                showAlert("核销失败", "无法校验订单状态：" + errMsg2);
                            }
                            else if (orderStatus == 1) {
                                showAlert("核销失败", "对应账单的付款数据已经存在，不需要核销");
                            }
                            else {
                                // No pay time is taken from the WeChat reply, so the time of
                                // verification is recorded as the pay time.
                                String sendPayDate = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
                                onPaySuccess(response.transaction_id, mWxPayInfo.out_trade_no,
                                        sendPayDate, 0);
                            }
                        });
                    }
                }
                else {
                    if (mQueryTimes > 5) {
                        mProgressDialog.dismiss();
                        SylalinAlertDialog.choice(mActivity, "核销失败", "查询交易订单失败", "取消", null,
                                "继续查询", () -> {
                                    GlobalEvent.post(GlobalEvent.Code.TIMER_OPERATOR_RESET, null);
                                    mQueryTimes = 1;
                                    queryTransResult("verify");
                                });
                    }
                    else {
                        new Thread(() -> {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            mActivity.runOnUiThread(() -> {
                                queryTransResult("verify");
                            });
                        }).start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                DbLog.writeLog("微信支付", BillNoUtil.getCurrentBillNo(), "核销失败，原因：" + e.getLocalizedMessage());

                mProgressDialog.dismiss();
                showAlert("核销失败", e.getLocalizedMessage());
            }
        });
    }

    /**
     * Queries a SylaLinPay order. payType is ALI, WX or UNIONPAY, and payCodeType may carry "|FUIOU"
     * after a channel hint.
     */
    private void queryTransResultSylalinPay(String payCodeType, String payType) {
        if (null == mProgressDialog || !mProgressDialog.isShowing()) {
            mProgressDialog = ProgressDialog.show(mActivity, "", "请稍候...");
        }
        // Same shared counter and dialog handling as the other channels.
        mProgressDialog.setMessage(String.format("正在查询交易订单，第%d次查询", mQueryTimes++));

        mSylaLinPayRequestParam = VMSylaLinPay.makePayRequestParam(mActivity, mToken, mPayAmount, payType, "", payCodeType);
        // Unlike the Alipay and WeChat builders, which retry through SylaLinPay when it is enabled,
        // a missing SylaLinPay request ends verification at once instead of retrying.
        if (null == mSylaLinPayRequestParam) {
            mProgressDialog.dismiss();
            showAlert("核销失败", "获取思迅Pay参数失败");
            return;
        }

        VMSylaLinPay.queryTransState(mSylaLinPayRequestParam, (code, response, errorMsg) -> {
            if (isDetached()) {
                return;
            }

            try {
                if (code == VMSylaLinPay.ResultCode.SUCCESS) {
                    mProgressDialog.dismiss();

                    // The whole reply is logged as JSON under the current bill number before any
                    // check, so refused orders also leave a record.
                    DbLog.writeLog("核销", BillNoUtil.getCurrentBillNo(),
                            "核销查询返回结果:" + new Gson().toJson(response));

                    // SylaLinPay returns total_amount as text, which is parsed and then rounded
                    // like the Alipay amount.
                    if (ExtFunc.round(ExtFunc.parseDouble(response.total_amount), 2)
                            != ExtFunc.round(mPayAmount, 2)) {
                        showAlert("核销失败", "订单金额和原支付金额不一致，不能核销");
                        return;
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        // Uses trade_time for the 24-hour window. As on the Alipay path, a parse
                        // failure is only printed and the check is skipped.
                        Date dt = sdf.parse(response.trade_time);
                        if (new Date().getTime() - dt.getTime() > 24 * 3600 * 1000) {
                            showAlert("核销失败", "距离支付时间已经超出24小时，不能核销");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The duplicate and server checks here use out_trade_no, where the Alipay path
                    // uses trade_no.
                    if (DbLocal.isBillWithPayCodeExists(response.out_trade_no)) {
                        showAlert("核销失败", "对应账单的付款数据已经存在，不需要核销");
                        return;
                    }

                    mProgressDialog = ProgressDialog.show(mActivity, "", "正在校验订单状态...");
                    VMTransaction.checkWriteOffBill(response.out_trade_no, (success, orderStatus, errMsg) -> {
                        mProgressDialog.dismiss();
                        if (!success) {
                            showAlert("核销失败", "无法校验订单状态：" + errMsg);
                        }
                        else if (orderStatus == 1) {
                            showAlert("核销失败", "对应账单的付款数据已经存在，不需要核销");
                        }
                        else {
                            DbLog.writeLog("思迅Pay", BillNoUtil.getCurrentBillNo(),
                                    "核销成功，out_trade_no：" + response.out_trade_no + " trade_no:" + response.trade_no);
                            // The second argument, out_trade_no, becomes the pay code because
                            // mPayWay is an SXP value rather than ZFB.
                            onPaySuccess(response.trade_no, response.out_trade_no, response.trade_time, 0);
                        }
                    });
                }
                else {
                    if (mQueryTimes > 5) {
                        mProgressDialog.dismiss();
                        SylalinAlertDialog.choice(mActivity, "核销失败", "查询交易订单失败", "取消", null,
                                "继续查询", () -> {
                                    GlobalEvent.post(GlobalEvent.Code.TIMER_OPERATOR_RESET, null);
                                    mQueryTimes = 1;
                                    queryTransResult("verify");
                                });
                    }
                    else {
                        new Thread(() -> {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // When the channel reports FUIOU, the next attempt goes straight back
                            // to SylaLinPay with "verify|FUIOU" and bypasses queryTransResult's
                            // routing. The contains() check keeps the suffix from being appended
                            // twice.
                            if (response != null && response.siss_pay_channel != null &&
                                    response.siss_pay_channel.equalsIgnoreCase("FUIOU") &&
                                    !payCodeType.contains("FUIOU")) {
                                mActivity.runOnUiThread(() -> {
                                    queryTransResultSylalinPay("verify|FUIOU", payType);
                                });
                            }
                            else {
                                mActivity.runOnUiThread(() -> {
                                    // Any other failure routes again with the same payCodeType, so
                                    // the next attempt may go to the direct channel when the
                                    // counter becomes odd.
                                    queryTransResult(payCodeType);
                                });
                            }
                        }).start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                try {
                    DbLog.writeLog("思迅Pay", BillNoUtil.getCurrentBillNo(), "核销失败，原因：" + e.getLocalizedMessage());
                } catch (Exception e2) {
                }

                mProgressDialog.dismiss();
                showAlert("核销失败", e.getLocalizedMessage());
            }
        });
    }

    private void onPaySuccess(String outTradeNo, String payCode, String payTime, double payRemain) {
        // SylaLinPay channels share one "SXP" payment and are told apart by a code prefix. For
        // example, SXP_ALI with out_trade_no "123" records payment "SXP" and code "ALI_123".
        String wayPay = mPayWay;
        // wayPay picks the payment record and mPayWay is left unchanged. Direct ZFB and WX keep
        // their own names and an empty prefix.
        String payCodePrefix = "";
        if (mPayWay.equalsIgnoreCase("SXP_UNIONPAY")) {
            payCodePrefix = "UNIONPAY_";
            wayPay = "SXP";
        }
        else if (mPayWay.equalsIgnoreCase("SXP_ALI")) {
            payCodePrefix = "ALI_";
            wayPay = "SXP";
        }
        else if (mPayWay.equalsIgnoreCase("SXP_WX")) {
            payCodePrefix = "WX_";
            wayPay = "SXP";
        }

        // The payment row is looked up by wayPay, so "SXP", "ZFB" or "WX" must exist as payment
        // codes for the flow to carry a payment.
        Payment payment = DbBase.getPayment(wayPay);
        // The same prefixed code is passed in both code positions. For ZFB it is the first
        // argument (Alipay trade_no); for every other way it is the second (out_trade_no).
        mPayViewModel.addPayFlow(0, mPayAmount, 0,
                payCodePrefix + (wayPay.equalsIgnoreCase("ZFB") ? outTradeNo : payCode),
                payCodePrefix + (wayPay.equalsIgnoreCase("ZFB") ? outTradeNo : payCode),
                "", payment, payTime);

        // Every caller passes 0 as the remainder, so the event reports nothing left to pay.
        GlobalEvent.post(GlobalEvent.Code.MOBILE_PAY_SUCCESS, payRemain);
    }

    private void queryTransYLC(String payCodeType, String payType) {
        if (null == mProgressDialog || !mProgressDialog.isShowing()) {
            mProgressDialog = ProgressDialog.show(mActivity, "", "请稍候...");
        }
        // Same shared counter and dialog handling as the other channels.
        mProgressDialog.setMessage(String.format("正在查询交易订单，第%d次查询", mQueryTimes++));

        mYlcParam = VMYLCPay.makePayRequestParam(mActivity, mToken, mPayAmount, payType, "", payCodeType);
        // A missing YLC request ends verification at once; there is no fallback to another
        // channel.
        if (null == mYlcParam) {
            mProgressDialog.dismiss();
            showAlert("核销失败", "获取第三方银联参数失败");
            return;
        }

        VMYLCPay.queryTransState(mYlcParam, (code, response, errorMsg) -> {
            if (isDetached()) {
                return;
            }

            try {
                if (code == VMYLCPay.ResultCode.SUCCESS) {
                    // The outer SUCCESS only means a reply arrived. The real result is the
                    // AES-encrypted payload, decrypted with the key and IV held in the request's
                    // ylcRsa.
                    String json = AES.decrypt(response.rsp_aes_data, mYlcParam.ylcRsa.k, mYlcParam.ylcRsa.v);
                    Log.debug("YLC response: " + json);

                    YLCQueryDecodeInfo ylcResult = new Gson().fromJson(json, YLCQueryDecodeInfo.class);

                    DbLog.writeLog("核销", BillNoUtil.getCurrentBillNo(),
                            "核销查询返回结果:" + new Gson().toJson(response));

                    // The decrypted code decides the outcome; a non-success code is treated as a
                    // failed attempt below.
                    if (ylcResult.code.equalsIgnoreCase("SUCCESS")) {
                        mProgressDialog.dismiss();

                        if (ExtFunc.round(ExtFunc.parseDouble(ylcResult.total_amount), 2)
                                != ExtFunc.round(mPayAmount, 2)) {
                            showAlert("核销失败", "订单金额和原支付金额不一致，不能核销");
                            return;
                        }

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date dt = sdf.parse(ylcResult.trade_time);
                            if (new Date().getTime() - dt.getTime() > 24 * 3600 * 1000) {
                                showAlert("核销失败", "距离支付时间已经超出24小时，不能核销");
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // As on the SylaLinPay path, duplicates and server status are checked by
                        // out_trade_no.
                        if (DbLocal.isBillWithPayCodeExists(ylcResult.out_trade_no)) {
                            showAlert("核销失败", "对应账单的付款数据已经存在，不需要核销");
                            return;
                        }

                        mProgressDialog = ProgressDialog.show(mActivity, "", "正在校验订单状态...");
                        VMTransaction.checkWriteOffBill(ylcResult.out_trade_no, (success, orderStatus, errMsg) -> {
                            mProgressDialog.dismiss();
                            if (!success) {
                                showAlert("核销失败", "无法校验订单状态：" + errMsg);
                            }
                            else if (orderStatus == 1) {
                                showAlert("核销失败", "对应账单的付款数据已经存在，不需要核销");
                            }
                            else {
                                DbLog.writeLog("思迅Pay", BillNoUtil.getCurrentBillNo(),
                                        "核销成功，out_trade_no：" + ylcResult.out_trade_no + " trade_no:" + ylcResult.trade_no);
                                onPaySuccessYLC(ylcResult.trade_no, ylcResult.out_trade_no,
                                        ylcResult.trade_time, 0);
                            }
                        });
                    }
                    else {
                        // When the reply arrived but the decrypted code is not SUCCESS, the retry
                        // is posted straight to the UI thread without the three-second wait,
                        // though it still uses up an attempt.
                        if (mQueryTimes > 5) {
                            mProgressDialog.dismiss();
                            SylalinAlertDialog.choice(mActivity, "核销失败", "查询交易订单失败", "取消", null,
                                    "继续查询", () -> {
                                        GlobalEvent.post(GlobalEvent.Code.TIMER_OPERATOR_RESET, null);
                                        mQueryTimes = 1;
                                        queryTransResult("verify");
                                    });
                        }
                        else {
                            mActivity.runOnUiThread(() -> {
                                queryTransResult(payCodeType);
                            });
                        }
                    }
                }
                else {
                    if (mQueryTimes > 5) {
                        mProgressDialog.dismiss();
                        SylalinAlertDialog.choice(mActivity, "核销失败", "查询交易订单失败", "取消", null,
                                "继续查询", () -> {
                                    GlobalEvent.post(GlobalEvent.Code.TIMER_OPERATOR_RESET, null);
                                    mQueryTimes = 1;
                                    queryTransResult("verify");
                                });
                    }
                    else {
                        new Thread(() -> {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // A failed reply may still carry encrypted data naming the channel. If
                            // it names FUIOU, the next attempt adds "|FUIOU" the same way as the
                            // SylaLinPay path.
                            if (response != null && !TextUtils.isEmpty(response.rsp_aes_data)) {
                                // Decryption and parsing happen on the delay thread; the next
                                // query is then posted back to the UI thread.
                                String json = AES.decrypt(response.rsp_aes_data, mYlcParam.ylcRsa.k, mYlcParam.ylcRsa.v);
                                Log.debug("YLC response: " + json);
                                YLCQueryDecodeInfo ylcResult = new Gson().fromJson(json, YLCQueryDecodeInfo.class);
                                if (ylcResult != null && ylcResult.siss_pay_channel != null &&
                                        ylcResult.siss_pay_channel.equalsIgnoreCase("FUIOU") &&
                                        !payCodeType.contains("FUIOU")) {
                                    mActivity.runOnUiThread(() -> {
                                        queryTransYLC("verify|FUIOU", payType);
                                    });
                                }
                                else {
                                    mActivity.runOnUiThread(() -> {
                                        queryTransResult(payCodeType);
                                    });
                                }
                            }
                            else {
                                // With no encrypted payload, the retry routes again with the
                                // unchanged payCodeType.
                                mActivity.runOnUiThread(() -> {
                                    queryTransResult(payCodeType);
                                });
                            }
                        }).start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    DbLog.writeLog("第三方银联", BillNoUtil.getCurrentBillNo(),"核销失败，原因：" + e.getLocalizedMessage());
                } catch (Exception e1) {
                }

                mProgressDialog.dismiss();
                showAlert("核销失败", e.getLocalizedMessage());
            }
        });
    }

    private void onPaySuccessYLC(String outTradeNo, String payCode, String payTime, double payRemain) {
        // Every YLC channel records under the single "YLP" payment, so only the prefix tells them
        // apart. For example, YLP_WX with out_trade_no "88" records code "WX_88".
        String payCodePrefix = "";
        if (mPayWay.equalsIgnoreCase("YLP_UNIONPAY")) {
            payCodePrefix = "UNIONPAY_";
        }
        else if (mPayWay.equalsIgnoreCase("YLP_ALI")) {
            payCodePrefix = "ALI_";
        }
        else if (mPayWay.equalsIgnoreCase("YLP_WX")) {
            payCodePrefix = "WX_";
        }

        Payment payment = DbBase.getPayment("YLP");
        // Unlike onPaySuccess, the pay code here is always the second argument, the out_trade_no,
        // with no special case.
        mPayViewModel.addPayFlow(0, mPayAmount, 0,
                payCodePrefix + payCode, payCodePrefix + payCode,
                "", payment, payTime);

        GlobalEvent.post(GlobalEvent.Code.MOBILE_PAY_SUCCESS, payRemain);
    }
}
