/*
 * Runs the scan-to-pay screen of the sale flow: it shows the amount due, takes a customer payment
 * code, and settles the bill through one of four gateways (YLC, SylaLin, direct Alipay or direct
 * WeChat Pay). A code comes from the fragment arguments or from a CAPTURE_SCAN_RESULT global
 * event, and createTrans routes it. Each createTrans* method builds and stores a gateway request
 * on a background thread. It then either finishes at once or starts polling through
 * queryTransResult, which retries every three seconds up to a limit. The flag inTransProgress, the
 * pay-way code mPayWay and the stored request objects are shared by the create, query and
 * "continue query" paths. Every success ends in onPaySuccess or onPaySuccessYLC, which records a
 * pay flow and posts MOBILE_PAY_SUCCESS.
 */
package com.sylalin.sspostd.pay;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.alipay.iot.sdk.APIManager;
import com.google.gson.Gson;
import com.jakewharton.rxbinding4.view.RxView;
import com.sylalin.http.GCD;
import com.sylalin.sspostd.ApplicationEx;
import com.sylalin.sspostd.BaseFragment;
import com.sylalin.sspostd.common.BillNoUtil;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.common.VMAliPay;
import com.sylalin.sspostd.common.VMSylaLinPay;
import com.sylalin.sspostd.common.VMWxPay;
import com.sylalin.sspostd.common.VMYLCPay;
import com.sylalin.sspostd.dao.Payment;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbLog;
import com.sylalin.sspostd.databinding.FragmentMobilePayBinding;
import com.sylalin.sspostd.pojo.AlipayInfoV2;
import com.sylalin.sspostd.pojo.AlipayTradeQueryResponse;
import com.sylalin.sspostd.pojo.SylaLinPayParam;
import com.sylalin.sspostd.pojo.SylaLinPayRequestParam;
import com.sylalin.sspostd.pojo.WxPayInfo;
import com.sylalin.sspostd.pojo.WxPayReturnInfo;
import com.sylalin.sspostd.pojo.YLCParams;
import com.sylalin.sspostd.pojo.YLCPayDecodeInfo;
import com.sylalin.sspostd.pojo.YLCQueryDecodeInfo;
import com.sylalin.sspostd.sale.SaleRepository;
import com.sylalin.util.AES;
import com.sylalin.util.ExtFunc;
import com.sylalin.util.Log;
import com.sylalin.util.MediaPlayerUtil;
import com.sylalin.util.SylalinAlertDialog;

import io.reactivex.disposables.Disposable;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding one payment attempt at a time; most fields below are written by the create step
 * and read later by the query step, so they must stay consistent with mPayWay.
 */
public class MobilePayFragment extends BaseFragment {
    FragmentMobilePayBinding binding;

    /**
     * Subscription to GlobalEvent made in onCreateView and removed in onDestroy; it delivers
     * scanned codes and the operator-timeout countdown.
     */
    private Disposable mGlobalEvent;

    /**
     * Shared payment view model; it supplies the amount still to pay and receives the pay flow on
     * success.
     */
    PayViewModel mPayViewModel;

    /**
     * JSON array of the sale lines, built once in onCreateView and passed unchanged to every
     * gateway request.
     */
    private String mItemJsonStr = "";

    /**
     * Snapshot of the amount due, taken when the view is created; it is shown on screen, sent to
     * the gateway and recorded on success, and createTrans refuses to start if the view model's
     * amount has since changed.
     */
    private double mPayAmount;

    /**
     * Gateway switches read in onCreateView; when both are true, YLC wins everywhere a choice is
     * made.
     */
    private boolean mSylaLinPayEnable = false;
    private boolean mYLCPayEnable = false;

    /**
     * Pay-way code of the current attempt: "ZFB", "WX", "SXP_*" or "YLP_*". queryTransResult and
     * the success handlers branch on it, so it must be set before either runs.
     */
    private String mPayWay;
    private WxPayInfo mWxPayInfo;
    private AlipayInfoV2 mAlipayInfoV2;

    /**
     * Request objects kept from the create step because the matching query call is made with the
     * same object.
     */
    private SylaLinPayRequestParam mSylaLinPayRequestParam;
    private YLCParams mYlcParam;

    /**
     * One-based number of the next status query; each query method shows it and then increments
     * it, and the limit checks compare against the incremented value.
     */
    private int mQueryTimes = 0;

    /**
     * True while a trade is being created or polled; it blocks a second scan in createTrans and
     * stops onExit from leaving the screen mid-payment.
     */
    private boolean inTransProgress = false;

    /**
     * Synchronized on the fragment, the same lock createTrans holds, so a background callback
     * clearing the flag waits until a running createTrans has finished its check-and-set.
     */
    private synchronized void setInTransProgress(boolean v) {
        try {
            inTransProgress = v;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onExit() {
        // Leaving is ignored while a trade is in progress, so the operator cannot abandon a
        // payment whose result is still pending; otherwise the exit is logged and the sale view is
        // reopened.
        if (!inTransProgress) {
            DbLog.writeLog("结算", BillNoUtil.getCurrentBillNo(), "从扫码付界面返回");
            GlobalEvent.post(GlobalEvent.Code.OPEN_SALE_VIEW, "");
        }
    }

    /**
     * payWay selects how faceCode is used in onCreateView ("F_ALI", "F_WX" or "SXP"); an empty
     * faceCode means the screen waits for a scan instead.
     */
    public static MobilePayFragment newInstance(String payWay, String faceCode) {
        Bundle args = new Bundle();
        args.putString("payWay", payWay);
        args.putString("faceCode", faceCode);
        MobilePayFragment fragment = new MobilePayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        mActivity = (AppCompatActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The factory wraps the shared PayViewModel instance so this fragment works with the same
        // payment state as the rest of the sale flow.
        final PayViewModelFactory payViewModelFactory = new PayViewModelFactory(PayViewModel.shareInstance());
        mPayViewModel = new ViewModelProvider(this, payViewModelFactory).get(PayViewModel.class);
        mPayViewModel.init(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // View setup reads the amount, builds the sale-line JSON, wires the buttons and global
        // events, and finally starts a payment if a code was passed in.
        binding = FragmentMobilePayBinding.inflate(inflater);

        mActivity = (AppCompatActivity) getActivity();

        // The displayed amount and mPayAmount come from the same read, so what the customer sees
        // is what is charged.
        mPayAmount = mPayViewModel.getCurrentNeedPayAmount();

        String payAmountText = ExtFunc.formatDoubleValueEx(mPayAmount);

        SpannableString ss;
        ss = new SpannableString("￥" + payAmountText);

        // Only index 0 to 1, the currency sign, is shrunk to 40% of the text size; the digits keep
        // full size.
        ss.setSpan(new RelativeSizeSpan(0.4f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        binding.totalAmtTextView.setText(ss);

        // The title shows the tenant name only when a login record exists; otherwise the layout's
        // text stays.
        final UserLoginInfo userInfo = DbBase.getUserLoginInfo();

        if (userInfo != null) {
            binding.titleTextView.setText(userInfo.tenantName);
        }

        // SylaLin pay counts as enabled whenever a SylaLinPayParam instance exists.
        SylaLinPayParam sp = SylaLinPayParam.getInstance();
        if (sp != null) {
            mSylaLinPayEnable = true;
        }

        // YLC availability comes from a global setting rather than from a parameter instance as
        // SylaLin does.
        mYLCPayEnable = GCFunc.isUnionPayEnable();

        // Each SaleFlow becomes one object with goods_id (trimmed item code), goods_name, and
        // quantity and price rounded to two decimals; a JSONException drops only that line.
        JSONArray jItemArray = new JSONArray();

        List<SaleFlow> mSaleFlows = SaleRepository.shareInstance().getSaleFlows();

        for (SaleFlow saleFlow : mSaleFlows) {
            JSONObject jItem = new JSONObject();
            try {
                jItem.put("goods_id", saleFlow.itemCode.trim());
                jItem.put("goods_name", saleFlow.itemName);
                jItem.put("quantity", ExtFunc.round(saleFlow.qty, 2));
                jItem.put("price", ExtFunc.round(saleFlow.price, 2));
                jItemArray.put(jItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mItemJsonStr = jItemArray.toString();

        // Not focusable, so a scanner that types into the focused view does not land on the exit
        // button.
        binding.exitImageView.setFocusable(false);

        // throttleFirst takes the first tap and ignores further taps for 600 ms, so a double tap
        // triggers one exit or one query.
        RxView.clicks(binding.exitImageView)
                .throttleFirst(600, TimeUnit.MILLISECONDS)
                .subscribe(unit -> onExit());

        RxView.clicks(binding.queryButton)
                .throttleFirst(600, TimeUnit.MILLISECONDS)
                .subscribe(unit -> onContinueQuery());

        // Registers only when there is no live subscription, so recreating the view does not add a
        // second observer.
        if (mGlobalEvent == null || mGlobalEvent.isDisposed()) {
            mGlobalEvent = GlobalEvent.addObserve(event -> {
                // Events are ignored while the fragment is not visible, so scans meant for another
                // screen never start a trade here.
                if (!isVisible()) {
                    return;
                }
                if (event.code == GlobalEvent.Code.CAPTURE_SCAN_RESULT) {
                    String faceCode = (String) event.data;
                    // A scanned code containing "verification" opens the verify view instead of
                    // being charged.
                    if (faceCode.contains("verification")) {
                        GlobalEvent.post(GlobalEvent.Code.OPEN_MOBILE_PAY_VERIFY_VIEW, 1);
                    } else {
                        createTrans(faceCode);
                    }
                } else if (event.code == GlobalEvent.Code.TIMER_OPERATOR_WAIT) {
                    // Timer events may arrive off the main thread, so the countdown and dialog are
                    // posted to the UI thread.
                    mActivity.runOnUiThread(() -> {
                        // event.data is the remaining seconds; above zero it is shown as "Ns", at
                        // zero or below the timeout dialog appears.
                        final long seconds = (long) event.data;
                        if (seconds > 0) {
                            binding.cancelTextView.setText(String.format("%ds", seconds));
                        } else {
                            // The dialog offers two ways out: one deletes the current sale bill
                            // and opens the main view, the other posts TIMER_OPERATOR_RESET to
                            // restart the countdown.
                            SylalinAlertDialog.wait(mActivity, "操作已超时", null, "取消交易", () -> {
                                SaleRepository.shareInstance().deleteSaleBill();
                                GlobalEvent.post(GlobalEvent.Code.OPEN_MAIN_VIEW, null);
                            }, "继续结账", () -> {
                                GlobalEvent.post(GlobalEvent.Code.TIMER_OPERATOR_RESET, null);
                            });
                        }
                    });
                }
            });
        }

        Bundle args = getArguments();

        if (args != null) {
            String faceCode = args.getString("faceCode");
            // A passed-in code starts payment at once; the F_ALI and F_WX paths skip createTrans,
            // so they set the flag and mPayWay themselves.
            if (!TextUtils.isEmpty(faceCode)) {
                String payWay = args.getString("payWay");
                if (payWay.equalsIgnoreCase("F_ALI")) {
                    mPayWay = "ZFB";
                    setInTransProgress(true);
                    // Only this path passes "security_code", which lets createTransZFB try the IoT
                    // SDK face token.
                    createTransZFB(faceCode, "security_code");
                } else if (payWay.equalsIgnoreCase("F_WX")) {
                    mPayWay = "WX";
                    setInTransProgress(true);
                    createTransWX(faceCode);
                } else if (payWay.equalsIgnoreCase("SXP")) {
                    // Goes through createTrans; mPayAmount was just read from the view model, so
                    // the amount check there passes.
                    createTrans(faceCode);
                }
            }else {
                // No code was passed, so a voice prompt asks the customer to present one and the
                // scan arrives later through CAPTURE_SCAN_RESULT.
                MediaPlayerUtil.play(mActivity, "vc_pay_token");
            }
        }

        DbLog.writeLog("结算", BillNoUtil.getCurrentBillNo(), "打开了扫码付界面");

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The observer is removed here rather than with the view, so it lives as long as the
        // fragment.
        GlobalEvent.removeObserve(mGlobalEvent);
    }

    /**
     * Entry point for a scanned code; synchronized together with the flag check, so two scans
     * arriving together start one trade only.
     */
    private synchronized void createTrans(@NotNull String faceCode) {
        if (inTransProgress) {
            return;
        }

        // Double.compare treats any difference as a change; for example 30.0 shown against 28.5
        // now due stops here, refreshes the display and returns with the flag still false, so the
        // customer must scan again.
        if (Double.compare(mPayAmount, mPayViewModel.getCurrentNeedPayAmount()) != 0) {
            showAlert("应付金额已刷新，请确认后重试");

            mPayAmount = mPayViewModel.getCurrentNeedPayAmount();

            String payAmountText = ExtFunc.formatDoubleValueEx(mPayAmount);

            SpannableString ss;
            ss = new SpannableString("￥" + payAmountText);

            ss.setSpan(new RelativeSizeSpan(0.4f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // The span is built on the caller's thread but set on the UI thread, since scan events
            // may arrive on another thread.
            mActivity.runOnUiThread(() -> binding.totalAmtTextView.setText(ss));

            return;
        }

        // Set before routing so that any later scan returns at the first check; each rejection
        // branch below clears it again.
        setInTransProgress(true);

        // Gateway precedence is YLC, then SylaLin, then direct Alipay or WeChat. The leading digit
        // picks the pay way: 1 gives *_WX, 2 or 3 gives *_ALI, 6 gives *_UNIONPAY. Direct mode has
        // no UnionPay branch, so a code starting with 6 is rejected there. An empty code matches
        // no prefix and is rejected.
        if (mYLCPayEnable) {
            if (faceCode.startsWith("1")) {
                mPayWay = "YLP_WX";
            } else if (faceCode.startsWith("2") || faceCode.startsWith("3")) {
                mPayWay = "YLP_ALI";
            } else if (faceCode.startsWith("6")) {
                mPayWay = "YLP_UNIONPAY";
            } else {
                onPayFailure("无法识别的付款码，请输入支付宝、微信或云闪付付款码");
                setInTransProgress(false);
                return;
            }
        } else if (mSylaLinPayEnable) {
            if (faceCode.startsWith("1")) {
                mPayWay = "SXP_WX";
            } else if (faceCode.startsWith("2") || faceCode.startsWith("3")) {
                mPayWay = "SXP_ALI";
            } else if (faceCode.startsWith("6")) {
                mPayWay = "SXP_UNIONPAY";
            } else {
                onPayFailure("无法识别的付款码，请输入支付宝、微信或云闪付付款码");
                setInTransProgress(false);
                return;
            }
        } else {
            if (faceCode.startsWith("1")) {
                mPayWay = "WX";
            } else if (faceCode.startsWith("2") || faceCode.startsWith("3")) {
                mPayWay = "ZFB";
            } else {
                onPayFailure("无法识别的付款码，请输入支付宝或微信付款码");
                setInTransProgress(false);
                return;
            }
        }

        // Direct codes call their own creators; every "YLP_*" or "SXP_*" code falls to default,
        // which repeats the YLC-before-SylaLin precedence.
        switch (mPayWay) {
            case "ZFB":
                createTransZFB(faceCode, "");
                break;
            case "WX":
                createTransWX(faceCode);
                break;
            default:
                if (mYLCPayEnable) {
                    createTransYLC(faceCode);
                } else if (mSylaLinPayEnable) {
                    createTransSylalinPay(faceCode);
                }
                break;
        }
    }

    /**
     * Creates an Alipay trade; securityCode is "" for scanned codes and "security_code" for the
     * F_ALI path. SUCCESS finishes at once, FAILED reports failure, and any other result starts
     * polling.
     */
    private void createTransZFB(@NotNull String faceCode, @NotNull String securityCode) {
        try {
            showProgressAndMessage("正在创建交易单...");

            // The face token is requested only on the "security_code" path and only when the IoT
            // SDK finished initialising and reports its environment ready.
            boolean isIoTSDKFaceTokenEnable = false;

            if (securityCode.equalsIgnoreCase("security_code")) {
                // 安全码
                if (ApplicationEx.sIsIotSDKInitFinished && APIManager.getInstance().isIoTSDKEnvReady(mActivity)) {
                    isIoTSDKFaceTokenEnable = true;
                }
            }

            String iotSDKFaceToken = "";

            // A thrown exception or a null result both leave the token as "", so the request is
            // still made without it.
            if (isIoTSDKFaceTokenEnable) {
                try {
                    iotSDKFaceToken = APIManager.getInstance().getPaymentAPI().signWithFaceToken(faceCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (iotSDKFaceToken == null) {
                    iotSDKFaceToken = "";
                }
            }

            final String finalIoTSDKFaceToken = iotSDKFaceToken;

            // Request building and the network call run on a background thread; the outer try only
            // catches exceptions raised before this dispatch.
            GCD.dispatch_async_in_thread(() -> {
                final String billNo = BillNoUtil.getCurrentBillNo();

                // The stored request is reused by queryTransResultZFB, so it must not be replaced
                // while a poll is running.
                mAlipayInfoV2 = VMAliPay.makePayRequestModel(mActivity,
                        billNo,
                        mPayAmount,
                        mPayAmount,
                        0.0,
                        mItemJsonStr,
                        faceCode,
                        securityCode,
                        finalIoTSDKFaceToken
                );

                if (mAlipayInfoV2 != null) {
                    DbLog.writeLog("支付宝", billNo, "创建交易，参数：" + mAlipayInfoV2.toJson());

                    VMAliPay.createTrans(mAlipayInfoV2, (code, response, message) -> {
                        // The callback can arrive after the fragment left its activity; then the
                        // flag is cleared and no UI is touched.
                        if (isDetached()) {
                            setInTransProgress(false);
                            return;
                        }
                        if (code == VMAliPay.ResultCode.FAILED) {
                            DbLog.writeLog("支付宝", billNo, "交易失败，原因：" + message);
                            onPayFailure("创建交易单失败：" + message);
                            setInTransProgress(false);
                        } else if (code == VMAliPay.ResultCode.SUCCESS) {
                            DbLog.writeLog("支付宝", billNo, "交易成功，out_trade_no：" + response.out_trade_no + " trade_no:" + response.trade_no);
                            hideProgressAndMessage();
                            // Discount is total minus receipt amount; for example total 50.0 and
                            // receipt 45.0 post 5.0. The pay time is "" here, while the query path
                            // passes send_pay_date.
                            onPaySuccess(response.trade_no, response.out_trade_no, "", response.total_amount - response.receipt_amount, null);
                            setInTransProgress(false);
                        } else {
                            DbLog.writeLog("支付宝", billNo, "等待用户支付：" + message);
                            // Any result other than FAILED or SUCCESS means the customer has not
                            // confirmed yet; polling restarts at query 1.
                            mQueryTimes = 1;
                            queryTransResult();
                        }
                    });
                } else {
                    // A null request means the gateway parameters are missing; the message is
                    // shown on the main thread while the flag is cleared immediately.
                    GCD.dispatch_async_in_main_thread(() -> {
                        onPayFailure("创建交易单失败：后台未正确配置支付宝参数或未下传参数到本地");
                    });

                    setInTransProgress(false);
                }
            });
        } catch (Exception ex) {
            // Reached only for errors before the background task starts, such as in the progress
            // display or the SDK readiness check.
            ex.printStackTrace();
            onPayFailure("创建交易单失败：" + ex.getLocalizedMessage());
            setInTransProgress(false);
        }
    }

    /**
     * Same create-then-poll shape as createTransZFB; the blank arguments are passed as empty
     * strings and the stored mWxPayInfo is reused when polling.
     */
    private void createTransWX(@NotNull String faceCode) {
        try {
            showProgressAndMessage("正在创建交易单...");

            GCD.dispatch_async_in_thread(() -> {
                final String billNo = BillNoUtil.getCurrentBillNo();

                mWxPayInfo = VMWxPay.makePayRequestModel(mActivity,
                        billNo,
                        mPayAmount,
                        faceCode,
                        "",
                        "",
                        "",
                        mItemJsonStr
                );

                if (mWxPayInfo != null) {
                    DbLog.writeLog("微信支付", billNo, "创建交易，参数：" + mWxPayInfo.toJson());

                    VMWxPay.createTrans(mWxPayInfo, (code, response, message) -> {
                        if (isDetached()) {
                            setInTransProgress(false);
                            return;
                        }
                        if (code == VMWxPay.ResultCode.FAILED) {
                            DbLog.writeLog("微信支付", billNo, "交易失败，原因：" + message);
                            onPayFailure("创建交易单失败：" + message);
                            setInTransProgress(false);
                        } else if (code == VMWxPay.ResultCode.SUCCESS) {
                            DbLog.writeLog("微信支付", billNo, "交易成功，out_trade_no：" + mWxPayInfo.out_trade_no + " trade_no:" + response.transaction_id);
                            hideProgressAndMessage();
                            // WeChat success records the local current time as pay time and 0.0 as
                            // discount; payNo later uses the merchant out_trade_no from the
                            // request.
                            onPaySuccess(response.transaction_id, mWxPayInfo.out_trade_no, ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"), 0.0, null);
                            setInTransProgress(false);
                        } else {
                            DbLog.writeLog("微信支付", billNo, "等待用户支付：" + message);
                            mQueryTimes = 1;
                            queryTransResult();
                        }
                    });
                } else {
                    GCD.dispatch_async_in_main_thread(() -> {
                        onPayFailure("创建交易单失败：后台未正确配置微信支付参数或未下传参数到本地");
                    });

                    setInTransProgress(false);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            onPayFailure("创建交易单失败：" + ex.getLocalizedMessage());
            setInTransProgress(false);
        }
    }

    /**
     * Creates the trade through the SylaLin gateway; reached only after createTrans accepted the
     * code's prefix.
     */
    private void createTransSylalinPay(@NotNull String faceCode) {
        try {
            showProgressAndMessage("正在创建交易单...");

            GCD.dispatch_async_in_thread(() -> {
                final String billNo = BillNoUtil.getCurrentBillNo();

                // The channel is derived again from the prefix: "1" gives WX, "6" gives UNIONPAY,
                // and anything else, in practice "2" or "3", stays ALI.
                String payWay = "ALI";

                if (faceCode.startsWith("1")) {
                    payWay = "WX";
                } else if (faceCode.startsWith("6")) {
                    payWay = "UNIONPAY";
                }

                mSylaLinPayRequestParam = VMSylaLinPay.makePayRequestParam(mActivity,
                        billNo,
                        mPayAmount,
                        payWay,
                        mItemJsonStr,
                        faceCode
                );

                if (mSylaLinPayRequestParam != null) {
                    DbLog.writeLog("思迅Pay", billNo, "创建交易，参数：" + mSylaLinPayRequestParam.toJson());

                    VMSylaLinPay.createTrans(mSylaLinPayRequestParam, (code, response, message) -> {
                        if (isDetached()) {
                            setInTransProgress(false);
                            return;
                        }
                        if (code == VMSylaLinPay.ResultCode.FAILED) {
                            DbLog.writeLog("思迅Pay", billNo, "交易失败，原因：" + message);
                            onPayFailure("创建交易单失败：" + message);
                            setInTransProgress(false);
                        } else if (code == VMSylaLinPay.ResultCode.SUCCESS) {
                            DbLog.writeLog("思迅Pay", billNo, "交易成功，out_trade_no：" + response.out_trade_no + " trade_no:" + response.trade_no);
                            hideProgressAndMessage();
                            // SylaLin amounts arrive as strings and are parsed before subtracting,
                            // for example "10.00" - "9.00" gives 1.0.
                            onPaySuccess(response.trade_no, response.out_trade_no, ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"), ExtFunc.parseDouble(response.total_amount) - ExtFunc.parseDouble(response.receipt_amount), response.third_trade_no);
                            setInTransProgress(false);
                        } else {
                            DbLog.writeLog("思迅Pay", billNo, "等待用户支付：" + message);
                            mQueryTimes = 1;
                            queryTransResult();
                        }
                    });
                } else {
                    GCD.dispatch_async_in_main_thread(() -> {
                        onPayFailure("创建交易单失败：后台未正确配置思迅Pay参数");
                    });

                    setInTransProgress(false);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            onPayFailure("创建交易单失败：" + ex.getLocalizedMessage());
            setInTransProgress(false);
        }
    }

    /**
     * Dispatches the next status query by mPayWay with the same rule as createTrans, so the stored
     * request from the last create step is queried.
     */
    private void queryTransResult() {
        switch (mPayWay) {
            case "ZFB":
                queryTransResultZFB();
                break;
            case "WX":
                queryTransResultWX();
                break;
            default:
                if (mYLCPayEnable) {
                    queryTransYLC();
                } else if (mSylaLinPayEnable) {
                    queryTransResultSylalinPay();
                }
                break;
        }
    }

    /**
     * Polls Alipay; showProgressAndMessage uses the current count and then increments it, for
     * example showing query 1 and leaving mQueryTimes at 2 for the limit check.
     */
    private void queryTransResultZFB() {
        showProgressAndMessage(String.format("正在查询支付结果，第%d次查询", mQueryTimes++));

        VMAliPay.queryTransState(mAlipayInfoV2, (VMAliPay.ResultCode code, AlipayTradeQueryResponse response, String message) -> {
            if (isDetached()) {
                setInTransProgress(false);
                return;
            }
            try {
                if (code == VMAliPay.ResultCode.FAILED) {
                    DbLog.writeLog("支付宝", BillNoUtil.getCurrentBillNo(), "交易失败，原因：" + message);
                    onPayFailure("交易失败：" + message);
                    setInTransProgress(false);
                } else if (code == VMAliPay.ResultCode.SUCCESS) {
                    DbLog.writeLog("支付宝", BillNoUtil.getCurrentBillNo(), "交易成功，out_trade_no：" + response.out_trade_no + " trade_no:" + response.trade_no);
                    hideProgressAndMessage();
                    onPaySuccess(response.trade_no, response.out_trade_no, response.send_pay_date, response.total_amount - response.receipt_amount, null);
                    setInTransProgress(false);
                } else {
                    // The limit depends on the latest answer: PROGRESS allows 10 queries, any
                    // other undecided code 3. Starting at 1, the tenth PROGRESS reply leaves
                    // mQueryTimes at 11, which exceeds 10 and stops.
                    final int maxQueryTimes = code == VMAliPay.ResultCode.PROGRESS ? 10 : 3;

                    // Exhausted polling leaves the outcome open and shows the continue-query
                    // button, so a payment made late can still be picked up.
                    if (mQueryTimes > maxQueryTimes) {
                        showMessage("未能查询到交易结果，如果你已支付成功，请尝试继续查询");
                        binding.queryButton.setVisibility(View.VISIBLE);
                        setInTransProgress(false);
                    } else {
                        // A plain thread sleeps 3 seconds between queries, so PROGRESS polling
                        // waits about 27 seconds in all.
                        new Thread(() -> {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // Goes back through the dispatcher, which lands here again because
                            // mPayWay is still "ZFB".
                            queryTransResult();
                        }).start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    DbLog.writeLog("支付宝", BillNoUtil.getCurrentBillNo(), "交易失败，原因：" + e.getLocalizedMessage());
                } catch (Exception ignored) {
                }
                onPayFailure("交易失败：" + e.getLocalizedMessage());
                setInTransProgress(false);
            }
        });
    }

    /**
     * Polls WeChat Pay with the same limits and delays as the Alipay poll; the retry calls this
     * method directly rather than the dispatcher.
     */
    private void queryTransResultWX() {
        showProgressAndMessage(String.format("正在查询支付结果，第%d次查询", mQueryTimes++));

        VMWxPay.queryTransState(mWxPayInfo, (VMWxPay.ResultCode code, WxPayReturnInfo response, String message) -> {
            if (isDetached()) {
                setInTransProgress(false);
                return;
            }
            try {
                if (code == VMWxPay.ResultCode.FAILED) {
                    DbLog.writeLog("微信支付", BillNoUtil.getCurrentBillNo(), "交易失败，原因：" + message);
                    onPayFailure("交易失败：" + message);
                    setInTransProgress(false);
                } else if (code == VMWxPay.ResultCode.SUCCESS) {
                    DbLog.writeLog("微信支付", BillNoUtil.getCurrentBillNo(), "交易成功，out_trade_no：" + mWxPayInfo.out_trade_no + " trade_no:" + response.transaction_id);
                    hideProgressAndMessage();
                    onPaySuccess(response.transaction_id, mWxPayInfo.out_trade_no, ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"), 0.0, null);
                    setInTransProgress(false);
                } else {
                    final int maxQueryTimes = code == VMWxPay.ResultCode.PROGRESS ? 10 : 3;

                    if (mQueryTimes > maxQueryTimes) {
                        showMessage("未能查询到交易结果，如果你已支付成功，请尝试继续查询");
                        binding.queryButton.setVisibility(View.VISIBLE);
                        setInTransProgress(false);
                    } else {
                        new Thread(() -> {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            queryTransResultWX();
                        }).start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                DbLog.writeLog("微信支付", BillNoUtil.getCurrentBillNo(), "交易失败，原因：" + e.getLocalizedMessage());
                onPayFailure("交易失败：" + e.getLocalizedMessage());
                setInTransProgress(false);
            }
        });
    }

    /**
     * Polls the SylaLin gateway; unlike the Alipay and WeChat polls, a FAILED answer to the first
     * query does not end the trade.
     */
    private void queryTransResultSylalinPay() {
        showProgressAndMessage(String.format("正在查询支付结果，第%d次查询", mQueryTimes++));

        VMSylaLinPay.queryTransState(mSylaLinPayRequestParam, (code, response, message) -> {
            if (isDetached()) {
                setInTransProgress(false);
                return;
            }
            try {
                // mQueryTimes - 1 is the number of the query just answered: after query 1 it is 1
                // and FAILED falls through to a retry with limit 3; after query 2 it is 2 and
                // FAILED ends the trade.
                if (code == VMSylaLinPay.ResultCode.FAILED && mQueryTimes - 1 > 1) {
                    DbLog.writeLog("思迅Pay", BillNoUtil.getCurrentBillNo(), "交易失败，原因：" + message);
                    onPayFailure("交易失败：" + message);
                    setInTransProgress(false);
                } else if (code == VMSylaLinPay.ResultCode.SUCCESS) {
                    DbLog.writeLog("思迅Pay", BillNoUtil.getCurrentBillNo(), "交易成功，out_trade_no：" + response.out_trade_no + " trade_no:" + response.trade_no);
                    hideProgressAndMessage();
                    onPaySuccess(response.trade_no, response.out_trade_no, response.trade_time, ExtFunc.parseDouble(response.total_amount) - ExtFunc.parseDouble(response.receipt_amount), response.third_trade_no);
                    setInTransProgress(false);
                } else {
                    // A FAILED first answer lands here with limit 3, so it is retried after 3
                    // seconds.
                    final int maxQueryTimes = code == VMSylaLinPay.ResultCode.PROGRESS ? 10 : 3;

                    if (mQueryTimes > maxQueryTimes) {
                        showMessage("未能查询到交易结果，如果你已支付成功，请尝试继续查询");
                        binding.queryButton.setVisibility(View.VISIBLE);
                        setInTransProgress(false);
                    } else {
                        new Thread(() -> {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            queryTransResultSylalinPay();
                        }).start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    DbLog.writeLog("思迅Pay", BillNoUtil.getCurrentBillNo(), "交易失败，原因：" + e.getLocalizedMessage());
                } catch (Exception ignored) {
                }
                onPayFailure("交易失败：" + e.getLocalizedMessage());
                setInTransProgress(false);
            }
        });
    }

    /**
     * Shows the message in the start-aligned style and plays the failure sound; callers clear the
     * flag themselves.
     */
    private void onPayFailure(@NonNull String msg) {
        showMessage(msg);
        MediaPlayerUtil.play(mActivity, "vc_pay_failure");
    }

    /**
     * Records a successful Alipay, WeChat or SylaLin payment; YLC uses onPaySuccessYLC. mPayWay
     * chooses the payment code and the pay number stored with the flow.
     */
    private void onPaySuccess(@NotNull String tradeNo, @NotNull String outNo, @NotNull String payTime, double discountAmount, String thirdTradeNo) {
        String payCode = "";
        String payNo;

        String PREFIX_ZFB = "ALI_";
        String PREFIX_WX = "WX_";
        String PREFIX_UNIONPAY = "UNIONPAY_";

        // Every SylaLin channel shares payment code "SXP" and is told apart by a prefix on the
        // merchant number; for example "SXP_WX" with outNo "A100" gives "WX_A100".
        if (mPayWay.equalsIgnoreCase("SXP_UNIONPAY")) {
            payCode = "SXP";
            payNo = PREFIX_UNIONPAY + outNo;
        } else if (mPayWay.equalsIgnoreCase("SXP_ALI")) {
            payCode = "SXP";
            payNo = PREFIX_ZFB + outNo;
        } else if (mPayWay.equalsIgnoreCase("SXP_WX")) {
            payCode = "SXP";
            payNo = PREFIX_WX + outNo;
        } else {
            // Direct payments use mPayWay itself, "ZFB" or "WX", as the payment code looked up in
            // the database.
            payCode = mPayWay;

            // Alipay stores the gateway trade_no, WeChat the merchant out_trade_no.
            payNo = payCode.equalsIgnoreCase("ZFB") ? tradeNo : outNo;
        }

        final Payment payment = DbBase.getPayment(payCode);

        // The recorded amount is always mPayAmount, the snapshot the trade was created with;
        // tradeNo is passed only when ApplicationEx.sProject matches one specific project name,
        // otherwise "".
        mPayViewModel.addPayFlow(
                0,
                mPayAmount,
                0,
                payNo,
                payNo,
                ApplicationEx.sProject.equalsIgnoreCase("项目3") ? tradeNo : "",
                payment,
                payTime);

        // The discount worked out by the caller travels as the event data.
        GlobalEvent.post(GlobalEvent.Code.MOBILE_PAY_SUCCESS, discountAmount);
    }

    /**
     * May be called from gateway callbacks or retry threads, so it runs directly on the main
     * thread and otherwise posts to it.
     */
    private void showProgressAndMessage(@NonNull String message) {
        if (Looper.getMainLooper().isCurrentThread()) {
            doShowProgressAndMessage(message);
        } else {
            mActivity.runOnUiThread(() -> doShowProgressAndMessage(message));
        }
    }

    /**
     * Busy state: the scan prompt and the continue-query button are hidden and a centred message
     * sits under the spinner.
     */
    private void doShowProgressAndMessage(@NonNull String message) {
        binding.queryButton.setVisibility(View.GONE);
        binding.tipTextView.setVisibility(View.GONE);
        binding.scanImageView.setVisibility(View.GONE);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.messageTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        binding.messageTextView.setText(message);
        binding.messageTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Thread-safe entry for the result-message style, used by failures and exhausted polling.
     */
    private void showMessage(@NonNull String message) {
        if (Looper.getMainLooper().isCurrentThread()) {
            doShowMessage(message);
        } else {
            mActivity.runOnUiThread(() -> doShowMessage(message));
        }
    }

    /**
     * Hides the spinner and shows a start-aligned message; the continue-query button is left as it
     * was, so callers show it when needed.
     */
    private void doShowMessage(@NonNull String message) {
        binding.tipTextView.setVisibility(View.GONE);
        binding.scanImageView.setVisibility(View.GONE);
        binding.progressBar.setVisibility(View.GONE);
        binding.messageTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        binding.messageTextView.setText(message);
        binding.messageTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Used on success to clear the busy state before the pay flow is recorded.
     */
    private void hideProgressAndMessage() {
        if (Looper.getMainLooper().isCurrentThread()) {
            doHideProgressAndMessage();
        } else {
            mActivity.runOnUiThread(() -> doHideProgressAndMessage());
        }
    }

    private void doHideProgressAndMessage() {
        binding.progressBar.setVisibility(View.GONE);
        binding.messageTextView.setVisibility(View.GONE);
    }

    /**
     * Bound to the continue-query button; it reuses the last mPayWay and stored request, and
     * restarting at 1 gives a fresh set of up to 10 or 3 queries.
     */
    private void onContinueQuery() {
        setInTransProgress(true);
        mQueryTimes = 1;
        queryTransResult();
    }

    /**
     * Creates the trade through the YLC gateway; success here only means the call went through,
     * and the trade state is read from the decrypted response body.
     */
    private void createTransYLC(@NotNull String faceCode) {
        try {
            showProgressAndMessage("正在创建交易单...");

            GCD.dispatch_async_in_thread(() -> {
                final String billNo = BillNoUtil.getCurrentBillNo();

                // Same prefix rule as the SylaLin creator: "1" gives WX, "6" gives UNIONPAY,
                // everything else ALI.
                String payWay = "ALI";

                if (faceCode.startsWith("1")) {
                    payWay = "WX";
                } else if (faceCode.startsWith("6")) {
                    payWay = "UNIONPAY";
                }

                mYlcParam = VMYLCPay.makePayRequestParam(mActivity,
                        billNo,
                        mPayAmount,
                        payWay,
                        mItemJsonStr,
                        faceCode
                );

                if (mYlcParam != null) {
                    // only the request params are logged, the AES key and IV stay out of the log
                    DbLog.writeLog("第三方银联", billNo, "创建交易，参数：" + new Gson().toJson(mYlcParam.httpParams));

                    // Only the httpParams are sent; mYlcParam is kept whole because its ylcRsa k
                    // and v values are needed to decrypt the reply and the later queries.
                    VMYLCPay.createTrans(mYlcParam.httpParams, (code, response, message) -> {
                        if (isDetached()) {
                            setInTransProgress(false);
                            return;
                        }
                        if (code == VMYLCPay.ResultCode.FAILED) {
                            DbLog.writeLog("第三方银联", billNo, "交易失败，原因：" + message);
                            onPayFailure("创建交易单失败：" + message);
                            setInTransProgress(false);
                        } else if (code == VMYLCPay.ResultCode.SUCCESS) {
                            // The reply body rsp_aes_data is decrypted with the k and v values of
                            // this same request and parsed as JSON into YLCPayDecodeInfo.
                            final String decodeString = AES.decrypt(response.rsp_aes_data, mYlcParam.ylcRsa.k, mYlcParam.ylcRsa.v);

                            Log.debug("YLC response: " + decodeString);

                            final YLCPayDecodeInfo decodeInfo = new Gson().fromJson(decodeString, YLCPayDecodeInfo.class);

                            // The decrypted code decides the outcome: "SUCCESS" pays,
                            // "WAIT_BUYER_PAY" starts polling, and any other code ends with
                            // response.msg as the reason.
                            if (decodeInfo.code.equalsIgnoreCase("SUCCESS")) {
                                DbLog.writeLog("第三方银联", billNo, "交易成功，out_trade_no：" + decodeInfo.out_trade_no + " trade_no:" + decodeInfo.trade_no);
                                hideProgressAndMessage();
                                onPaySuccessYLC(decodeInfo.trade_no,
                                        decodeInfo.out_trade_no,
                                        ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"),
                                        ExtFunc.parseDouble(decodeInfo.total_amount) - ExtFunc.parseDouble(decodeInfo.receipt_amount),
                                        ""
                                );
                                setInTransProgress(false);
                            } else if (decodeInfo.code.equalsIgnoreCase("WAIT_BUYER_PAY")) {
                                DbLog.writeLog("第三方银联", billNo, "等待用户支付：" + message);
                                mQueryTimes = 1;
                                queryTransResult();
                            } else {
                                DbLog.writeLog("第三方银联", billNo, "交易失败，原因：" + response.msg);
                                onPayFailure("创建交易单失败：" + response.msg);
                                setInTransProgress(false);
                            }
                        } else {
                            // An undecided transport result also starts polling at query 1, as the
                            // other gateways do.
                            DbLog.writeLog("第三方银联", billNo, "等待用户支付：" + message);
                            mQueryTimes = 1;
                            queryTransResult();
                        }
                    });
                } else {
                    GCD.dispatch_async_in_main_thread(() -> {
                        onPayFailure("创建交易单失败：后台未正确配置第三方银联参数");
                    });

                    setInTransProgress(false);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            onPayFailure("创建交易单失败：" + ex.getLocalizedMessage());
            setInTransProgress(false);
        }
    }

    /**
     * Records a YLC payment: the payment code is always "YLP" and the merchant number gets a
     * channel prefix, for example "YLP_ALI" with outNo "B7" gives "ALI_B7".
     */
    private void onPaySuccessYLC(@NotNull String tradeNo, @NotNull String outNo, @NotNull String payTime, double discountAmount, String thirdTradeNo) {
        String payCode = "";
        String payNo;

        String PREFIX_ZFB = "ALI_";
        String PREFIX_WX = "WX_";
        String PREFIX_UNIONPAY = "UNIONPAY_";

        // A mPayWay outside the three YLC codes keeps outNo without a prefix.
        if (mPayWay.equalsIgnoreCase("YLP_WX")) {
            payNo = PREFIX_WX + outNo;
        } else if (mPayWay.equalsIgnoreCase("YLP_ALI")) {
            payNo = PREFIX_ZFB + outNo;
        } else if (mPayWay.equalsIgnoreCase("YLP_UNIONPAY")) {
            payNo = PREFIX_UNIONPAY + outNo;
        } else {
            payNo = outNo;
        }

        payCode = "YLP";

        final Payment payment = DbBase.getPayment(payCode);

        mPayViewModel.addPayFlow(
                0,
                mPayAmount,
                0,
                payNo,
                payNo,
                ApplicationEx.sProject.equalsIgnoreCase("项目3") ? tradeNo : "",
                payment,
                payTime);

        GlobalEvent.post(GlobalEvent.Code.MOBILE_PAY_SUCCESS, discountAmount);
    }

    /**
     * Polls the YLC gateway with the same first-failure retry and 10-or-3 limits as the SylaLin
     * poll, calling itself for each retry.
     */
    private void queryTransYLC() {
        showProgressAndMessage(String.format("正在查询支付结果，第%d次查询", mQueryTimes++));

        // Queries with the whole mYlcParam stored by createTransYLC, so the decryption values
        // match the created trade.
        VMYLCPay.queryTransState(mYlcParam, (code, response, message) -> {
            if (isDetached()) {
                setInTransProgress(false);
                return;
            }
            try {
                // Same rule as the SylaLin poll: a FAILED answer to the first query is retried, and
                // only a FAILED answer to the second or a later query ends the trade.
                if (code == VMYLCPay.ResultCode.FAILED && mQueryTimes - 1 > 1) {
                    DbLog.writeLog("第三方银联", BillNoUtil.getCurrentBillNo(), "交易失败，原因：" + message);
                    onPayFailure("交易失败：" + message);
                    setInTransProgress(false);
                } else if (code == VMYLCPay.ResultCode.SUCCESS) {
                    // The query reply is decrypted the same way as the create reply but parsed
                    // into YLCQueryDecodeInfo.
                    final String decodeString = AES.decrypt(response.rsp_aes_data, mYlcParam.ylcRsa.k, mYlcParam.ylcRsa.v);

                    Log.debug("YLC response: " + decodeString);

                    final YLCQueryDecodeInfo decodeInfo = new Gson().fromJson(decodeString, YLCQueryDecodeInfo.class);

                    // Here only "SUCCESS" pays; any other decrypted code, including a waiting one,
                    // ends the trade without further polling.
                    if (decodeInfo.code.equalsIgnoreCase("SUCCESS")) {
                        DbLog.writeLog("第三方银联", BillNoUtil.getCurrentBillNo(), "交易成功，out_trade_no：" + decodeInfo.out_trade_no + " trade_no:" + decodeInfo.trade_no);
                        hideProgressAndMessage();
                        onPaySuccessYLC(decodeInfo.trade_no,
                                decodeInfo.out_trade_no,
                                decodeInfo.trade_time,
                                ExtFunc.parseDouble(decodeInfo.total_amount) - ExtFunc.parseDouble(decodeInfo.receipt_amount),
                                ""
                        );
                        setInTransProgress(false);
                    } else {
                        // The failure reason shown is the outer response.msg, not a field of the
                        // decrypted body.
                        DbLog.writeLog("第三方银联", BillNoUtil.getCurrentBillNo(), "交易失败，原因：" + response.msg);
                        onPayFailure("查询交易结果失败：" + response.msg);
                        setInTransProgress(false);
                    }
                } else {
                    // Reached for undecided transport results and for a FAILED first answer; the
                    // same 3-second delay applies.
                    final int maxQueryTimes = code == VMYLCPay.ResultCode.PROGRESS ? 10 : 3;

                    if (mQueryTimes > maxQueryTimes) {
                        showMessage("未能查询到交易结果，如果你已支付成功，请尝试继续查询");
                        binding.queryButton.setVisibility(View.VISIBLE);
                        setInTransProgress(false);
                    } else {
                        new Thread(() -> {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            queryTransYLC();
                        }).start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    DbLog.writeLog("第三方银联", BillNoUtil.getCurrentBillNo(), "交易失败，原因：" + e.getLocalizedMessage());
                } catch (Exception ignored) {
                }
                onPayFailure("交易失败：" + e.getLocalizedMessage());
                setInTransProgress(false);
            }
        });
    }
}
