/*
 * Holds the one open sale bill in memory (header, attached member, line list and a PubPlan
 * promotion engine) and writes each change through to DbSale and DbBase. getSaleBill loads or
 * creates the bill and its lines on demand; most other methods read mSaleBill and mSaleFlows
 * directly, so getSaleBill must have run first. Line-editing methods queue their work on a GCD
 * background thread, save the line, rerun PubPlan promotions when GCFunc.isXyEdition() is true,
 * and report through AsyncCompleteBlock on the main thread. Outside that edition, VMPrice sets
 * member prices instead. Setting a member reprices every line and takes or gives back time-card
 * quantities, keeping DbBase card counts in step.
 */
package com.sylalin.sspostd.sale;

import android.text.TextUtils;

import com.sylalin.http.AsyncCompleteBlock;
import com.sylalin.http.GCD;
import com.sylalin.sspostd.ApplicationEx;
import com.sylalin.sspostd.common.BillNoUtil;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.dao.CardItem;
import com.sylalin.sspostd.dao.ClientInfo;
import com.sylalin.sspostd.dao.ItemCategory;
import com.sylalin.sspostd.dao.ItemInfo;
import com.sylalin.sspostd.dao.MemberInfo;
import com.sylalin.sspostd.dao.SaleBill;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.sspostd.dao.SaleMan;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbSale;
import com.sylalin.sspostd.pay.LSUploader;
import com.sylalin.sspostd.pay.VMPay;
import com.sylalin.sspostd.promotion.PubPlan;
import com.sylalin.sspostd.promotion.PubPlanPS;
import com.sylalin.util.ExtFunc;
import com.sylalin.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * 当前单号是通过 BillNoUtil 提供的
 */

public class SaleRepository {

    /**
     * Shared instance created on first use by shareInstance; volatile so the double-checked
     * creation below hands other threads a fully built object.
     */
    private static volatile SaleRepository sInstance;

    public static SaleRepository shareInstance() {
        if (sInstance == null) {
            synchronized (SaleRepository.class) {
                // Second null check inside the lock stops two threads that both saw null from each
                // building an instance.
                if (sInstance == null) {
                    sInstance = new SaleRepository();
                }
            }
        }
        return sInstance;
    }

    /**
     * The open bill; null means the next getSaleBill call loads the stored current bill or creates
     * one.
     */
    private SaleBill mSaleBill;
    /**
     * Member attached to the current bill, also stored in DbSale keyed by bill number; null when
     * no member is set.
     */
    private MemberInfo mMemberInfo;
    /**
     * Lines of the current bill, kept in step with DbSale rows. It is assigned only while null and
     * afterwards only cleared and refilled, so a list reference obtained from getSaleFlows stays
     * the live list.
     */
    private ArrayList<SaleFlow> mSaleFlows;
    /**
     * Promotion engine; getSaleBill makes a new one each time it loads a bill.
     */
    private PubPlan mPubPlan;

    /**
     * 当前单据删除
     */
    public void deleteSaleBill() {
        // Removes the bill row, empties the lines and detaches the member, then getSaleBill loads
        // or creates the next bill. Any exception is printed and the rest of the steps are
        // skipped.
        try {
            if (mSaleBill != null) {
                DbSale.removeSaleBill(mSaleBill.tenantId, mSaleBill.billNo);
            }
            if (mSaleFlows != null) {
                mSaleFlows.clear();
            }
            // With a null callback, setMemberInfo still clears the member and its stored row on a
            // background thread, but it runs no promotions and makes no completion call.
            setMemberInfo(null, null);
            mSaleBill = null;
            // With mSaleBill null, this loads whatever DbSale reports as current for the tenant,
            // or creates a fresh bill, and appends its stored lines to the emptied list.
            getSaleBill();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启空白新单
     */
    public void startNewSaleBill() {
        /*
         * 重建mSaleFlows,mSaleBill
         */
        if (mSaleFlows != null) {
            // Unlike deleteSaleBill, this leaves the bill row in DbSale, drops the member only in
            // memory, and also clears VMPay's payment flows.
            mSaleFlows.clear();
        }
        VMPay.shareInstance().getPayFlows().clear();

        mSaleBill = null;
        mMemberInfo = null;
        // Rebuilds mSaleBill, mSaleFlows contents and mPubPlan from DbSale, or creates a new
        // numbered bill.
        getSaleBill();
    }

    /**
     * 获取当前单据, 不存在或无效时新建
     *
     * @return
     */
    public SaleBill getSaleBill() {
        // All work happens only when nothing is cached; once a bill is held, it is returned
        // without rechecking tenant, client or date.
        if (mSaleBill == null) {

            ClientInfo clientInfo = DbBase.getClientInfo();
            UserLoginInfo userLoginInfo = DbBase.getUserLoginInfo();

            // A bill cannot be numbered without client and login info, so null is returned.
            // Callers that read getSaleBill().billNo directly rely on both being present.
            if (clientInfo == null || userLoginInfo == null) {
                return null;
            }

            // Reuses the tenant's stored current bill when DbSale has one.
            mSaleBill = DbSale.getCurrentSaleBill(userLoginInfo.tenantId);

            if (mSaleBill == null) {
                mSaleBill = new SaleBill();
                mSaleBill.tenantId = userLoginInfo.tenantId;
                mSaleBill.clientCode = clientInfo.clientCode;
                mSaleBill.billNo = BillNoUtil.genNewBillNo();

                // The new bill is saved at once so line rows and the member row have a bill number
                // to belong to.
                DbSale.addSaleBill(mSaleBill);

                // When the keep-salesman setting is on, the last salesman is carried onto the new
                // bill. setSaleMan writes mSaleBill and DbSale, so it must come after the bill is
                // set and added.
                if (GCFunc.isKeepSaleManAfterPay()) {
                    SaleMan saleMan = DbBase.getLastSaleMan();
                    if (saleMan != null) {
                        setSaleMan(saleMan);
                    }
                }

            } else {
                // The stored bill's member is reloaded along with it.
                mMemberInfo = DbSale.getSaleBillMemberInfo(mSaleBill.billNo);

                String fSaleTime = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd");
                // Removing the dashes from the yyyy-MM-dd string and dropping the first two
                // characters leaves a yyMMdd stamp, which is then looked for inside the bill
                // number.
                fSaleTime = fSaleTime.replace("-", "").substring(2);

                // A stored bill is kept only if it has the login's tenant and its number contains
                // both the current client code and the branch code. Otherwise it is treated as
                // foreign and replaced.
                boolean validBill = mSaleBill.tenantId == userLoginInfo.tenantId &&
                        mSaleBill.billNo.contains(clientInfo.clientCode) &&
                        mSaleBill.billNo.contains(userLoginInfo.branchCode);

                if (validBill == false) {
                    Log.debug("invalidate SaleBill...recreate");

                    // The foreign bill is removed before its replacement is added, so the tenant
                    // keeps a single current bill.
                    DbSale.removeSaleBill(mSaleBill.tenantId, mSaleBill.billNo);

                    mSaleBill = new SaleBill();
                    mSaleBill.clientCode = clientInfo.clientCode;
                    mSaleBill.billNo = BillNoUtil.genNewBillNo();
                    mSaleBill.tenantId = userLoginInfo.tenantId;

                    DbSale.addSaleBill(mSaleBill);

                    if (GCFunc.isKeepSaleManAfterPay()) {
                        SaleMan saleMan = DbBase.getLastSaleMan();
                        if (saleMan != null) {
                            setSaleMan(saleMan);
                        }
                    }
                } else if (!mSaleBill.billNo.contains(fSaleTime)) {
                    /**
                     * 更新当天第一笔订单的单号
                     */
                    String oldBillNo = mSaleBill.billNo;
                    // A valid bill whose number lacks today's yyMMdd stamp gets a fresh number, so
                    // a bill carried over from an earlier day takes today's number.
                    // DbSale.changeSaleBillNo moves the stored bill to it.
                    String newBillNo = BillNoUtil.genNewBillNo();
                    DbSale.changeSaleBillNo(oldBillNo, newBillNo);

                    // The member row is keyed by bill number, so it is moved from the old number
                    // to the new one.
                    if (mMemberInfo != null) {
                        mMemberInfo.billNo = newBillNo;
                        DbSale.removeSaleBillMemberInfo(oldBillNo);
                        DbSale.setSaleBillMemberInfo(mMemberInfo);
                    }

                    // Reread so mSaleBill holds the renumbered record.
                    mSaleBill = DbSale.getCurrentSaleBill(userLoginInfo.tenantId);
                }
            }

            if (mSaleBill != null) {
                /**
                 * 检查是否有单据流水备份
                 */
                if (DbSale.existsBackupSaleFlows(mSaleBill.billNo)) {
                    // A backup of this bill's lines, if one exists, is restored into the live rows
                    // before the lines are read below.
                    DbSale.restoreSaleFlows(mSaleBill.billNo);
                }
            }

            // A list that already exists is appended to rather than replaced, so callers holding
            // it see the loaded lines.
            if (mSaleFlows == null) {
                mSaleFlows = DbSale.getSaleFlows(getSaleBill().billNo);
            } else {
                mSaleFlows.addAll(DbSale.getSaleFlows(getSaleBill().billNo));
            }

            // Each loaded bill gets a fresh promotion engine, so promotion state does not carry
            // across bills.
            mPubPlan = new PubPlan();
        }
        return mSaleBill;
    }

    public ArrayList<SaleFlow> getSaleFlows() {
        // Loads lines only the first time; later calls return the in-memory list without rereading
        // DbSale.
        if (mSaleFlows == null) {
            mSaleFlows = DbSale.getSaleFlows(getSaleBill().billNo);
        }
        return mSaleFlows;
    }

    /**
     * 从备份恢复当前单据流水, 并回补已用的次卡数量
     */
    public void restoreSaleFlows(AsyncCompleteBlock<?> complete) {

        // With no bill loaded there is nothing to restore, and the callback runs immediately on
        // the calling thread.
        if (mSaleBill != null) {
            GCD.dispatch_async_in_thread(() -> {

                // Before the backup replaces the lines, each line that used a time card has its
                // quantity returned to the card. For example, a card with usable "3" and a line
                // quantity of 2 becomes "5".
                for (SaleFlow saleFlow : mSaleFlows) {
                    CardItem cardItem = DbBase.getTimeCard(saleFlow.memberTimesCardId);

                    if (cardItem != null &&
                            !TextUtils.isEmpty(saleFlow.memberTimesCardId)) {
                        double dNewNum = ExtFunc.parseDouble(cardItem.usableNum) + saleFlow.qty;
                        DbBase.updateTimeCardUsableNum(cardItem.CardId, ExtFunc.formatDoubleValue(dNewNum));
                    }
                }

                DbSale.restoreSaleFlows(getSaleBill().billNo);
                // Backups are cleared once restored, and the in-memory list is refilled from the
                // restored rows.
                DbSale.clearBackupSaleFlows();

                mSaleFlows.clear();
                mSaleFlows.addAll(DbSale.getSaleFlows(getSaleBill().billNo));

                // times is false because card quantities were already returned above;
                // setMemberInfo then reprices and reapplies cards for the restored lines, and its
                // main-thread callback triggers this one.
                setMemberInfo(DbSale.getSaleBillMemberInfo(getSaleBill().billNo),
                        false, false, (succeed, result, strError) -> {
                            complete.onComplete(true, null, null);
                        });
            });
        } else {
            complete.onComplete(true, null, null);
        }
    }

    /**
     * 商品录入, 满足条件时与已有同商品行合并数量
     *
     * @param itemInfo
     */
    synchronized public void addSaleFlow(
            ItemInfo itemInfo,
            AsyncCompleteBlock<Integer> complete) {

        // synchronized only covers queuing the work; the body runs afterwards on a GCD background
        // thread. Every exit reports on the main thread.
        GCD.dispatch_async_in_thread(() -> {

            // Items with status "2" or "3" are refused with the stop-sale or discontinued message,
            // and nothing is stored.
            if (itemInfo.status.equalsIgnoreCase("2")) {
                GCD.dispatch_async_in_main_thread(() -> {
                    complete.onComplete(false,
                            null, "商品[" + itemInfo.itemName + "]已停售");
                });
                return;
            }

            if (itemInfo.status.equalsIgnoreCase("3")) {
                GCD.dispatch_async_in_main_thread(() -> {
                    complete.onComplete(false,
                            null, "商品[" + itemInfo.itemName + "]已淘汰");
                });
                return;
            }

            // Category "QB" items need a member on the bill, and they are refused when saleWay is
            // 1, which the message calls a return.
            if (!TextUtils.isEmpty(itemInfo.categoryCode) &&
                    itemInfo.categoryCode.equalsIgnoreCase("QB")) {
                if (mMemberInfo == null) {
                    GCD.dispatch_async_in_main_thread(() -> {
                        complete.onComplete(false,
                                null,
                                "券包商品输入会员后才能销售");
                    });
                    return;
                }
                if (mSaleBill.saleWay == 1) {
                    GCD.dispatch_async_in_main_thread(() -> {
                        complete.onComplete(false,
                                null,
                                "券包商品不能退货");
                    });
                    return;
                }
            }

            // Merging into an existing line is considered only when the auto-accumulate setting is
            // on, the item code is not 99999999 and the measure flag is not "Z".
            boolean autoAccItem = GCFunc.isAutoAccItem() &&
                    !itemInfo.itemCode.equalsIgnoreCase("99999999") &&
                    !itemInfo.measureFlag.equalsIgnoreCase("Z");

            SaleFlow saleFlow = null;
            if (autoAccItem) {

                // First line with the same item id that is not a time-card line (discountType 6);
                // null if none.
                saleFlow = getSaleFlowInArray(itemInfo.ID);

                autoAccItem = saleFlow != null;

                if (autoAccItem) {

                    // Only a line with discountType 0 or 1 whose price still equals the item's
                    // sale price is merged. A line with a manual discount or a changed price makes
                    // a new row instead.
                    autoAccItem = saleFlow.discountType == 0 ?
                            true : saleFlow.discountType == 1;

                    if (autoAccItem) {
                        autoAccItem = itemInfo.salePrice == saleFlow.price;
                    }
                }
            }

            if (autoAccItem) {
                saleFlow.qty = saleFlow.qty + 1;
                // Adds one unit and recomputes the amount: price 5.00, qty 2 becomes qty 3 and
                // amount 15.00.
                saleFlow.amount = ExtFunc.round(saleFlow.price * saleFlow.qty, 2);

                DbSale.updateSaleFlowQty(saleFlow);

            } else {
                // New line built from the item with qty 1, given the next free row number, then
                // added to memory and DbSale.
                saleFlow = getSaleFlow(itemInfo);
                saleFlow.rowNo = getMaxSaleFlowRowNo(saleFlow.billNo);
                mSaleFlows.add(saleFlow);

                DbSale.addSaleFlow(saleFlow);
            }

            // With a member, a matching time card can turn the line into a free card line or split
            // it in two.
            if (getMemberInfo() != null) {
                applyTimeCard(getMemberInfo().ID, saleFlow);
            }

            // The callback value is the line's index in mSaleFlows. In that edition it is sent
            // only after PubPlan has rerun promotions for this line.
            if (GCFunc.isXyEdition()) {
                SaleFlow finalSaleFlow = saleFlow;
                mPubPlan.execForPlu(mSaleFlows,
                        mMemberInfo,
                        saleFlow,
                        (succeed, result, strError) -> {
                            GCD.dispatch_async_in_main_thread(() -> {
                                complete.onComplete(true,
                                        mSaleFlows.indexOf(finalSaleFlow), null);
                            });
                        });
            } else {
                SaleFlow finalSaleFlow1 = saleFlow;
                GCD.dispatch_async_in_main_thread(() -> {
                    complete.onComplete(true,
                            mSaleFlows.indexOf(finalSaleFlow1), null);
                });
            }
        });
    }

    /**
     * 按指定数量录入商品
     *
     * @param itemInfo
     * @param qty
     * @param isFresh
     * @param complete
     */
    synchronized public void addSaleFlow(
            ItemInfo itemInfo,
            double qty,
            boolean isFresh,
            AsyncCompleteBlock<Integer> complete) {

        // Same checks as the single-unit overload, but here the merge does not check discountType,
        // and the given quantity replaces the line's quantity instead of adding to it.
        GCD.dispatch_async_in_thread(() -> {

            if (itemInfo.status.equalsIgnoreCase("2")) {
                GCD.dispatch_async_in_main_thread(() -> {
                    complete.onComplete(false,
                            null, "商品[" + itemInfo.itemName + "]已停售");
                });
                return;
            }

            if (itemInfo.status.equalsIgnoreCase("3")) {
                GCD.dispatch_async_in_main_thread(() -> {
                    complete.onComplete(false,
                            null, "商品[" + itemInfo.itemName + "]已淘汰");
                });
                return;
            }

            if (!TextUtils.isEmpty(itemInfo.categoryCode) &&
                    itemInfo.categoryCode.equalsIgnoreCase("QB")) {
                if (mMemberInfo == null) {
                    GCD.dispatch_async_in_main_thread(() -> {
                        complete.onComplete(false,
                                null,
                                "券包商品输入会员后才能销售");
                    });
                    return;
                }
                if (mSaleBill.saleWay == 1) {
                    GCD.dispatch_async_in_main_thread(() -> {
                        complete.onComplete(false,
                                null,
                                "券包商品不能退货");
                    });
                    return;
                }
            }


            SaleFlow saleFlow = null;
            saleFlow = getSaleFlowInArray(itemInfo.ID);

            boolean autoAccItem = GCFunc.isAutoAccItem() &&
                    saleFlow != null &&
                    !itemInfo.itemCode.equalsIgnoreCase("99999999") &&
                    !itemInfo.measureFlag.equalsIgnoreCase("Z");

            if (autoAccItem) {
                autoAccItem = itemInfo.salePrice == saleFlow.price;
            }

            if (autoAccItem) {

                // A quantity of 0 on a merged line deletes it, so the index sent to the callback,
                // from indexOf, is -1.
                if (qty == 0) {
                    mSaleFlows.remove(saleFlow);
                    DbSale.removeSaleFlow(saleFlow);
                } else {
                    // Replaces the quantity: an existing qty 2 with qty 5 becomes qty 5, not 7.
                    saleFlow.qty = qty;
                    saleFlow.amount = ExtFunc.round(saleFlow.price * saleFlow.qty, 2);
                    DbSale.updateSaleFlowQty(saleFlow);
                }

            } else {
                saleFlow = getSaleFlow(itemInfo);
                saleFlow.rowNo = getMaxSaleFlowRowNo(saleFlow.billNo);
                saleFlow.qty = qty;
                saleFlow.amount = ExtFunc.round(saleFlow.price * saleFlow.qty, 2);

                // Lines entered with isFresh get freshBit 1, and freshAmount records the amount.
                if (isFresh) {
                    saleFlow.freshBit = 1;
                    saleFlow.freshAmount = saleFlow.amount;
                }

                mSaleFlows.add(saleFlow);

                DbSale.addSaleFlow(saleFlow);
            }

            if (getMemberInfo() != null) {
                applyTimeCard(getMemberInfo().ID, saleFlow);
            }

            if (GCFunc.isXyEdition()) {
                SaleFlow finalSaleFlow = saleFlow;
                mPubPlan.execForPlu(mSaleFlows,
                        mMemberInfo,
                        saleFlow,
                        (succeed, result, strError) -> {
                            GCD.dispatch_async_in_main_thread(() -> complete.onComplete(true, mSaleFlows.indexOf(finalSaleFlow), null));
                        });
            } else {

                SaleFlow finalSaleFlow = saleFlow;
                GCD.dispatch_async_in_main_thread(() -> complete.onComplete(true, mSaleFlows.indexOf(finalSaleFlow), null));
            }
        });

    }

    /**
     * @param saleFlow
     */
    public void addSaleFlow(SaleFlow saleFlow) {
        // Saves and appends a line as given. No row number, time card or promotion step runs, so
        // the caller must supply a complete line.
        DbSale.addSaleFlow(saleFlow);
        mSaleFlows.add(saleFlow);
    }

    /**
     * @param itemFlows
     */
    public void addSaleFlows(ArrayList<SaleFlow> itemFlows) {
        // Bulk form of the above; the lines are appended in the given order.
        DbSale.addSaleFlows(itemFlows);
        mSaleFlows.addAll(itemFlows);
    }

    public void setSaleFlowQty(SaleFlow saleFlow, double qty, AsyncCompleteBlock<?> complete) {

        // Runs on a background thread. A quantity of zero or less removes the line instead of
        // storing it.
        GCD.dispatch_async_in_thread(() -> {
            double oldQty = saleFlow.qty;

            if (qty <= 0) {
                mSaleFlows.remove(saleFlow);
                DbSale.removeSaleFlow(saleFlow);
            } else {
                saleFlow.qty = qty;
                saleFlow.amount = ExtFunc.round(saleFlow.price * saleFlow.qty, 2);

                // For freshBit 1 lines, freshAmount tracks the new amount.
                if (saleFlow.freshBit == 1) {
                    saleFlow.freshAmount = saleFlow.amount;
                }

                DbSale.updateSaleFlow(saleFlow);
            }

            if (GCFunc.isXyEdition()) {
                // A decrease, including a removal, reruns execForPluAll over every line with force
                // false. An increase or an unchanged quantity reruns only this line.
                if (qty < oldQty) {
                    mPubPlan.execForPluAll(mSaleFlows,
                            mMemberInfo,
                            false,
                            (succeed, result, strError) -> {
                                GCD.dispatch_async_in_main_thread(() -> {
                                    complete.onComplete(true, null, null);
                                });
                            });
                } else {
                    mPubPlan.execForPlu(mSaleFlows,
                            mMemberInfo,
                            saleFlow,
                            (succeed, result, strError) -> {

                                GCD.dispatch_async_in_main_thread(() -> complete.onComplete(true, null, null));
                            });
                }

            } else {
                GCD.dispatch_async_in_main_thread(() -> complete.onComplete(true, null, null));
            }
        });
    }


    public void updateSaleFlow(
            SaleFlow saleFlow,
            AsyncCompleteBlock<?> complete) {

        // The write and the promotion call run on the caller's thread; only the callback is posted
        // to the main thread. The caller must already have changed the line.
        DbSale.updateSaleFlow(saleFlow);

        if (GCFunc.isXyEdition()) {
            mPubPlan.execForPlu(mSaleFlows,
                    mMemberInfo,
                    saleFlow,
                    (succeed, result, strError) -> {
                        GCD.dispatch_async_in_main_thread(() -> {
                            complete.onComplete(true, null, null);
                        });
                    });
        } else {
            GCD.dispatch_async_in_main_thread(() -> {
                complete.onComplete(true, null, null);
            });
        }
    }

    /**
     * @param newSaleFlow
     * @param complete
     */

    public void addWeightSaleFlow(SaleFlow newSaleFlow,
                                  AsyncCompleteBlock<?> complete) {
        // Saves the given line as is, with no row number assigned here, then reruns promotions for
        // it in that edition.
        GCD.dispatch_async_in_thread(() -> {
            DbSale.addSaleFlow(newSaleFlow);
            mSaleFlows.add(newSaleFlow);

            if (GCFunc.isXyEdition()) {
                mPubPlan.execForPlu(mSaleFlows,
                        mMemberInfo,
                        newSaleFlow,
                        (succeed, result, strError) -> {
                            GCD.dispatch_async_in_main_thread(() -> {
                                complete.onComplete(true, null, null);
                            });
                        });
            } else {
                GCD.dispatch_async_in_main_thread(() -> {
                    complete.onComplete(true, null, null);
                });
            }
        });
    }

    /**
     * Returns the first non-time-card line for the item id, or null when there is none.
     */
    private SaleFlow getSaleFlowInArray(int itemId) {
        SaleFlow saleFlow = null;
        for (int i = 0; i < mSaleFlows.size(); i++) {
            saleFlow = mSaleFlows.get(i);
            if (saleFlow.itemId == itemId) {
                if (saleFlow.discountType != 6) {//次卡抵扣行不参与合并
                    return saleFlow;
                }
            }
        }
        return null;
    }

    /**
     * 解析电子秤条码, 生成对应的销售流水
     */
    public void parseFreshCode(String skuNo, ItemInfo item,
                               AsyncCompleteBlock<?> complete) {

        // All failures report false on the main thread; the format checks below send an empty
        // message.
        GCD.dispatch_async_in_thread(() -> {
            try {
                // Only 13- or 18-character scale codes that start with the configured balance code
                // are accepted.
                if (!(skuNo.length() == 13 || skuNo.length() == 18)) {
                    GCD.dispatch_async_in_main_thread(() -> {
                        complete.onComplete(false, null, "");
                    });
                    return;
                }

                String balanceCode = GCFunc.getBalanceCode();
                if (!skuNo.startsWith(balanceCode)) {
                    GCD.dispatch_async_in_main_thread(() -> {
                        complete.onComplete(false, null, "");
                    });
                    return;
                }

                if (item == null) {
                    GCD.dispatch_async_in_main_thread(() -> {
                        complete.onComplete(false, null, "");
                    });
                    return;
                }

                // Base line from the item (qty 1, item price); the scale values below overwrite
                // qty, amount and sometimes price.
                SaleFlow saleFlow = getSaleFlow(item);

                // Characters at positions 7 to 11 are read as a five-digit integer, such as 01250
                // giving 1250.
                int fAmount = ExtFunc.parseInt(skuNo.substring(7, 12));

                // 金额与重量的小数位数
                final int balanceCodeM = GCFunc.getBalanceCodeM();
                final int balanceCodeW = GCFunc.getBalanceCodeW();

                if (skuNo.length() == 13) {

                    // For 13-character codes, a setting decides whether those five digits are an
                    // amount or a quantity.
                    if (GCFunc.balanceCode13IsValueAmount()) {

                        // With balanceCodeM of 2, 1250 gives amount 12.50; at price 5.00, qty is
                        // 12.50 / 5.00 = 2.5, rounded to 4 places.
                        saleFlow.amount = ExtFunc.round(fAmount / Math.pow(10, balanceCodeM), 2);

                        final double price;

                        if (GCFunc.isXyEdition()) {

                            // In that edition, with the special-downstream setting on, the lower
                            // of PubPlanPS's non-member special price and the line price divides
                            // the amount.
                            if (GCFunc.isSpecialDownstream()) {
                                double specPrice = PubPlanPS.specPriceNoVip(saleFlow.itemCode, saleFlow.price);
                                price = specPrice < saleFlow.price ? specPrice : saleFlow.price;
                            } else {
                                price = item.salePrice;
                            }
                        } else {
                            price = item.salePrice;
                        }

                        saleFlow.qty = ExtFunc.round(saleFlow.amount / price, 4);

                    } else {
                        int qtyPrecision = 1;

                        // Measure flag "S" takes its decimals from getBalanceCodeC, other items
                        // from balanceCodeW. For example, 01500 with 3 decimals gives qty 1.5, and
                        // at 8.00 the amount is 12.00.
                        if (item.measureFlag.equalsIgnoreCase("S")) {
                            qtyPrecision = GCFunc.getBalanceCodeC();
                        } else {
                            qtyPrecision = balanceCodeW;
                        }

                        saleFlow.qty = ExtFunc.round(fAmount / Math.pow(10, qtyPrecision), 4);

                        saleFlow.amount = ExtFunc.round(saleFlow.qty * saleFlow.price, 2);
                    }

                    // freshBit 13 marks a line from a 13-character scale code.
                    saleFlow.freshBit = 13;
                    saleFlow.freshAmount = saleFlow.amount;

                    // Outside that edition the price is reset by VMPrice for the member, and the
                    // amount is recomputed from quantity and that price.
                    if (!GCFunc.isXyEdition()) {
                        //按照会员价, 实时调整 售价, 金额
                        VMPrice.initPrice(saleFlow, mMemberInfo);
                        saleFlow.amount = ExtFunc.round(saleFlow.qty * saleFlow.price, 2);
                    }

                }
                // 18位条码同时包含金额和重量
                else {
                    int qtyPrecision = 1;

                    if (item.measureFlag.equalsIgnoreCase("S")) {
                        qtyPrecision = GCFunc.getBalanceCodeC();
                    } else {
                        qtyPrecision = balanceCodeW;
                    }

                    // 18-character codes also carry a five-digit weight at positions 12 to 16.
                    int fWeight = ExtFunc.parseInt(skuNo.substring(12, 17));

                    saleFlow.amount = ExtFunc.round(fAmount / Math.pow(10, balanceCodeM), 2);
                    saleFlow.qty = ExtFunc.round(fWeight / Math.pow(10, qtyPrecision), 4);
                    // The price is derived as amount over qty, such as 12.50 / 2.5 = 5.00. It is
                    // copied to freshPrice and originalPrice, and setMemberInfo resets freshBit 18
                    // lines to freshPrice.
                    saleFlow.price = ExtFunc.round(saleFlow.amount / saleFlow.qty, 2);
                    saleFlow.freshPrice = saleFlow.price;
                    saleFlow.originalPrice = saleFlow.freshPrice;

                    saleFlow.freshBit = 18;
                    saleFlow.freshAmount = saleFlow.amount;
                }

                // Next free row number, so the scale line does not share a row with an existing
                // one.
                saleFlow.rowNo = getMaxSaleFlowRowNo(saleFlow.billNo);
                mSaleFlows.add(saleFlow);

                DbSale.addSaleFlow(saleFlow);

                if (GCFunc.isXyEdition()) {
                    mPubPlan.execForPlu(mSaleFlows,
                            mMemberInfo,
                            saleFlow,
                            (succeed, result, strError) -> GCD.dispatch_async_in_main_thread(() -> complete.onComplete(true, null, null)));
                } else {
                    GCD.dispatch_async_in_main_thread(() -> complete.onComplete(true, null, null));
                }

            } catch (Exception e) {
                // Any exception in parsing or storing is reported as a failure carrying the
                // exception's localized message.
                e.printStackTrace();
                GCD.dispatch_async_in_main_thread(() -> {
                    complete.onComplete(false, null, e.getLocalizedMessage());
                });
            }
        });
    }

    public void present(SaleFlow saleFlow) {
        // Gift line: discountType 5 with zero price and amount. discountBill and the member reset
        // leave such lines alone.
        saleFlow.discountType = 5;
        saleFlow.price = 0;
        saleFlow.amount = 0;
        DbSale.updateSaleFlow(saleFlow);
    }

    public void cancelPresent(SaleFlow saleFlow) {
        saleFlow.discountType = 0;
        // Undoing a gift reprices through VMPrice outside that edition, or returns to
        // originalPrice inside it, before recomputing the amount.
        if (!GCFunc.isXyEdition()) {
            VMPrice.initPrice(saleFlow, mMemberInfo);
        } else {
            saleFlow.price = ExtFunc.round(saleFlow.originalPrice, 2);
        }

        saleFlow.amount = ExtFunc.round(saleFlow.price * saleFlow.qty, 2);
        DbSale.updateSaleFlow(saleFlow);
    }

    public void discountOne(SaleFlow saleFlow, int discount) {
        saleFlow.discount = discount;
        // discount is an integer percent of the original price: 85 on 20.00 gives 17.00, and with
        // qty 2 an amount of 34.00. discountType 3 marks a single-line discount.
        saleFlow.price = ExtFunc.round(saleFlow.originalPrice * discount / 100, 2);
        saleFlow.amount = ExtFunc.round(saleFlow.price * saleFlow.qty, 2);
        saleFlow.discountType = 3;
        DbSale.updateSaleFlow(saleFlow);
    }

    public void discountBill(int discount) {
        // Every other line is discounted from its original price with discountType 4, including
        // lines already discounted or bargained.
        for (SaleFlow saleFlow : mSaleFlows) {
            // Gift lines, time-card lines and non-discountable lines keep their price.
            if (saleFlow.discountType == 5 || saleFlow.discountType == 6) {
                continue;
            }
            if (!saleFlow.discountAble) {
                continue;
            }
            saleFlow.discount = discount;
            saleFlow.price = ExtFunc.round(saleFlow.originalPrice * discount / 100, 2);
            saleFlow.amount = ExtFunc.round(saleFlow.price * saleFlow.qty, 2);
            saleFlow.discountType = 4;
            DbSale.updateSaleFlow(saleFlow);
        }
    }

    public void barginningOne(SaleFlow saleFlow, double price) {
        // The stored percent is truncated: 17.00 on 20.00 gives 85, while 16.99 gives 84 (84.95
        // cut down). discountType 2 marks a bargained price.
        saleFlow.discount = (int) (price / saleFlow.originalPrice * 100);
        saleFlow.price = price;
        saleFlow.amount = ExtFunc.round(saleFlow.price * saleFlow.qty, 2);
        saleFlow.discountType = 2;
        DbSale.updateSaleFlow(saleFlow);
    }

    public void barginningBill(double savedSaleTotal) {
        // Scales eligible lines so the bill totals savedSaleTotal. Eligible means discountType 0
        // plus allowChangePrice in that edition, or discountAble otherwise.
        ArrayList<SaleFlow> saleFlows = mSaleFlows;

        boolean hasAllowChangePrice = GCFunc.isXyEdition();

        double discountedTotal = 0;
        double productTotal = 0;
        double allowedChangePriceAmount = 0;
        for (SaleFlow saleFlow : saleFlows) {
            boolean condition;
            if (saleFlow.discountType == 0) {

                if (hasAllowChangePrice) {
                    condition = saleFlow.allowChangePrice;
                } else {
                    condition = saleFlow.discountAble;
                }

                if (condition) {
                    allowedChangePriceAmount = allowedChangePriceAmount + saleFlow.amount;
                }
            }
            productTotal = productTotal + saleFlow.amount;
        }

        // Percent to cut from the eligible part, truncated to an integer percent kept. With total
        // 100, eligible 80 and target 90: ratio 12.5, ratio2 88.
        double ratio = ((productTotal - savedSaleTotal) / allowedChangePriceAmount) * 100;
        ratio = ExtFunc.round(ratio, 2);
        int ratio2 = 100 - (int) ratio;

        for (SaleFlow saleFlow : saleFlows) {
            boolean condition;
            if (saleFlow.discountType == 0) {

                if (hasAllowChangePrice) {
                    condition = saleFlow.allowChangePrice;
                } else {
                    condition = saleFlow.discountAble;
                }

                if (condition) {
                    saleFlow.discount = ratio2;
                    saleFlow.price = ExtFunc.round(saleFlow.originalPrice * ratio2 / 100, 2);
                    saleFlow.amount = ExtFunc.round(saleFlow.price * saleFlow.qty, 2);
                    saleFlow.discountType = 4;
                    // plan_no is emptied on repriced lines.
                    saleFlow.plan_no = "";
                    DbSale.updateSaleFlow(saleFlow);
                }
            }
            // New total across all lines, to compare with the target.
            discountedTotal = discountedTotal + saleFlow.amount;
        }
        // 舍入差额计入第一个可改价的行
        if (discountedTotal != savedSaleTotal) {
            SaleFlow saleFlow;
            try {
                Iterator<SaleFlow> flowIterator = saleFlows.iterator();
                while (flowIterator.hasNext()) {

                    saleFlow = flowIterator.next();

                    // The residue goes to the first non-gift, non-time-card line with the flag,
                    // whatever its discountType. In the example, one 80.00 line becomes 70.40, the
                    // total is 90.40, and that line absorbs -0.40 to 70.00 with its price
                    // recomputed as amount over qty.
                    if (saleFlow.discountType == 5 || saleFlow.discountType == 6) {
                        continue;
                    }

                    if (hasAllowChangePrice == true) {
                        if (saleFlow.allowChangePrice) {
                            saleFlow.amount = saleFlow.amount + savedSaleTotal - discountedTotal;
                            saleFlow.price = saleFlow.amount / saleFlow.qty;
                            saleFlow.price = ExtFunc.round(saleFlow.price, 2);
                            DbSale.updateSaleFlow(saleFlow);
                            break;
                        }
                    } else {
                        if (saleFlow.discountAble) {
                            saleFlow.amount = saleFlow.amount + savedSaleTotal - discountedTotal;
                            saleFlow.price = saleFlow.amount / saleFlow.qty;
                            saleFlow.price = ExtFunc.round(saleFlow.price, 2);
                            DbSale.updateSaleFlow(saleFlow);
                            break;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setSaleMan(SaleMan saleMan) {
        // A null salesman clears it (id 0, name ""); the bill's saleManName stores the salesman's
        // code. mSaleBill must be set.
        mSaleBill.saleManId = saleMan == null ? 0 : saleMan.ID;
        mSaleBill.saleManName = saleMan == null ? "" : saleMan.code;

        DbSale.updateSaleBill(mSaleBill);

        if (mSaleFlows != null) {
            for (SaleFlow saleFlow : mSaleFlows) {
                saleFlow.salesmanId = saleMan == null ? 0 : saleMan.ID;
            }
        }
        // The stored lines are updated by bill number, matching the in-memory change above.
        DbSale.updateSaleFlowSaleMan(mSaleBill.billNo,
                saleMan != null ? saleMan.ID : 0);
    }

    public void setMemo(String memo) {
        // Without a loaded bill, the memo is dropped.
        if (mSaleBill != null) {
            mSaleBill.memo = memo;
            DbSale.updateSaleBill(mSaleBill);
        }
    }

    public MemberInfo getMemberInfo() {
        return mMemberInfo;
    }

    /**
     * @param member
     * @param complete
     */
    public void setMemberInfo(
            MemberInfo member,
            AsyncCompleteBlock<?> complete) {

        // Defaults: force false, and times true so card quantities held by lines are given back.
        setMemberInfo(member, false, true, complete);
    }

    /**
     *
     * @param member
     * @param force   强制调整
     * @param complete
     */
    public void setMemberInfo(
            MemberInfo member,
            boolean force,
            AsyncCompleteBlock<?> complete) {

        setMemberInfo(member, force, true, complete);
    }

    /**
     *
     * @param member
     * @param force   强制调整
     * @param times 是否恢复次卡数量
     * @param complete
     */
    public void setMemberInfo(
            MemberInfo member,
            boolean force,
            boolean times,
            AsyncCompleteBlock<?> complete) {

        // Runs on a background thread; mMemberInfo changes when the task runs, not when this
        // method is called.
        GCD.dispatch_async_in_thread(() -> {

            mMemberInfo = member;

            if (member != null) {
                // The member is keyed to BillNoUtil's current bill number, and the old row is
                // removed first, so a bill keeps one member row.
                mMemberInfo.billNo = BillNoUtil.getCurrentBillNo();
                DbSale.removeSaleBillMemberInfo(mMemberInfo.billNo);
                DbSale.setSaleBillMemberInfo(member);
            } else {
                DbSale.removeSaleBillMemberInfo(BillNoUtil.getCurrentBillNo());
            }

            // Without a member, 0 is used for the time-card lookup below.
            int memberId = mMemberInfo == null ? 0 : mMemberInfo.ID;

            if (mSaleFlows != null) {
                if (!GCFunc.isXyEdition()) {

                    try {
                        // All line repricing runs in one DbSale transaction; the successful mark
                        // is reached only if the loop finishes without an exception.
                        DbSale.beginTransaction();

                        for (int i = 0; i < mSaleFlows.size(); i++) {
                            SaleFlow saleFlow = mSaleFlows.get(i);

                            // Lines with discountType 61 are skipped entirely.
                            if (saleFlow.discountType != 61) {

                                CardItem cardItem = DbBase.getTimeCard(saleFlow.memberTimesCardId);
                                if (cardItem != null &&
                                        !TextUtils.isEmpty(saleFlow.memberTimesCardId)) {

                                    if (times) {
                                        double dNewNum = ExtFunc.parseDouble(cardItem.usableNum) + saleFlow.qty;
                                        DbBase.updateTimeCardUsableNum(cardItem.CardId, ExtFunc.formatDoubleValue(dNewNum));
                                    }

                                    // A line holding a card gives the quantity back (when times is
                                    // true) and returns to freshPrice for freshBit 18 lines, or to
                                    // originalPrice otherwise. Its type then becomes 0, so the
                                    // reset below also applies to it.
                                    saleFlow.price = saleFlow.freshBit == 18 ? saleFlow.freshPrice : saleFlow.originalPrice;
                                    saleFlow.discountType = 0;
                                    saleFlow.memberTimesCardId = "";
                                }

                                // Gift, time-card, single, bargained and bill-discount lines keep
                                // their price; other lines go back to their base price before
                                // VMPrice applies member pricing.
                                if (saleFlow.discountType == 5 ||
                                        saleFlow.discountType == 3 ||
                                        saleFlow.discountType == 2 ||
                                        saleFlow.discountType == 6 ||
                                        saleFlow.discountType == 4) {

                                } else {
                                    saleFlow.price = saleFlow.freshBit == 18 ? saleFlow.freshPrice : saleFlow.originalPrice;
                                    saleFlow.discountType = 0;
                                    saleFlow.memberTimesCardId = "";
                                }

                                VMPrice.updatePrice(saleFlow, mMemberInfo);
                                DbSale.updateSaleFlow(saleFlow);

                                // applyTimeCard may append a split line; the loop rereads size()
                                // each pass, so appended lines are visited too.
                                applyTimeCard(memberId, saleFlow);
                            }
                        }

                        DbSale.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        DbSale.endTransaction();
                    }
                } else {
                    // In that edition only card release and reapply happen here; pricing is left
                    // to PubPlan below, and the loop's time is logged.
                    long timeCost = System.currentTimeMillis();

                    try {
                        DbSale.beginTransaction();

                        for (int i = 0; i < mSaleFlows.size(); i++) {
                            SaleFlow saleFlow = mSaleFlows.get(i);

                            if (!TextUtils.isEmpty(saleFlow.memberTimesCardId)) {
                                CardItem cardItem = DbBase.getTimeCard(saleFlow.memberTimesCardId);
                                if (cardItem != null) {

                                    if (times) {
                                        double dNewNum = ExtFunc.parseDouble(cardItem.usableNum) + saleFlow.qty;
                                        DbBase.updateTimeCardUsableNum(cardItem.CardId, ExtFunc.formatDoubleValue(dNewNum));
                                    }

                                    saleFlow.price = saleFlow.freshBit == 18 ? saleFlow.freshPrice : saleFlow.originalPrice;
                                    saleFlow.discountType = 0;
                                    saleFlow.memberTimesCardId = "";
                                }
                            }

                            applyTimeCard(memberId, saleFlow);
                        }

                        DbSale.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        DbSale.endTransaction();
                    }

                    Log.debug("次卡计算消耗时间: " + (System.currentTimeMillis() - timeCost) + "ms");
                }
            }

            //促销算法全部重跑
            if (complete != null) {

                // Promotions run only when a callback is given, so a null callback skips them as
                // well as the report.
                if (GCFunc.isXyEdition()) {
                    long timeCost = System.currentTimeMillis();
                    mPubPlan.execForPluAll(mSaleFlows,
                            mMemberInfo,
                            force,
                            (succeed, result, strError) ->
                                    GCD.dispatch_async_in_main_thread(() -> {
                                        Log.debug("促销计数消耗时间: " + (System.currentTimeMillis() - timeCost) + "ms");
                                        complete.onComplete(true, null, null);
                                    }));
                } else {
                    GCD.dispatch_async_in_main_thread(() -> complete.onComplete(true, null, null));
                }
            }
        });
    }

    private void applyTimeCard(int memberID, SaleFlow saleFlow) {
        // The first card returned for the member and item code is used; with none, the line is
        // unchanged.
        ArrayList<CardItem> cardItems = DbBase.getTimeCards(memberID, saleFlow.itemCode);

        if (cardItems.size() == 0) {
            return;
        }

        CardItem cardItem = cardItems.get(0);

        // Enough left: the whole line becomes free (type 6) and the card count is floored after
        // subtracting: 5 and qty 2 give 3, while 2.5 and qty 1 give 1.
        if (ExtFunc.parseDouble(cardItem.usableNum) >= saleFlow.qty) {
            saleFlow.price = 0;
            saleFlow.amount = 0;
            saleFlow.discountType = 6;
            saleFlow.memberTimesCardId = cardItem.CardId;

            double dNewNum = Math.floor(ExtFunc.parseDouble(cardItem.usableNum) - saleFlow.qty);
            DbBase.updateTimeCardUsableNum(cardItem.CardId, ExtFunc.formatDoubleValue(dNewNum));
            DbSale.updateSaleFlow(saleFlow);
        } else {
            // 次卡余量不足时, 超出部分拆成新的一行按原价销售
            double addQty = saleFlow.qty - ExtFunc.parseDouble(cardItem.usableNum);

            // Not enough: a clone takes the excess at the line's current price on a new row, and
            // the line keeps the card's remaining count for free. Usable 1 and qty 3 give a new
            // qty-2 line, and the card is set to "0".
            SaleFlow addFlow = (SaleFlow) saleFlow.clone();
            addFlow.qty = addQty;
            addFlow.amount = ExtFunc.round(addFlow.qty * addFlow.price, 2);
            addFlow.rowNo = getMaxSaleFlowRowNo(mSaleBill.billNo);
            DbSale.addSaleFlow(addFlow);
            mSaleFlows.add(addFlow);

            saleFlow.qty = ExtFunc.parseDouble(cardItem.usableNum);
            saleFlow.price = 0;
            saleFlow.amount = 0;
            saleFlow.discountType = 6;
            saleFlow.memberTimesCardId = cardItem.CardId;

            DbBase.updateTimeCardUsableNum(cardItem.CardId, "0");
            DbSale.updateSaleFlow(saleFlow);
        }
    }

    /**
     * 获取下一个可用的行号
     */
    private int getMaxSaleFlowRowNo(String hexSaleId) {

        // Starts from DbSale's value and raises it past any in-memory rowNo. The result exceeds
        // every in-memory rowNo and is at least the stored value: stored 4 with rows 2 and 5 gives
        // 6.
        int maxRowNo = DbSale.getMaxSaleFlowRowNo(hexSaleId);

        SaleFlow item = null;
        for (int i = 0; i < mSaleFlows.size(); i++) {
            item = mSaleFlows.get(i);
            if (item.rowNo >= maxRowNo) {
                maxRowNo = item.rowNo + 1;
            }
        }
        return maxRowNo;
    }

    public void suspendSaleBill() {
        // The bill is suspended in DbSale, then deleteSaleBill removes it as current and opens the
        // next bill.
        DbSale.suspendBill();
        deleteSaleBill();
    }

    public void resumeSaleBill(String billNo) {

        // After DbSale makes the suspended bill current, getSaleBill reloads it. The list is then
        // cleared and refilled so it holds only the resumed lines, and the member is reloaded.
        DbSale.resumeSuspendBill(billNo);
        mSaleBill = null;
        getSaleBill();
        mSaleFlows.clear();
        mSaleFlows.addAll(DbSale.getSaleFlows(BillNoUtil.getCurrentBillNo()));
        mMemberInfo = DbSale.getSaleBillMemberInfo(BillNoUtil.getCurrentBillNo());
    }

    /**
     * 根据商品信息创建销售流水
     *
     * @param itemInfo
     * @return
     */
    public SaleFlow getSaleFlow(ItemInfo itemInfo) {

        // Builds an unsaved line with qty 1, ID 0 and rowNo 0; callers assign the row number and
        // save it.
        SaleFlow saleFlow = new SaleFlow();
        saleFlow.billNo = getSaleBill().billNo;
        saleFlow.ID = 0;
        saleFlow.hexId = "0";
        saleFlow.rowNo = 0;
        saleFlow.itemId = itemInfo.ID;
        // Item id in lowercase hex, such as 255 giving "ff".
        saleFlow.hexItemId = String.format("%x", itemInfo.ID);
        saleFlow.categoryId = itemInfo.categoryId;
        saleFlow.itemCode = itemInfo.itemCode;
        saleFlow.itemName = itemInfo.itemName;
        saleFlow.originalPrice = itemInfo.salePrice;
        saleFlow.qty = 1;

        // Outside that edition VMPrice sets the price for the current member; inside it the item's
        // sale price is used and promotions adjust it later.
        if (!GCFunc.isXyEdition()) {
            VMPrice.initPrice(saleFlow, mMemberInfo);
        } else {
            saleFlow.price = itemInfo.salePrice;
        }

        saleFlow.amount = ExtFunc.round(saleFlow.price * saleFlow.qty, 2);
        saleFlow.salesmanId = getSaleBill().saleManId;
        saleFlow.salesmanAmt = 0.0d;
        saleFlow.returnQty = 0;

        if (GCFunc.isXyEdition()) {
            // That edition copies the item's flags, with allowMemberDiscount taken from
            // allowDiscount. Otherwise only discountAble is set, from isDiscount "Y" in any case.
            saleFlow.discountAble = itemInfo.allowDiscount;
            saleFlow.allowChangePrice = itemInfo.allowChangePrice;
            saleFlow.allowGive = itemInfo.allowGive;
            saleFlow.allowMemberDiscount = itemInfo.allowDiscount;
            saleFlow.allowPromotion = itemInfo.allowPromotion;
        } else {
            saleFlow.discountAble = itemInfo.isDiscount.equalsIgnoreCase("Y");
        }
        saleFlow.minPrice = itemInfo.minPrice;
        saleFlow.clsNo = itemInfo.categoryCode;
        // The brand code falls back to a DbBase lookup by brand id when the item has none.
        if (!TextUtils.isEmpty(itemInfo.brandCode)) {
            saleFlow.brandNo = itemInfo.brandCode;
        } else {
            saleFlow.brandNo = DbBase.getBrandCode(itemInfo.brandId);
        }

        /**
         * 分类, 品牌等非销售必要信息
         */
        if (ApplicationEx.sProject.equalsIgnoreCase("项目3")) {
            // For the "项目3" project, category and brand names are cached in LSUploader.
            LSUploader.getInstance().putCategoryCache(itemInfo.categoryId, DbBase.getCategoryName(itemInfo.categoryId));
            LSUploader.getInstance().putBrandCache(itemInfo.brandId, DbBase.getBrandName(itemInfo.brandId));
        }

        // Measure flag "Z" items are marked isJuicing; these are also kept out of merging in
        // addSaleFlow.
        saleFlow.isJuicing = itemInfo.measureFlag.equalsIgnoreCase("Z");

        // A missing sale tax becomes 0.
        saleFlow.saleTax = itemInfo.saleTax != null ? itemInfo.saleTax : 0;

        saleFlow.unitName = itemInfo.unitName;

        return saleFlow;
    }

    ArrayList<ItemCategory> getValidItemCategories() {
        return DbBase.getValidItemCategories();
    }

    public ArrayList<ItemInfo> fetchItemInfo(
            ItemCategory category,
            int offset, int limit, boolean categoryFlag) {

        ArrayList<ItemInfo> items = new ArrayList<>();

        // A null category gives an empty list instead of a query.
        if (category != null) {
            items = DbBase.getItemInfosWithCategoryCode(category,
                    offset, limit, categoryFlag);
        }

        return items;
    }

    public PubPlan getPubPlan() {
        // Engine of the last loaded bill; null until getSaleBill has loaded one.
        return mPubPlan;
    }
}
