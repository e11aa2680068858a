/*
 * Keeps the payment lines of the bill currently being rung up, and turns a finished bill into a
 * committed sale. Each pay flow is written through DbSale and also kept in the in-memory list, so
 * every add or remove touches both, keyed by BillNoUtil.getCurrentBillNo(). oddChange recomputes
 * the small-change rounding line whenever the list is reset. upload first checks that sale lines
 * and pay lines sum to the same amount. It then either commits locally for later background upload
 * or uploads in real time, and on success both paths advance the bill counter, start a new bill
 * and print.
 */
package com.sylalin.sspostd.pay;

import android.content.Context;
import android.text.TextUtils;

import com.sylalin.http.DispatchTask;
import com.sylalin.http.GCD;
import com.sylalin.sspostd.common.BillNoUtil;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.common.VMInvoicing;
import com.sylalin.sspostd.common.VMTransaction;
import com.sylalin.sspostd.dao.ClientInfo;
import com.sylalin.sspostd.dao.MemberInfo;
import com.sylalin.sspostd.dao.PayFlow;
import com.sylalin.sspostd.dao.Payment;
import com.sylalin.sspostd.dao.SaleBill;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbLocal;
import com.sylalin.sspostd.database.DbLog;
import com.sylalin.sspostd.database.DbSale;
import com.sylalin.sspostd.printer.PrinterUtils;
import com.sylalin.sspostd.sale.SaleViewModel;
import com.sylalin.util.ExtFunc;
import com.sylalin.util.Log;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Process-wide singleton. Its pay-flow list is shared state for whichever bill is current, so
 * callers reset it with init or clearPayFlows when the current bill changes.
 */
public class VMPay {
    // region 单例

    private volatile static VMPay sInstance;

    /**
     * Double-checked locking; the volatile field ensures other threads see a fully constructed
     * instance.
     */
    public static VMPay shareInstance() {
        if (sInstance == null) {
            synchronized (VMPay.class) {
                if (sInstance == null) {
                    sInstance = new VMPay();
                }
            }
        }
        return sInstance;
    }

    // endregion

    private final ArrayList<PayFlow> mPayFlows = new ArrayList<>();

    public void init() {
        init(true);
    }

    /**
     * Deletes all stored pay flows of the current bill and empties the list, keeping the two in
     * step. With isOdd true, the rounding line is then rebuilt from the bill total.
     */
    public void init(boolean isOdd) {
        DbSale.removePayFlow(BillNoUtil.getCurrentBillNo());
        mPayFlows.clear();

        if (isOdd) {
            oddChange();
        }
    }

    //总金额(未改)
    public double getSrcTotalAmount() {
        return DbSale.getBillSrcTotalAmount(BillNoUtil.getCurrentBillNo());
    }
    // 应收金额(优惠后的金额)
    public double getTotalAmount() {
        return DbSale.getBillTotalAmount(BillNoUtil.getCurrentBillNo());
    }

    //优惠金额
    public double getPromotionAmount() {
        return DbSale.getBillPromotionAmount(BillNoUtil.getCurrentBillNo());
    }
    // 已收金额
    public double getAlreadyPayAmount() {
        // Sums every flow, the ODD rounding line included, since both branches add.
        double ret  = 0;
        for (PayFlow item : mPayFlows) {
            if(item.paymentCode.equalsIgnoreCase("ODD")){
                ret += item.payAmt;
            }else{
                ret += item.payAmt;
            }
        }
        return ret;
    }

    public double getAlreadyPayAmountWithoutOdd() {
        double ret  = 0;
        for (PayFlow item : mPayFlows) {
            if(item.paymentCode.equalsIgnoreCase("ODD")){
            }else{
                ret += item.payAmt;
            }
        }
        return ret;
    }

    // 找零金额
    public double getOddAmount() {

        // Returns the amount of the first ODD flow only, or 0 when there is none.
        double ret = 0;
        for (PayFlow item : mPayFlows) {
            if(item.paymentCode.equalsIgnoreCase("ODD")){
                ret = item.payAmt;
                break;
            }
        }
        return ret;
    }

    // 本次付款应该输入的金额
    public double getCurrentNeedPayAmount() {
        // Amount still owed, rounded to two decimals; e.g. total 12.37 with an ODD flow of 0.07
        // and cash 10 gives 2.30. It is negative when more has been paid than is due.
        return ExtFunc.round(getTotalAmount() - getAlreadyPayAmount(), 2);
    }

    public ArrayList<PayFlow> getPayFlows() {
        return mPayFlows;
    }

    public boolean existsPayFlow() {
        // Flows with payFlag 1, such as the rounding line added by oddChange, are not counted, so
        // a bill holding only that line reports no payment.
        for (PayFlow item : mPayFlows) {
            if (item.payFlag != 1) {
                return true;
            }
        }
        return false;
    }

    // 抹零
    public boolean oddChange() {
        // Without an ODD payment configured, no rounding is applied and false is returned.
        Payment payment = DbBase.getPayment("ODD");
        if (payment == null) {
            return false;
        }

        // The last ODD flow in the list is removed from memory and storage, so repeated calls
        // replace the line rather than stack it.
        PayFlow oddPayFlow = null;
        for (PayFlow item : mPayFlows) {
            if (item.paymentCode.equalsIgnoreCase("ODD")) {
                oddPayFlow = item;
            }
        }

        if (oddPayFlow != null) {
            mPayFlows.remove(oddPayFlow);
            DbSale.removePayFlow(oddPayFlow.billNo, oddPayFlow.rowNo);
        }

        double totalAmt = DbSale.getBillTotalAmount(BillNoUtil.getCurrentBillNo());

        double needUpdateAmt = 0;
        // Computes the rounded amount the customer pays, per the configured mode. With 12.37, mode
        // 1 truncates to one decimal (12.3) and mode 2 drops the fraction (12.0). With 23.8, mode
        // 5 gives 23 - 3 = 20 and mode 6 also gives 20. Any other mode leaves the total unchanged.
        switch(GCFunc.getSmallChangeRound()) {
            case 1:
                needUpdateAmt = ((int) (totalAmt * 10)) / 10.0;
                break;
            case 2:
                needUpdateAmt = ((int) (totalAmt)) * 100.0 / 100.0;
                break;
            case 3:
                needUpdateAmt = ExtFunc.round(totalAmt, 0);
                break;
            case 4:
                needUpdateAmt = ExtFunc.round(totalAmt, 1);
                break;
            case 5:
                needUpdateAmt = ((int)totalAmt) - (((int)totalAmt) % 5);
                break;
            case 6:
                needUpdateAmt = ((int)totalAmt) - (((int)totalAmt) % 10);
                break;
            default:
                needUpdateAmt = totalAmt;

        }
        // Turns the rounded amount into the difference written off: 12.37 in mode 1 gives 0.07,
        // and 23.8 in mode 5 gives 3.8.
        needUpdateAmt = ExtFunc.round(totalAmt - needUpdateAmt, 2);

        // A zero difference adds no flow; otherwise the difference is recorded with payFlag 1 and
        // the current time.
        if (Double.compare(needUpdateAmt, 0) != 0) {
            addPayFlow(1, needUpdateAmt, 0, "", "", "", payment, null);
        }
        return true;
    }

    /**
     * Shorthand overloads pass payMemberId 0 and userInfo null.
     */
    synchronized public void addPayFlow(int payFlag, double payAmt, int payScore, String payCardNo, String payOrderNo, String memo, Payment payment, String operDatetime) {
        addPayFlow(payFlag, payAmt, payScore, payCardNo, payOrderNo, memo, payment, operDatetime, 0);
    }

    synchronized public void addPayFlow(int payFlag, double payAmt, int payScore, String payCardNo, String payOrderNo, String memo, Payment payment, String operDatetime,int payMemberId) {
        addPayFlow(payFlag, payAmt, payScore, payCardNo, payOrderNo, memo, payment, operDatetime, payMemberId,null);
    }

    synchronized public void addPayFlow(int payFlag, double payAmt, int payScore, String payCardNo, String payOrderNo, String memo, Payment payment, String operDatetime,int payMemberId,JSONObject userInfo) {
        // A zero cash amount is dropped without recording anything.
        if(payment.isPayment("CAS")){
            if(payAmt == 0){
                return;
            }
        }
        // For ZFB, WX and SXP, a flow with the same payment id and an exactly equal amount is
        // ignored, so the same payment reported twice is added only once.
        if (payment.isPayment("ZFB") || payment.isPayment("WX") || payment.isPayment("SXP")) {
            for(int i = 0; i < mPayFlows.size(); i++){
                if (mPayFlows.get(i).paymentId == payment.ID && mPayFlows.get(i).payAmt == payAmt) {
                    // 不能重复添加
                    return;
                }
            }
        }

        PayFlow item = new PayFlow();

        // Tenant id falls back to 0 when no login info is stored.
        UserLoginInfo userLoginInfo = DbBase.getUserLoginInfo();
        item.tenantId = userLoginInfo != null ? userLoginInfo.tenantId : 0;
        item.billNo = BillNoUtil.getCurrentBillNo();
        item.rowNo = 0;
        item.payFlag = payFlag;
        item.payAmt = payAmt;
        item.payScore = payScore;
        item.payCardNo = payCardNo;
        item.payOrderNo = payOrderNo;
        item.memo = memo;

        item.paymentId = payment.ID;
        item.currencyId = payment.currencyId;
        item.currencyRate = payment.currencyRate;
        item.paymentCode = payment.code;
        // Flows with payFlag 2 are shown under the fixed change name instead of the payment's own
        // name.
        item.paymentName = (payFlag == 2 ? "找零" : payment.name);
        item.currencyCode = payment.currencyCode;
        item.currencyName = payment.currencyName;

        // A caller-supplied time is kept; otherwise the current local time is used in yyyy-MM-dd
        // HH:mm:ss form.
        if (!TextUtils.isEmpty(operDatetime)) {
            item.operDate = operDatetime;
        } else {
            item.operDate = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
        }
        item.operatorCode = GCFunc.getOperID();

        item.payMemberId = payMemberId;
        if(userInfo != null){
            item.userInfo = userInfo.toString();
        }
        // 添加的时候做处理
        // 如果是抹零，删除原始抹零的
        if (payment.isPayment("ODD")) {
            // This removes stored rows only and does not search mPayFlows; oddChange drops its
            // in-memory ODD entry before calling here.
            DbSale.removeOddPayFlow(BillNoUtil.getCurrentBillNo());
        }

        // Storage is written first, then memory.
        DbSale.addPayFlow(item);
        mPayFlows.add(item);
    }

    public void removePayFlow(int index) {
        // Throws IndexOutOfBoundsException for an index outside the list.
        PayFlow payFlow = mPayFlows.get(index);
        DbSale.removePayFlow(BillNoUtil.getCurrentBillNo(), payFlow.rowNo);
        mPayFlows.remove(index);

        //现金多付减掉找零
        if(payFlow.paymentCode.equalsIgnoreCase("CAS")){
            for (PayFlow item : mPayFlows) {
                if(item.payFlag == 2 || item.payFlag == 3){
                    DbSale.removePayFlow(BillNoUtil.getCurrentBillNo(), item.rowNo);
                    mPayFlows.remove(item);

                    break;
                }
            }
        }
    }

    public void updatePayFlow(PayFlow payFlow) {
        // Writes to storage only; mPayFlows is not touched here.
        DbSale.updatePayFlow(payFlow);
    }

    public void clearPayFlows() {
        DbSale.removePayFlow(BillNoUtil.getCurrentBillNo());
        mPayFlows.clear();
    }

    public interface UploadListener {
        void onPrint();

        void onSuccess(String msg);

        void onFailure(String msg);
    }

    /**
     *
     * @param context Activity对象
     * @param saleBill 主数据
     * @param realTime 是否实时上传
     */
    public void upload(Context context, SaleViewModel viewModel, SaleBill saleBill, boolean realTime, UploadListener uploadListener) {

        // 先验证一下流水和付款是否匹配
        final ArrayList<SaleFlow> saleFlows = DbSale.getSaleFlows(BillNoUtil.getCurrentBillNo());
        // Flows are read back from storage rather than from the in-memory list, so what is checked
        // and sent is what was persisted.
        final ArrayList<PayFlow> payFlows = DbSale.getPayFlows(BillNoUtil.getCurrentBillNo());
        final MemberInfo memberInfo = DbSale.getSaleBillMemberInfo(BillNoUtil.getCurrentBillNo());

        double totalSaleFlowAmount = 0;
        for (SaleFlow item : saleFlows) {
            totalSaleFlowAmount += item.amount;
        }
        // Both sums are rounded to two decimals before the exact comparison, so floating-point
        // noise does not fail it; e.g. sale lines of 12.37 match pay lines of 12.30 plus an ODD
        // line of 0.07.
        totalSaleFlowAmount = ExtFunc.round(totalSaleFlowAmount, 2);
        double totalPayFlowAmount = 0;
        for (PayFlow item : payFlows) {
            totalPayFlowAmount += item.payAmt;
        }
        totalPayFlowAmount = ExtFunc.round(totalPayFlowAmount, 2);

        if (totalSaleFlowAmount != totalPayFlowAmount) {
            DbLog.writeLog("数据上传", BillNoUtil.getCurrentBillNo(), "商品流水和付款流水不匹配");
            uploadListener.onFailure("商品流水和付款流水不匹配，如果你已支付成功，请联系收银员核销");
            return;
        }

        // Shared tail of both commit paths, which prints the receipt. When automatic e-invoicing
        // is on, it first requests an invoice and prints with its number whatever the outcome,
        // marking the bill invoiced only on success. Printing runs on a worker thread and is
        // skipped when the printer is disabled.
        DispatchTask commitTask = () -> {
            DbLog.writeLog("数据上传", saleBill.billNo, "执行打印任务");
            uploadListener.onPrint();

            // 自动开发票
            if (GCFunc.isAutoElectronicInvoicing()) {
                VMInvoicing.autoMakeInvoice(saleBill, saleFlows, payFlows, (success, invoicingNo, errorMsg) -> {
                    PrinterUtils.getPrinter(context, (success1, printer, message) -> {
                        if (success1) {
                            if (printer != null) {
                                GCD.dispatch_async_in_thread(() -> {
                                    if (GCFunc.isPrinterEnable()) {
                                        printer.printSaleBill(saleBill, saleFlows, payFlows, false, invoicingNo);
                                    }
                                });
                            }
                        }
                    });

                    if (success) {
                        DbLocal.updateSaleInvoicingState(saleBill.billNo, 1);
                    }
                });
            } else {
                PrinterUtils.getPrinter(context, (success, printer, message) -> {
                    if (success) {
                        if (printer != null) {
                            GCD.dispatch_async_in_thread(() -> {
                                if (GCFunc.isPrinterEnable()) {
                                    printer.printSaleBill(saleBill, saleFlows, payFlows, false);
                                }
                            });
                        }
                    }
                });
            }
        };

        // The checks repeat the path selection below; failing any of them reports a reason to the
        // listener and commits nothing.
        DispatchTask localCommitTask = () -> {
            if (saleFlows.size() == 0 || payFlows.size() == 0) {
                uploadListener.onFailure("销售数据存在异常，如果你已支付成功，请联系收银员核销");
                return;
            }

            if (!TextUtils.isEmpty(saleBill.wechatMallSheetNo)) {
                uploadListener.onFailure("微订单结账必须实时上传，请检查网络环境");
                return;
            }

            for (PayFlow item : payFlows) {
                if (item.paymentCode.equals("SAV")) {
                    uploadListener.onFailure("存在储值卡支付，必须实时上传，请检查网络环境");
                    return;
                }

                if (item.paymentCode.equals("SCO")) {
                    uploadListener.onFailure("存在积分支付，必须实时上传，请检查网络环境");
                    return;
                }

                if (item.paymentCode.equals("WSDYHQ")) {
                    uploadListener.onFailure("存在微商店优惠券支付，必须实时上传，请检查网络环境");
                    return;
                }
            }

            if (saleFlows.size() == 0 || payFlows.size() == 0) {
                uploadListener.onFailure("销售数据存在异常，如果你已支付成功，请联系收银员核销");
                return;
            }

            // Status 1 marks a bill committed locally; the real-time path sets 10 instead.
            saleBill.status = 1;

            boolean success = VMTransaction.commitToLocal(saleBill, saleFlows, payFlows, memberInfo);
            if (!success) {
                uploadListener.onFailure("数据无法存储");
                return;
            }

            Log.debug("结算数据存到离线表，异步提交");
            // The bill leaves the working sale table only after the local commit succeeded, so a
            // failed commit keeps it.
            DbSale.removeSaleBill(saleBill.tenantId, saleBill.billNo);

            // 流水加1
            ClientInfo clientInfo = DbBase.getClientInfo();
            // The counter is read, incremented and written back here and in the upload callback,
            // once per committed bill.
            clientInfo.billMaxNo += 1;
            DbBase.setClientInfo(clientInfo);
            Log.debug("billMaxNo: " + clientInfo.billMaxNo);

            // A new bill is started before printing; the print task uses the captured saleBill and
            // flow lists, not the new current bill.
            viewModel.startNewBill();
            commitTask.execute();

            // Signals the background upload service so the locally stored bill can be sent.
            GlobalEvent.post(GlobalEvent.Code.RESUME_BILL_UPLOAD_SERVICE, null);
            uploadListener.onSuccess("上传成功");
        };

        // Local commit is the default. Any of the following forces real-time upload: a
        // stored-value, points or mall-coupon payment, a mall order number, or a sale line of
        // class QB.
        boolean isLocalExecute = true;
        // 以下条件都满足，才可以本地执行
        // 1. 不存在储值卡支付方式
        // 2. 不存在积分支付方式
        // 3. 不存在商品券支付方式
        // 4. 不存在微订单的
        for (PayFlow item : payFlows) {
            if (item.paymentCode.equals("SAV") || item.paymentCode.equals("SCO") || item.paymentCode.equals("WSDYHQ")) {
                isLocalExecute = false;
                break;
            }
        }
        if(!TextUtils.isEmpty(saleBill.wechatMallSheetNo)){
            isLocalExecute = false;
        }
        if(isLocalExecute) {
            // 存在 QB 类别的商品时不能本地提交
            for (SaleFlow item : saleFlows) {
                if (!TextUtils.isEmpty(item.clsNo) && item.clsNo.equalsIgnoreCase("QB")) {
                    isLocalExecute = false;
                    break;
                }
            }
        }
        if(isLocalExecute){
            localCommitTask.execute();
            return;
        }

        DbLog.writeLog("数据上传", saleBill.billNo, "VMTransaction.upload");
        // Both failure branches pass the returned message to the listener alike; they differ only
        // in the log entry.
        VMTransaction.upload(saleBill, saleFlows, payFlows, memberInfo, saleBill.wsdCouponInfo, realTime, (success, isNetError, message) -> {
            if (!success) {
                DbLog.writeLog("数据上传", saleBill.billNo, "VMTransaction.upload.返回失败." + message);

                if (isNetError) {
                    DbLog.writeLog("数据上传", saleBill.billNo, "VMTransaction.upload.返回失败.可能是网络原因无法上传：" + message);
                    uploadListener.onFailure(message);
                } else {
                    DbLog.writeLog("数据上传", saleBill.billNo, "VMTransaction.upload.返回失败.返回了明确的错误：" + message);
                    uploadListener.onFailure(message);
                }
            } else {
                DbLog.writeLog("数据上传", saleBill.billNo, "VMTransaction.upload.返回成功");
                // On success the bill, now with status 10, goes to DbLocal.commitSaleData2Local
                // and then gets the same cleanup as the local path, without the upload-service
                // event.
                saleBill.status = 10;

                DbLocal.commitSaleData2Local(saleBill, saleFlows, payFlows);
                DbSale.removeSaleBill(saleBill.tenantId, saleBill.billNo);

                // 流水加1
                ClientInfo clientInfo = DbBase.getClientInfo();
                clientInfo.billMaxNo += 1;
                DbBase.setClientInfo(clientInfo);
                Log.debug("billMaxNo: " + clientInfo.billMaxNo);

                viewModel.startNewBill();
                commitTask.execute();
                uploadListener.onSuccess("上传成功");
            }
        });

    }
}
