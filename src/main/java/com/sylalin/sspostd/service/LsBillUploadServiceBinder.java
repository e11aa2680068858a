/*
 * Runs a background loop that reports sale bills to an external endpoint taken from
 * GCFunc.getRptApi, separate from the main bill upload. For each bill from
 * DbLocal.getLsFailureSaleBills it picks a payment flow and builds a JSON order with one product
 * entry per cached item. It signs the request URL with a SHA-256 hash over a nonce and timestamp
 * string and posts the order up to four times. The result is written back as the bill's lsStatus,
 * and between passes the thread waits on a lock that a RESUME_BILL_UPLOAD_SERVICE event wakes
 * early.
 */
package com.sylalin.sspostd.service;

import android.os.Binder;

import com.sylalin.http.GCD;
import com.sylalin.http.Http;
import com.sylalin.http.HttpResultCode;
import com.sylalin.http.HttpSyncResult;
import com.sylalin.sspostd.ApplicationEx;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.dao.ItemInfo;
import com.sylalin.sspostd.dao.PayFlow;
import com.sylalin.sspostd.dao.SaleBill;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbLocal;
import com.sylalin.sspostd.database.DbLog;
import com.sylalin.sspostd.pay.LSUploader;
import com.sylalin.util.ExtFunc;
import com.sylalin.util.GUid;
import com.sylalin.util.NetworkChangeReceiver;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LsBillUploadServiceBinder extends Binder {
    /**
     * Lazily created with double-checked locking; the constructor swaps the class-wide event
     * observer.
     */
    private static volatile LsBillUploadServiceBinder sInstance = null;

    public static LsBillUploadServiceBinder shareInstance() {
        if (sInstance == null) {
            synchronized (LsBillUploadServiceBinder.class) {
                if (sInstance == null) {
                    sInstance = new LsBillUploadServiceBinder();
                }
            }
        }
        return sInstance;
    }

    /**
     * Set only after the endpoint check passes, so a call made before an endpoint is configured
     * can be repeated later.
     */
    private boolean mRunning = false;
    private final Object object = new Object();

    public LsBillUploadServiceBinder() {
        // The handle is a static field, so the observer of any earlier instance is disposed before
        // this one is registered.
        GlobalEvent.removeObserve(disposable);
        disposable = GlobalEvent.addObserve(event -> {
            // Only the resume event wakes the worker from its 300-second waits; other events are
            // ignored.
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

    public void run() {
        if (mRunning) return;
        // Without an endpoint starting with http, no thread is started.
        if (!GCFunc.getRptApi().startsWith("http")) return;
        mRunning = true;
        GCD.dispatch_async_in_thread(() -> {
            while (true) {
                try {
                    UserLoginInfo info = DbBase.getUserLoginInfo();
                    // With no login or no network the worker waits up to 300 seconds, or until the
                    // resume event, and checks again.
                    if (info == null || !NetworkChangeReceiver.isNetworkAvailable(ApplicationEx.getContext())) {
                        synchronized (object) {
                            try {
                                object.wait(1000 * 300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        continue;
                    }

                    UserLoginInfo info1 = DbBase.getUserLoginInfo();
                    // Tenant 0 is used if this second lookup finds no login.
                    ArrayList<SaleBill> bills = DbLocal.getLsFailureSaleBills(info1 == null ? 0 : info1.tenantId);
                    if (bills.size() > 0) {
                        // The label lets an exception from the HTTP post abandon the current bill
                        // and go straight to the next one.
                        billLoop:
                        for (int index = 0; index < bills.size(); ++index) {
                            SaleBill bill = bills.get(index);
                            ArrayList<SaleFlow> flows = DbLocal.getSaleFlows(bill.billNo);
                            ArrayList<PayFlow> payFlows = DbLocal.getPayFlows(bill.billNo);
                            //取第一条payFlag为0的付款流水，没有则跳过此单
                            PayFlow lsPayFlow = null;
                            // Only the first payment flow with payFlag 0 is reported; a bill
                            // without one is skipped and its lsStatus is left as it is.
                            for (PayFlow p : payFlows) {
                                if (p.payFlag == 0) {
                                    lsPayFlow = p;
                                    break;
                                }
                            }
                            if (lsPayFlow == null) {
                                continue;
                            }

                            // Built once per bill from a fresh GUID nonce, access key and secret
                            // fields and the Unix time in seconds. Its SHA-256 hex digest is
                            // appended as the signature, so all attempts for one bill reuse the
                            // same nonce and timestamp.
                            String nonce = "nonce=" + GUid.getGUID() + "&accessKey=YOUR_ACCESS_KEY&accessSecret=YOUR_ACCESS_SECRET" +
                                    "&timestamp=" + (System.currentTimeMillis() / 1000);
                            String signatured = DigestUtils.sha256Hex(nonce);
                            String api = GCFunc.getRptApi() + "?" + nonce + "&signature=" + signatured;
                            JSONObject postData = new JSONObject();
                            // thirdOrderId is the card number after its first underscore: a
                            // payCardNo of A_B_C gives B_C, and one without an underscore is sent
                            // whole. storeName and cashier come from the login info read at the
                            // start of this pass.
                            try {
                                //订单号orderId
                                postData.put("orderId", bill.billNo);
                                //第三方订单号thirdOrderId
                                postData.put("thirdOrderId", lsPayFlow.payCardNo.contains("_") ? lsPayFlow.payCardNo.substring(lsPayFlow.payCardNo.indexOf("_") + 1) : lsPayFlow.payCardNo);
                                //乐刷订单号leshuaOrderId
                                postData.put("leshuaOrderId", lsPayFlow.memo);
                                //店铺名称storeName
                                postData.put("storeName", info.branchName);
                                //营业员salesman
                                postData.put("salesman", bill.saleManName);
                                //收银员cashier
                                postData.put("cashier", info.operatorName);
                                JSONArray productList = new JSONArray();
                                for (SaleFlow f : flows) {
                                    ItemInfo item = LSUploader.getInstance().getItemInfoCache(f.itemId);
                                    // Items come only from LSUploader's cache. A line whose item
                                    // is missing there is logged and left out, so the order can be
                                    // sent with fewer products or an empty list.
                                    if (item == null) {
                                        DbLog.writeLog("（示例客户-乐刷）订单上传", bill.billNo, "商品（" + f.itemName + "）在本地找不到了，不上传");
                                        continue;
                                    }
                                    if (f.originalPrice == 0) {
                                        // A zero originalPrice falls back to the item's sale price
                                        // on the in-memory flow, so settlementAmount and coupon
                                        // below have a base.
                                        f.originalPrice = item.salePrice;
                                    }

                                    // measureFlag S and Z, in either case, map to two named
                                    // pricing labels, and any other value to the default one.
                                    // payWay depends only on whether payCardNo contains WX.
                                    JSONObject goods = new JSONObject();
                                    //商品品牌branch
                                    goods.put("branch", LSUploader.getInstance().getBrandNameFromCache(item.brandId));
                                    //商品分类category
                                    goods.put("category", LSUploader.getInstance().getCategoryNameFromCache(item.categoryId));
                                    //商品货号productNumber
                                    goods.put("productNumber", item.itemCode);
                                    //商品名称productName
                                    goods.put("productName", item.itemName);
                                    //商品图片productPicture
                                    goods.put("productPicture", item.imagePath);
                                    //商品规格specification
                                    goods.put("specification", item.specification);
                                    //计价方式pricingManner
                                    goods.put("pricingManner", item.measureFlag.equalsIgnoreCase("S")
                                            ? "计数" : (item.measureFlag.equalsIgnoreCase("Z") ? "计重" : "普通"));
                                    //销售形式salesMethod
                                    goods.put("salesMethod", "销售");
                                    //商品单价priceUnit
                                    goods.put("priceUnit", ExtFunc.formatDoubleValue(f.price));
                                    //商品数量count
                                    goods.put("count", ExtFunc.formatDoubleValue4(f.qty));
                                    //单位unit
                                    goods.put("unit", item.unitName);
                                    //结算金额settlementAmount
                                    goods.put("settlementAmount", ExtFunc.formatDoubleValue(f.originalPrice * f.qty));
                                    //买家付款金额buyerPayAmount
                                    goods.put("buyerPayAmount", ExtFunc.formatDoubleValue(f.amount));
                                    //优惠券coupon
                                    goods.put("coupon", ExtFunc.formatDoubleValue(f.originalPrice * f.qty - f.amount));
                                    //付款方式payWay
                                    goods.put("payWay", lsPayFlow.payCardNo.contains("WX") ? "微信" : "支付宝");
                                    //付款时间payTime
                                    goods.put("payTime", lsPayFlow.operDate);
                                    // Worked example: originalPrice 10, qty 2 and amount 18 give
                                    // settlementAmount 20, buyerPayAmount 18 and coupon 2, each
                                    // formatted by ExtFunc.formatDoubleValue.
                                    productList.put(goods);
                                }
                                postData.put("productList", productList);
                            } catch (Exception e) {
                                // Any error while building the payload skips the bill without
                                // touching its lsStatus.
                                e.printStackTrace();
                                continue;
                            }

                            // Starts as the stored count plus one, so a bill whose four replies
                            // all fail is saved with its count raised by one, for example 2
                            // becomes 3. A success overwrites it with -1.
                            int lsStatus = bill.lsStatus + 1;
                            // Up to four posts per bill, and a success breaks out at once. Each
                            // failed reply is followed by a 5-second pause, including after the
                            // fourth, so a bill that always fails takes at least 20 seconds.
                            for (int i = 0; i < 4; ++i) {
                                try {
                                    DbLog.writeLog("（示例客户-乐刷）订单上传", bill.billNo, "正在上传");
                                    HttpSyncResult r = Http.syncPostRaw(api, postData, true);
                                    if (r.resultCode == HttpResultCode.SUCCESS) {
                                        lsStatus = -1;
                                        DbLog.writeLog("（示例客户-乐刷）订单上传", bill.billNo, "上传成功");
                                        com.sylalin.util.Log.debug("（示例客户-乐刷）订单上传成功");
                                        break;
                                    } else {
                                        DbLog.writeLog("（示例客户-乐刷）订单上传", bill.billNo, "上传失败：" + r.errMessage);
                                        com.sylalin.util.Log.debug("（示例客户-乐刷）订单上传失败：" + r.errMessage);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // An exception from the post itself abandons this bill at
                                    // once, with no status update and no further attempts.
                                    continue billLoop;
                                }

                                try {
                                    TimeUnit.SECONDS.sleep(5);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            try {
                                // Saves -1 on success, or the raised count after four failed
                                // replies; a storage error is only printed.
                                DbLocal.updateSaleBillLsStatus(bill.billNo, lsStatus);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    synchronized (object) {
                        try {
                            // Pause of up to 300 seconds between passes, woken early by the resume
                            // event.
                            object.wait(1000 * 300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Any other error in a pass is only printed, and the next pass starts without
                    // waiting.
                    e.printStackTrace();
                }
            }
        });
    }
}
