/*
 * Applies promotion rules to the sale lines of the current bill and saves the changed lines to the
 * sale tables. Each entry point calls initData, which stores the line list, the member, the
 * database handle and a VIP SQL fragment in shared fields. It then runs the rule calculators
 * (PubPlanPV, DD, PP, PS, PE, PQ per line and DQ for the whole bill); they read those fields
 * through the getters and write prices back through setResultToSaleFlow. After the rules run,
 * matching gift lines are merged and the result is written to the database. The remaining helpers
 * answer which items a plan covers and how much quantity already carries a discount type.
 */
package com.sylalin.sspostd.promotion;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sylalin.http.AsyncCompleteBlock;
import com.sylalin.http.GCD;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.dao.CardItem;
import com.sylalin.sspostd.dao.MemberInfo;
import com.sylalin.sspostd.dao.PubPlanDetail;
import com.sylalin.sspostd.dao.PubPlanMaster;
import com.sylalin.sspostd.dao.PubPlanSendExt;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbSale;
import com.sylalin.sspostd.sale.SaleRepository;
import com.sylalin.util.ExtFunc;

import java.util.ArrayList;
import java.util.Iterator;

public class PubPlan {
    /**
     * Callback for whole-bill promotion; execPromotionForTOT calls onSuccess or onFailure on the
     * main thread.
     */
    public interface TOTListener {
        void onSuccess(ArrayList<SaleFlow> saleFlows);

        void onFailure(String msg);
    }

    public interface TOTListenerEx extends TOTListener {
        void onShowPlanToSelect(ArrayList<SaleFlow> saleFlows, ArrayList<PubPlanMaster> plans);
    }

    public interface TOTListenerExEx extends TOTListener {
        void onShowItemToSelect(PubPlanMaster plan, ArrayList<PubPlanSendExt> sendList);
    }

    /**
     * Set to true by the constructor, and gates the gift merge in execForPlu.
     */
    private final boolean m_pos_cx_ma_sepcitem;

    /**
     * Read from the settings once, at construction, so a later settings change is not seen by an
     * existing instance.
     */
    private final boolean m_pos_one_fgmg;
    private final boolean m_pos_cx_num_modify;
    private final boolean mPromotionSourceCx;

    public PubPlan() {
        final boolean m_pos_cx_ma = true;
        m_pos_cx_ma_sepcitem = m_pos_cx_ma;
        m_pos_one_fgmg = GCFunc.isMultipleGivePlanPromotionSelEnable();
        final boolean m_pos_cx_bs = false;
        m_pos_cx_num_modify = m_pos_cx_bs;
        mPromotionSourceCx = false;
    }

    public boolean isPromotionSourceCx() {
        return false;
    }

    public boolean isM_pos_cx_num_modify() {
        return m_pos_cx_num_modify;
    }

    public boolean isM_pos_cx_ma_sepcitem() {
        return true;
    }


    // 重新设置促销方案
    public void setResultToSaleFlow(SaleFlow saleFlow, double price, String planNo, int discountType) {
        saleFlow.price = ExtFunc.round(price, 2);
        saleFlow.amount = ExtFunc.round(saleFlow.price * saleFlow.qty, 2);
        saleFlow.discountType = discountType;
        saleFlow.plan_no = planNo;
        saleFlow.valueChanged = true;
    }

    public void resetSaleFlow(SaleFlow saleFlow) {
        // Lines with freshBit 18 go back to freshPrice and every other line goes back to
        // originalPrice.
        if (saleFlow.freshBit == 18) {
            saleFlow.price = saleFlow.freshPrice;
        } else {
            saleFlow.price = saleFlow.originalPrice;
        }
        saleFlow.discountType = 0;
        // 重置生鲜恢复原值
        if (saleFlow.freshBit == 13 || saleFlow.freshBit == 18) {
            saleFlow.amount = saleFlow.freshAmount;

            double temp = saleFlow.qty * saleFlow.price;
            if (Math.abs(saleFlow.amount - temp) > 0.01) {
                saleFlow.amount = ExtFunc.round(saleFlow.qty * saleFlow.price, 2);
            }
        } else {
            saleFlow.amount = ExtFunc.round(saleFlow.price * saleFlow.qty, 2);
        }
        saleFlow.plan_no = "";
        saleFlow.valueChanged = true;
    }

    //合并同种赠品
    private void mergeTheSamePromotionItem() {
        for (int i = 0; i < mSaleFlows.size(); i++) {
            SaleFlow saleFlow = mSaleFlows.get(i);
            if (saleFlow.ID == -1 && saleFlow.discountType != 23) {
                //同种赠送须要合并
                for (int n = 0; n < mSaleFlows.size(); n++) {
                    SaleFlow saleFlow1 = mSaleFlows.get(n);
                    if (saleFlow1.ID != -1 && saleFlow1.itemCode.equalsIgnoreCase(saleFlow.itemCode) && !TextUtils.isEmpty(saleFlow1.plan_no) && saleFlow1.plan_no.equalsIgnoreCase(saleFlow.plan_no) && saleFlow1.price == saleFlow.price) {
                        saleFlow1.qty += saleFlow.qty;
                        saleFlow1.amount = ExtFunc.round(saleFlow1.price * saleFlow1.qty, 2);
                        saleFlow1.valueChanged = true;
                        mSaleFlows.remove(i);
                        // Removing index i shifts the next line into slot i, so the index steps
                        // back to check that line too.
                        --i;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Drops changed lines whose qty is 0, then deletes every row of the current bill number and
     * inserts the whole remaining list. Unchanged lines with qty 0 stay in the list and are
     * inserted again.
     */
    private void rewriteToDatabase() {
        //移除数量为0的已变更行
        Iterator<SaleFlow> iterator = mSaleFlows.iterator();
        while (iterator.hasNext()) {
            SaleFlow saleFlow = iterator.next();
            if (saleFlow.valueChanged && saleFlow.qty == 0) {
                iterator.remove();
            }
        }
        DbSale.removeSaleFlows(SaleRepository.shareInstance().getSaleBill().billNo);
        DbSale.addSaleFlows(mSaleFlows);
    }

    /**
     * initData assigns the caller's list itself, so calculators and merges change the caller's
     * lines and list directly.
     */
    public ArrayList<SaleFlow> mSaleFlows;
    public MemberInfo mMemberInfo;
    private SQLiteDatabase mDb;
    /**
     * SQL fragment that the calculators append to their plan queries; with a member it holds one
     * placeholder, which they bind to the member's categoryCode.
     */
    private String mVipFilter;

    public String getVipFilter() {
        return mVipFilter;
    }

    public SQLiteDatabase getDb() {
        return mDb;
    }

    public MemberInfo getMemberInfo() {
        return mMemberInfo;
    }

    public ArrayList<SaleFlow> getSaleFlows() {
        return mSaleFlows;
    }

    public boolean isM_pos_one_fgmg() {
        return m_pos_one_fgmg;
    }

    /**
     * Must run before any getter or query helper is used; each entry point calls it first.
     */
    private void initData(ArrayList<SaleFlow> saleFlows, MemberInfo memberInfo) {
        mSaleFlows = saleFlows;
        mMemberInfo = memberInfo;
        mDb = DbBase.getDb();

        if (mMemberInfo == null) {
            // With no member, only plans whose vip_type is '无' or 'N' match. With a member, plans
            // of type '无', 'Y' or the member's category match.
            mVipFilter = "and (a.vip_type = '无' or a.vip_type = 'N') ";
        } else {
            mVipFilter = "and (a.vip_type = '无' or a.vip_type = 'Y' or a.vip_type = ?) ";
        }
    }

    /**
     * Recalculates promotions for one line that was just added or changed, then writes only the
     * changed lines.
     */
    public synchronized void execForPlu(ArrayList<SaleFlow> saleFlows, MemberInfo memberInfo, SaleFlow saleFlow, AsyncCompleteBlock<ArrayList<SaleFlow>> completeBlock) {
        try {
            //设置会员数据
            initData(saleFlows, memberInfo);

            // Lines with discount type 0, 2, 3, 4, 5 or 6 keep their current price; any other line
            // goes back to its base price so the rules below start from it.
            if (saleFlow.discountType != 3 && saleFlow.discountType != 4 && saleFlow.discountType != 6
                    && saleFlow.discountType != 5 && saleFlow.discountType != 2 && saleFlow.discountType != 0) {
                resetSaleFlow(saleFlow);
            }

            //计算货品变价
            PubPlanPV.exec(this, saleFlow);

            // When saleWay is 1, only the price-change rule runs.
            if (SaleRepository.shareInstance().getSaleBill().saleWay != 1) {
                //计算货品单品促销
                PubPlanDD.exec(this, saleFlow);

                //计算货品买赠
                PubPlanPP.exec(this, saleFlow);

                //计算货品换购
                PubPlanPS.exec(this, saleFlow);

                //计算货品套餐
                PubPlanPE.exec(this, saleFlow);

                // 计算货品组合
                PubPlanPQ.exec(this, saleFlow);
            }

            //合并同种赠品
            if (m_pos_cx_ma_sepcitem) {
                mergeTheSamePromotionItem();
            }

            // All writes share one transaction. Lines with ID -1 are inserted, changed lines with
            // qty 0 are removed from both the list and the table, and other changed lines are
            // updated. valueChanged is cleared first so the next run does not write the line
            // again.
            getDb().beginTransaction();
            try {
                //需添加到数据库的信息
                Iterator<SaleFlow> iterator = mSaleFlows.iterator();
                while (iterator.hasNext()) {
                    SaleFlow saleFlow1 = iterator.next();
                    if (saleFlow1.valueChanged) {
                        saleFlow1.valueChanged = false;
                        if (saleFlow1.ID == -1) {
                            DbSale.addSaleFlow(saleFlow1);
                        } else if (saleFlow1.qty == 0) {
                            iterator.remove();
                            DbSale.removeSaleFlow(saleFlow1);
                        } else {
                            DbSale.updateSaleFlow(saleFlow1);
                        }
                    }
                }
                getDb().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                getDb().endTransaction();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in every case, so the caller always receives true and the current list, even
            // after an exception.
            completeBlock.onComplete(true, mSaleFlows, null);
        }
    }

    /**
     * Recalculates the whole bill: it resets lines, runs each rule per line and optionally the
     * bill-level rule, then rewrites all rows of the bill.
     */
    public synchronized void execForPluAll(ArrayList<SaleFlow> saleFlows, MemberInfo memberInfo, boolean m_pos_fgd_single, AsyncCompleteBlock<ArrayList<SaleFlow>> completeBlock) {
        //设置会员数据
        initData(saleFlows, memberInfo);

        //备份以便出错时恢复
        ArrayList<SaleFlow> stringSaleFlowHashMap = new ArrayList<>(mSaleFlows);
        try {
            boolean hasDisCountType = false;
            for (SaleFlow saleFlow : mSaleFlows) {
                // If any line has discount type 61, 62 or 63, no rule is run; only the merge and
                // the rewrite take place.
                if (saleFlow.discountType == 61 || saleFlow.discountType == 62 || saleFlow.discountType == 63) {
                    hasDisCountType = true;
                    break;
                }
            }
            if (!hasDisCountType) {
                for (SaleFlow saleFlow : mSaleFlows) {
                    //检查有无次卡
                    if (mMemberInfo == null) {
                        CardItem cardItem = DbBase.getTimeCard(saleFlow.memberTimesCardId);
                        if (cardItem != null) {
                            double mUsableNum = ExtFunc.parseDouble(cardItem.usableNum) + saleFlow.qty;
                            DbBase.updateTimeCardUsableNum(cardItem.CardId, ExtFunc.formatDoubleValue(mUsableNum));
                            resetSaleFlow(saleFlow);
                            saleFlow.memberTimesCardId = "";
                        }
                    }

                    // Lines of type 2, 3, 4, 5, 6 or 41 keep their price; all others are reset.
                    // Type 41 is kept here, but execForPlu resets it.
                    if (!(saleFlow.discountType == 5 || saleFlow.discountType == 3 || saleFlow.discountType == 2 || saleFlow.discountType == 6 || saleFlow.discountType == 4 || saleFlow.discountType == 41)) {
                        resetSaleFlow(saleFlow);
                    }
                }

                // The size is read again on each pass, so any line appended to the list during the
                // loop is processed as well.
                for (int i = 0; i < mSaleFlows.size(); i++) {
                    SaleFlow saleFlow = mSaleFlows.get(i);
                    //计算货品变价
                    PubPlanPV.exec(this, saleFlow);
                    if (SaleRepository.shareInstance().getSaleBill().saleWay != 1) {
                        //计算货品单品促销
                        PubPlanDD.exec(this, saleFlow);

                        //计算货品买赠
                        PubPlanPP.exec(this, saleFlow);

                        //计算货品换购
                        PubPlanPS.exec(this, saleFlow);

                        //计算货品套餐
                        PubPlanPE.exec(this, saleFlow);

                        //计算货品组合
                        PubPlanPQ.exec(this, saleFlow);
                    }
                }
                //计算交易促销
                if (m_pos_fgd_single) {
                    PubPlanDQ.exec(this);
                }
            }
            //合并同种赠品
            mergeTheSamePromotionItem();
            //写入到数据表，先删除再重新添加
            rewriteToDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            mSaleFlows.clear();
            mSaleFlows.addAll(stringSaleFlowHashMap);
        } finally {
            // The caller receives true in every case, including after the list was restored.
            completeBlock.onComplete(true, mSaleFlows, null);
        }
    }

    /**
     * The lock is held only while the work is posted; initData and the rules then run on a
     * background thread. When saleWay is 1 the lines come back unchanged. Otherwise the bill-level
     * rule, the merge and the full rewrite run, then is_sale_gift is cleared on every line before
     * onSuccess.
     */
    public synchronized void execPromotionForTOT(ArrayList<SaleFlow> saleFlows, MemberInfo memberInfo, final TOTListenerEx listener) {
        GCD.dispatch_async_in_thread(() -> {
            try {
                initData(saleFlows, memberInfo);
                if (SaleRepository.shareInstance().getSaleBill().saleWay == 1) {
                    GCD.dispatch_async_in_main_thread(() -> listener.onSuccess(mSaleFlows));
                    return;
                }
                //计算交易促销
                PubPlanDQ.exec(this);
                //合并同种赠品
                mergeTheSamePromotionItem();
                //需添加到数据库的信息
                rewriteToDatabase();

                for (SaleFlow saleFlow : mSaleFlows) {
                    saleFlow.is_sale_gift = false;
                }

                GCD.dispatch_async_in_main_thread(() -> listener.onSuccess(mSaleFlows));
            } catch (Exception e) {
                e.printStackTrace();
                GCD.dispatch_async_in_main_thread(() -> listener.onFailure(e.getLocalizedMessage()));
            }
        });
    }

    /**
     * Checks the plan's t_pub_plan_sendext rows in three steps. The item is in range if the plan
     * has no such rows, or if it has an 'F' row for this item. Otherwise it is in range only when
     * the plan has no 'F' rows and no 'E' row for this item. With only an 'E' row for item A, item
     * B is in range and item A is not.
     */
    public boolean itemInRange(String planNo, SaleFlow saleFlow) {
        boolean mResult = false;

        {
            Cursor cCheck = mDb.rawQuery("select count(1) from t_pub_plan_sendext where plan_no = ?", new String[]{planNo});
            if (cCheck.moveToNext() && cCheck.getInt(0) == 0) {
                mResult = true;
            }
            cCheck.close();
            if (mResult) {
                return mResult;
            }
        }

        {
            Cursor cCheck = mDb.rawQuery("select count(1) from t_pub_plan_sendext where plan_no = ? and item_no = ? and item_flag = 'F'", new String[]{planNo, saleFlow.itemCode.trim()});
            if (cCheck.moveToNext()) {
                mResult = cCheck.getInt(0) > 0;
            }
            cCheck.close();
            if (mResult) {
                return mResult;
            }
        }

        {
            //未指定包含商品且本商品未被排除时，视为在范围内
            Cursor cCheck = mDb.rawQuery("select count(1) from t_pub_plan_sendext where plan_no = ? and (item_flag = 'F' or (item_flag == 'E' and item_no == ?))", new String[]{planNo, saleFlow.itemCode.trim()});
            if (cCheck.moveToNext()) {
                mResult = cCheck.getInt(0) == 0;
            }
            cCheck.close();
            if (mResult) {
                return mResult;
            }
        }

        return mResult;
    }

    /**
     * Same three checks, limited to the sendext rows of one row_id of the plan.
     */
    public boolean itemInRange(String planNo, SaleFlow saleFlow, String row_id) {
        boolean mResult = false;

        {
            Cursor cCheck = mDb.rawQuery("select count(1) from t_pub_plan_sendext where plan_no = ? and  row_id = ?", new String[]{planNo, row_id});
            if (cCheck.moveToNext() && cCheck.getInt(0) == 0) {
                mResult = true;
            }
            cCheck.close();
            if (mResult) {
                return mResult;
            }
        }

        {
            Cursor cCheck = mDb.rawQuery("select count(1) from t_pub_plan_sendext where plan_no = ? and  row_id = ? and item_no = ? and item_flag = 'F'", new String[]{planNo, row_id, saleFlow.itemCode.trim()});
            if (cCheck.moveToNext()) {
                mResult = cCheck.getInt(0) > 0;
            }
            cCheck.close();
            if (mResult) {
                return mResult;
            }
        }

        {
            //未指定包含商品且本商品未被排除时，视为在范围内
            Cursor cCheck = mDb.rawQuery("select count(1) from t_pub_plan_sendext where plan_no = ? and  row_id = ? and (item_flag = 'F' or (item_flag == 'E' and item_no == ?))", new String[]{planNo, row_id, saleFlow.itemCode.trim()});
            if (cCheck.moveToNext()) {
                mResult = cCheck.getInt(0) == 0;
            }
            cCheck.close();
            if (mResult) {
                return mResult;
            }
        }
        return mResult;
    }

    /**
     * Returns each item number of the plan's detail rows once.
     */
    public ArrayList<String> getDetailItemNos(String planNo) {
        ArrayList<String> mNos = new ArrayList<>();
        Cursor cItems = mDb.rawQuery("select distinct item_no from t_pub_plan_detail where plan_no = ?", new String[]{planNo});
        while (cItems.moveToNext()) {
            mNos.add(cItems.getString(0));
        }
        cItems.close();
        return mNos;
    }

    /**
     * Returns every detail row of the plan with its item and range flag, duplicates included.
     */
    public ArrayList<PubPlanDetail> getDetails(String planNo) {
        ArrayList<PubPlanDetail> planDetails = new ArrayList<>();
        Cursor cItems = mDb.rawQuery("select item_no, range_flag from t_pub_plan_detail where plan_no = ?", new String[]{planNo});
        while (cItems.moveToNext()) {
            PubPlanDetail detail = new PubPlanDetail();
            detail.item_no = cItems.getString(cItems.getColumnIndex("item_no"));
            detail.range_flag = cItems.getString(cItems.getColumnIndex("range_flag"));
            planDetails.add(detail);
        }
        cItems.close();
        return planDetails;
    }

    public ArrayList<String> getSendExtItemNos(String planNo, String itemFlag) {
        ArrayList<String> sendExtItems = new ArrayList<>();
        Cursor cItems = mDb.rawQuery("select item_no from t_pub_plan_sendext where plan_no = ? and item_flag = ?", new String[]{planNo, itemFlag});
        while (cItems.moveToNext()) {
            sendExtItems.add(cItems.getString(0));
        }
        cItems.close();
        return sendExtItems;
    }

    /**
     * row_id is bound as text, because rawQuery takes only string arguments.
     */
    public ArrayList<String> getSendExtItemNos(String planNo, String itemFlag, int row_id) {
        ArrayList<String> sendExtItems = new ArrayList<>();
        Cursor cItems = mDb.rawQuery("select item_no from t_pub_plan_sendext where plan_no = ? and item_flag = ? and row_id = ?", new String[]{planNo, itemFlag, String.valueOf(row_id)});
        while (cItems.moveToNext()) {
            sendExtItems.add(cItems.getString(0));
        }
        cItems.close();
        return sendExtItems;
    }

    /**
     * Sums qty over all lines of this item (case-insensitive) that carry the given discount type,
     * whatever their plan.
     */
    public double getApplyCount(String strItemNo, int discountType) {
        double result = 0;
        for (SaleFlow saleFlow : mSaleFlows) {
            if (saleFlow.discountType == discountType && saleFlow.itemCode.equalsIgnoreCase(strItemNo)) {
                result += saleFlow.qty;
            }
        }
        return result;
    }

    /**
     * Like the overload above, but it counts only lines of the given plan and skips the passed
     * line itself, compared by reference.
     */
    public double getApplyCount(SaleFlow saleFlow, int discountType, String planNo) {
        double mResult = 0;

        for (SaleFlow item : mSaleFlows) {
            if (item != saleFlow && item.plan_no.equalsIgnoreCase(planNo)) {
                if (item.discountType == discountType && item.itemCode.equalsIgnoreCase(saleFlow.itemCode)) {
                    mResult = mResult + item.qty;
                }
            }
        }
        return mResult;
    }

    /**
     * Sums qty over the item's lines, leaving out lines of discount type 5; the qty argument does
     * not affect the result.
     */
    public double getItemCount(String strItemNo, double qty) {
        double result = 0;
        for (SaleFlow flow : mSaleFlows) {
            if (flow.itemCode.equalsIgnoreCase(strItemNo) && flow.discountType != 5) {
                result += flow.qty;
            }
        }
        return result;
    }
}
