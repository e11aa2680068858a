/*
 * Downloads a terminal's master data, promotions and payment and display settings from the server
 * into the local database and into process-wide settings, and reports progress to a listener.
 * start runs each step in a fixed order on one background thread. Each step is gated by a bit in
 * the caller's mask and by the shared state[0] flag, so the first failure skips every step after
 * it. Table downloads use synchronous paged posts through downloadModel or downloadItemInfo, so
 * their callbacks finish before the next step begins. The later steps use asynchronous posts and
 * are kept in sequence with one CountDownLatch each, while every listener call is posted to the
 * main thread.
 */
package com.sylalin.sspostd.setting;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sylalin.http.AsyncCompleteBlock;
import com.sylalin.http.GCD;
import com.sylalin.http.Http;
import com.sylalin.http.HttpResultCode;
import com.sylalin.http.HttpSyncResult;
import com.sylalin.http.NullStringToEmptyAdapterFactory;
import com.sylalin.sspostd.ApplicationEx;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.common.VMInvoicing;
import com.sylalin.sspostd.pojo.Brand;
import com.sylalin.sspostd.dao.ClientInfo;
import com.sylalin.sspostd.dao.ItemCategory;
import com.sylalin.sspostd.dao.ItemInfo;
import com.sylalin.sspostd.dao.ItemMultcode;
import com.sylalin.sspostd.dao.MemberCategory;
import com.sylalin.sspostd.dao.Operator;
import com.sylalin.sspostd.dao.Payment;
import com.sylalin.sspostd.dao.PromotionItem;
import com.sylalin.sspostd.dao.PubPlanDetail;
import com.sylalin.sspostd.dao.PubPlanMaster;
import com.sylalin.sspostd.dao.PubPlanSendExt;
import com.sylalin.sspostd.dao.SaleMan;
import com.sylalin.sspostd.dao.SysParam;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.pojo.AlipayParamV2;
import com.sylalin.sspostd.pojo.WxPayParam;
import com.sylalin.util.ExtFunc;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and no static field holds data; a run's progress lives only in the locals
 * of start and in the database rows and settings it writes.
 */
public class VMDownload {

    /**
     * Bit flags that are combined into the mask given to start. Each flag has its own bit, so
     * adding distinct flags gives the same value as OR-ing them and never carries into another
     * flag.
     */
    public interface DownloadMask {
        int settings = 0x001;
        int operator = 0x002;
        int category = 0x004;
        int itemInfo = 0x008;
        int payment = 0x010;
        int vipCategory = 0x020;
        int itemMulCode = 0x040;
        int promotionItem = 0x080;
        int brand = 0x100;
        int saleMan = 0x200;
    }

    /**
     * All 32 bits are set (the int value -1), so maskOn is true for every flag.
     */
    public static final int downloadMaskAll = 0xffffffff;
    /**
     * 0x001 + 0x002 = 3, which selects only the system settings and operator steps.
     */
    public static final int downloadMaskImportant = DownloadMask.settings + DownloadMask.operator;
    /**
     * -1 - 3 = 0xfffffffc. Subtracting bits that are all set in -1 never borrows, so this is every
     * bit except settings and operator.
     */
    public static final int downloadMaskAllButImportant = downloadMaskAll - downloadMaskImportant;

    /**
     * Receives progress text and the final result, and start posts every call onto the main
     * thread. onComplete(false, error) is posted by the step that failed, and onComplete(true,
     * null) only after all selected steps succeeded.
     */
    public interface Listener {
        void onProgress(String msg);

        void onComplete(boolean isSuccess, String error);
    }

    /**
     * Same as the four-argument start with isListKickBack false, so item info is always cleared
     * and downloaded in full rather than merged incrementally.
     */
    public static void start(int mask, boolean isImage, Listener listener) {
        start(mask, false, isImage, listener);
    }

    /**
     * Returns at once and does the work on a background thread. Steps run in this order: settings,
     * operators, salesmen, categories, brands, item info, multi-barcodes, member categories,
     * payments, promotions, Alipay (only when isImage is true), WeChat, ads, logo, scale barcode
     * format, shopping bags, and finally the terminal lifespan call. Only the first ten steps
     * depend on mask.
     */
    public static void start(int mask, boolean isListKickBack, boolean isImage, Listener listener) {
        GCD.dispatch_async_in_thread(() -> {
            // This is a one-element array because the anonymous classes and lambdas below may only
            // capture effectively final locals but must still write the shared success flag. Each
            // later step reads it before running.
            final boolean[] state = {true};

            if (maskOn(mask, DownloadMask.settings)) {
                GCD.dispatch_async_in_main_thread(() -> listener.onProgress("正在下载系统设置..."));
                // With Integer.MAX_VALUE as RequestCount, a response Count is practically always
                // below it, so downloadModel finishes after one page.
                JSONObject rq = makeRequestParam(Integer.MAX_VALUE);
                ClientInfo clientInfo = DbBase.getClientInfo();
                try {
                    // PosId is sent only when a local client record exists; a JSONException is
                    // only logged and the request goes on without it.
                    if (clientInfo != null) rq.put("PosId", clientInfo.posId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // downloadModel runs synchronously on this thread, so this callback has run and
                // state[0] is settled before the next if is checked.
                downloadModel("client/clientsystem/clientsetting", rq, SysParam.class,
                        "Settings", false, new AsyncDownloadBlock<ArrayList<SysParam>>() {
                            @Override
                            public void onProgress(ArrayList<SysParam> list) {

                            }

                            @Override
                            public void onComplete(boolean isSuccess, ArrayList<SysParam> list,
                                                   String error) {
                                if (!isSuccess)
                                    GCD.dispatch_async_in_main_thread(() -> listener.onComplete(false, error));
                                else {
                                    // Each downloaded row is tagged as a system parameter before
                                    // it is stored. Unlike the tables below, the settings are not
                                    // cleared first.
                                    for (SysParam s : list) {
                                        s.type = "system";
                                    }
                                    DbBase.insertSysParams(list);

                                    // This reads the value back from the database, so it has to
                                    // stay after insertSysParams.
                                    ApplicationEx.getLibUtil().SetUserData("RFRWPASS", DbBase.getSysParam("RFRWPASS"));
                                }
                                // Setting the flag here is what stops the remaining steps after a
                                // failure.
                                state[0] = isSuccess;
                            }
                        });
            }
            if (state[0] && maskOn(mask, DownloadMask.operator)) {
                GCD.dispatch_async_in_main_thread(() -> listener.onProgress("正在下载操作员..."));
                // The table is emptied before the request. If the download then fails, nothing is
                // inserted and the table stays empty until a later successful run. The same order
                // holds for every table step below.
                DbBase.clearOperators();
                downloadModel("client/clientitems/Operators",
                        makeRequestParam(Integer.MAX_VALUE), Operator.class, "Operators", false,
                        new AsyncDownloadBlock<ArrayList<Operator>>() {
                            @Override
                            public void onProgress(ArrayList<Operator> list) {

                            }

                            @Override
                            public void onComplete(boolean isSuccess, ArrayList<Operator> list,
                                                   String error) {
                                if (!isSuccess)
                                    GCD.dispatch_async_in_main_thread(() -> listener.onComplete(false, error));
                                else {
                                    DbBase.insertOperators(list);
                                }
                                state[0] = isSuccess;
                            }
                        });
            }
            // Follows the operator pattern: clear the table, download everything in one oversized
            // page, and insert the whole list only on success.
            if (state[0] && maskOn(mask, DownloadMask.saleMan)) {
                GCD.dispatch_async_in_main_thread(() -> listener.onProgress("正在下载营业员..."));
                DbBase.clearSaleMans();
                downloadModel("client/clientbill/salesmangetlist",
                        makeRequestParam(Integer.MAX_VALUE), SaleMan.class, "SalesmanList", false,
                        new AsyncDownloadBlock<ArrayList<SaleMan>>() {
                            @Override
                            public void onProgress(ArrayList<SaleMan> list) {

                            }

                            @Override
                            public void onComplete(boolean isSuccess, ArrayList<SaleMan> list,
                                                   String error) {
                                if (!isSuccess)
                                    GCD.dispatch_async_in_main_thread(() -> listener.onComplete(false, error));
                                else {
                                    DbBase.insertSaleMans(list);
                                }
                                state[0] = isSuccess;
                            }
                        });
            }
            if (state[0] && maskOn(mask, DownloadMask.category)) {
                GCD.dispatch_async_in_main_thread(() -> listener.onProgress("正在下载商品类别..."));
                DbBase.clearItemCategories();
                // The page size is 10000, so downloadModel keeps following StartId until a
                // response reports fewer rows than that.
                downloadModel("client/clientitems/categories",
                        makeRequestParam(10000), ItemCategory.class, "Categories", false,
                        new AsyncDownloadBlock<ArrayList<ItemCategory>>() {
                            @Override
                            public void onProgress(ArrayList<ItemCategory> list) {

                            }

                            @Override
                            public void onComplete(boolean isSuccess, ArrayList<ItemCategory> list,
                                                   String error) {
                                if (!isSuccess)
                                    GCD.dispatch_async_in_main_thread(() -> listener.onComplete(false, error));
                                else {
                                    DbBase.insertItemCategories(list);
                                }
                                state[0] = isSuccess;
                            }
                        });
            }
            if (state[0] && maskOn(mask, DownloadMask.brand)) {
                GCD.dispatch_async_in_main_thread(() -> listener.onProgress("正在下载商品品牌..."));
                DbBase.clearBrands();
                // Brands are fetched in pages of 1000 and gathered into one list that is inserted
                // on success.
                downloadModel("client/clientitems/brands",
                        makeRequestParam(1000), Brand.class, "Brands", false,
                        new AsyncDownloadBlock<ArrayList<Brand>>() {
                            @Override
                            public void onProgress(ArrayList<Brand> list) {

                            }

                            @Override
                            public void onComplete(boolean isSuccess, ArrayList<Brand> list,
                                                   String error) {
                                if (!isSuccess)
                                    GCD.dispatch_async_in_main_thread(() -> listener.onComplete(false, error));
                                else {
                                    DbBase.insertBrands(list);
                                }
                                state[0] = isSuccess;
                            }
                        });
            }
            if (state[0] && maskOn(mask, DownloadMask.itemInfo)) {
                GCD.dispatch_async_in_main_thread(() -> listener.onProgress("正在下载商品信息..."));
                // Each step builds its own request object because the paging loops write StartId
                // back into it.
                JSONObject rq = makeRequestParam(1000);
                // This is the server timestamp saved after the last completed item download. It is
                // used below only when it is greater than 0.
                long timestamp_iteminfo = ExtFunc.parseLong(DbBase.getSysParam("timestamp_iteminfo"));

                boolean safeTime = false;
                // This is the time of the last incremental item download, written in this step's
                // onComplete. An empty value counts as inside the window.
                String download_item_info_block_time = DbBase.getSysParam("download_item_info_block_time");
                if (!TextUtils.isEmpty(download_item_info_block_time)) {
                    try {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date downloadTime = formatter.parse(download_item_info_block_time);
                        Date currentDate = new Date();
                        // For example, a block time written 3 days ago gives diff = 259200000 ms.
                        // That is within 604800000 (7 × 24 × 3600 × 1000), so safeTime is true.
                        // Eight days gives 691200000, which forces a full download.
                        long diff = currentDate.getTime() - downloadTime.getTime();
                        // 604800000  7天
                        safeTime = diff <= 604800000;
                    } catch (Exception e) {
                        // A value that fails to parse leaves safeTime false, which forces a full
                        // download.
                        e.printStackTrace();
                    }
                } else {
                    safeTime = true;
                }

                // 支持断点且已有时间戳、未超过7天时增量下载，否则清空后全量下载
                if (isListKickBack && timestamp_iteminfo > 0 && safeTime) {
                    try {
                        // The server is asked for rows changed since this timestamp, and
                        // onProgress merges them with insertOrUpdateItemInfos.
                        rq.put("Timestamp", timestamp_iteminfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // For a full download the local items are removed first, so after success the
                    // table holds only what this download returned.
                    DbBase.clearItemInfos();
                }
                // Page counter for the progress text. It is incremented inside the posted lambda,
                // so it advances on the main thread, not on the worker.
                final int[] page = {1};
                downloadItemInfo("client/clientitems/ZlibItems",
                        rq, new AsyncDownloadBlock<ArrayList<ItemInfo>>() {
                            @Override
                            public void onProgress(ArrayList<ItemInfo> list) {
                                // downloadItemInfo calls this once per page on the worker thread.
                                // Each page is written to the database at once, so only one page
                                // of items is held at a time.
                                GCD.dispatch_async_in_main_thread(() -> {
                                    listener.onProgress("正在下载商品信息（页" + (page[0]++) + "）...");
                                });
                                // With isListKickBack the rows are merged, which also works after
                                // the table was cleared above; otherwise they are plain inserts
                                // into the cleared table.
                                if (isListKickBack) {
                                    DbBase.insertOrUpdateItemInfos(list);
                                } else {
                                    DbBase.insertItemInfos(list);
                                }

                                // Asks for a garbage collection after each page so the page's
                                // objects can be released before the next page is fetched.
                                System.gc();
                            }

                            @Override
                            public void onComplete(boolean isSuccess, ArrayList<ItemInfo> list,
                                                   String error) {
                                if (!isSuccess)
                                    GCD.dispatch_async_in_main_thread(() -> listener.onComplete(false, error));
                                // This runs on success and on failure. The block time is refreshed
                                // only when the request still carries a Timestamp, that is, when
                                // the download stayed incremental. A full download, or an
                                // incremental one that downloadItemInfo turned into a full request
                                // after a network error, leaves the stored time unchanged.
                                if (rq.optLong("Timestamp", 0L) > 0L) {
                                    String formattedDate = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
                                    // 保存下载商品的时间
                                    DbBase.setSysParam("download_item_info_block_time", formattedDate);
                                }
                                state[0] = isSuccess;
                            }
                        });
            }
            // The multi-barcode table is cleared, filled page by page into one list, and inserted
            // only on success.
            if (state[0] && maskOn(mask, DownloadMask.itemMulCode)) {
                GCD.dispatch_async_in_main_thread(() -> listener.onProgress("正在下载一品多码..."));
                DbBase.clearItemMultcodes();
                downloadModel("client/clientitems/itemmultcodes",
                        makeRequestParam(1000), ItemMultcode.class, "ItemMultcodes", false,
                        new AsyncDownloadBlock<ArrayList<ItemMultcode>>() {
                            @Override
                            public void onProgress(ArrayList<ItemMultcode> list) {

                            }

                            @Override
                            public void onComplete(boolean isSuccess, ArrayList<ItemMultcode> list,
                                                   String error) {
                                if (!isSuccess)
                                    GCD.dispatch_async_in_main_thread(() -> listener.onComplete(false, error));
                                else {
                                    DbBase.insertItemMultCodes(list);
                                }
                                state[0] = isSuccess;
                            }
                        });
            }
            if (state[0] && maskOn(mask, DownloadMask.vipCategory)) {
                GCD.dispatch_async_in_main_thread(() -> listener.onProgress("正在下载会员类别..."));
                DbBase.clearMemberCategories();
                // The member categories are read from the same "Categories" response key as item
                // categories, but from a different endpoint.
                downloadModel("client/clientmember/membercategories",
                        makeRequestParam(1000), MemberCategory.class, "Categories", false,
                        new AsyncDownloadBlock<ArrayList<MemberCategory>>() {
                            @Override
                            public void onProgress(ArrayList<MemberCategory> list) {

                            }

                            @Override
                            public void onComplete(boolean isSuccess, ArrayList<MemberCategory> list,
                                                   String error) {
                                if (!isSuccess)
                                    GCD.dispatch_async_in_main_thread(() -> listener.onComplete(false, error));
                                else {
                                    DbBase.insertMemberCategories(list);
                                }
                                state[0] = isSuccess;
                            }
                        });
            }
            if (state[0] && maskOn(mask, DownloadMask.payment)) {
                GCD.dispatch_async_in_main_thread(() -> listener.onProgress("正在下载付款方式..."));
                DbBase.clearPayments();
                JSONObject rq = makeRequestParam(1000);
                try {
                    // This flag is added only to the payment request; the other requests carry
                    // just the paging fields.
                    rq.put("YLP", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                downloadModel("client/clientitems/payments",
                        rq, Payment.class, "Payments", false, new AsyncDownloadBlock<ArrayList<Payment>>() {
                            @Override
                            public void onProgress(ArrayList<Payment> list) {

                            }

                            @Override
                            public void onComplete(boolean isSuccess, ArrayList<Payment> list,
                                                   String error) {
                                if (!isSuccess)
                                    GCD.dispatch_async_in_main_thread(() -> listener.onComplete(false, error));
                                else {
                                    DbBase.insertPayments(list);
                                }
                                state[0] = isSuccess;
                            }
                        });
            }
            if (state[0] && maskOn(mask, DownloadMask.promotionItem)) {
                GCD.dispatch_async_in_main_thread(() -> listener.onProgress("正在下载促销信息..."));
                // downloadPromotionXY posts synchronously and calls back before it returns, so
                // unlike the steps below no latch is needed here.
                downloadPromotionXY((isSuccess, responseData, error) -> {
                    if (!isSuccess)
                        GCD.dispatch_async_in_main_thread(() -> listener.onComplete(false, error));
                    state[0] = isSuccess;
                });
            }
            // Only this Alipay step depends on isImage; every step after it runs whenever nothing
            // has failed so far.
            if (state[0] && isImage) {
                GCD.dispatch_async_in_main_thread(() -> listener.onProgress("正在获取支付宝ISV信息..."));
                // The Http.asyncPost inside getAliIsvPID calls back later, so the worker waits on
                // this latch. Without it, the next if would read state[0] before the callback had
                // set it.
                CountDownLatch latch = new CountDownLatch(1);
                getAliIsvPID((isSuccess, responseData, error) -> {
                    if (!isSuccess)
                        GCD.dispatch_async_in_main_thread(() -> listener.onComplete(false, error));
                    state[0] = isSuccess;
                    latch.countDown();
                });
                // An interrupted wait marks the run as failed, so the remaining steps are skipped.
                if (!awaitStep(latch)) state[0] = false;
            }
            if (state[0]) {
                // Same latch pattern as the Alipay step. getWxAppId calls back at once when no
                // lookup is needed, so the wait returns immediately.
                GCD.dispatch_async_in_main_thread(() -> listener.onProgress("正在获取微信商户信息..."));
                CountDownLatch latch = new CountDownLatch(1);
                getWxAppId((isSuccess, responseData, error) -> {
                    if (!isSuccess)
                        GCD.dispatch_async_in_main_thread(() -> listener.onComplete(false, error));
                    state[0] = isSuccess;
                    latch.countDown();
                });
                if (!awaitStep(latch)) state[0] = false;
            }
            if (state[0]) {
                // getAdImageUrls empties the stored ad list before it asks the server.
                GCD.dispatch_async_in_main_thread(() -> listener.onProgress("正在获取广告信息..."));
                CountDownLatch latch = new CountDownLatch(1);
                getAdImageUrls((isSuccess, responseData, error) -> {
                    if (!isSuccess)
                        GCD.dispatch_async_in_main_thread(() -> listener.onComplete(false, error));
                    state[0] = isSuccess;
                    latch.countDown();
                });
                if (!awaitStep(latch)) state[0] = false;
            }
            if (state[0]) {
                GCD.dispatch_async_in_main_thread(() -> listener.onProgress("正在获取商家LOGO..."));
                CountDownLatch latch = new CountDownLatch(1);
                getShopLogo((isSuccess, responseData, error) -> {
                    if (!isSuccess)
                        GCD.dispatch_async_in_main_thread(() -> listener.onComplete(false, error));
                    state[0] = isSuccess;
                    latch.countDown();
                });
                if (!awaitStep(latch)) state[0] = false;
            }
            if (state[0]) {
                // The scale barcode settings fill GCFunc values that are left unchanged when the
                // server returns no entry.
                GCD.dispatch_async_in_main_thread(() -> listener.onProgress("正在下传生鲜条码格式..."));
                CountDownLatch latch = new CountDownLatch(1);
                getBarcodeScaleSettings((isSuccess, responseData, error) -> {
                    if (!isSuccess)
                        GCD.dispatch_async_in_main_thread(() -> listener.onComplete(false, error));
                    state[0] = isSuccess;
                    latch.countDown();
                });
                if (!awaitStep(latch)) state[0] = false;
            }
            if (state[0]) {
                GCD.dispatch_async_in_main_thread(() -> listener.onProgress("正在下传购物袋商品..."));
                CountDownLatch latch = new CountDownLatch(1);
                getBagItemInfos((isSuccess, responseData, error) -> {
                    if (!isSuccess)
                        GCD.dispatch_async_in_main_thread(() -> listener.onComplete(false, error));
                    state[0] = isSuccess;
                    latch.countDown();
                });
                if (!awaitStep(latch)) state[0] = false;
            }

            // This runs after the earlier steps whatever their outcome, and no latch waits for it
            // here. Its result never touches state[0] or the listener; a failure only resets
            // VMInvoicing.
            VMInvoicing.GetTerminalLifespan((isSuccess, responseData, error) -> {
                if (!isSuccess) {
                    VMInvoicing.reset();
                }
            });

            // When a step has failed, its own callback has already posted onComplete(false, ...),
            // so nothing more is posted here.
            if (state[0]) {
                GCD.dispatch_async_in_main_thread(() -> {
                    listener.onComplete(true, null);
                });
            }
        });
    }

    /**
     * True only when every bit of flag is set in mask. For example, mask 3 with flag 0x002 gives 3
     * & 2 = 2, which is true, while flag 0x004 gives 0, which is false.
     */
    private static boolean maskOn(int mask, int flag) {
        return (mask & flag) == flag;
    }

    /**
     * Blocks the worker thread until the step's callback has run. False if interrupted first.
     */
    private static boolean awaitStep(CountDownLatch latch) {
        try {
            latch.await();
            return true;
        } catch (InterruptedException e) {
            // Throwing InterruptedException cleared the thread's interrupt status, so it is set
            // again for code further up the thread to see.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Callback contract for the paged downloads. onProgress carries one page when pages are
     * delivered one by one; onComplete comes at the end, with isSuccess false and a null list on
     * any error.
     */
    private interface AsyncDownloadBlock<T> {
        void onProgress(T list);

        void onComplete(boolean isSuccess, T list, String msg);
    }

    /**
     * Pages through a list endpoint with synchronous posts on the calling thread. With onePage
     * false, as every call in this file passes, rows from all pages build up in one list that is
     * handed to onComplete. With onePage true, each page gets a fresh list that goes to
     * onProgress. The type argument is the Gson target class for one row, and valueKey names the
     * JSON array in each response.
     */
    private static <T> void downloadModel(String uri, JSONObject rq, Type type, String valueKey
            , boolean onePage, AsyncDownloadBlock<ArrayList<T>> cbk) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<T>()).create();
        boolean quit = false;
        ArrayList<T> list = new ArrayList<>();
        // Loops until a short page ends the download or an error breaks out; each of these exits
        // calls cbk.onComplete.
        while (!quit) {
            try {
                HttpSyncResult result = Http.syncPost(ApplicationEx.fullUrl(uri), rq, true);
                if (result.resultCode == HttpResultCode.SUCCESS) {
                    // A response without this key throws JSONException, and the catch below turns
                    // it into a failure.
                    JSONArray jsonArray = result.responseData.getJSONArray(valueKey);
                    if (onePage) {
                        list = new ArrayList<>();
                    }

                    // Declared outside the row loop so that afterwards it holds the page's last
                    // row, whose Id becomes the next StartId.
                    JSONObject jsonInfo = null;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonInfo = jsonArray.getJSONObject(i);
                        if (type == PromotionItem.class) {
                            String s = jsonInfo.optString("BeginDate", "");
                            int dex = s.indexOf("T");
                            if (dex > 0) {
                                jsonInfo.put("BeginDate", jsonInfo.getString("BeginDate").substring(0, dex).replace("-", ""));
                            }
                            s = jsonInfo.optString("EndDate");
                            dex = s.indexOf("T");
                            if (dex > 0) {
                                jsonInfo.put("EndDate", jsonInfo.getString("EndDate").substring(0, dex).replace("-", ""));
                            }
                        }

                        list.add(gson.fromJson(jsonInfo.toString(), type));
                    }

                    if (onePage) {
                        cbk.onProgress(list);
                    }

                    // A missing Count reads as 0 and ends the paging. For example, with
                    // RequestCount 1000, a page with Count 1000 ending at Id 1537 sets StartId
                    // 1537 and asks again. A following page with Count 240 is short, so the 1240
                    // gathered rows go to onComplete.
                    int rqCount = result.responseData.optInt("Count", 0);
                    if (rqCount < rq.getInt("RequestCount")) {
                        quit = true;
                        cbk.onComplete(true, list, null);
                    } else {
                        // An empty page, or a last row without an Id, sends StartId
                        // Integer.MAX_VALUE.
                        int lastId = Integer.MAX_VALUE;
                        if (jsonInfo != null) {
                            lastId = jsonInfo.optInt("Id", Integer.MAX_VALUE);
                        }

                        // Writing into the caller's rq is what moves the paging forward, so a
                        // request object must not be shared between steps.
                        rq.put("StartId", lastId);
                    }
                } else {
                    // A non-success HTTP result reports the client's error text and stops, and
                    // rows from earlier pages are dropped.
                    cbk.onComplete(false, null, result.errMessage);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, such as a missing key or a Gson parse error, is reported with its
                // stack trace as the message.
                cbk.onComplete(false, null, ExtFunc.getExceptionTrace(e));
                break;
            }
        }
    }

    /**
     * Item-info version of downloadModel. Each page goes to onProgress as soon as it is parsed
     * instead of being gathered, and the last page stores the server's Timestamp for the next
     * incremental run. The list passed to onComplete holds only the last page.
     */
    private static void downloadItemInfo(String uri, JSONObject rq,
                                         AsyncDownloadBlock<ArrayList<ItemInfo>> cbk) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<ItemInfo>()).create();
        boolean quit = false;
        while (!quit) {
            try {
                HttpSyncResult result = Http.syncPost(ApplicationEx.fullUrl(uri), rq, true);
                if (result.resultCode == HttpResultCode.SUCCESS) {
                    JSONArray jsonArray = result.responseData.getJSONArray("Items");
                    // A new list for each page, so earlier pages are not held once onProgress has
                    // stored them.
                    ArrayList<ItemInfo> list = new ArrayList<>();

                    JSONObject jsonInfo = null;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonInfo = jsonArray.getJSONObject(i);
                        list.add(gson.fromJson(jsonInfo.toString(), ItemInfo.class));
                    }

                    cbk.onProgress(list);

                    int rqCount = result.responseData.optInt("Count", 0);
                    if (rqCount < rq.getInt("RequestCount")) {
                        // Stored only after the final page, so a run that fails partway keeps the
                        // older timestamp. A response without Timestamp stores "0", which rules
                        // out incremental mode next time.
                        DbBase.setSysParam("timestamp_iteminfo",
                                String.valueOf(result.responseData.optLong("Timestamp")));
                        quit = true;
                        cbk.onComplete(true, list, null);
                    } else {
                        int lastId = Integer.MAX_VALUE;
                        if (jsonInfo != null) {
                            lastId = jsonInfo.optInt("Id", Integer.MAX_VALUE);
                        }

                        rq.put("StartId", lastId);
                    }
                } else {
                    // 增量下载网络异常时去掉时间戳重试
                    if (result.resultCode == HttpResultCode.NETWORK_EXCEPTION
                            && rq.optLong("Timestamp", 0L) > 0) {
                        // Dropping Timestamp turns the retry into a full request from the current
                        // StartId. The condition can hold only once per call because the key is
                        // then gone, so a second network error fails normally.
                        rq.remove("Timestamp");
                        continue;
                    }
                    cbk.onComplete(false, null, result.errMessage);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                cbk.onComplete(false, null, ExtFunc.getExceptionTrace(e));
                break;
            }
        }
    }

    /**
     * Downloads all promotion plans in one synchronous post with an empty body and replaces the
     * three plan tables. Every path calls blockComplete before the method returns.
     */
    private static void downloadPromotionXY(AsyncCompleteBlock<?> blockComplete) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<PubPlanMaster>()).create();
        JSONObject rq = new JSONObject();
        HttpSyncResult httpResponse = Http.syncPost(ApplicationEx.fullUrl("client/clientitems/androidpromotion"), rq, true);
        if (httpResponse.resultCode != HttpResultCode.SUCCESS) {
            blockComplete.onComplete(false, null, httpResponse.errMessage);
            return;
        }
        try {
            // The tables are cleared only after a successful HTTP result but before parsing, so a
            // parse error below leaves them empty, since the inserts come after the loop.
            DbBase.clearPubPlanMaster();
            DbBase.clearPubPlanDetail();
            DbBase.clearPubPlanSendExt();
            JSONArray jsonArray = httpResponse.responseData.getJSONArray("Plans");
            JSONObject jsonInfo;
            ArrayList<PubPlanMaster> list = new ArrayList<>();
            ArrayList<PubPlanDetail> list_Detail = new ArrayList<>();
            ArrayList<PubPlanSendExt> list_SendExt = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonInfo = jsonArray.getJSONObject(i);
                PubPlanMaster planMaster = gson.fromJson(jsonInfo.toString(), PubPlanMaster.class);
                // A plan that Gson maps to null is skipped together with its detail and send-ext
                // rows.
                if (planMaster == null) {
                    continue;
                }

                // 处理不同时间段格式转换xx/xx/
                if (!TextUtils.isEmpty(planMaster.other2)) {
                    try {
                        // Normalises the time-segment string. Parts that ExtFunc.isNumber accepts
                        // are zero-padded to two digits and wrapped in slashes; other parts are
                        // dropped. For example, "8/30/17" becomes "/08/30/17/".
                        String[] split = planMaster.other2.split("/");
                        StringBuilder other2Sb = new StringBuilder();
                        other2Sb.append("/");
                        for (String s : split) {
                            if (ExtFunc.isNumber(s)) {
                                other2Sb.append(String.format("%02d", (ExtFunc.parseInt(s)))).append("/");
                            }
                        }
                        planMaster.other2 = other2Sb.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                list.add(planMaster);

                // getJSONArray throws when a plan lacks plan_detail or plan_sendex, and that fails
                // the whole promotion step.
                JSONArray detailArray = jsonInfo.getJSONArray("plan_detail");
                list_Detail.addAll(new ArrayList<>(gson.fromJson(
                        detailArray.toString(), new TypeToken<List<PubPlanDetail>>() {
                        }.getType())));

                JSONArray sendExtArray = jsonInfo.getJSONArray("plan_sendex");
                list_SendExt.addAll(new ArrayList<>(gson.fromJson(
                        sendExtArray.toString(), new TypeToken<List<PubPlanSendExt>>() {
                        }.getType())));
            }
            // The inserts run only after every plan has parsed, so a parse error in any plan
            // inserts nothing.
            DbBase.addPubPlanMasters(list);
            DbBase.addPubPlanDetails(list_Detail);
            DbBase.addPubPlanSendExts(list_SendExt);
            blockComplete.onComplete(true, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            blockComplete.onComplete(false, null, ExtFunc.getExceptionTrace(e));
        }
    }

    /**
     * Builds a fresh paging request. StartId 0 starts from the first row and is overwritten by the
     * paging loops. RequestCount is the page size that each response's Count is compared with to
     * find the last page.
     */
    private static JSONObject makeRequestParam(int count) {
        JSONObject rq = new JSONObject();
        try {
            rq.put("StartId", 0);

            rq.put("RequestCount", count);
            rq.put("ValueType", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rq;
    }

    // 获取支付宝的 isv_pid + mch_pid
    private static void getAliIsvPID(AsyncCompleteBlock<?> blockFinish) {
        // When no Alipay parameters are stored, the step counts as successful and no request is
        // made.
        AlipayParamV2 aliParam = AlipayParamV2.getInstance();
        if (aliParam == null) {
            blockFinish.onComplete(true, null, null);
            return;
        }

        try {
            JSONObject jsonRq = new JSONObject();
            jsonRq.put("app_id", aliParam.appid);
            // Posts to the payment server set in the Alipay parameters, not to the application's
            // base URL. The callback arrives later and releases the caller's latch.
            Http.asyncPost("http://" + aliParam.serverip + "/PayServer/AlipayV2isvpid", jsonRq, true,
                    (resultCode, responseData, error) -> {
                        if (resultCode != HttpResultCode.SUCCESS) {
                            blockFinish.onComplete(false, null, error);
                        } else {
                            // Success needs a "code" of "10000", compared without case. A
                            // successful HTTP call with any other code still fails the whole run.
                            if (!responseData.optString("code", "").equalsIgnoreCase("10000")) {
                                blockFinish.onComplete(false, null, "获取支付宝商户PID/ISV PID失败");
                            } else {
                                DbBase.setSysParam("isv_pid", responseData.optString("isv_pid", ""));
                                DbBase.setSysParam("mch_pid", responseData.optString("mch_pid", ""));
                                blockFinish.onComplete(true, null, null);
                            }
                        }
                    });
        } catch (Exception e) {
            // This catches exceptions thrown while the request is being built or started.
            e.printStackTrace();
            blockFinish.onComplete(false, null, ExtFunc.getExceptionTrace(e));
        }
    }

    // 获取微信的 wx_appid + mch_id
    private static void getWxAppId(AsyncCompleteBlock<?> blockFinish) {
        // The lookup is skipped as successful when no WeChat parameters exist or when both the app
        // id and the merchant id are already set, so it runs only while one of them is empty.
        WxPayParam wxPayParam = WxPayParam.getInstance();
        if (wxPayParam == null ||
                (!TextUtils.isEmpty(wxPayParam.wzf_appid) && !TextUtils.isEmpty(wxPayParam.wzf_mch_id))) {
            blockFinish.onComplete(true, null, null);
            return;
        }

        try {
            JSONObject jsonRq = new JSONObject();
            jsonRq.put("sub_mch_id", wxPayParam.wzf_sub_mch_id);
            // Sends the sub-merchant id to the WeChat pay server set in the parameters, not to the
            // application's base URL.
            Http.asyncPost("http://" + wxPayParam.wzf_wxpay_serverip + "/wxpay/getmchid", jsonRq, true,
                    (resultCode, responseData, error) -> {
                        if (resultCode != HttpResultCode.SUCCESS) {
                            blockFinish.onComplete(false, null, error);
                        } else {
                            // The failure message includes the server's return_msg, which may be
                            // empty.
                            if (!responseData.optString("return_code", "").equalsIgnoreCase("SUCCESS")) {
                                blockFinish.onComplete(false, null,
                                        "获取微信商户号失败：" + responseData.optString("return_msg", ""));
                            } else {
                                // The results are stored as system parameters under wx_app_id and
                                // wx_mch_id.
                                DbBase.setSysParam("wx_app_id", responseData.optString("appid", ""));
                                DbBase.setSysParam("wx_mch_id", responseData.optString("mch_id", ""));
                                blockFinish.onComplete(true, null, null);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            blockFinish.onComplete(false, null, ExtFunc.getExceptionTrace(e));
        }
    }

    private static void getAdImageUrls(AsyncCompleteBlock<?> blockFinish) {
        try {
            // The ad list is cleared before the request, so a failed or malformed response leaves
            // no old ad URLs behind.
            GCFunc.setAdImageUrls(new ArrayList<>());
            // If loginInfo is null, the field reads below throw, and the outer catch reports that
            // as a failure.
            UserLoginInfo loginInfo = DbBase.getUserLoginInfo();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("TenantId", loginInfo.tenantId);
            jsonObject.put("BranchId", loginInfo.branchId);
            Http.asyncPost(ApplicationEx.fullUrl("client/SelfServiceCashier/GetAdvertisement"), jsonObject, true,
                    (resultCode, responseData, error) -> {
                        if (resultCode != HttpResultCode.SUCCESS) {
                            blockFinish.onComplete(false, null, error);
                        } else {
                            try {
                                JSONArray jsonArray = responseData.getJSONArray("advertisementsetting");
                                ArrayList<String> imgUrls = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // An entry without ImageUrl adds an empty string instead of
                                    // being skipped.
                                    imgUrls.add(jsonArray.getJSONObject(i).optString("ImageUrl", ""));
                                }
                                GCFunc.setAdImageUrls(imgUrls);
                                blockFinish.onComplete(true, null, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                                blockFinish.onComplete(true, null, null);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            blockFinish.onComplete(false, null, ExtFunc.getExceptionTrace(e));
        }
    }

    // 下载商家LOGO
    private static void getShopLogo(AsyncCompleteBlock<?> blockFinish) {
        try {
            UserLoginInfo loginInfo = DbBase.getUserLoginInfo();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("TenantId", loginInfo.tenantId);
            jsonObject.put("BranchId", loginInfo.branchId);
            Http.asyncPost(ApplicationEx.fullUrl("client/SelfServiceCashier/GetLogoSetting"), jsonObject, true,
                    (resultCode, responseData, error) -> {
                        if (resultCode != HttpResultCode.SUCCESS) {
                            blockFinish.onComplete(false, null, error);
                        } else {
                            try {
                                // Reads the same "advertisementsetting" key as the ad step, but
                                // from the logo endpoint, and uses only the first entry.
                                JSONArray jsonArray = responseData.getJSONArray("advertisementsetting");
                                if (jsonArray.length() > 0) {
                                    String logoUrl = jsonArray.getJSONObject(0).optString("LogoUrl", "");
                                    // A relative LogoUrl is resolved against the application's
                                    // base URL. A value starting with "http", which also matches
                                    // "https", is used as it is.
                                    if (!logoUrl.startsWith("http")) {
                                        logoUrl = ApplicationEx.fullUrl(logoUrl);
                                    }
                                    // The step completes as successful whether or not the image
                                    // download worked. The file is written only for a successful,
                                    // non-empty download; otherwise any earlier file stays.
                                    Http.asyncGet(logoUrl, (isSuccess, stream, error1) -> {
                                        if (isSuccess && stream.size() > 0) {
                                            ExtFunc.saveFileToDataDir("shopLogo", stream.toByteArray());
                                        }
                                        blockFinish.onComplete(true, null, null);
                                    }, progress -> {

                                    });
                                } else {
                                    // 删除logo
                                    ExtFunc.deleteStorageFile("shopLogo");
                                    // When the server returns no logo entry, the stored logo file
                                    // is removed and the step still succeeds.
                                    blockFinish.onComplete(true, null, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A malformed response counts as success and leaves the logo file
                                // untouched.
                                blockFinish.onComplete(true, null, null);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            blockFinish.onComplete(false, null, ExtFunc.getExceptionTrace(e));
        }
    }

    private static void getBarcodeScaleSettings(AsyncCompleteBlock<?> blockFinish) {
        try {
            UserLoginInfo loginInfo = DbBase.getUserLoginInfo();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("TenantId", loginInfo.tenantId);
            jsonObject.put("BranchId", loginInfo.branchId);
            Http.asyncPost(ApplicationEx.fullUrl("client/SelfServiceCashier/GetBarcodeScaleSetting"), jsonObject, true,
                    (resultCode, responseData, error) -> {
                        if (resultCode != HttpResultCode.SUCCESS) {
                            blockFinish.onComplete(false, null, error);
                        } else {
                            try {
                                JSONArray jsonArray = responseData.getJSONArray("barcodeScaleSettings");
                                if (jsonArray.length() > 0) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                                    // BarCodeType 0 passes true to setBalanceCode13ValueAmount,
                                    // and any other value passes false.
                                    int barCodeType = jsonObject1.optInt("BarCodeType", 0);
                                    // These are the defaults when a field is missing: RecCode 22,
                                    // weight accuracy 3, amount accuracy 2 and count accuracy 0.
                                    // RecCode is stored as a string.
                                    String RecCode = String.valueOf(jsonObject1.optInt("RecCode", 22));
                                    int WeightAccuracy = jsonObject1.optInt("WeightAccuracy", 3);
                                    int AmountAccuracy = jsonObject1.optInt("AmountAccuracy", 2);
                                    int CountAccuracy = jsonObject1.optInt("CountAccuracy", 0);
                                    if (barCodeType == 0) {
                                        GCFunc.setBalanceCode13ValueAmount(true);
                                    } else {
                                        GCFunc.setBalanceCode13ValueAmount(false);
                                    }
                                    GCFunc.setBalanceCode(RecCode);
                                    GCFunc.setBalanceCodeM(AmountAccuracy);
                                    GCFunc.setBalanceCodeW(WeightAccuracy);
                                    GCFunc.setBalanceCodeC(CountAccuracy);
                                }
                                // With an empty settings list the GCFunc values stay as they were,
                                // and the step still succeeds.
                                blockFinish.onComplete(true, null, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A malformed body counts as success, leaving whatever values were
                                // already set before the failing read.
                                blockFinish.onComplete(true, null, null);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            blockFinish.onComplete(false, null, ExtFunc.getExceptionTrace(e));
        }
    }

    private static void getBagItemInfos(AsyncCompleteBlock<?> blockFinish) {
        try {
            UserLoginInfo loginInfo = DbBase.getUserLoginInfo();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("TenantId", loginInfo.tenantId);
            jsonObject.put("BranchId", loginInfo.branchId);
            Http.asyncPost(ApplicationEx.fullUrl("client/SelfServiceCashier/GetShoppingBagItemSetting"), jsonObject, true,
                    (resultCode, responseData, error) -> {
                        if (resultCode != HttpResultCode.SUCCESS) {
                            blockFinish.onComplete(false, null, error);
                        } else {
                            try {
                                JSONArray jsonArray = responseData.getJSONArray("shoppingbagitemsetting");
                                // Joins the bag item ids with commas and no trailing comma. Ids
                                // 101 and 205 give "101,205", an empty list gives "", and an entry
                                // without ItemId adds 0.
                                StringBuilder itemIds = new StringBuilder();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    itemIds.append(jsonArray.getJSONObject(i).optLong("ItemId", 0L));
                                    if (i < jsonArray.length() - 1) {
                                        itemIds.append(",");
                                    }
                                }
                                GCFunc.setBagItemInfos(itemIds.toString());
                                blockFinish.onComplete(true, null, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A malformed body counts as success, and the stored bag item ids
                                // are not changed.
                                blockFinish.onComplete(true, null, null);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            blockFinish.onComplete(false, null, ExtFunc.getExceptionTrace(e));
        }
    }
}
