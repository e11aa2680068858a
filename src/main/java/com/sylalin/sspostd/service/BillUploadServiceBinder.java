/*
 * Runs one endless background loop that pushes locally stored sale bills to the server, one bill
 * at a time. It reports progress to an optional Listener and through GlobalEvent status posts.
 * Each pass checks the network and loads the tenant's pending bills. It deletes bills with no
 * payment flows, fills in missing member times-card ids, hands each bill to VMTransaction.upload
 * and records the result in the local and sale stores. Between passes and on retryable failures
 * the thread waits on a shared lock, which a RESUME_BILL_UPLOAD_SERVICE event can wake early.
 */
package com.sylalin.sspostd.service;

import android.os.Binder;
import android.text.TextUtils;

import com.sylalin.http.GCD;
import com.sylalin.http.Http;
import com.sylalin.http.HttpResultCode;
import com.sylalin.http.HttpSyncResult;
import com.sylalin.sspostd.ApplicationEx;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.common.VMTransaction;
import com.sylalin.sspostd.dao.PayFlow;
import com.sylalin.sspostd.dao.SaleBill;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbLocal;
import com.sylalin.sspostd.database.DbLog;
import com.sylalin.sspostd.database.DbSale;
import com.sylalin.util.ExtFunc;
import com.sylalin.util.NetworkChangeReceiver;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillUploadServiceBinder extends Binder {
    /**
     * Double-checked lazy singleton; volatile makes the fully built instance visible to threads
     * that skip the lock.
     */
    private volatile static BillUploadServiceBinder sInstance = null;

    public static BillUploadServiceBinder shareInstance() {
        if (sInstance == null) {
            synchronized (BillUploadServiceBinder.class) {
                if (sInstance == null) {
                    sInstance = new BillUploadServiceBinder();
                }
            }
        }
        return sInstance;
    }

    /**
     * Set by run and never cleared in this class, so the worker thread is started at most once per
     * instance.
     */
    private boolean mRunning = false;
    private BillUploadServiceBinder.Listener mListener;
    /**
     * Monitor the worker thread waits on; the event observer calls notifyAll on it to cut any
     * current wait short.
     */
    private final Object object = new Object();

    public BillUploadServiceBinder() {
        // The observer handle is static, so disposing the previous one first leaves only the
        // newest instance's observer registered.
        GlobalEvent.removeObserve(disposable);
        disposable = GlobalEvent.addObserve(event -> {
            // Only the resume event wakes the worker. notifyAll is called inside
            // synchronized(object) because Java requires holding that monitor to notify.
            if (isBinderAlive() && event.code == GlobalEvent.Code.RESUME_BILL_UPLOAD_SERVICE) {
                synchronized (object) {
                    try {
                        object.notifyAll();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private static Disposable disposable = null;

    /**
     * Only one listener is kept: a later call replaces the earlier one, and null turns the
     * callbacks off.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void run() {
        if (mRunning) return;
        mRunning = true;
        // The loop body never breaks out of while(true); each failure is caught inside it, so the
        // next pass still runs.
        GCD.dispatch_async_in_thread(() -> {
            // Reused for every bill: VMTransaction.upload writes its error text here, and it is
            // emptied before each upload.
            StringBuilder err = new StringBuilder();
            while (true) {
                try {
                    boolean avail = NetworkChangeReceiver.isNetworkAvailable(ApplicationEx.getContext());
                    if (!avail) {
                        GlobalEvent.post(GlobalEvent.Code.BILL_UPLOAD_STATUS, "当前没有网络，无法上传",
                                true);
                        synchronized (object) {
                            try {
                                // Without network the worker waits up to 300 seconds, or until the
                                // resume event, then checks again.
                                object.wait(1000 * 300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        continue;
                    }

                    UserLoginInfo info = DbBase.getUserLoginInfo();
                    // A missing login falls back to tenant id 0.
                    ArrayList<SaleBill> bills = DbLocal.getSaleBills(info == null ? 0 : info.tenantId,
                            1);
                    if (bills.size() > 0) {
                        for (int index = 0; index < bills.size(); ++index) {
                            SaleBill bill = bills.get(index);
                            ArrayList<SaleFlow> flows = DbLocal.getSaleFlows(bill.billNo);
                            ArrayList<PayFlow> payFlows = DbLocal.getPayFlows(bill.billNo);
                            // A bill with no payment flows is deleted locally and dropped from the
                            // list. index is decremented so the next ++index lands on the element
                            // that slid into this slot. For example, removing item 2 of 5 makes
                            // the old item 3 the new item 2.
                            if (payFlows.size() == 0) {
                                DbLocal.removeSaleBill(bill.billNo);
                                bills.remove(index--);
                                continue;
                            }

                            for (SaleFlow f : flows) {
                                // Only flows with discountType 6 and no memberTimesCardId are
                                // patched, and only for bills with a non-zero memberId; each such
                                // flow makes its own server request.
                                if (f.discountType == 6 && TextUtils.isEmpty(f.memberTimesCardId)) {
                                    try {
                                        if (bill.memberId != 0) {
                                            JSONObject o = new JSONObject();
                                            o.put("MemberId", bill.memberId);
                                            HttpSyncResult r = Http.syncPost(ApplicationEx.fullUrl("client/clientmember/membertimescard"), o, true);
                                            if (r.resultCode == HttpResultCode.SUCCESS) {
                                                JSONArray dt = r.responseData.getJSONArray("MemberTimesCards");
                                                for (int i = 0; i < dt.length(); i++) {
                                                    JSONObject rec = dt.getJSONObject(i);
                                                    String cardItem = rec.optString("ItemCode", "");
                                                    // The first card whose ItemCode matches the flow's
                                                    // item code, ignoring case, supplies the id, which
                                                    // is saved to the local flow before the upload. A
                                                    // failed request or no match leaves the flow
                                                    // unchanged. Any error is only printed, so the
                                                    // upload still goes ahead.
                                                    if (cardItem.equalsIgnoreCase(f.itemCode)) {
                                                        f.memberTimesCardId = rec.optString("Id");
                                                        DbLocal.updateSaleFlow(f);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            if (mListener != null) {
                                mListener.onUploading(bill.billNo);
                            }
                            // Cleared so an error from the previous bill does not leak into this
                            // bill's report.
                            err.delete(0, err.length());
                            GlobalEvent.post(GlobalEvent.Code.BILL_UPLOAD_STATUS,
                                    "正在上传销售单：" + bill.billNo, false);
                            // The return code picks the branch: 1 is retried after a wait, -1
                            // marks the bill failed, and any other value counts as success.
                            int code = VMTransaction.upload(bill, flows, payFlows, err);
                            if (code == 1) {
                                // Decrementing index cancels the loop's ++index, so after the
                                // 60-second wait, or an earlier resume event, the same bill is
                                // uploaded again, for as long as the code stays 1.
                                --index;
                                GlobalEvent.post(GlobalEvent.Code.BILL_UPLOAD_STATUS,
                                        "销售单" + bill.billNo + "上传失败，正等待自动重试...如果长时间未能上传，请检查网络或稍后再试", false);
                                synchronized (object) {
                                    try {
                                        object.wait(1000 * 60);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (code == -1) {
                                if (mListener != null) {
                                    mListener.onUploadFailed(bill.billNo, err.toString());
                                }
                                DbLog.writeLog("上传离线数据失败", bill.billNo, err.toString());
                                // A failed bill gets status 65535 in both the local store and the
                                // sale database. The error is logged and reported, and the loop
                                // moves on to the next bill.
                                bill.status = 65535;
                                DbLocal.updateSaleBillStatus(bill.billNo, bill.status);
                                DbSale.updateSaleBill(bill);
                                GlobalEvent.post(GlobalEvent.Code.BILL_UPLOAD_STATUS,
                                        "销售单" + bill.billNo + "上传失败，原因：" + err, false);
                            } else {
                                try {
                                    //上传成功
                                    bill.status = 10;
                                    DbLocal.updateSaleBillStatus(bill.billNo, bill.status);
                                    DbSale.updateSaleBill(bill);
                                    GlobalEvent.post(GlobalEvent.Code.BILL_UPLOAD_STATUS,
                                            "销售单" + bill.billNo + "上传成功", false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Posted once the loop ends, even if every bill failed with -1.
                        GlobalEvent.post(GlobalEvent.Code.BILL_UPLOAD_STATUS,
                                "已全部上传完成",
                                true);
                    } else {
                        GlobalEvent.post(GlobalEvent.Code.BILL_UPLOAD_STATUS,
                                "已全部上传完成",
                                true);
                    }
                    // Idle pause of up to 60 seconds between passes, cut short by the resume
                    // event.
                    synchronized (object) {
                        try {
                            object.wait(1000 * 60);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Any error not caught further in, such as a database failure, is reported
                    // with its stack trace, and the next pass starts at once with no wait.
                    e.printStackTrace();
                    if (mListener != null) {
                        mListener.onUploadFailed("", ExtFunc.getExceptionTrace(e));
                    }
                    GlobalEvent.post(GlobalEvent.Code.BILL_UPLOAD_STATUS,
                            "上传销售单时出现异常：" + ExtFunc.getExceptionTrace(e),
                            true);
                }
            }
        });
    }

    /**
     * Both callbacks are called from inside the upload loop, on whatever thread GCD runs it on.
     */
    public interface Listener {
        void onUploading(String billNo);

        void onUploadFailed(String billNo, String err);
    }
}
