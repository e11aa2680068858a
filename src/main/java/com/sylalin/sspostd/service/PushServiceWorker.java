/*
 * Applies pushed change messages to the local database. A handler parses the JSON message, reads
 * its Operator and entity list or id list, maps entities with a Gson that registers
 * NullStringToEmptyAdapterFactory, and calls the matching DbBase insert, update or remove. Under
 * GCFunc.isXyEdition, item and promotion messages carry ids rather than records, so the full
 * records are first fetched from the server with a synchronous POST. Every handler is static
 * synchronized on the class, so at most one runs at a time. Parse and database errors are caught
 * and printed rather than thrown to the caller.
 */
package com.sylalin.sspostd.service;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sylalin.http.Http;
import com.sylalin.http.HttpResultCode;
import com.sylalin.http.HttpSyncResult;
import com.sylalin.http.NullStringToEmptyAdapterFactory;
import com.sylalin.sspostd.ApplicationEx;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.dao.ItemCategory;
import com.sylalin.sspostd.dao.ItemInfo;
import com.sylalin.sspostd.dao.ItemMultcode;
import com.sylalin.sspostd.dao.PromotionItem;
import com.sylalin.sspostd.dao.PubPlanDetail;
import com.sylalin.sspostd.dao.PubPlanMaster;
import com.sylalin.sspostd.dao.PubPlanSendExt;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.util.ExtFunc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class holds no state; its class monitor is the lock that the synchronized handlers share.
 */
public class PushServiceWorker {

    /**
     * 处理接收到的菜品更新消息
     *
     * @param msg JSON字符串
     */
    public static synchronized void onReceiveItems(String msg) {

        // A new Gson is built on each call with the adapter factory, which governs how null
        // strings in the JSON map onto fields.
        try {
            Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<>()).create();

            JSONObject msgObject = new JSONObject(msg);

            // A missing Operator yields "", which equals none of the op names tested below. Such a
            // message falls into the remove branches: for example, an EntityList message with no
            // Operator deletes every listed item.
            String ops = msgObject.optString("Operator", "");

            if (GCFunc.isXyEdition()) {

                // EntityId must be a JSON array; if it is missing, a JSONException ends handling
                // of the whole message.
                JSONArray ids = msgObject.getJSONArray("EntityId");

                // Delete works from the ids alone, without contacting the server.
                if (ops.equalsIgnoreCase("Delete")) {
                    // ids 是要删除的 Item Ids
                    for (int i = 0; i < ids.length(); i++) {
                        DbBase.removeItemInfoWithId(ids.getInt(i));
                    }
                } else {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("StartId", 0);
                        // RequestCount is 1000, or the id count when that is larger, so one
                        // response can cover every id. For example, 1500 ids request 1500 records.
                        json.put("RequestCount", Math.max(1000, ids.length()));
                        json.put("Ids", ids);
                        json.put("ValueType", 0);

                        // Up to five POSTs, each non-success result followed by a one-second wait,
                        // so a server that keeps failing costs five attempts and about five
                        // seconds. An exception, such as a missing Items array, leaves the loop
                        // with no retry.
                        int retries = 5;
                        do {
                            HttpSyncResult result = Http.syncPost(ApplicationEx.fullUrl("client/clientitems/ZlibItems"), json, true);
                            if (result.resultCode == HttpResultCode.SUCCESS) {
                                JSONArray items = result.responseData.getJSONArray("Items");
                                if (items.length() > 0) {
                                    for (int i = 0; i < items.length(); i++) {
                                        final ItemInfo itemInfo = gson.fromJson(items.getJSONObject(i).toString(), ItemInfo.class);
                                        if (itemInfo == null) {
                                            continue;
                                        }

                                        // The op chooses the write for each fetched record. Update
                                        // updates, Add inserts or updates, and any other op except
                                        // Delete, which was handled above, removes the record.
                                        if (ops.equalsIgnoreCase("Update")) {
                                            DbBase.updateItemInfo(itemInfo);
                                        } else if (ops.equalsIgnoreCase("Add")) {
                                            // The record is wrapped in a one-element list to match
                                            // the list-taking insert method.
                                            DbBase.insertOrUpdateItemInfos(new ArrayList<ItemInfo>() {
                                                {
                                                    add(itemInfo);
                                                }
                                            });
                                        } else {
                                            DbBase.removeItemInfo(itemInfo);
                                        }
                                    }
                                }
                                // Any success ends the retries, even when Items is empty.
                                break;
                            } else {
                                // one second retry
                                try {
                                    TimeUnit.SECONDS.sleep(1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } while (--retries > 0);
                    } catch (Exception jsonE) {
                        jsonE.printStackTrace();
                    }
                }

            } else {
                // A missing or null EntityList means nothing is done; the category and barcode
                // handlers instead throw and abort in that case.
                if (!msgObject.isNull("EntityList")) {
                    JSONArray items = msgObject.getJSONArray("EntityList");
                    for (int i = 0; i < items.length(); i++) {

                        final ItemInfo itemInfo = gson.fromJson(items.getJSONObject(i).toString(), ItemInfo.class);
                        if (itemInfo == null) {
                            continue;
                        }

                        if (ops.equalsIgnoreCase("Update")) {
                            DbBase.updateItemInfo(itemInfo);
                        } else if (ops.equalsIgnoreCase("Add")) {
                            // Add here uses insertItemInfo on the record from the message, not the
                            // insert-or-update path used for fetched records.
                            DbBase.insertItemInfo(itemInfo);
                        } else {
                            DbBase.removeItemInfo(itemInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理接收到的商品目录消息
     *
     * @param msg JSON字符串
     */
    public static synchronized void onReceiveItemCategories(String msg) {

        try {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapterFactory(new com.sylalin.http.NullStringToEmptyAdapterFactory<>())
                    .create();

            JSONObject msgObject = new JSONObject(msg);

            String ops = msgObject.optString("Operator", "");

            // EntityList is required; if it is absent, the exception aborts the message before any
            // category is touched.
            JSONArray items = msgObject.getJSONArray("EntityList");
            for (int i = 0; i < items.length(); i++) {
                ItemCategory itemCategory;

                itemCategory = gson.fromJson(items.getJSONObject(i).toString(), ItemCategory.class);

                if (itemCategory == null) {
                    continue;
                }

                // The same Operator rule as for items applies: Update and Add compare
                // case-insensitively, and anything else, including a missing Operator, removes the
                // category.
                if (ops.equalsIgnoreCase("Update")) {
                    DbBase.updateItemCategory(itemCategory);
                } else if (ops.equalsIgnoreCase("Add")) {
                    DbBase.insertItemCategory(itemCategory);
                } else {
                    DbBase.removeItemCategory(itemCategory);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理接收到的菜品条码更新消息
     *
     * @param msg JSON字符串
     */
    public static synchronized void onReceiveItemMultCodes(String msg) {

        try {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapterFactory(new com.sylalin.http.NullStringToEmptyAdapterFactory<>())
                    .create();

            JSONObject msgObject = new JSONObject(msg);

            String ops = msgObject.optString("Operator", "");

            // EntityList is required here too, and a missing list aborts the message.
            JSONArray multCodes = msgObject.getJSONArray("EntityList");
            for (int i = 0; i < multCodes.length(); i++) {
                ItemMultcode itemMultCode;

                itemMultCode = gson.fromJson(multCodes.getJSONObject(i).toString(), ItemMultcode.class);

                if (itemMultCode == null) {
                    continue;
                }

                // As with categories, any op other than Update or Add removes the barcode entry.
                if (ops.equalsIgnoreCase("Update")) {
                    DbBase.updateItemMultCode(itemMultCode);
                } else if (ops.equalsIgnoreCase("Add")) {
                    DbBase.insertItemMultCode(itemMultCode);
                } else {
                    DbBase.removeItemMultCode(itemMultCode);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收促销信息
     *
     * @param msg JSON字符串
     */
    public static synchronized void onReceivePromotionItem(String msg) {

        try {
            Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<>()).create();

            JSONObject msgObject = new JSONObject(msg);

            String ops = msgObject.optString("Operator", "");

            if (GCFunc.isXyEdition()) {
                // Under isXyEdition only OPEN and DELETE act; any other op leaves the message
                // unapplied.
                if (ops.equalsIgnoreCase("OPEN")) {
                    JSONArray ids = msgObject.getJSONArray("EntityId");


                    JSONObject json = new JSONObject();
                    try {
                        json.put("StartId", 0);
                        // RequestCount is fixed at 1000 here, unlike the item path, and the POST
                        // below is tried once with no retry.
                        json.put("RequestCount", 1000);
                        json.put("Ids", ids);
                        json.put("ValueType", 0);

                        HttpSyncResult result = Http.syncPost(ApplicationEx.fullUrl("client/clientitems/androidpromotion"), json, true);
                        if (result.resultCode == HttpResultCode.SUCCESS) {
                            // Each plan object carries the master fields plus plan_detail and
                            // plan_sendex arrays, and all three are written together through
                            // updatePubPlan.
                            JSONArray plans = result.responseData.getJSONArray("Plans");
                            if (plans.length() > 0) {

                                for (int i = 0; i < plans.length(); i++) {

                                    final JSONObject jsonObject = plans.getJSONObject(i);

                                    PubPlanMaster planMaster = gson.fromJson(jsonObject.toString(), PubPlanMaster.class);
                                    if (planMaster == null) {
                                        continue;
                                    }

                                    // 处理planMaster.other2内数字部分, 统一为2位
                                    try {
                                        // other2 is rebuilt from its slash-separated numeric
                                        // parts, each zero-padded to at least two digits and
                                        // wrapped in slashes. For example, "1/12/x/3" becomes
                                        // "/01/12/03/", and a part of 123 stays "123". Any
                                        // exception leaves other2 as received, because it is
                                        // assigned only after the loop.
                                        if (!TextUtils.isEmpty(planMaster.other2)) {
                                            String[] arr = planMaster.other2.split("/");
                                            StringBuilder str = new StringBuilder();
                                            str.append("/");
                                            for (String s : arr) {
                                                if (ExtFunc.isNumber(s)) {
                                                    str.append(String.format("%02d", ExtFunc.parseInt(s))).append("/");
                                                }
                                            }
                                            planMaster.other2 = str.toString();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Both arrays are required; if either is missing, the
                                    // exception stops the loop and any later plans in the response
                                    // are not saved.
                                    JSONArray planDetails = jsonObject.getJSONArray("plan_detail");
                                    ArrayList<PubPlanDetail> details = new ArrayList<>(new ArrayList<>(gson.fromJson(planDetails.toString(), new TypeToken<List<PubPlanDetail>>() {
                                    }.getType())));

                                    JSONArray planExt = jsonObject.getJSONArray("plan_sendex");
                                    ArrayList<PubPlanSendExt> extes = new ArrayList<>(new ArrayList<>(gson.fromJson(planExt.toString(), new TypeToken<List<PubPlanSendExt>>() {
                                    }.getType())));

                                    DbBase.updatePubPlan(planMaster, details, extes);
                                }
                            }
                        }
                    } catch (Exception jsonE) {
                        jsonE.printStackTrace();
                    }
                } else if (ops.equalsIgnoreCase("DELETE")) {
                    // Data is an array of objects keyed by SheetNo; an entry without SheetNo
                    // passes an empty string to deletePubPlan.
                    JSONArray sheetNos = msgObject.getJSONArray("Data");
                    for (int i = 0; i < sheetNos.length(); i++) {
                        JSONObject jo = sheetNos.getJSONObject(i);
                        DbBase.deletePubPlan(jo.optString("SheetNo", ""));
                    }

                }
            } else {
                JSONArray items = msgObject.getJSONArray("EntityList");
                for (int i = 0; i < items.length(); i++) {

                    JSONObject jsonObject = items.getJSONObject(i);

                    // A date with a time part is cut at the T and its dashes dropped, so the
                    // yyyy-MM-ddThh:mm:ss form becomes yyyyMMdd. A value without a T, or with T at
                    // index 0, is left unchanged.
                    int t = jsonObject.optString("BeginDate", "").indexOf("T");
                    if (t > 0) {
                        jsonObject.put("BeginDate", jsonObject.getString("BeginDate").substring(0, t).replace("-", ""));
                    }

                    // optString without a default returns "" for a missing EndDate, so indexOf
                    // gives -1 and the field is left as is.
                    t = jsonObject.optString("EndDate").indexOf("T");
                    if (t > 0) {
                        jsonObject.put("EndDate", jsonObject.getString("EndDate").substring(0, t).replace("-", ""));
                    }

                    PromotionItem promotionItem = gson.fromJson(jsonObject.toString(), PromotionItem.class);
                    if (promotionItem == null) {
                        continue;
                    }

                    // As in the other handlers, anything other than Update or Add, including a
                    // missing Operator, removes the promotion.
                    if (ops.equalsIgnoreCase("Update")) {
                        DbBase.updatePromotionItem(promotionItem);
                    } else if (ops.equalsIgnoreCase("Add")) {
                        DbBase.insertPromotionItem(promotionItem);
                    } else {
                        DbBase.removePromotionItem(promotionItem);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理接收到的Release Notice
     *
     * @param msg JSON字符串
     */
    public static synchronized void onReceiveReleaseNoticeMessage(String msg) {
    }
}
