/*
 * Manages the state of a sale in progress: the current bill, its lines (sale flows), the member,
 * the category list and the paged product list. Each is exposed as LiveData that is created
 * lazily. Almost every change is passed to the shared SaleRepository, which owns the bill data,
 * and the affected LiveData is then reset from the repository's current objects so observers
 * redraw. Product paging and keyword search run on a private executor and publish their results
 * back on the main thread. Scanned codes are resolved in the local item table or through a remote
 * single-item lookup before being added as lines. currentSaleFlowIndex tracks the selected line
 * and is moved by the add and barcode paths.
 */
package com.sylalin.sspostd.sale;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sylalin.http.AsyncCompleteBlock;
import com.sylalin.http.GCD;
import com.sylalin.http.Http;
import com.sylalin.http.HttpResultCode;
import com.sylalin.http.HttpSyncResult;
import com.sylalin.http.NullStringToEmptyAdapterFactory;
import com.sylalin.sspostd.ApplicationEx;
import com.sylalin.sspostd.common.BillNoUtil;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.common.LoadingState;
import com.sylalin.sspostd.dao.ItemCategory;
import com.sylalin.sspostd.dao.ItemInfo;
import com.sylalin.sspostd.dao.MemberInfo;
import com.sylalin.sspostd.dao.Operator;
import com.sylalin.sspostd.dao.PubPlanMaster;
import com.sylalin.sspostd.dao.SaleBill;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.sspostd.dao.SaleMan;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbLog;
import com.sylalin.sspostd.database.DbSale;
import com.sylalin.sspostd.pay.LSUploader;
import com.sylalin.sspostd.promotion.PubPlan;
import com.sylalin.util.ExtFunc;
import com.sylalin.util.Log;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SaleViewModel extends ViewModel {
    /**
     * Read from GCFunc in init. addSaleFlowFromRemote takes a snapshot of it and compares that
     * with 14 to decide whether to copy saleTax from the local row.
     */
    int productType;
    UserLoginInfo userLoginInfo;
    Operator operator;
    /**
     * The bill, flow and member LiveData are created by their getters and set back to null by
     * init. Methods that use these fields directly therefore rely on a getter having run first.
     */
    MutableLiveData<SaleBill> saleBillLiveData;
    MutableLiveData<ArrayList<ItemCategory>> categoryMutableLiveData;
    MutableLiveData<ArrayList<ItemInfo>> itemInfoLiveData;
    MutableLiveData<ArrayList<SaleFlow>> saleFlowLiveData;
    MutableLiveData<MemberInfo> memberInfoLiveData;
    MutableLiveData<Boolean> freshModeDisplayImage;
    MutableLiveData<ItemCategory> currentCategoryLiveData;
    /**
     * Page indexes 0..n-1 for the current category, filled only in fresh mode by
     * setCurrentCategoryLiveData.
     */
    MutableLiveData<ArrayList<Integer>> categoryPageLiveData;

    MutableLiveData<Integer> suspendBillCount;
    /**
     * Rows per product page, set to 56 by init. It is also the divisor for page counts and,
     * multiplied by four, the cap on search results.
     */
    int itemInfoPageSize;
    /**
     * -1 means no line is selected. The add paths set it either to the index the repository
     * returns or to the last line.
     */
    int currentSaleFlowIndex = -1;
    /**
     * Chooses the fresh-only queries for paging, page counting and search. init resets it to
     * false.
     */
    boolean freshOnly;

    SaleRepository saleRepository;
    ExecutorService serviceFetchItemInfoF;

    public SaleViewModel() {
        saleRepository = SaleRepository.shareInstance();
        productType = 10;
        // init overwrites productType straight away, so 10 only stands until GCFunc answers.
        init();
        // With an unbounded queue the pool never grows past its single core thread, so fetches and
        // searches run one at a time in the order they were submitted. Because the queue never
        // fills, DiscardOldestPolicy only acts after shutdown, and there it drops the task
        // silently.
        serviceFetchItemInfoF = new ThreadPoolExecutor(
                1,
                4,
                10,
                TimeUnit.MINUTES,
                new LinkedBlockingDeque<>(),
                new ThreadPoolExecutor.DiscardOldestPolicy()
        );
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Stops the executor when the ViewModel is discarded. Tasks already queued still run;
        // later submissions are dropped by the rejection policy.
        serviceFetchItemInfoF.shutdown();
    }

    /**
     * Drops only the category list, so the next getCategoryLiveData call rebuilds it from the
     * database. Observers still attached to the old instance get no further updates.
     */
    public void clearData() {
        categoryMutableLiveData = null;
    }

    /**
     * Nulls the bill, flow and member LiveData so that the next getter builds new ones from the
     * repository. Clearing operator makes getOperator reload it, while userLoginInfo stays cached.
     */
    public void init() {
        freshOnly = false;
        itemInfoPageSize = 56;
        operator = null;
        saleBillLiveData = null;
        saleFlowLiveData = null;
        memberInfoLiveData = null;
        productType = GCFunc.getProductType();
    }

    public MutableLiveData<SaleBill> getSaleBillLiveData() {
        if (saleBillLiveData == null) {
            saleBillLiveData = new MutableLiveData<>();
            SaleBill saleBill = saleRepository.getSaleBill();
            saleBillLiveData.setValue(saleBill);
        }
        return saleBillLiveData;
    }

    /**
     * Goes through the getters rather than the fields, so it works even before any LiveData
     * exists. Each one is reloaded after the repository deletes the bill.
     */
    public void resetSaleBill() {
        saleRepository.deleteSaleBill();
        getSaleBillLiveData().setValue(saleRepository.getSaleBill());
        getSaleFlowLiveData().setValue(saleRepository.getSaleFlows());
        getMemberInfoLiveData().setValue(saleRepository.getMemberInfo());
    }

    /**
     * Changes the repository's bill in place, persists it with DbSale, then republishes. The
     * fields are used directly, so all three LiveData objects must already have been created.
     */
    public void setSaleWay(int saleWay) {
        saleRepository.getSaleBill().saleWay = saleWay;
        DbSale.updateSaleBill(saleRepository.getSaleBill());
        saleBillLiveData.setValue(saleRepository.getSaleBill());
        saleFlowLiveData.setValue(saleRepository.getSaleFlows());
        memberInfoLiveData.setValue(saleRepository.getMemberInfo());
    }

    public MutableLiveData<ArrayList<ItemCategory>> getCategoryLiveData() {
        if (categoryMutableLiveData == null) {
            categoryMutableLiveData = new MutableLiveData<>();
            ArrayList<ItemCategory> categoryArrayList;
            // In fresh mode the categories come straight from DbBase, limited to fresh ones when
            // fresh-only is configured. Otherwise they come from the repository.
            if (GCFunc.isFreshMode()) {
                if (GCFunc.isFreshOnly()) {
                    categoryArrayList = DbBase.getFreshCategories();
                } else {
                    categoryArrayList = DbBase.getValidItemCategories();
                }
                // Each pseudo-category is inserted at index 0, so later ones end up first. With
                // juice and top-seller both enabled, the list starts TOP (-3), JUICE (-2), ALL
                // (-1), followed by the real categories. The negative IDs keep them apart from
                // database categories.
                ItemCategory category = new ItemCategory();
                category.ID = -1;
                category.code = "ALL";
                category.name = "全部";
                categoryArrayList.add(0, category);
                if (GCFunc.isJuicePrintEnable()) {
                    category = new ItemCategory();
                    category.ID = -2;
                    category.code = "JUICE";
                    category.name = "鲜榨商品";
                    categoryArrayList.add(0, category);
                }

                if (GCFunc.isTopSellerEnable()) {
                    category = new ItemCategory();
                    category.ID = -3;
                    category.code = "TOP";
                    category.name = "畅销商品";
                    categoryArrayList.add(0, category);
                }
            } else {
                // Outside fresh mode there is no ALL entry, and TOP is the only pseudo-category
                // that can be added.
                categoryArrayList = saleRepository.getValidItemCategories();
                if (GCFunc.isTopSellerEnable()) {
                    ItemCategory category = new ItemCategory();
                    category.ID = -3;
                    category.code = "TOP";
                    category.name = "畅销商品";
                    categoryArrayList.add(0, category);
                }
            }
            categoryMutableLiveData.setValue(categoryArrayList);
        }
        return categoryMutableLiveData;
    }

    /**
     * The list created here is the one instance reused afterwards: the fetch, search and set
     * methods clear and refill it and then set it again, rather than replacing it.
     */
    public MutableLiveData<ArrayList<ItemInfo>> getItemInfoLiveData() {
        if (itemInfoLiveData == null) {
            itemInfoLiveData = new MutableLiveData<>();
            itemInfoLiveData.setValue(new ArrayList<>());
        }
        return itemInfoLiveData;
    }

    /**
     * Returns null until setCurrentCategoryLiveData has run once.
     */
    public MutableLiveData<ItemCategory> getCurrentCategoryLiveData() {
        return currentCategoryLiveData;
    }

    public void setCurrentCategoryLiveData(ItemCategory category) {
        if (currentCategoryLiveData == null) {
            currentCategoryLiveData = new MutableLiveData<>();
        }
        currentCategoryLiveData.setValue(category);
        // Page lists are built only in fresh mode; otherwise categoryPageLiveData is left as it
        // was.
        if (GCFunc.isFreshMode()) {
            if (categoryPageLiveData == null) {
                categoryPageLiveData = new MutableLiveData<>();
                categoryPageLiveData.setValue(new ArrayList<>());
            }

            // The count query runs on a background thread, which is why postValue is used.
            // Example: 130 items at a page size of 56 gives ceil(2.32) = 3 pages, published as [0,
            // 1, 2]. An empty category gives an empty list.
            GCD.dispatch_async_in_thread(() -> {
                int totalPage = (int) Math.ceil((double) DbBase.getItemCount(category, freshOnly) / itemInfoPageSize);
                ArrayList<Integer> pages = new ArrayList<>();
                for (int i = 0; i < totalPage; ++i) {
                    pages.add(i);
                }
                categoryPageLiveData.postValue(pages);
            });

        }
    }

    /**
     * Queries on the calling thread and uses setValue, so it must be called on the main thread.
     * Offset 0 starts over; any other offset appends the next page. The returned count lets the
     * caller stop once a page comes back short. Without a chosen category it returns 0 and leaves
     * the list untouched.
     */
    public int fetchItemInfo(int offset) {
        if (currentCategoryLiveData == null) {
            return 0;
        }
        ArrayList<ItemInfo> infoArrayList = getItemInfoLiveData().getValue();
        if (offset == 0) {
            infoArrayList.clear();
        }

        ArrayList<ItemInfo> newItems = saleRepository.fetchItemInfo(currentCategoryLiveData.getValue(), offset, itemInfoPageSize, false);
        infoArrayList.addAll(newItems);
        itemInfoLiveData.setValue(infoArrayList);
        return newItems.size();
    }

    public MutableLiveData<ArrayList<SaleFlow>> getSaleFlowLiveData() {
        if (saleFlowLiveData == null) {
            saleFlowLiveData = new MutableLiveData<>();
            saleFlowLiveData.setValue(saleRepository.getSaleFlows());
        }
        return saleFlowLiveData;
    }

    /**
     * On success, resultData (when present) is cast to the index of the line the repository added
     * or changed, and that line becomes selected. On failure the message is posted as a global
     * error event. The flows are republished in both cases so the list matches the repository.
     */
    public void addSaleFlow(ItemInfo itemInfo) {
        saleRepository.addSaleFlow(itemInfo, (success, resultData, resultMsg) ->
        {
            if (success) {
                if (resultData != null) {
                    currentSaleFlowIndex = (int) resultData;
                }
                DbLog.writeLog("销售", getSaleBillLiveData().getValue().billNo, "商品" + itemInfo.itemCode + "录入成功");
                saleFlowLiveData.setValue(saleRepository.getSaleFlows());
            } else {
                GlobalEvent.post(GlobalEvent.Code.ERROR, resultMsg);
                saleFlowLiveData.setValue(saleRepository.getSaleFlows());
            }
        });
    }

    /**
     * Works like the single-item overload but takes an explicit quantity and present flag, and
     * does not write the entry to the log.
     */
    public void addSaleFlow(ItemInfo itemInfo, double qty, boolean present) {
        saleRepository.addSaleFlow(itemInfo, qty, present, (success, resultData, resultMsg) ->
        {
            if (success) {
                if (resultData != null) {
                    currentSaleFlowIndex = (int) resultData;
                }

                saleFlowLiveData.setValue(saleRepository.getSaleFlows());
            } else {
                GlobalEvent.post(GlobalEvent.Code.ERROR, resultMsg);
                saleFlowLiveData.setValue(saleRepository.getSaleFlows());
            }
        });
    }

    /**
     * Adds a ready-made line synchronously and leaves the selection where it was.
     */
    public void addSaleFlow(SaleFlow saleFlow) {
        saleRepository.addSaleFlow(saleFlow);
        saleFlowLiveData.setValue(saleRepository.getSaleFlows());
    }

    /**
     * The callback's result is ignored: in every case the last line is selected and the list
     * republished.
     */
    public void addWeightSaleFlow(SaleFlow saleFlow) {
        saleRepository.addWeightSaleFlow(saleFlow, (success, resultData, resultMsg) ->
        {
            currentSaleFlowIndex = saleRepository.getSaleFlows().size() - 1;
            saleFlowLiveData.setValue(saleRepository.getSaleFlows());
        });
    }

    public void setSaleFlowQty(SaleFlow saleFlow, double newQty) {
        saleRepository.setSaleFlowQty(saleFlow, newQty, (success, resultData, resultMsg) ->
        {
            saleFlowLiveData.setValue(saleRepository.getSaleFlows());
        });
    }

    public void updateSaleFlow(SaleFlow saleFlow) {
        saleRepository.updateSaleFlow(saleFlow, (success, resultData, resultMsg) ->
                saleFlowLiveData.setValue(saleRepository.getSaleFlows()));
    }

    /**
     * Selects the last line only on success, then passes the outcome unchanged to the caller's
     * block from inside the repository's callback.
     */
    public void parseFreshCode(String freshCode, ItemInfo item, AsyncCompleteBlock<Object> asyncCompleteBlock) {
        saleRepository.parseFreshCode(freshCode, item, (success, resultData, resultMsg) -> {
            if (success) {
                currentSaleFlowIndex = saleRepository.getSaleFlows().size() - 1;
                saleFlowLiveData.setValue(saleRepository.getSaleFlows());
            }
            asyncCompleteBlock.onComplete(success, resultData, resultMsg);
        });
    }

    public int getItemInfoPageSize() {
        return itemInfoPageSize;
    }

    public int getCurrentSaleFlowIndex() {
        return currentSaleFlowIndex;
    }

    /**
     * Republishes the flows so observers redraw the new selection.
     * setCurrentSaleFlowIndexNotRefresh changes the index without notifying anyone.
     */
    public void setCurrentSaleFlowIndex(int currentSaleFlowIndex) {
        this.currentSaleFlowIndex = currentSaleFlowIndex;
        saleFlowLiveData.setValue(saleRepository.getSaleFlows());

    }

    public void setCurrentSaleFlowIndexNotRefresh(int currentSaleFlowIndex) {
        this.currentSaleFlowIndex = currentSaleFlowIndex;

    }

    /**
     * Loaded on first use and cached for the life of the ViewModel; init does not clear it.
     */
    public UserLoginInfo getUserLoginInfo() {
        if (userLoginInfo == null) {
            userLoginInfo = DbBase.getUserLoginInfo();
        }
        return userLoginInfo;
    }

    /**
     * Caches the operator for the logged-in operator code. If that operator is missing locally,
     * the failure is logged on every call and null is returned. An exception is logged with its
     * trace, and whatever operator was cached is returned.
     */
    public Operator getOperator() {
        try {
            if (operator == null) {
                operator = DbBase.getOperator(getUserLoginInfo().operatorCode);
            }
            if (operator == null) {
                DbLog.writeLog("销售", BillNoUtil.getCurrentBillNo(), "获取当前登录的操作员信息失败，用户[" + getUserLoginInfo().operatorCode + "]在本地不存在");
            }
        } catch (Exception e) {
            e.printStackTrace();
            DbLog.writeLog("销售", BillNoUtil.getCurrentBillNo(), "获取当前登录的操作员信息失败：" + ExtFunc.getExceptionTrace(e));
        }
        return operator;
    }

    public MutableLiveData<MemberInfo> getMemberInfoLiveData() {
        if (memberInfoLiveData == null) {
            memberInfoLiveData = new MutableLiveData<>();
            memberInfoLiveData.setValue(saleRepository.getMemberInfo());
        }
        return memberInfoLiveData;
    }

    /**
     * Once the repository has applied the member, both the member and the flow lists are
     * republished.
     */
    public void setMemberInfo(MemberInfo memberInfo) {
        saleRepository.setMemberInfo(memberInfo, (success, resultData, resultMsg) -> {
            memberInfoLiveData.setValue(saleRepository.getMemberInfo());
            saleFlowLiveData.setValue(saleRepository.getSaleFlows());
        });
    }

    public void setSaleMan(SaleMan saleMan) {
        saleRepository.setSaleMan(saleMan);
        saleBillLiveData.setValue(saleRepository.getSaleBill());
    }

    public void setMemo(String memo) {
        saleRepository.setMemo(memo);
        saleBillLiveData.setValue(saleRepository.getSaleBill());
    }

    public void restoreSaleFlow() {
        saleRepository.restoreSaleFlows((success, resultData, resultMsg) -> {
            // The repository callback can arrive on another thread, so the three setValue calls
            // are moved to the main thread, where LiveData requires them.
            GCD.dispatch_async_in_main_thread(() -> {
                saleBillLiveData.setValue(saleRepository.getSaleBill());
                saleFlowLiveData.setValue(saleRepository.getSaleFlows());
                memberInfoLiveData.setValue(saleRepository.getMemberInfo());
            });
        });
    }

    public void startNewBill() {
        saleRepository.startNewSaleBill();
        // Each LiveData is updated only if it already exists. Ones not yet created pick up the new
        // bill when their getter first runs.
        if (saleBillLiveData != null)
            saleBillLiveData.setValue(saleRepository.getSaleBill());
        if (saleFlowLiveData != null)
            saleFlowLiveData.setValue(saleRepository.getSaleFlows());
        if (memberInfoLiveData != null)
            memberInfoLiveData.setValue(saleRepository.getMemberInfo());
    }

    public void execPromotionForTOT(final PubPlan.TOTListenerEx listener) {
        PubPlan pubPlan = saleRepository.getPubPlan();
        pubPlan.execPromotionForTOT(this.getSaleFlowLiveData().getValue(), this.getMemberInfoLiveData().getValue(),
                new PubPlan.TOTListenerEx() {
                    @Override
                    public void onShowPlanToSelect(ArrayList<SaleFlow> oldFlows, ArrayList<PubPlanMaster> planMasterList) {
                        saleFlowLiveData.setValue(saleRepository.getSaleFlows());
                        listener.onShowPlanToSelect(oldFlows, planMasterList);
                    }

                    @Override
                    public void onSuccess(ArrayList<SaleFlow> saleFlows) {
                        // This is a reference check. A different list means the promotion built
                        // new lines, which replace the repository's through addSaleFlows. The same
                        // list means the lines were changed in place, so only this bill's database
                        // rows are cleared and rewritten.
                        if (saleFlows != saleRepository.getSaleFlows()) {
                            saleRepository.getSaleFlows().clear();
                            saleRepository.addSaleFlows(saleFlows);
                        } else {
                            DbSale.clearSaleFlow(getSaleBillLiveData().getValue().billNo);
                            DbSale.addSaleFlows(saleFlows);
                        }

                        saleFlowLiveData.setValue(saleRepository.getSaleFlows());
                        listener.onSuccess(saleFlows);
                    }

                    @Override
                    public void onFailure(String errMessage) {
                        saleFlowLiveData.setValue(saleRepository.getSaleFlows());
                        listener.onFailure(errMessage);
                    }
                }
        );
    }

    /**
     * The repository applies the whole-bill discount, and here only the flows are republished.
     * barginningBill follows the same pattern with a price.
     */
    public void discountBill(int discount) {
        saleRepository.discountBill(discount);
        saleFlowLiveData.setValue(saleRepository.getSaleFlows());
    }

    public void barginningBill(double barginningPrice) {
        saleRepository.barginningBill(barginningPrice);
        saleFlowLiveData.setValue(saleRepository.getSaleFlows());
    }

    /**
     * Reloads all three LiveData from the repository after suspending, and re-reads the
     * suspended-bill count from DbSale. The fields are used directly, so the getters must have run
     * earlier.
     */
    public void suspendBill() {
        saleRepository.suspendSaleBill();
        saleBillLiveData.setValue(saleRepository.getSaleBill());
        saleFlowLiveData.setValue(saleRepository.getSaleFlows());
        memberInfoLiveData.setValue(saleRepository.getMemberInfo());
        getSuspendBillCount().setValue(DbSale.getSuspendBillNum());
    }

    /**
     * Mirrors suspendBill: the repository loads the chosen suspended bill by its number, then
     * everything is republished and the count re-read.
     */
    public void resumeBill(String billNo) {
        saleRepository.resumeSaleBill(billNo);
        saleBillLiveData.setValue(saleRepository.getSaleBill());
        saleFlowLiveData.setValue(saleRepository.getSaleFlows());
        memberInfoLiveData.setValue(saleRepository.getMemberInfo());
        getSuspendBillCount().setValue(DbSale.getSuspendBillNum());
    }

    public void updateSuspendBillCount() {
        getSuspendBillCount().setValue(DbSale.getSuspendBillNum());
    }

    /**
     * Created lazily with the current count from DbSale. The suspend, resume and update methods
     * refresh it afterwards.
     */
    public MutableLiveData<Integer> getSuspendBillCount() {
        if (suspendBillCount == null) {
            suspendBillCount = new MutableLiveData<>();
            suspendBillCount.setValue(DbSale.getSuspendBillNum());
        }
        return suspendBillCount;
    }

    /**
     * The present, cancel, discount and bargaining methods for a single line all change it through
     * the repository and then republish the whole flow list.
     */
    public void saleFlowPresent(SaleFlow saleFlow) {
        saleRepository.present(saleFlow);
        saleFlowLiveData.setValue(saleRepository.getSaleFlows());
    }

    public void cancelSaleFlowPresent(SaleFlow saleFlow) {
        saleRepository.cancelPresent(saleFlow);
        saleFlowLiveData.setValue(saleRepository.getSaleFlows());
    }

    public void discountOne(SaleFlow saleFlow, int discount) {
        saleRepository.discountOne(saleFlow, discount);
        saleFlowLiveData.setValue(saleRepository.getSaleFlows());
    }

    public void barginningOne(SaleFlow saleFlow, double barginningPrice) {
        saleRepository.barginningOne(saleFlow, barginningPrice);
        saleFlowLiveData.setValue(saleRepository.getSaleFlows());
    }

    /**
     * Unlike fetchItemInfo, each page replaces the list instead of appending. The list is taken on
     * the calling thread, the page is queried on the executor, and the list is refilled and
     * published on the main thread.
     */
    public void fetchItemInfoF(int offset) {

        ArrayList<ItemInfo> itemInfos = getItemInfoLiveData().getValue();

        serviceFetchItemInfoF.submit(() -> {

            long startTime = System.currentTimeMillis();
            // freshOnly and the current category are read when the task runs, not when it is
            // submitted. The current category must already have been set.
            ArrayList<ItemInfo> infoArrayList = saleRepository.fetchItemInfo(getCurrentCategoryLiveData().getValue(), offset, itemInfoPageSize, freshOnly);
            Log.debug("query time: " + (System.currentTimeMillis() - startTime) + "ms");
            GCD.dispatch_async_in_main_thread(() -> {
                itemInfos.clear();
                itemInfos.addAll(infoArrayList);
                itemInfoLiveData.setValue(itemInfos);
            });
        });

    }

    /**
     * An empty or null keyword just clears the list. Otherwise at most four pages are returned,
     * which is 224 rows at the default page size of 56, using the fresh-only query when freshOnly
     * is set.
     */
    public void searchItemInfo(String keyword) {
        ArrayList<ItemInfo> itemInfos = getItemInfoLiveData().getValue();

        serviceFetchItemInfoF.submit(() -> {
            if (TextUtils.isEmpty(keyword)) {
                GCD.dispatch_async_in_main_thread(() -> {
                    itemInfos.clear();
                    itemInfoLiveData.setValue(itemInfos);
                });
                return;
            }
            ArrayList<ItemInfo> infoArrayList;
            if (freshOnly) {
                infoArrayList = DbBase.getFreshItemInfosForSale(keyword, itemInfoPageSize * 4);
            } else {
                infoArrayList = DbBase.getItemInfosForSaleEx(keyword, itemInfoPageSize * 4);
            }
            GCD.dispatch_async_in_main_thread(() -> {
                itemInfos.clear();
                itemInfos.addAll(infoArrayList);
                itemInfoLiveData.setValue(itemInfos);
            });
        });
    }

    /**
     * Changes the list contents at once on the calling thread but notifies through postValue, so
     * it can be called off the main thread. Observers see the change on a later main-thread pass.
     */
    public void setItemInfosF(ArrayList<ItemInfo> itemInfoList) {
        ArrayList<ItemInfo> itemInfos = getItemInfoLiveData().getValue();
        itemInfos.clear();
        itemInfos.addAll(itemInfoList);
        itemInfoLiveData.postValue(itemInfos);
    }

    public MutableLiveData<ArrayList<Integer>> getCategoryPageLiveData() {
        if (categoryPageLiveData == null) {
            categoryPageLiveData = new MutableLiveData<>();
            categoryPageLiveData.setValue(new ArrayList<>());
        }
        return categoryPageLiveData;
    }

    /**
     * Lookup order: the exact item code first, then a self code that matches exactly one item (no
     * match or several matches count as not found), then a scale barcode.
     */
    public void addSaleFlowFromLocal(String code) {
        LoadingState.post(4, 2);
        ItemInfo itemInfo = DbBase.getItemInfo(code);
        if (itemInfo == null) {
            ArrayList<ItemInfo> itemInfoArrayList = DbBase.getItemInfosWithSelfCode(code);
            if (itemInfoArrayList.size() == 1) {
                itemInfo = itemInfoArrayList.get(0);
            }
        }
        if (itemInfo == null) {
            // Scale barcode: 13 or 18 chars with the balance prefix, item code at positions 2..7
            boolean isFresh = false;
            if ((code.length() == 13 || code.length() == 18) && code.startsWith(GCFunc.getBalanceCode())) {
                isFresh = true;
            }
            if (isFresh) {
                // For a 13-character code, substring(2, 7) is its third through seventh
                // characters, five in all, looked up as an item code.
                ItemInfo item = DbBase.getItemInfo(code.substring(2, 7));
                if (item != null) {
                    parseFreshCode(code, item, (success, resultData, resultMsg) -> {
                        if (!success) {
                            LoadingState.post(4, -1, "没有找到编码为[" + code + "]的商品");
                        } else {
                            DbLog.writeLog("销售", getSaleBillLiveData().getValue().billNo, "商品" + item.itemCode + "录入成功");
                            LoadingState.post(4, 1);
                        }
                    });
                } else {
                    LoadingState.post(4, -1, "没有找到编码为[" + code + "]的商品");
                }
            } else {
                LoadingState.post(4, -1, "没有找到编码为[" + code + "]的商品");
            }
        } else {
            addSaleFlow(itemInfo);
            LoadingState.post(4, 1);
        }
        // itemInfo is still null when the scale-barcode path was taken, so only direct and
        // self-code matches are cached here.
        if (itemInfo != null && ApplicationEx.sProject.equalsIgnoreCase("项目3")) {
            LSUploader.getInstance().putItemInfoCache(itemInfo);
        }
    }

    /**
     * synchronized, so remote lookups on this ViewModel are handled one at a time. It blocks on
     * Http.syncPost, and the LoadingState posts outside the parse callbacks are routed through the
     * main thread.
     */
    public synchronized void addSaleFlowFromRemote(String code) {
        // Scale barcode: 13 or 18 chars with the balance prefix, item code at positions 2..7
        boolean isFresh = false;
        if ((code.length() == 13 || code.length() == 18) && code.startsWith(GCFunc.getBalanceCode())) {
            isFresh = true;
        }
        String itemCode = code;
        if (isFresh) {
            itemCode = code.substring(2, 7);
        }
        // Snapshot of productType taken on entry and compared with 14 further down.
        int finalProductType = productType;
        HttpSyncResult httpResult;

        final boolean finalIsFresh1 = isFresh;
        GCD.dispatch_async_in_main_thread(() -> {
            LoadingState.post(4, 2);
        });
        try {
            JSONObject paramMap = new JSONObject();
            paramMap.put("ItemCode", itemCode);

            httpResult = Http.syncPost(ApplicationEx.fullUrl("client/clientitems/singleitem"), paramMap, true);

            // Any result other than success falls back to the local item table, using the same
            // fresh and plain branches as a successful lookup.
            if (httpResult.resultCode != HttpResultCode.SUCCESS) {
                ItemInfo item = DbBase.getItemInfo(itemCode);
                if (item != null) {
                    if (isFresh) {
                        parseFreshCode(code, item, (success, resultData, resultMsg) -> {
                            if (!success) {
                                LoadingState.post(4, -1, "生鲜条码解析失败");
                            } else {
                                DbLog.writeLog("销售", getSaleBillLiveData().getValue().billNo, "商品" + item.itemCode + "录入成功");
                                LoadingState.post(4, 1);
                            }
                        });
                    } else {
                        addSaleFlow(item);
                        GCD.dispatch_async_in_main_thread(() -> {
                            LoadingState.post(4, 1);
                        });
                    }
                    if (ApplicationEx.sProject.equalsIgnoreCase("项目3")) {
                        LSUploader.getInstance().putItemInfoCache(item);
                    }
                } else {
                    GCD.dispatch_async_in_main_thread(() -> {
                        LoadingState.post(4, -1, "没有找到编码为[" + code + "]的商品");
                    });
                }
            } else {
                try {
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<ItemInfo>())
                            .create();
                    ItemInfo item;
                    // A successful reply without an Item falls through to the local lookup further
                    // down.
                    if (!httpResult.responseData.isNull("Item")) {
                        item = gson.fromJson(httpResult.responseData.getJSONObject("Item").toString(), ItemInfo.class);
                        // A missing category code is filled in from the local category that
                        // matches categoryId.
                        if (TextUtils.isEmpty(item.categoryCode)) {
                            item.categoryCode = DbBase.getCategoryCode(item.categoryId);
                        }
                        // The tax is copied from the local row with the same ID only when the
                        // snapshot type is 14 and the server sent no saleTax.
                        if (finalProductType == 14 && item.saleTax == null) {
                            ItemInfo itemInfo = DbBase.getItemInfoWithId(item.ID);
                            if (itemInfo != null) {
                                item.saleTax = itemInfo.saleTax;
                            }
                        }
                        ArrayList<ItemInfo> itemInfos = new ArrayList<>();
                        itemInfos.add(item);
                        // The server's item is written to the local table before it is used, so
                        // later local lookups find it.
                        DbBase.insertOrUpdateItemInfos(itemInfos);
                        if (finalIsFresh1) {
                            parseFreshCode(code, item, (success, resultData, resultMsg) -> {
                                if (!success) {
                                    LoadingState.post(4, -1, "生鲜条码解析失败");
                                } else {
                                    DbLog.writeLog("销售", getSaleBillLiveData().getValue().billNo, "商品" + item.itemCode + "录入成功");
                                    LoadingState.post(4, 1);
                                }
                            });
                        } else {
                            addSaleFlow(item);
                            GCD.dispatch_async_in_main_thread(() -> {
                                LoadingState.post(4, 1);
                            });
                        }
                        if (ApplicationEx.sProject.equalsIgnoreCase("项目3")) {
                            LSUploader.getInstance().putItemInfoCache(item);
                        }
                    } else {
                        // Same handling as the failed-request branch: a local match is parsed as a
                        // scale barcode or added directly, and no match is reported as not found.
                        item = DbBase.getItemInfo(itemCode);
                        if (item != null) {
                            if (finalIsFresh1) {
                                parseFreshCode(code, item, (success, resultData, resultMsg) -> {
                                    if (!success) {
                                        LoadingState.post(4, -1, "生鲜条码解析失败");
                                    } else {
                                        DbLog.writeLog("销售", getSaleBillLiveData().getValue().billNo, "商品" + item.itemCode + "录入成功");
                                        LoadingState.post(4, 1);
                                    }
                                });
                            } else {
                                addSaleFlow(item);
                                GCD.dispatch_async_in_main_thread(() -> {
                                    LoadingState.post(4, 1);
                                });
                            }
                            if (ApplicationEx.sProject.equalsIgnoreCase("项目3")) {
                                LSUploader.getInstance().putItemInfoCache(item);
                            }
                        } else {
                            GCD.dispatch_async_in_main_thread(() -> {
                                LoadingState.post(4, -1, "没有找到编码为[" + code + "]的商品");
                            });
                        }
                    }
                } catch (Exception e) {
                    // Covers parsing and database steps after a successful reply. The exception
                    // trace is shown through LoadingState on the main thread.
                    e.printStackTrace();
                    GCD.dispatch_async_in_main_thread(() -> {
                        LoadingState.post(4, -1, ExtFunc.getExceptionTrace(e));
                    });
                }
            }
        } catch (Exception e) {
            // Covers building the request parameters and the HTTP call itself, reporting the trace
            // the same way.
            GCD.dispatch_async_in_main_thread(() -> {
                LoadingState.post(4, -1, ExtFunc.getExceptionTrace(e));
            });
        }
    }
}
