/*
 * Lists the tenant's locally stored sale bills and shows the selected bill as printed receipt
 * text. From that screen the user can look a bill up, re-upload failed bills, reprint, issue an
 * invoice, upload a single bill or delete one. DbLocal.querySaleBills fills mSaleBills, which the
 * adapter displays. onSelectBill then loads the chosen bill's lines into mSaleFlows and mPayFlows,
 * either from the local database or from the server through onQuery. onRePrint and onInvoicing
 * read those two shared lists, so they act on whichever bill was last displayed. Re-upload
 * progress comes back as GlobalEvent BILL_UPLOAD_STATUS events, which update the progress dialog
 * that onReUpload opened.
 */
package com.sylalin.sspostd.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.rxbinding4.view.RxView;
import com.sylalin.http.GCD;
import com.sylalin.http.Http;
import com.sylalin.http.HttpResultCode;
import com.sylalin.http.HttpSyncResult;
import com.sylalin.http.NullStringToEmptyAdapterFactory;
import com.sylalin.sspostd.ApplicationEx;
import com.sylalin.sspostd.BaseFragment;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.common.VMInvoicing;
import com.sylalin.sspostd.common.VMTransaction;
import com.sylalin.sspostd.dao.ItemInfo;
import com.sylalin.sspostd.dao.Operator;
import com.sylalin.sspostd.dao.PayFlow;
import com.sylalin.sspostd.dao.SaleBill;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbLocal;
import com.sylalin.sspostd.database.DbSale;
import com.sylalin.sspostd.databinding.FragmentTransactionQueryBinding;
import com.sylalin.sspostd.pojo.TransQueryResponse;
import com.sylalin.sspostd.printer.PrinterUtils;
import com.sylalin.sspostd.printer.VirtualPrinter;
import com.sylalin.util.ExtFunc;
import com.sylalin.util.LinearLayoutManagerWrapper;
import com.sylalin.util.NetworkChangeReceiver;
import com.sylalin.util.SylalinAlertDialog;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Enter key or search action in the bill-number field triggers onQuery through onEditorAction.
 */
public class TransactionQueryFragment extends BaseFragment implements TextView.OnEditorActionListener {

    /**
     * This same list instance is handed to the adapter, so it is refilled with clear/addAll rather
     * than reassigned, and each change needs a notifyDataSetChanged to show.
     */
    private final ArrayList<SaleBill> mSaleBills = new ArrayList<>();
    /**
     * Holds the sale lines of the bill currently shown in the detail view, not of the whole list;
     * reprint and invoicing read it directly.
     */
    private final ArrayList<SaleFlow> mSaleFlows = new ArrayList<>();
    private final ArrayList<PayFlow> mPayFlows = new ArrayList<>();
    /**
     * Shared by re-upload, invoicing and single-bill upload; the event observer only updates it
     * while it is showing.
     */
    private ProgressDialog mProgressDialog;
    private UserLoginInfo mUserLoginInfo;
    TransactionQueryAdapter mBillAdapter;
    FragmentTransactionQueryBinding binding;
    /**
     * Subscription to GlobalEvent for upload progress; replaced on each onCreateView and released
     * in onDestroy.
     */
    private Disposable disposable;

    @Override
    public void onExit() {
        // Leaves closing the fragment to whoever listens for the pop-back event.
        GlobalEvent.post(GlobalEvent.Code.FRAGMENT_POP_BACK, null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = FragmentTransactionQueryBinding.inflate(inflater);
        mActivity = (AppCompatActivity) getActivity();

        LinearLayoutManagerWrapper layoutManager = new LinearLayoutManagerWrapper(mActivity, LinearLayoutManager.VERTICAL, false);
        binding.billRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        binding.billRecyclerView.addItemDecoration(mDividerItemDecoration);

        // Supplies tenantId for every local bill query and posGrant for the reprint check.
        mUserLoginInfo = DbBase.getUserLoginInfo();

        // throttleFirst(600 ms) drops any further taps within 600 ms of an accepted one, so a
        // double tap runs an action once.
        RxView.clicks(binding.exitImageView).throttleFirst(600, TimeUnit.MILLISECONDS).subscribe(unit -> onExit());
        RxView.clicks(binding.queryButton).throttleFirst(600, TimeUnit.MILLISECONDS).subscribe(unit -> onQuery());
        RxView.clicks(binding.uploadButton).throttleFirst(600, TimeUnit.MILLISECONDS).subscribe(unit -> onReUpload());
        RxView.clicks(binding.printButton).throttleFirst(600, TimeUnit.MILLISECONDS).subscribe(unit -> onRePrint());

        // The click subscription below is registered either way, but a GONE button cannot be
        // tapped, so invoicing is reachable only when one of the two invoicing modes is on.
        if (GCFunc.isAutoElectronicInvoicing() || GCFunc.isManualElectronicInvoicing()) {
            binding.invoicingButton.setVisibility(View.VISIBLE);
        } else {
            binding.invoicingButton.setVisibility(View.GONE);
        }

        RxView.clicks(binding.invoicingButton).throttleFirst(600, TimeUnit.MILLISECONDS).subscribe(unit -> onInvoicing());

        binding.billNoEditText.setOnEditorActionListener(this);

        // Progress of the bill re-upload; userInfo tells whether it has finished
        if (disposable != null) {
            GlobalEvent.removeObserve(disposable);
        }
        disposable = GlobalEvent.addObserve(event -> {
            // Only reacts while the fragment is visible and the re-upload dialog is open;
            // event.data is appended to the dialog text as progress.
            if (isVisible() && event.code == GlobalEvent.Code.BILL_UPLOAD_STATUS) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    GCD.dispatch_async_in_main_thread(() -> {
                        try {
                            mProgressDialog.setMessage("数据重传中...\n" + event.data);
                            // userInfo is unboxed as a boolean flag, where true means finished. A
                            // null or non-Boolean value throws, and the catch below swallows it.
                            // On finish the full list is reloaded with an empty bill-number
                            // filter.
                            if ((boolean) (event.userInfo)) {
                                mProgressDialog.dismiss();
                                mSaleBills.clear();
                                mSaleFlows.clear();
                                mPayFlows.clear();
                                mSaleBills.addAll(DbLocal.querySaleBills(mUserLoginInfo.tenantId, ""));
                                if (mSaleBills.size() > 0) {
                                    onSelectBill(0, mSaleBills.get(0));
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    });
                }
            }
        });

        // The idle handler runs once the main queue first goes idle, and returning false removes
        // it. Font loading, the first database query and adapter creation therefore happen after
        // the view is returned. Until then mBillAdapter is null.
        Looper.myQueue().addIdleHandler(() -> {
            binding.billDetailTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/simsun.ttf");
            binding.billDetailTextView.setTypeface(typeface);
            binding.billDetailTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
            mSaleBills.clear();
            mSaleFlows.clear();
            mPayFlows.clear();
            mSaleBills.addAll(DbLocal.querySaleBills(mUserLoginInfo.tenantId, ""));
            mBillAdapter = new TransactionQueryAdapter(mActivity, mSaleBills);
            mBillAdapter.setListener(new TransactionQueryAdapter.Listener() {
                @Override
                public void onSelect(int row, SaleBill saleBill) {
                    onSelectBill(row, saleBill);
                }

                @Override
                public void onUpload(int row, SaleBill saleBill) {
                    onUploadSaleBill(saleBill);
                }

                @Override
                public void onDelete(int row, SaleBill saleBill) {
                    onDeleteSaleBill(saleBill);
                }

            });
            // mBillAdapter is assigned above before this call because onSelectBill uses it.
            if(mSaleBills.size() > 0){
                onSelectBill(0, mSaleBills.get(0));
            }
            binding.billRecyclerView.setAdapter(mBillAdapter);
            return false;
        });

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops progress events reaching a destroyed fragment.
        GlobalEvent.removeObserve(disposable);
    }

    /**
     * Puts the bill number in the search field, highlights the row and renders the bill. With the
     * online switch on, details come from the server, except for saleWay 1 bills, which always use
     * local data.
     */
    private void onSelectBill(int row, SaleBill saleBill) {
        try {
            binding.billNoEditText.setText(saleBill.billNo);
            // Moves the cursor to the end of the inserted number.
            binding.billNoEditText.setSelection(binding.billNoEditText.getText().length());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mBillAdapter.setSelectedIndex(row);
        mBillAdapter.notifyDataSetChanged();

        // onQuery reads the bill number from the text field set above, so that text must be set
        // before this call.
        if (binding.queryOnlineSwitch.isChecked() && saleBill.saleWay != 1) {
            onQuery();
        } else {
            mSaleFlows.clear();
            mSaleFlows.addAll(DbLocal.getSaleFlows(saleBill.billNo));
            mPayFlows.clear();
            mPayFlows.addAll(DbLocal.getPayFlows(saleBill.billNo));
            binding.billDetailTextView.setText("");
            // Renders the bill as receipt text into the TextView. The false argument here
            // contrasts with true in onRePrint, which drives a real printer.
            VirtualPrinter virtualPrinter = new VirtualPrinter(getActivity(), binding.billDetailTextView);
            virtualPrinter.printSaleBill(saleBill, mSaleFlows, mPayFlows, false);
        }
    }

    /**
     * An empty bill number only shows an alert. Online mode posts BillNo to the server and expects
     * a "Bill" object holding "SaleFlows" and "PayFlows" arrays. Offline mode filters the local
     * bills by the entered number.
     */
    private void onQuery() {
        ExtFunc.hideKeyboard(binding.billNoEditText);
        final String billNo = binding.billNoEditText.getText().toString();
        if (TextUtils.isEmpty(billNo)) {
            showAlert("请输入单号");
            return;
        }
        if (binding.queryOnlineSwitch.isChecked()) {
            ProgressDialog mProgressDialog = ProgressDialog.show(mActivity, "", "正在查询...");
            mProgressDialog.show();
            JSONObject params = new JSONObject();
            try {
                params.put("BillNo", billNo);
                params.put("QueryLimit", 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Http.asyncPost(ApplicationEx.fullUrl("client/clientbill/returnquery"), params, true, (resultCode, responseData, errMessage) -> {
                // The callback dismisses its own local dialog, not the mProgressDialog field.
                mProgressDialog.dismiss();
                if (resultCode != HttpResultCode.SUCCESS) {
                    binding.billDetailTextView.setText("查询失败:\n" + errMessage);
                } else {
                    try {
                        Gson gson = new GsonBuilder()
                                .registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<>())
                                .create();

                        TransQueryResponse responseInfo = new TransQueryResponse();
                        JSONObject billJson = responseData.getJSONObject("Bill");
                        JSONArray flowsJson = billJson.getJSONArray("SaleFlows");
                        JSONArray flowsJson2 = billJson.getJSONArray("PayFlows");
                        responseInfo.saleBill = gson.fromJson(billJson.toString(), SaleBill.class);
                        // Forcing status 10 makes onUploadSaleBill treat a server-fetched bill as
                        // already uploaded.
                        responseInfo.saleBill.status = 10;
                        responseInfo.saleFlows = new ArrayList<>(gson.fromJson(flowsJson.toString(), new TypeToken<List<SaleFlow>>() {
                        }.getType()));
                        responseInfo.payFlows = new ArrayList<>(gson.fromJson(flowsJson2.toString(), new TypeToken<List<PayFlow>>() {
                        }.getType()));
                        // Finds the returned bill in the current list, ignoring case. For example,
                        // if index 3 holds "A001" and the server returns "a001", row 3 is
                        // highlighted and scrolled to, and the list is kept. When there is no
                        // match, the list is replaced by the single server bill at index 0.
                        int row = -1;
                        for (int i = 0; i < mSaleBills.size(); i++) {
                            if (mSaleBills.get(i).billNo.equalsIgnoreCase(responseInfo.saleBill.billNo)) {
                                row = i;
                                break;
                            }
                        }
                        // The server's lines replace the shared lists so that reprint and
                        // invoicing use them.
                        mSaleFlows.clear();
                        mSaleFlows.addAll(responseInfo.saleFlows);
                        mPayFlows.clear();
                        mPayFlows.addAll(responseInfo.payFlows);
                        if (row >= 0) {
                            mBillAdapter.setSelectedIndex(row);
                            mBillAdapter.notifyDataSetChanged();
                            binding.billRecyclerView.scrollToPosition(row);
                        } else {
                            mSaleBills.clear();
                            mSaleBills.add(responseInfo.saleBill);
                            mBillAdapter.setSelectedIndex(0);
                            mBillAdapter.notifyDataSetChanged();
                        }
                        binding.billDetailTextView.setText("");

                        VirtualPrinter virtualPrinter = new VirtualPrinter(getActivity(), binding.billDetailTextView);
                        virtualPrinter.printSaleBill(responseInfo.saleBill, mSaleFlows, mPayFlows, false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        binding.billDetailTextView.setText("查询失败:\n" + ExtFunc.getExceptionTrace(ex));
                    }
                }
            });
        } else {
            mSaleBills.clear();
            mSaleFlows.clear();
            mPayFlows.clear();
            mSaleBills.addAll(DbLocal.querySaleBills(mUserLoginInfo.tenantId, billNo));
            // With no local match, the list is notified so it shows empty, and the detail text is
            // cleared.
            if (mSaleBills.size() > 0) {
                onSelectBill(0, mSaleBills.get(0));
            } else {
                mBillAdapter.notifyDataSetChanged();
                binding.billDetailTextView.setText("");
            }
        }

    }

    /**
     * Needs network; opens or reuses the progress dialog. After a 1000 ms delay on the main looper
     * it resets failed bills, then posts the resume event. The observer set up in onCreateView
     * reports progress and closes the dialog when done.
     */
    private void onReUpload() {
        if (!NetworkChangeReceiver.isNetworkAvailable(mActivity)) {
            showAlert("设备未连接到互联网，请检查网络环境");
            return;
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.setMessage("数据重传中...");
        } else {
            mProgressDialog = ProgressDialog.show(mActivity, "", "数据重传中...");
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            // The reset runs before the resume event is posted, so the restarted upload service
            // sees the reset bills.
            DbLocal.resetFailureBill();
            GlobalEvent.post(GlobalEvent.Code.RESUME_BILL_UPLOAD_SERVICE, null);
        }, 1000);
    }

    private void onRePrint() {

        // posGrant must pass hasGrant for 64; otherwise an alert is shown and nothing is printed.
        if (!Operator.hasGrant(mUserLoginInfo.posGrant, 64)) {
            showAlert("你没有补打小票权限");
            return;
        }

        // The index is -1 after a delete, and then nothing is printed. The printed lines are
        // whatever mSaleFlows and mPayFlows hold from the last displayed bill.
        int rowIndex = mBillAdapter.getSelectedIndex();
        if (rowIndex >= 0 && rowIndex < mSaleBills.size()) {
            SaleBill curSaleBill = mSaleBills.get(rowIndex);
            PrinterUtils.getPrinter(mActivity, (resumeOk, printFun, errMsg) -> {
                if (resumeOk && printFun != null) {
                    printFun.printSaleBill(curSaleBill, mSaleFlows, mPayFlows, true);
                }
            });
        }
    }

    /**
     * saleWay 1 bills are refused with an alert. In online mode the lines came from the server, so
     * each saleTax is overwritten from local item info where the item exists; items not found keep
     * the server value.
     */
    private void onInvoicing() {
        int rowIndex = mBillAdapter.getSelectedIndex();
        if (rowIndex >= 0 && rowIndex < mSaleBills.size()) {
            SaleBill curSaleBill = mSaleBills.get(rowIndex);
            if (curSaleBill.saleWay == 1) {
                showAlert("退货单不能开发票");
                return;
            }
            if (binding.queryOnlineSwitch.isChecked()) {
                for (SaleFlow flow : mSaleFlows) {
                    ItemInfo iteminfo = DbBase.getItemInfoWithId(flow.itemId);
                    if (iteminfo != null) {
                        flow.saleTax = iteminfo.saleTax;
                    }
                }
            }
            // Stored in the field and dismissed in the invoice callback before the result is
            // checked.
            mProgressDialog = ProgressDialog.show(mActivity, null, "请稍后...");
            VMInvoicing.explicitMakeInvoice(curSaleBill, mSaleFlows, mPayFlows, (resultOK, result, errMsg) -> {
                mProgressDialog.dismiss();
                if (!resultOK) {
                    showAlert(errMsg);
                } else {
                    // Printing happens only after a successful invoice; a missing printer shows
                    // its own alert but does not undo the invoice.
                    PrinterUtils.getPrinter(mActivity, (resumeOk, printFun, printErrMsg) -> {
                        if (resumeOk && printFun != null) {
                            printFun.printInvoicing(curSaleBill, result);
                        } else {
                            showAlert("开票失败", "打印失败，请检查打印机是否已经设置好");
                        }
                    });
                }
            });
        }
    }

    /**
     * Uploads one bill built from its database lines rather than the shared lists. Status 10 means
     * already uploaded, and the method stops there. The work runs on a background thread and
     * reports back on the main thread.
     */
    private void onUploadSaleBill(SaleBill saleBill) {
        if (saleBill.status == 10) {
            showAlert("当前销售单已经上传");
            return;
        }
        ArrayList<SaleFlow> saleFlows = DbLocal.getSaleFlows(saleBill.billNo);
        ArrayList<PayFlow> payFlows = DbLocal.getPayFlows(saleBill.billNo);

        StringBuilder detailMessage = new StringBuilder();
        mProgressDialog = ProgressDialog.show(mActivity, null, "正在上传...");
        GCD.dispatch_async_in_thread(() -> {
            // Fill in missing member times-card ids before uploading
            for (SaleFlow flow : saleFlows) {
                // A flow with discountType 6 and no memberTimesCardId gets one from the member's
                // cards: the first card whose ItemCode matches flow.itemCode, ignoring case. The
                // value is saved to the database. Bills with memberId 0 skip the lookup.
                if (flow.discountType == 6 && TextUtils.isEmpty(flow.memberTimesCardId)) {
                    try {
                        if (saleBill.memberId != 0) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("MemberId", saleBill.memberId);
                            // A blocking request, allowed because this runs off the main thread;
                            // it is repeated for each qualifying flow.
                            HttpSyncResult result = Http.syncPost(ApplicationEx.fullUrl("client/clientmember/membertimescard"), jsonObject, true);
                            if (result.resultCode != HttpResultCode.SUCCESS) {
                                GCD.dispatch_async_in_main_thread(() -> {
                                    mProgressDialog.dismiss();
                                    showAlert("上传失败", result.errMessage);
                                });
                                // Leaves the whole background task, so a failed card lookup aborts
                                // the upload. Exceptions inside one flow are only printed, and the
                                // loop continues.
                                return;
                            }
                            JSONArray jsonArray = result.responseData.getJSONArray("MemberTimesCards");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                if (jsonObject1.optString("ItemCode", "").equalsIgnoreCase(flow.itemCode)) {
                                    flow.memberTimesCardId = jsonObject1.optString("Id");
                                    DbLocal.updateSaleFlow(flow);
                                    break;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // detailMessage is filled by upload and shown in every outcome dialog. Result 1 offers
            // a retry that reruns this method, -1 marks the bill as having errors, and any other
            // value counts as success.
            int resultCode = VMTransaction.upload(saleBill, saleFlows, payFlows, detailMessage);
            GCD.dispatch_async_in_main_thread(() -> {
                mProgressDialog.dismiss();
                if (resultCode == 1) {
                    SylalinAlertDialog.choice(mActivity, "上传失败", detailMessage.toString(), "取消", null, "重试", () -> onUploadSaleBill(saleBill));
                } else if (resultCode == -1) {
                    showAlert("当前销售单存在错误无法上传", detailMessage.toString());
                    // 65535 and 10 are written to both DbLocal and DbSale so the two stores agree
                    // on the bill's state.
                    saleBill.status = 65535;
                    DbLocal.updateSaleBill(saleBill);
                    DbSale.updateSaleBill(saleBill);
                    mBillAdapter.notifyDataSetChanged();
                } else {
                    try {
                        showAlert("上传成功");
                        saleBill.status = 10;
                        DbLocal.updateSaleBill(saleBill);
                        DbSale.updateSaleBill(saleBill);
                        mBillAdapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
        });
    }

    /**
     * Removes the bill from the list and the local database. Clearing the selection to -1 makes
     * the reprint and invoicing bounds checks skip until another bill is chosen.
     */
    private void onDeleteSaleBill(SaleBill saleBill) {
        mSaleBills.remove(saleBill);
        mSaleFlows.clear();
        DbLocal.removeSaleBill(saleBill.billNo);
        mBillAdapter.setSelectedIndex(-1);
        mBillAdapter.notifyDataSetChanged();
        binding.billDetailTextView.setText("");
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only ACTION_DOWN key events count. IME actions that arrive with a null event are
        // handled as well. Returning false leaves default editor handling in place.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            // Either the search IME action or an Enter key press runs the query.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                onQuery();
            }
        }
        return false;
    }
}
