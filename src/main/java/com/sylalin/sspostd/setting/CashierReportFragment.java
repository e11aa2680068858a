/*
 * Shows a cashier statement for a chosen time range and lets the operator print it or submit it as
 * a shift hand-over. The begin and end fields each open DateTimePickerDialogFragment, which
 * answers through the shared GlobalEvent bus, and mSetDateTimeType records which field that answer
 * fills. A query loads the report from DbLocal, keeps it in mCashierReport and renders it into the
 * scrolling text view through VirtualPrinter. Hand-over and printing both work from that stored
 * report, so a query must come first.
 */
package com.sylalin.sspostd.setting;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.rxbinding4.view.RxView;
import com.sylalin.http.Http;
import com.sylalin.http.HttpResultCode;
import com.sylalin.sspostd.ApplicationEx;
import com.sylalin.sspostd.BaseFragment;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.dao.Operator;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbLocal;
import com.sylalin.sspostd.databinding.FragmentCashierReportBinding;
import com.sylalin.sspostd.pojo.CashierCheckoutRequest;
import com.sylalin.sspostd.pojo.CashierReport;
import com.sylalin.sspostd.printer.PrinterUtils;
import com.sylalin.sspostd.printer.VirtualPrinter;
import com.sylalin.util.ExtFunc;

import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class CashierReportFragment extends BaseFragment {
    /**
     * Used both to format the two fields and to parse them back in the picker handlers, so text
     * written here always parses there.
     */
    private static final String TIME_FMT = "yyyy-MM-dd HH:mm:ss";
    private static final int BEGIN_TIME = 0;
    private static final int END_TIME = 1;
    FragmentCashierReportBinding binding;
    /**
     * Set just before a picker is shown and read when the INPUT_DATE_TIME event arrives, so the
     * picked value lands in the field that opened the picker.
     */
    private int mSetDateTimeType = BEGIN_TIME;
    /**
     * Null until the first query and replaced by each later one; onHandOver and onPrint refuse to
     * run while it is null.
     */
    private CashierReport mCashierReport;
    private Disposable mGlobalEvent = null;

    @Override
    public void onExit() {
        GlobalEvent.post(GlobalEvent.Code.FRAGMENT_POP_BACK, null);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Set here and again in onCreateView; the ProgressDialog and printer lookup below need it
        // as their context.
        mActivity = (AppCompatActivity) context;
    }

    @SuppressLint("CheckResult")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentCashierReportBinding.inflate(inflater);
        mActivity = (AppCompatActivity) getActivity();


        binding.cashierReportTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // The report text is drawn with a font loaded from the app assets on each view creation.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/simsun.ttf");
        binding.cashierReportTextView.setTypeface(typeface);


        // The default range runs from the last recorded hand-over time up to the moment the view
        // is built.
        binding.beginTimeEditText.setText(GCFunc.getLastHandOverTime());
        binding.endTimeEditText.setText(ExtFunc.getDateStr(new Date(), TIME_FMT));
        binding.exitImageView.setFocusable(false);
        // throttleFirst lets the first click through and drops any others within 600 ms, so a
        // double tap opens one dialog or sends one request; the same applies to every button
        // below.
        RxView.clicks(binding.exitImageView)
                .throttleFirst(600L, TimeUnit.MILLISECONDS)
                .subscribe(o -> onExit());
        RxView.clicks(binding.beginTimeEditText)
                .throttleFirst(600L, TimeUnit.MILLISECONDS)
                .subscribe(o -> onSetBeginTime());
        RxView.clicks(binding.endTimeEditText)
                .throttleFirst(600L, TimeUnit.MILLISECONDS)
                .subscribe(o -> onSetEndTime());
        RxView.clicks(binding.queryButton)
                .throttleFirst(600L, TimeUnit.MILLISECONDS)
                .subscribe(o -> onQueryCashierReport());
        RxView.clicks(binding.handOverTextView)
                .throttleFirst(600L, TimeUnit.MILLISECONDS)
                .subscribe(o -> onHandOver());
        RxView.clicks(binding.printTextView)
                .throttleFirst(600L, TimeUnit.MILLISECONDS)
                .subscribe(o -> onPrint());


        // 61446: date/time picked in DateTimePickerDialogFragment
        if (mGlobalEvent != null) GlobalEvent.removeObserve(mGlobalEvent);
        mGlobalEvent = GlobalEvent.addObserve(event -> {
            // The event bus is shared, and results that arrive while this fragment is hidden are
            // ignored. The observer is replaced when the view is recreated and removed in onDestroy.
            if (!isVisible()) return;

            if (event.code == GlobalEvent.Code.INPUT_DATE_TIME) {
                if (mSetDateTimeType == BEGIN_TIME) {
                    // The picker posts c.getTime(), so the payload is a Date and is reformatted
                    // with TIME_FMT.
                    binding.beginTimeEditText.setText(ExtFunc.getDateStr((Date) event.data, TIME_FMT));
                } else {
                    binding.endTimeEditText.setText(ExtFunc.getDateStr((Date) event.data, TIME_FMT));
                }
            }
        });


        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalEvent.removeObserve(mGlobalEvent);
    }

    private void onQueryCashierReport() {
        binding.cashierReportTextView.setText("");

        // The range is passed as the field text exactly as shown, in TIME_FMT form.
        mCashierReport = DbLocal.getCashierReport(binding.beginTimeEditText.getText().toString(), binding.endTimeEditText.getText().toString());
        new VirtualPrinter(getActivity(), binding.cashierReportTextView).printCashierReport(mCashierReport);
    }

    private void onHandOver() {
        if (mCashierReport == null) {
            showAlert("请先查询对账单");
            return;
        }

        // Stores now as the begin time that the next opening of this screen will show.
        GCFunc.setLastHandOverTime(ExtFunc.getDateStr(new Date(), TIME_FMT));

        UserLoginInfo userLoginInfo = DbBase.getUserLoginInfo();
        CashierCheckoutRequest cashierCheckoutRequest = new CashierCheckoutRequest();
        // If no operator matches the stored code, operId keeps its default value.
        Operator operator = DbBase.getOperator(userLoginInfo.operatorCode);
        if (operator != null) {
            cashierCheckoutRequest.operId = operator.ID;
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The request range comes from the report's first and last item times, not from the
            // two fields.
            cashierCheckoutRequest.startTime = sdf.parse(mCashierReport.firstItemTime);
            cashierCheckoutRequest.endTime = sdf.parse(mCashierReport.lastItemTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cashierCheckoutRequest.operDate = new Date();
        cashierCheckoutRequest.saleAmt = mCashierReport.totalSaleAmount;
        cashierCheckoutRequest.handAmt = mCashierReport.handOverAmount;
        cashierCheckoutRequest.posCode = DbBase.getClientInfo().clientCode;
        cashierCheckoutRequest.tenantId = userLoginInfo.tenantId;
        cashierCheckoutRequest.branchId = userLoginInfo.branchId;


        try {
            JSONObject jsonObject = new JSONObject();

            GsonBuilder gsonBuilder = new GsonBuilder();
            // Dates are sent without a time zone, with a literal T between date and time.
            gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Gson gson = gsonBuilder.create();
            // The serialized request is nested under the key "posAccontModel" of the outer body.
            jsonObject.put("posAccontModel", new JSONObject(gson.toJson(cashierCheckoutRequest)));

            ProgressDialog pd = ProgressDialog.show(mActivity, "", "正在提交交班数据...");
            Http.asyncPost(ApplicationEx.fullUrl("client/clientbill/UpPosAccont"), jsonObject, true,
                    (resultCode, data, error) -> {
                        // The dialog is dismissed first on both outcomes, then the result alert is
                        // shown.
                        pd.dismiss();

                        if (resultCode != HttpResultCode.SUCCESS) {
                            showAlert("交班失败", error);
                        } else {
                            showAlert("交班成功");
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building the JSON body shows the same failure alert, with the
            // exception message.
            showAlert("交班失败", e.getLocalizedMessage());
        }
    }

    private void onPrint() {
        if (mCashierReport == null) {
            showAlert("请先查询对账单");
            return;
        }
        // The report is printed only when a printer is obtained; otherwise nothing is shown.
        PrinterUtils.getPrinter(mActivity, (success, printer, message) -> {
            if (success && printer != null) {
                printer.printCashierReport(mCashierReport);
            }
        });
    }

    /**
     * Seeds the picker from the field; unparseable text falls back to now. The date and the time
     * of day are handed to the picker.
     */
    private void onSetBeginTime() {
        mSetDateTimeType = BEGIN_TIME;

        String input = binding.beginTimeEditText.getText().toString();
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(TIME_FMT);
            date = sdf.parse(input);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) date = new Date();

        Calendar c = Calendar.getInstance();
        c.setTime(date);
        DateTimePickerDialogFragment picker = DateTimePickerDialogFragment.newInstance(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
        picker.show(getChildFragmentManager(), picker.getClass().getSimpleName());
    }

    private void onSetEndTime() {
        // Same steps as onSetBeginTime, but for the end field.
        mSetDateTimeType = END_TIME;

        String input = binding.endTimeEditText.getText().toString();
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(TIME_FMT);
            date = sdf.parse(input);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) date = new Date();

        Calendar c = Calendar.getInstance();
        c.setTime(date);
        DateTimePickerDialogFragment picker = DateTimePickerDialogFragment.newInstance(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
        picker.show(getChildFragmentManager(), picker.getClass().getSimpleName());
    }
}
