/*
 * Caches category names, brand names and item records in LRU maps in front of DbBase lookups, and
 * sends a finished sale to the report endpoint from GCFunc.getRptApi(). upload builds a signed
 * query string and turns each sale line into a product JSON object using those cached lookups. It
 * then posts the order from a background pool with up to four attempts. Each attempt is logged
 * through DbLog, and its outcome is stored with DbLocal.updateSaleBillLsStatus: -1 after success,
 * 0 after a failed attempt.
 */
package com.sylalin.sspostd.pay;

import android.util.LruCache;

import com.sylalin.http.Http;
import com.sylalin.http.HttpResultCode;
import com.sylalin.http.HttpSyncResult;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.dao.ItemInfo;
import com.sylalin.sspostd.dao.SaleBill;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbLocal;
import com.sylalin.sspostd.database.DbLog;
import com.sylalin.util.ExtFunc;
import com.sylalin.util.GUid;
import com.sylalin.util.Log;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LSUploader {

    public static LSUploader getInstance() {
        return ourInstance;
    }

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and never returns
     * null.
     */
    private static final LSUploader ourInstance = new LSUploader();

    /**
     * Null until the first upload call, which creates it, and created again if it has been shut
     * down.
     */
    private ThreadPoolExecutor mExecutorService;

    private LSUploader() {
    }

    // 缓存分类名
    private final LruCache<Integer, String> mCategoryCache = new LruCache<>(100);

    public void putCategoryCache(int categoryId, String categoryName) {
        mCategoryCache.put(categoryId, categoryName);
    }

    /**
     * Reads the cache first and falls back to DbBase on a miss. The database result is not written
     * back, so repeated misses keep querying the database until putCategoryCache is called.
     */
    public String getCategoryNameFromCache(int categoryId) {
        String categoryName;
        categoryName = mCategoryCache.get(categoryId);
        if (categoryName != null) {
            return categoryName;
        }
        return DbBase.getCategoryName(categoryId);
    }

    // 缓存品牌名
    private final LruCache<Integer, String> mBrandCache = new LruCache<>(100);

    public void putBrandCache(int brandId, String brandName) {
        mBrandCache.put(brandId, brandName);
    }

    /**
     * Same lookup order as getCategoryNameFromCache: the cached brand name if present, otherwise
     * DbBase, without filling the cache.
     */
    public String getBrandNameFromCache(int brandId) {
        String brandName;
        brandName = mBrandCache.get(brandId);
        if (brandName != null) {
            return brandName;
        }
        return DbBase.getBrandName(brandId);
    }

    // 缓存商品信息
    private static final LruCache<Integer, ItemInfo> mItemInfoCache = new LruCache<>(1000);

    /**
     * Keyed by itemInfo.ID, so a later record with the same ID replaces the earlier one. The map
     * is static and holds up to 1000 items shared by all callers.
     */
    public void putItemInfoCache(ItemInfo itemInfo) {
        mItemInfoCache.put(itemInfo.ID, itemInfo);
    }

    /**
     * Returns the cached item or, on a miss, DbBase.getItemInfoWithId. upload skips any sale line
     * for which this yields null.
     */
    public ItemInfo getItemInfoCache(int itemId) {
        ItemInfo itemInfo;
        itemInfo = mItemInfoCache.get(itemId);
        if (itemInfo != null) {
            return itemInfo;
        }
        return DbBase.getItemInfoWithId(itemId);
    }

    // 清除缓存的商品信息
    public void clearItemInfoCache() {
        // After this, every getItemInfoCache call reads from the database until items are put
        // back.
        mItemInfoCache.evictAll();
    }

    /**
     * Returns at once and does the HTTP work on the pool. If payChannel or payTransactionNo
     * contains "WX", every product row reports 微信 as the pay way; otherwise it reports 支付宝.
     */
    @Deprecated
    public void upload(SaleBill saleBill, String payChannel, String payTransactionNo, final String ctNo, String payTime, ArrayList<SaleFlow> saleFlows) {
        synchronized (this) {
            if (mExecutorService == null || mExecutorService.isShutdown()) {
                // Because the deque is unbounded, tasks wait behind the two core threads rather
                // than starting extra threads.
                mExecutorService = new ThreadPoolExecutor(2, 10, 10, TimeUnit.MINUTES,
                        new LinkedBlockingDeque<>(), new ThreadPoolExecutor.DiscardOldestPolicy());
            }
        }

        try {
            String rptApi = GCFunc.getRptApi();
            // An API value that does not start with "http" means nothing is queued.
            if (!rptApi.startsWith("http")) {
                return;
            }

            mExecutorService.submit(() -> {
                try {
                    final UserLoginInfo userInfo = DbBase.getUserLoginInfo();
                    // The random nonce and the timestamp in seconds make each signature differ.
                    // The signature is the SHA-256 hex of this exact query text and is appended as
                    // the last parameter.
                    String query = "nonce=" + GUid.getGUID() + "&accessKey=YOUR_ACCESS_KEY&accessSecret=YOUR_ACCESS_SECRET&timestamp=" + System.currentTimeMillis() / 1000;
                    String sign = DigestUtils.sha256Hex(query);
                    String url = GCFunc.getRptApi() + "?" + query + "&signature=" + sign;

                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("orderId", saleBill.billNo);
                    // Only the text after the first underscore is sent: "AB_123_4" becomes
                    // "123_4". A number without "_" is sent whole.
                    jsonObject.put("thirdOrderId", payTransactionNo.contains("_") ? payTransactionNo.substring(payTransactionNo.indexOf("_") + 1) : payTransactionNo);
                    jsonObject.put("leshuaOrderId", ctNo);
                    jsonObject.put("storeName", userInfo.branchName);
                    jsonObject.put("salesman", saleBill.saleManName);
                    jsonObject.put("cashier", userInfo.operatorName);

                    JSONArray jsonArrayProducts = new JSONArray();
                    for (final SaleFlow flow : saleFlows) {
                        ItemInfo item = getItemInfoCache(flow.itemId);
                        if (item == null) {
                            continue;
                        }
                        // A zero original price is filled from the item's sale price, so the
                        // settlement and discount below use the list price. This also writes into
                        // the caller's SaleFlow object.
                        if (flow.originalPrice == 0) {
                            flow.originalPrice = item.salePrice;
                        }
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("branch", getBrandNameFromCache(item.brandId));   //品牌
                        jsonObject1.put("category", getCategoryNameFromCache(item.categoryId)); //类目
                        jsonObject1.put("productNumber", item.itemCode); //商品编号
                        jsonObject1.put("productName", item.itemName); //商品名称
                        jsonObject1.put("productPicture", item.imagePath); //商品图片
                        jsonObject1.put("specification", item.specification); //规格名称
                        // Matched case-insensitively: S gives 计数, Z gives 计重, and any other flag
                        // gives 普通.
                        jsonObject1.put("pricingManner", item.measureFlag.equalsIgnoreCase("S") ? "计数" : item.measureFlag.equalsIgnoreCase("Z") ? "计重" : "普通"); //计价方式
                        jsonObject1.put("salesMethod", "销售"); //销售方式
                        jsonObject1.put("priceUnit", ExtFunc.formatDoubleValue(flow.price)); //价格（元）
                        jsonObject1.put("count", ExtFunc.formatDoubleValue4(flow.qty)); //数量
                        jsonObject1.put("unit", item.unitName); //单位
                        // Example: originalPrice 10, qty 2 and amount 18 give settlementAmount 20,
                        // and below, coupon 2.
                        jsonObject1.put("settlementAmount", ExtFunc.formatDoubleValue(flow.originalPrice * flow.qty)); //结算金额（元）
                        jsonObject1.put("buyerPayAmount", ExtFunc.formatDoubleValue(flow.amount)); //买家实付金额（元）
                        jsonObject1.put("coupon", ExtFunc.formatDoubleValue(flow.originalPrice * flow.qty - flow.amount)); //优惠（元）
                        jsonObject1.put("payWay", (payChannel.contains("WX") || payTransactionNo.contains("WX")) ? "微信" : "支付宝"); //支付方式
                        jsonObject1.put("payTime", payTime); //支付时间
                        jsonArrayProducts.put(jsonObject1);
                    }

                    jsonObject.put("productList", jsonArrayProducts); //售卖的商品列表

                    // At most four attempts, stopping at the first SUCCESS. Every failure,
                    // including the last, is followed by a 5-second pause.
                    int retryCount = 0;
                    while (retryCount < 4) {
                        retryCount += 1;
                        DbLog.writeLog("（示例品牌-乐刷）订单上传", saleBill.billNo, "正在上传");
                        HttpSyncResult res = Http.syncPostRaw(url, jsonObject, true);
                        if (res.resultCode == HttpResultCode.SUCCESS) {
                            DbLog.writeLog("（示例品牌-乐刷）订单上传", saleBill.billNo, "上传成功");
                            Log.debug("（示例品牌-乐刷）订单上传成功");
                            DbLocal.updateSaleBillLsStatus(saleBill.billNo, -1);
                            break;
                        } else {
                            DbLog.writeLog("（示例品牌-乐刷）订单上传", saleBill.billNo, "上传失败：" + res.errMessage);
                            Log.debug("（示例品牌-乐刷）订单上传失败：" + res.errMessage);
                            DbLocal.updateSaleBillLsStatus(saleBill.billNo, 0);
                            try {
                                TimeUnit.SECONDS.sleep(5);
                            } catch (InterruptedException ex) {
                                // An interrupted pause only prints the trace, and the loop goes
                                // straight on to the next attempt.
                                ex.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception here, for example a null login record reaching
                    // userInfo.branchName, ends the task without further status updates.
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
