/*
 * Acts as the screen-facing layer over the VMPay singleton for payment. It republishes VMPay's
 * pay-flow list through LiveData after each add, update, remove, clear or odd change, and passes
 * amount queries straight to VMPay. One process-wide instance comes from shareInstance. init must
 * run first, because it sets vmPay and creates the pay-flow LiveData that the later mutators write
 * to. Upload progress from VMPay becomes LoadingState posts on the main thread, and a finished
 * sale can be reported as JSON to a remote order URL.
 */
package com.sylalin.sspostd.pay;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.sylalin.http.GCD;
import com.sylalin.http.Http;
import com.sylalin.sspostd.common.BillNoUtil;
import com.sylalin.sspostd.common.LoadingState;
import com.sylalin.sspostd.dao.ClientInfo;
import com.sylalin.sspostd.dao.ItemInfo;
import com.sylalin.sspostd.dao.MemberInfo;
import com.sylalin.sspostd.dao.PayFlow;
import com.sylalin.sspostd.dao.Payment;
import com.sylalin.sspostd.dao.SaleBill;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbLog;
import com.sylalin.sspostd.sale.SaleViewModel;
import com.sylalin.util.ExtFunc;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayViewModel extends ViewModel {
    /**
     * Set from VMPay.shareInstance() by init, init(boolean) and reInit. Every delegating method
     * dereferences it, so calling one before any of those throws NullPointerException.
     */
    VMPay vmPay;

    /**
     * Pair published through oddChg: the entered value and its chg. Each setOddChg replaces it as
     * a whole, so observers never see one field change without the other.
     */
    public static class OddChg {
        public double inputValue;
        public double chg;

        public OddChg(double inputValue, double chg) {
            this.inputValue = inputValue;
            this.chg = chg;
        }
    }

    //region Shared Instance

    private static volatile PayViewModel sInstance = null;

    /**
     * Double-checked locking: the volatile field and the second null test inside the lock make
     * concurrent first callers all receive a single instance.
     */
    public static PayViewModel shareInstance() {
        if (sInstance == null) {
            synchronized (PayViewModel.class) {
                if (sInstance == null) {
                    sInstance = new PayViewModel();
                }
            }
        }

        return sInstance;
    }
    //endregion

    MutableLiveData<OddChg> oddChg;

    MutableLiveData<ArrayList<PayFlow>> mPayFlows;
    MutableLiveData<ArrayList<Payment>> navPayments;

    /**
     * Binds the shared VMPay, lets it initialise, then creates mPayFlows from its current list.
     * The boolean overload below differs only by passing oddChange through to VMPay.init.
     */
    public void init() {
        vmPay = VMPay.shareInstance();
        vmPay.init();

        getPayFlows();
    }

    public void init(boolean oddChange) {
        vmPay = VMPay.shareInstance();
        vmPay.init(oddChange);

        getPayFlows();
    }

    /**
     * Unlike oddChange(), this re-runs VMPay's odd change without pushing the result into
     * mPayFlows, so observers keep the previous list until another mutator publishes.
     */
    public void reInit() {
        vmPay = VMPay.shareInstance();
        vmPay.oddChange();
    }

    /**
     * Created lazily with a zero pair, so the first observer always receives a value.
     */
    public MutableLiveData<OddChg> getOddChg() {
        if (oddChg == null) {
            oddChg = new MutableLiveData<>();

            OddChg chg = new OddChg(0,0);
            oddChg.setValue(chg);
        }
        return oddChg;
    }

    /**
     * Uses setValue, so as LiveData requires it must be called on the main thread.
     */
    public void setOddChg(double inputValue, double chg) {
        OddChg oChg = new OddChg(inputValue,chg);

        getOddChg().setValue(oChg);
    }

    /**
     * The LiveData is created only once. Later calls return it without re-reading VMPay, so fresh
     * data reaches observers only through the mutators below that call setValue.
     */
    public MutableLiveData<ArrayList<PayFlow>> getPayFlows() {
        if (mPayFlows == null) {
            mPayFlows = new MutableLiveData<>();

            mPayFlows.setValue(vmPay.getPayFlows());
        }

        return mPayFlows;
    }

    public void addPayFlow(int lineNo, double payAmt, int bFlag, String bCode, String payCardNo, String payCardLabel, Payment pmt, String payRemark) {
        addPayFlow(lineNo, payAmt, bFlag, bCode, payCardNo, payCardLabel, pmt, payRemark, true);
    }

    /**
     * With tiggerUpdate false the flow is stored in VMPay but observers are not told, which lets a
     * caller add several flows and publish once. mPayFlows must already exist, which means init
     * has run.
     */
    public void addPayFlow(int lineNo, double payAmt, int bFlag, String bCode, String payCardNo, String payCardLabel, Payment pmt, String payRemark, boolean tiggerUpdate) {
        vmPay.addPayFlow(lineNo, payAmt, bFlag, bCode, payCardNo, payCardLabel, pmt, payRemark);

        if (tiggerUpdate) {
            mPayFlows.setValue(vmPay.getPayFlows());
        }
    }

    public void updatePayFlow(PayFlow flow) {
        updatePayFlow(flow, true);
    }

    /**
     * Same publishing rule as addPayFlow: skipping the update leaves observers on the old list.
     */
    public void updatePayFlow(PayFlow flow, boolean tiggerUpdate) {
        vmPay.updatePayFlow(flow);

        if (tiggerUpdate) {
            mPayFlows.setValue(vmPay.getPayFlows());
        }
    }

    public double getSrcTotalAmount() {
        return vmPay.getSrcTotalAmount();
    }

    public double getTotalAmount() {
        return vmPay.getTotalAmount();
    }

    public double getPromotionAmount() {
        return vmPay.getPromotionAmount();
    }

    public double getAlreadyPayAmount() {
        return vmPay.getAlreadyPayAmount();
    }

    public double getAlreadyPayAmountWithoutOdd() {
        return vmPay.getAlreadyPayAmountWithoutOdd();
    }

    public double getOddAmt() {
        return vmPay.getOddAmount();
    }

    public double getCurrentNeedPayAmount() {
        return vmPay.getCurrentNeedPayAmount();
    }

    public boolean existsPayFlow() {
        return vmPay.existsPayFlow();
    }

    /**
     * Always returns true. The list is republished afterwards so observers see whatever VMPay now
     * holds.
     */
    public boolean oddChange() {
        vmPay.oddChange();

        mPayFlows.setValue(vmPay.getPayFlows());
        return true;
    }

    public void removePayFlow(int i) {
        vmPay.removePayFlow(i);

        mPayFlows.setValue(vmPay.getPayFlows());
    }

    public void clearPayFlows() {
        vmPay.clearPayFlows();

        mPayFlows.setValue(vmPay.getPayFlows());
    }

    /**
     * Writes a start entry to DbLog, then reports through LoadingState with first argument 5.
     * Status 2 carries a progress text before upload and again when printing starts, 1 carries the
     * success message and -1 the error message.
     */
    public void upload(Context context, SaleViewModel saleViewModel, SaleBill bill, boolean autoFixedOddChange) {
        DbLog.writeLog("数据上传", BillNoUtil.getCurrentBillNo(), "任务启动");

        LoadingState.post(5, 2, "正在上传数据...");

        vmPay.upload(context, saleViewModel, bill, autoFixedOddChange, new VMPay.UploadListener() {
            @Override
            public void onSuccess(String msg) {
                // Callbacks can arrive on any thread. Off the main thread the post is dispatched
                // onto it; on the main thread it posts at once.
                if (!Looper.getMainLooper().isCurrentThread()) {
                    GCD.dispatch_async_in_main_thread(() -> {
                        LoadingState.post(5, 1, msg);
                    });
                } else {
                    LoadingState.post(5, 1, msg);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                if (!Looper.getMainLooper().isCurrentThread()) {
                    GCD.dispatch_async_in_main_thread(() -> {
                        LoadingState.post(5, -1, errorMsg);
                    });
                } else {
                    LoadingState.post(5, -1, errorMsg);
                }
            }

            @Override
            public void onPrint() {
                if (!Looper.getMainLooper().isCurrentThread()) {
                    GCD.dispatch_async_in_main_thread(() -> {
                        LoadingState.post(5, 2, "结算已成功，正在打印小票...");
                    });
                } else {
                    LoadingState.post(5, 2, "结算已成功，正在打印小票...");
                }
            }
        });
    }

    /**
     * Builds a sale report with tenant, shop, optional pos id, order totals, product lines and an
     * optional member, then posts it to orderuri without waiting. Nothing is sent when orderuri is
     * empty or no login info is stored. Any exception while building, such as from a null
     * paymentCode or payCardNo, is printed and swallowed, so no report goes out.
     */
    public void client_reportTransaction(String orderuri, SaleBill bill, ArrayList<SaleFlow> flows, ArrayList<PayFlow> payments, MemberInfo mi) {
        if (TextUtils.isEmpty(orderuri)) {
            return;
        }

        try {
            UserLoginInfo userLoginInfo = DbBase.getUserLoginInfo();

            if (userLoginInfo != null) {
                JSONObject data = new JSONObject();

                data.put("tenant_code", userLoginInfo.tenantCode);
                data.put("shop_id", userLoginInfo.branchCode);

                ClientInfo clientInfo = DbBase.getClientInfo();

                if (clientInfo != null) {
                    data.put("pos_id", clientInfo.clientCode);
                }

                JSONObject reqOrder = new JSONObject();
                JSONObject orderObject = new JSONObject();

                orderObject.put("sn", bill.billNo);

                // Stays 未知 when no payment matches. Otherwise the last matching payment in the
                // list wins, since each match overwrites it. An SXP flow whose card number has
                // none of the three prefixes leaves the earlier value.
                String payTypeText = "未知";
                double sumPayAmt = 0;

                for (PayFlow pf : payments) {
                    sumPayAmt += pf.payAmt;

                    if (pf.paymentCode.equalsIgnoreCase("ZFB")) {
                        payTypeText = "支付宝";
                    } else if (pf.paymentCode.equalsIgnoreCase("WX")) {
                        payTypeText = "微信";
                    } else if (pf.paymentCode.equalsIgnoreCase("SXP")) {
                        if (pf.payCardNo.startsWith("ALI")) {
                            payTypeText = "支付宝";
                        } else if (pf.payCardNo.startsWith("WX")) {
                            payTypeText = "微信";
                        } else if (pf.payCardNo.startsWith("UNIONPAY")) {
                            payTypeText = "云闪付";
                        }
                    }
                }

                // Sent as integer cents in a string. A sum of 12.34 gives 12.34 × 100 = 1234, and
                // intValue drops any fraction left after rounding.
                orderObject.put("total_final_price", String.valueOf(BigDecimal.valueOf(ExtFunc.round(sumPayAmt, 2)).multiply(BigDecimal.valueOf(100)).intValue()));
                orderObject.put("created", String.valueOf(System.currentTimeMillis()));

                // Quantities are summed as a double and written as a number, unlike the
                // string-valued prices.
                double productNumSum = 0;
                for (SaleFlow sf : flows) {
                    productNumSum += sf.qty;
                }

                orderObject.put("product_num_sum", productNumSum);
                orderObject.put("pay_type_text", payTypeText);

                reqOrder.put("order", orderObject);

                JSONArray products = new JSONArray();

                // Each line price uses the same cent conversion as the total, and the quantity is
                // formatted through ExtFunc.formatDoubleValue.
                for (SaleFlow sf : flows) {
                    JSONObject product = new JSONObject();

                    product.put("id", sf.itemCode);
                    product.put("price", String.valueOf(BigDecimal.valueOf(ExtFunc.round(sf.price, 2)).multiply(BigDecimal.valueOf(100)).intValue()));
                    product.put("num", ExtFunc.formatDoubleValue(sf.qty));
                    product.put("name", sf.itemName);

                    // The unit comes from the local item table. An item missing there gets an
                    // empty unit rather than dropping the key.
                    ItemInfo itemInfo = DbBase.getItemInfoWithId(sf.itemId);

                    if (itemInfo != null) {
                        product.put("unit", itemInfo.unitName);
                    } else {
                        product.put("unit", "");
                    }

                    products.put(product);
                }

                reqOrder.put("product", products);

                // A null member omits the member key entirely instead of sending empty fields.
                if (mi != null) {
                    JSONObject mJson = new JSONObject();

                    mJson.put("id", String.valueOf(mi.ID));
                    mJson.put("name", mi.name);

                    mJson.put("code", mi.code);
                    mJson.put("mobile", mi.phone);

                    reqOrder.put("member", mJson);
                }

                data.put("order", reqOrder);

                // The whole payload is logged against the bill number before sending, so the log
                // holds it whatever the post's outcome.
                DbLog.writeLog("交易上报", bill.billNo, data.toString());

                // The report is fire-and-forget; the response is ignored.
                Http.asyncPost(orderuri, data, true, (opCode, err, result) -> {});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
