/*
 * Takes a group employee card payment for the current bill. A scanned code arrives as a
 * CAPTURE_SCAN_RESULT event and starts createTrans, which on a background thread builds a
 * 30-character order number, signs the request and POSTs it to the host in
 * ApplicationEx.sClient_CQConfig. The JSON reply leads on the main thread either to onPaySuccess,
 * which records a pay flow in PayViewModel and posts MOBILE_PAY_SUCCESS, or to onPayFailure, which
 * shows the error and plays a sound. HTTP errors and I/O failures retry after three seconds with
 * the same order number. The inTransProgress flag keeps one request chain in flight, while mToken,
 * mOutTradeNo and mQueryTimes carry state between retries.
 */
package com.sylalin.sspostd.pay;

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

import com.jakewharton.rxbinding4.view.RxView;
import com.sylalin.http.GCD;
import com.sylalin.sspostd.ApplicationEx;
import com.sylalin.sspostd.BaseFragment;
import com.sylalin.sspostd.common.BillNoUtil;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.dao.Payment;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.databinding.FragmentClientCqCrdPayBinding;
import com.sylalin.sspostd.sale.SaleRepository;
import com.sylalin.util.ExtFunc;
import com.sylalin.util.Log;
import com.sylalin.util.MediaPlayerUtil;
import com.sylalin.util.SylalinAlertDialog;

import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 集团员工卡支付Fragment
 */
public class ClientCQCrdPayFragment extends BaseFragment {
    FragmentClientCqCrdPayBinding binding;
    /**
     * 支付类别
     */
    private String mPayWay;
    /**
     * 支付金额
     */
    private double mPayAmount;
    /**
     * Counts attempts for the current code: it is 1 on a fresh scan, rises with each retry, and is
     * compared against the retry limits in createTrans.
     */
    private int mQueryTimes = 0;
    /**
     * True while a request or its retry chain is running. createTrans drops any call that arrives
     * while it is set.
     */
    private boolean inTransProgress = false;
    /**
     * Synchronized on this, the same monitor createTrans uses for its check-and-set, so the UI and
     * worker threads use one lock for the flag.
     */
    private synchronized void setInTransProgress(boolean val) {
        try {
            inTransProgress = val;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    PayViewModel mPayViewModel;

    @Override
    public void onExit() {
        GlobalEvent.post(GlobalEvent.Code.OPEN_SALE_VIEW, "");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (AppCompatActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing PayViewModel.shareInstance() through the factory means the amount read here and
        // the pay flow written on success both go through that shared instance.
        PayViewModelFactory factory = new PayViewModelFactory(PayViewModel.shareInstance());
        mPayViewModel = new ViewModelProvider(this, factory).get(PayViewModel.class);
        mPayViewModel.init(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentClientCqCrdPayBinding.inflate(inflater);
        mActivity = (AppCompatActivity) getActivity();

        // The amount is read once, when the view is created. Later changes to the amount due show
        // only after the view is recreated.
        mPayAmount = mPayViewModel.getCurrentNeedPayAmount();
        final String strAmount = ExtFunc.formatDoubleValueEx(mPayAmount);
        SpannableString sp = new SpannableString("应付金额  ￥" + strAmount);
        // The first 7 characters are the label: four characters, two spaces and the currency sign.
        // The label is drawn at 40% size and the amount after it keeps full size.
        sp.setSpan(new RelativeSizeSpan(0.4f), 0, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        binding.totalAmtTextView.setText(sp);

        // 显示 租户信息
        final UserLoginInfo userLoginInfo = DbBase.getUserLoginInfo();
        if (userLoginInfo != null) {
            binding.titleTextView.setText(userLoginInfo.tenantName);
        }

        binding.exitImageView.setFocusable(false);
        // throttleFirst passes the first tap and drops any tap in the next 600 ms, so a double tap
        // fires only once.
        RxView.clicks(binding.exitImageView).throttleFirst(600L, TimeUnit.MILLISECONDS).subscribe(unit -> onExit());

        RxView.clicks(binding.queryButton).throttleFirst(600L, TimeUnit.MILLISECONDS).subscribe(unit -> onContinueQuery());

        // Drops an observer left from an earlier view creation, so events are not handled twice.
        if (mGlobalEvent != null) GlobalEvent.removeObserve(mGlobalEvent);
        mGlobalEvent = GlobalEvent.addObserve(event -> {
            // Events that arrive while the fragment is not visible are ignored, so a scan then
            // starts no transaction.
            if (!isVisible()) return;

            if (event.code == GlobalEvent.Code.CAPTURE_SCAN_RESULT) {
                createTrans((String)event.data, false);
            }
            else if (event.code == GlobalEvent.Code.TIMER_OPERATOR_WAIT) {
                mActivity.runOnUiThread(() -> {
                    // The event data is the remaining seconds, so 45 shows as "45s". At zero or
                    // below, the timeout dialog opens instead.
                    long remainSeconds = (long) event.data;
                    if (remainSeconds > 0) {
                        binding.cancelTextView.setText(String.format("%ds", remainSeconds));
                    } else {
                        // 拒绝、取消交易
                        SylalinAlertDialog.wait(mActivity, "操作已超时", null,"取消交易", () -> {
                            SaleRepository.shareInstance().deleteSaleBill();
                            GlobalEvent.post(GlobalEvent.Code.OPEN_MAIN_VIEW, null);
                        }, "继续结账", () -> GlobalEvent.post(GlobalEvent.Code.TIMER_OPERATOR_RESET, null));
                    }
                });
            }
        });

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes the observer registered in onCreateView, so events stop reaching this
        // fragment after it is destroyed.
        GlobalEvent.removeObserve(mGlobalEvent);
    }

    /**
     * The last scanned code, kept so that a retry or the query button can resend it.
     */
    private String mToken = "";
    private void createTrans(String token, boolean isRequery) {
        // The check and set happen under one lock, so when two scans arrive together only the
        // first proceeds and the other returns silently.
        synchronized (this) {
            if (inTransProgress) return;
            inTransProgress = true;
        }
        GCD.dispatch_async_in_thread(() -> {
            setInTransProgress(true);
            try {
                mToken = token;
                // A new order number is made for a fresh scan, or for a retry that has none yet.
                // Otherwise retries keep the same thirdOrderNo, so the server sees the same order.
                if (!isRequery || TextUtils.isEmpty(mOutTradeNo)) {
                    mOutTradeNo = BillNoUtil.getCurrentBillNo();
                    // Pads the bill number to 30 characters with random digits. For example, an
                    // 18-character bill number gets 12 digits, and one of 30 or more characters
                    // gets none.
                    int iFillNum = 30 - mOutTradeNo.length();
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < iFillNum; ++i) {
                        sb.append(new Random().nextInt(10));
                    }
                    mOutTradeNo += sb.toString();
                }

                // onContinueQuery sets the count to 1 before calling, so its first request counts
                // as 2.
                if (isRequery) mQueryTimes += 1;
                else mQueryTimes = 1;

                GCD.dispatch_async_in_main_thread(() -> {
                    if (isRequery) showProgressAndMessage(String.format("正在查询支付结果，第%d次查询", mQueryTimes));
                    else showProgressAndMessage("正在创建交易单...");
                });

                String host = ApplicationEx.sClient_CQConfig.host;
                // Drops one trailing slash, so joining the host with the path gives no double
                // slash.
                if (host.endsWith("/")) host = host.substring(0, host.length() - 1);
                String appid = ApplicationEx.sClient_CQConfig.appId;
                final long time = System.currentTimeMillis();
                String signkey = ApplicationEx.sClient_CQConfig.signKey;
                String strQrCode = URLEncoder.encode(token, "UTF-8");
                // The amount is sent in cents: it is rounded to two places and then multiplied by
                // 100, so 12.34 becomes 1234. BigDecimal keeps binary fraction error out of the
                // multiply.
                final long orderAmount = BigDecimal.valueOf(ExtFunc.round(mPayAmount, 2)).multiply(BigDecimal.valueOf(100)).longValue();
                final long discountAmount = 0;
                String thirdOrderNo = mOutTradeNo;
                String sn = ApplicationEx.sClient_CQConfig.sn;

                //签名字符串
                String sign = "AppId=" + appid + "|Ts=" + time + "|" + signkey + "|qrCode=" + token
                        + "|orderAmount=" + orderAmount + "|discountAmount=" + discountAmount + "|thirdOrderNo=" + thirdOrderNo
                        + "|deviceSn=" + sn;
                // The sign string uses the raw code, while the URL carries the URL-encoded form.
                // The digest is lowercased before it goes into the Sign header.
                sign = ExtFunc.MD5(sign);
                sign = sign.toLowerCase();
                // Every order parameter travels in the query string, and no request body is
                // written. Ts, Sign and AppId are sent as headers below.
                final String strUrl = host + "/pay/ThridDeviceAccountPayQr?qrCode=" + strQrCode + "&orderAmount=" + orderAmount
                        + "&discountAmount=" + discountAmount + "&thirdOrderNo=" + thirdOrderNo + "&deviceSn=" + sn;
                URL url = new URL(strUrl);
                HttpURLConnection conn = null;
                try {
                    /// 通过HttpURLConnection对象,向网络地址发送请求
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setChunkedStreamingMode(0);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    // The connect waits up to 15 s and each read up to 30 s. A timeout raises
                    // IOException and enters the retry path below.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    conn.setRequestProperty("Accept-Charset", "utf-8");
                    conn.setRequestProperty("charset", "utf-8");
                    conn.setRequestProperty("Content-type", "application/json");

                    conn.setRequestProperty("Ts", String.valueOf(time));
                    conn.setRequestProperty("Sign", sign);
                    conn.setRequestProperty("AppId", appid);
                    Log.debug("Ts: " + time);
                    Log.debug("Sign: " + sign);
                    Log.debug("AppId: " + appid);

                    conn.connect();

                    int responseCode = conn.getResponseCode();
                    String msg = conn.getResponseMessage();
                    // Any status below 300 is read as a reply body, and any other status goes to
                    // the retry branch.
                    if (responseCode < 300) {
                        InputStream inputStream = conn.getInputStream();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = inputStream.read(buffer)) != -1) {
                            baos.write(buffer, 0, len);
                        }
                        inputStream.close();
                        baos.close();
                        byte[] bytes = baos.toByteArray();
                        String val = new String(bytes, StandardCharsets.UTF_8);
                        Log.debug("http url: " + strUrl);
                        Log.debug("http recv: " + val);
                        final JSONObject json = new JSONObject(val);
                        final JSONObject jsonData = json.optJSONObject("Data");
                        final StringBuilder error = new StringBuilder();
                        boolean isFailure = false;
                        // A missing Code fails with Msg. Code 200 succeeds only when
                        // Data.ResultCode equals "success" ignoring case, and otherwise fails with
                        // Data.ErrMsg. Any other Code fails with Msg. Each message falls back to
                        // 未知错误.
                        if (json.isNull("Code")) {
                            isFailure = true;
                            error.append(json.optString("Msg", "未知错误"));
                        } else {
                            int code = json.optInt("Code");
                            if (code == 200) {
                                // With Code 200, a missing Data object leaves jsonData null. The
                                // resulting exception reaches the outer catch, which reports its
                                // stack trace as the failure.
                                isFailure = !jsonData.optString("ResultCode").equalsIgnoreCase("success");
                                if (isFailure) {
                                    error.append(jsonData.optString("ErrMsg", "未知错误"));
                                }
                            } else {
                                isFailure = true;
                                error.append(json.optString("Msg", "未知错误"));
                            }
                        }

                        if (isFailure) {
                            GCD.dispatch_async_in_main_thread(() -> onPayFailure(error.toString()));
                        } else {
                            // The server's OrderNo becomes out_trans_no and ThirdOrderNo becomes
                            // in_trans_no. paidAt is passed as empty.
                            final String outTransNo = jsonData.optString("OrderNo");
                            final String inTransNo = jsonData.optString("ThirdOrderNo");
                            GCD.dispatch_async_in_main_thread(() -> onPaySuccess(outTransNo, inTransNo, ""));
                        }
                    } else {
                        // A status of 300 or more retries every 3 s until the count passes 3. From
                        // a fresh scan, that is up to four requests, counted 1 to 4, before the
                        // failure shows.
                        if (mQueryTimes > 3) {
                            GCD.dispatch_async_in_main_thread(() -> {
                                onPayFailure("未能查询到支付结果\n" + msg);
                            });
                        } else {
                            // 继续查询
                            TimeUnit.SECONDS.sleep(3);
                            // Clears the flag before recursing, so the guard at the top of
                            // createTrans lets the retry through. The retry runs on a new worker
                            // thread while this one disconnects and ends.
                            setInTransProgress(false);
                            createTrans(mToken, true);
                        }
                    }
                } catch (IOException | InterruptedException eee) {
                    eee.printStackTrace();
                    // I/O errors and interrupts allow more retries: the failure shows only once
                    // the count passes 10, which is after eleven requests from a fresh scan.
                    if (mQueryTimes > 10) {
                        Exception finalEeee = eee;
                        GCD.dispatch_async_in_main_thread(() -> {
                            onPayFailure("未能查询到支付结果\n" + ExtFunc.getExceptionTrace(finalEeee));
                        });
                    } else {
                        // 继续查询
                        TimeUnit.SECONDS.sleep(3);
                        setInTransProgress(false);
                        createTrans(mToken, true);
                    }
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
            catch (Exception e) {
                // Catches any other exception, such as an encoding or JSON error, and shows its
                // stack trace as the failure message.
                e.printStackTrace();
                GCD.dispatch_async_in_main_thread(() -> onPayFailure(ExtFunc.getExceptionTrace(e)));
            }
        });
    }

    private void onPayFailure(String msg) {
        // Clears the flag so that the next scan or query can start a request.
        setInTransProgress(false);
        showMessage(msg);
        // 失败语音提示
        MediaPlayerUtil.play(mActivity, "vc_pay_failure");
    }

    private void onPaySuccess(String out_trans_no, String in_trans_no, String paidAt) {
        setInTransProgress(false);
        final Payment payment = DbBase.getPayment("CRD");
        // Looks up the payment with key "CRD" and records the full amount due as one pay flow,
        // carrying both order numbers.
        mPayViewModel.addPayFlow(0, mPayAmount, 0, out_trans_no, in_trans_no, "集团员工卡支付-" + in_trans_no, payment, paidAt);

        GlobalEvent.post(GlobalEvent.Code.MOBILE_PAY_SUCCESS, 0.0);
    }

    private Disposable mGlobalEvent;

    // 网络请求中，需要显示"进度"和"提示"信息
    private void showProgressAndMessage(String resDesc) {
        // Hides the query button, tip and scan image while a request runs, so no new query can be
        // started from the screen.
        binding.queryButton.setVisibility(View.GONE);
        binding.tipTextView.setVisibility(View.GONE);
        binding.scanImageView.setVisibility(View.GONE);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.messageTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        binding.messageTextView.setText(resDesc);
        binding.messageTextView.setVisibility(View.VISIBLE);
    }

    // 网络请求完毕后，如果遇到异常，需要显示"提示"信息
    private void showMessage(String message) {
        binding.tipTextView.setVisibility(View.GONE);
        binding.scanImageView.setVisibility(View.GONE);
        binding.progressBar.setVisibility(View.GONE);
        // Start alignment suits multi-line text such as stack traces. The query button's
        // visibility is left as it was.
        binding.messageTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        binding.messageTextView.setText(message);
        binding.messageTextView.setVisibility(View.VISIBLE);
    }

    // 隐藏"进度"和"提示"信息
    private void hideProgressAndMessage() {
        binding.progressBar.setVisibility(View.GONE);
        binding.messageTextView.setVisibility(View.GONE);
    }

    private void onContinueQuery() {
        // Resets the count so a manual query gets a fresh retry allowance. It reuses the last code
        // and, when one exists, the same order number.
        mQueryTimes = 1;
        createTrans(mToken, true);
    }

    /**
     * The order number shared across retries. It stays empty until the first scan.
     */
    private String mOutTradeNo = "";
}
