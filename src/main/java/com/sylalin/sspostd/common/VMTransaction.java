/*
 * Finishes a point-of-sale bill with its sale lines and payment lines, then sends it to the
 * backend. adjustTransactionData changes the passed objects in place: member points, total,
 * operator, client, time, and negative signs for returns. The asynchronous upload works on a
 * background thread and follows a fixed order. A retry first asks the server whether the bill
 * already exists. A sale redeems one mall coupon before the commit, and if any line has class "QB"
 * coupon packs are bought after it. The synchronous overload, commitToLocal and checkWriteOffBill
 * serve offline storage, later resending and bill-number checks.
 */
package com.sylalin.sspostd.common;

import android.text.TextUtils;
import android.util.Pair;

import com.google.common.collect.Collections2;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sylalin.http.AsyncCompleteBlock;
import com.sylalin.http.GCD;
import com.sylalin.http.Http;
import com.sylalin.http.HttpResultCode;
import com.sylalin.http.HttpSyncResult;
import com.sylalin.http.NullStringToEmptyAdapterFactory;
import com.sylalin.sspostd.ApplicationEx;
import com.sylalin.sspostd.dao.ClientInfo;
import com.sylalin.sspostd.dao.ItemInfo;
import com.sylalin.sspostd.dao.MemberInfo;
import com.sylalin.sspostd.dao.PayFlow;
import com.sylalin.sspostd.dao.SaleBill;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbLocal;
import com.sylalin.sspostd.database.DbLog;
import com.sylalin.sspostd.pay.VMPay;
import com.sylalin.util.ExtFunc;
import com.sylalin.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no state of its own: data comes from the arguments, the VMPay singleton and the local
 * DbBase tables.
 */
public class VMTransaction {
    /**
     * Mutates saleBill, saleFlowList and payFlowList in place before sending them. The listener
     * gets success, whether the failure looks retryable as a network error, and a message that is
     * null on success.
     */
    public static void upload(SaleBill saleBill, ArrayList<SaleFlow> saleFlowList, ArrayList<PayFlow> payFlowList, MemberInfo memberInfo, String wsdCouponJson, boolean isRetry, UploadListener listener) {
        GCD.dispatch_async_in_thread(() -> {
            // Runs on every call, retries included, so the score is recomputed each time. The
            // positive-only guards keep already negated return values from flipping back.
            adjustTransactionData(saleBill, saleFlowList, payFlowList, memberInfo);

            // 检查微商店优惠券
            Collection<PayFlow> nPayFlowList = Collections2.filter(payFlowList, payFlow -> payFlow.paymentCode.equalsIgnoreCase("WSDYHQ"));

            // On a retry the server check is a blocking call on this background thread. The
            // decision then moves to the main thread.
            if (isRetry) {
                // 重试前先检查单据是否上传成功
                DbLog.writeLog("数据上传", saleBill.billNo, "重试前检查单据状态");
                // first is 0 when the bill exists, 1 when it is absent, 2 on an EXCEPTION result
                // and 3 on any other failure.
                Pair<Integer, String> result = checkUploadState(saleBill.billNo);
                GCD.dispatch_async_in_main_thread(() -> {
                    // 0 means the server already has the bill. Coupon packs in the bill are
                    // bought, otherwise the caller is told it succeeded.
                    if (result.first == 0) {
                        DbLog.writeLog("数据上传", saleBill.billNo, "重试前检查单据状态.检查到单据已存在");
                        if (!Collections2.filter(saleFlowList, f -> !TextUtils.isEmpty(f.clsNo) && f.clsNo.equalsIgnoreCase("QB")).isEmpty()) {
                            buyCoupon(saleBill.billNo, saleBill.memberId, saleFlowList, listener);
                        } else {
                            listener.onComplete(true, false, "当前销售单后台已存在");
                        }
                    } else if (result.first == 1) {
                        DbLog.writeLog("数据上传", saleBill.billNo, "重试前检查单据状态.检查到未上传成功");
                        // Only sales (saleWay 0) redeem the mall coupon; returns go straight to
                        // the commit.
                        if (saleBill.saleWay == 0 && nPayFlowList.size() > 0) {
                            DbLog.writeLog("数据上传", saleBill.billNo, "重试.核销微商店优惠券");
                            useWsdCoupon(nPayFlowList.iterator().next().payOrderNo, wsdCouponJson, (t, isNetworkError, tag) -> {
                                if (!t) {
                                    listener.onComplete(false, false, tag);
                                } else {
                                    doUpload(saleBill, saleFlowList, payFlowList, listener);
                                }
                            });
                        } else {
                            DbLog.writeLog("数据上传", saleBill.billNo, "重试.执行上传");
                            doUpload(saleBill, saleFlowList, payFlowList, listener);
                        }
                    } else {
                        // Codes 2 and 3 both arrive here, are flagged as network errors and carry
                        // the check's message.
                        listener.onComplete(false, true, result.second);
                    }
                });
                // Stops the non-retry path below from running a second time.
                return;
            }

            // 非重试流程
            if (saleBill.saleWay == 0 && nPayFlowList.size() > 0) {
                DbLog.writeLog("数据上传", saleBill.billNo, "核销微商店优惠券");
                useWsdCoupon(nPayFlowList.iterator().next().payOrderNo, wsdCouponJson, (t, isNetworkError, tag) -> {
                    if (!t) {
                        listener.onComplete(false, false, tag);
                    } else {
                        doUpload(saleBill, saleFlowList, payFlowList, listener);
                    }
                });
            } else {
                DbLog.writeLog("数据上传", saleBill.billNo, "执行上传");
                doUpload(saleBill, saleFlowList, payFlowList, listener);
            }
        });
    }

    /**
     * Any exception is printed and swallowed, so the bill keeps whatever fields were set before
     * the failure and the caller still goes on.
     */
    private static void adjustTransactionData(SaleBill saleBill, ArrayList<SaleFlow> saleFlowList, ArrayList<PayFlow> payFlowList, MemberInfo memberInfo) {
        try {
            ClientInfo clientInfo = DbBase.getClientInfo();
            UserLoginInfo loginUser = DbBase.getUserLoginInfo();

            // Reset first, so a bill without a member, or with scoring switched off, reports 0.
            saleBill.remainScore = 0;
            if (memberInfo != null) {
                saleBill.setMemberInfo(memberInfo);
                // Points are computed only when isXyEdition is false and the bill's isCountScore
                // flag is "Y".
                if (!GCFunc.isXyEdition() && saleBill.isCountScore.equalsIgnoreCase("Y")) {
                    double dScore = 0;

                    // Type 0 gives one point per unit of money. A zero unit is skipped to avoid
                    // dividing by zero. Example: total 259 with unit 10 gives 25.9.
                    if (GCFunc.vipScoreCalType() == 0) {
                        double vipScoreUnit = GCFunc.vipScoreCalUnit();
                        if (vipScoreUnit != 0) {
                            // Range 0 scores the whole payable total from VMPay. Any other range
                            // sums only lines whose local item has isScore "Y"; items missing from
                            // DbBase add nothing.
                            if (GCFunc.vipScoreCalRange() == 0) {
                                dScore += VMPay.shareInstance().getTotalAmount() / vipScoreUnit;
                            }
                            // 这里累计商品积分,按每个商品积分计算
                            else {
                                for (SaleFlow item : saleFlowList) {
                                    ItemInfo itemInfo = DbBase.getItemInfoWithId(item.itemId);
                                    if (itemInfo != null) {
                                        if (itemInfo.isScore.equalsIgnoreCase("Y")) {
                                            dScore += (item.amount / vipScoreUnit);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Other score types give fixed points per quantity. Example: qty 3 of an
                        // item with scoreValue 2 adds 6.
                        for (SaleFlow item : saleFlowList) {
                            ItemInfo itemInfo = DbBase.getItemInfoWithId(item.itemId);
                            if (itemInfo != null) {
                                if (itemInfo.isScore.equalsIgnoreCase("Y") && itemInfo.scoreValue > 0) {
                                    dScore += (item.qty * itemInfo.scoreValue);
                                }
                            }
                        }
                    }

                    if (dScore > 0) {
                        // 积分抵现并不积分,算积分的时候需要扣除积分抵现的比例
                        if (GCFunc.isScorePayingNoScoring()) {
                            double payingProportion = 0;
                            for (PayFlow payFlow : VMPay.shareInstance().getPayFlows()) {
                                if (payFlow.paymentCode.equalsIgnoreCase("SCO")) {
                                    // Only the first SCO flow counts, and its share is rounded to
                                    // two places. Example: 30 of a 120 total is 0.25, so 25.9
                                    // points become 19.425.
                                    payingProportion = ExtFunc.round(payFlow.payAmt / VMPay.shareInstance().getTotalAmount(), 2);
                                    break;
                                }
                            }
                            if (payingProportion != 0) {
                                dScore *= (1 - payingProportion);
                            }
                        }

                        // 积分：退货时计算负积分
                        if (saleBill.saleWay == 1) {
                            // Turns the points negative for returns, so the member's balance goes
                            // down.
                            dScore *= -1.0f;
                        }

                        // The cast truncates toward zero, so 25.9 points becomes 25 and a return's
                        // -25.9 becomes -25. If no points are earned, remainScore stays the
                        // member's balance, and only the score-payment deduction below
                        // applies.
                        saleBill.remainScore = (memberInfo.remainScore + (int) dScore);
                    }

                    // 积分：积分抵现
                    for (PayFlow payFlow : VMPay.shareInstance().getPayFlows()) {
                        if (payFlow.paymentCode.equalsIgnoreCase("SCO")) {
                            // Subtracts the score spent by every SCO flow, even when no points
                            // were earned above.
                            saleBill.remainScore = (saleBill.remainScore - payFlow.payScore);
                        }
                    }
                }
            }

            // The bill total comes from VMPay's running total, not from summing saleFlowList.
            saleBill.saleMoney = VMPay.shareInstance().getTotalAmount();
            saleBill.operatorCode = loginUser.operatorCode;
            saleBill.clientCode = clientInfo.clientCode;
            // Stamped in local time when adjusted, so each retry gets a new operDate.
            saleBill.operDate = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");

            // Returns store negative quantities and amounts. Each value flips only when positive,
            // so a second pass leaves it unchanged. Only payFlag 0 flows get a negated payAmt.
            if (saleBill.saleWay == 1) {
                if (saleBill.saleMoney > 0) {
                    saleBill.saleMoney *= -1;
                }
                for (SaleFlow saleFlow : saleFlowList) {
                    if (saleFlow.qty > 0) {
                        saleFlow.qty *= -1;
                    }
                    if (saleFlow.amount > 0) {
                        saleFlow.amount *= -1;
                    }
                }
                for (PayFlow payFlow : payFlowList) {
                    if (payFlow.payAmt > 0) {
                        if (payFlow.payFlag == 0) {
                            payFlow.payAmt *= -1;
                        }
                    }
                    if (payFlow.payScore > 0) {
                        payFlow.payScore *= -1;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /***
     * 核销微商店优惠券
     */
    private static void useWsdCoupon(String couponCode, String couponJson, UploadListener listener) {
        // Makes at most three attempts and rebuilds the request body each time. Every outcome is
        // handed to the listener through the main thread.
        GCD.dispatch_async_in_thread(() -> {
            try {
                boolean ok = false;
                String message = "";
                int retry = 3;
                while (retry-- > 0) {
                    JSONObject jsonDto = new JSONObject();
                    jsonDto.put("Code", couponCode);

                    // shopid
                    JSONObject jsonCoupon = null;
                    // If couponJson does not parse, Coupon is left out of the body and ShopId
                    // stays null.
                    try {
                        jsonCoupon = new JSONObject(couponJson);
                        jsonDto.put("Coupon", jsonCoupon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Integer shopId = null;
                    if (jsonCoupon != null) {
                        // optInt yields 0 when shopid is missing.
                        shopId = jsonCoupon.optInt("shopid");
                    }
                    jsonDto.put("ShopId", shopId);
                    // BillNo comes from BillNoUtil's current bill number, not from a parameter.
                    jsonDto.put("BillNo", BillNoUtil.getCurrentBillNo());

                    String url = ApplicationEx.fullUrl("client/ClientWechatMall/UseCoupon");
                    HttpSyncResult httpResult = Http.syncPost(url, jsonDto, true);
                    if (httpResult.resultCode == HttpResultCode.SUCCESS) {
                        ok = true;
                        break;
                    }
                    message = httpResult.errMessage;
                }

                // After three failed attempts the last server message is reported as a network
                // error. The exception path below reports a non-network failure.
                if (!ok) {
                    String finalMessage = message;
                    GCD.dispatch_async_in_main_thread(() -> {
                        listener.onComplete(false, true, "微商店优惠券使用失败：" + finalMessage);
                    });
                    return;
                }
                GCD.dispatch_async_in_main_thread(() -> {
                    listener.onComplete(true, false, null);
                });
            } catch (Exception e) {
                e.printStackTrace();
                GCD.dispatch_async_in_main_thread(() -> {
                    listener.onComplete(false, false, ExtFunc.getExceptionTrace(e));
                });
            }
        });
    }

    /**
     * Posts every "QB" line's item id and amount for the member and bill. It retries up to three
     * times, like useWsdCoupon.
     */
    private static void buyCoupon(String billNo, long memberId, ArrayList<SaleFlow> saleFlowList, UploadListener listener) {
        GCD.dispatch_async_in_thread(() -> {
            try {
                boolean ok = false;
                String error = "";
                int retryCount = 3;
                while (retryCount-- > 0) {
                    JSONObject jsonDto = new JSONObject();
                    jsonDto.put("MemberId", memberId);
                    jsonDto.put("BillNo", billNo);

                    JSONArray jArrBuyCoupon = new JSONArray();
                    for (SaleFlow saleFlow : saleFlowList) {
                        if (!TextUtils.isEmpty(saleFlow.clsNo) && saleFlow.clsNo.equalsIgnoreCase("QB")) {
                            JSONObject dto = new JSONObject();
                            dto.put("ItemId", saleFlow.itemId);
                            dto.put("Amount", saleFlow.amount);
                            jArrBuyCoupon.put(dto);
                        }
                    }
                    jsonDto.put("Saleflows", jArrBuyCoupon);

                    String url = ApplicationEx.fullUrl("client/clientcoupon/buycoupon");
                    HttpSyncResult httpResult = Http.syncPost(url, jsonDto, false);
                    if (httpResult.resultCode == HttpResultCode.SUCCESS) {
                        ok = true;
                        break;
                    }
                    error = httpResult.errMessage;
                }

                if (!ok) {
                    String finalError = error;
                    GCD.dispatch_async_in_main_thread(() -> {
                        // This failure is reported after the bill is already committed. A later
                        // retry will find the bill on the server and buy the coupons again.
                        listener.onComplete(false, true, "数据上传成功，但券包购买失败，请重试：" + finalError);
                    });
                    return;
                }
                GCD.dispatch_async_in_main_thread(() -> {
                    listener.onComplete(true, false, null);
                });
            } catch (Exception e) {
                e.printStackTrace();
                GCD.dispatch_async_in_main_thread(() -> {
                    listener.onComplete(false, false, "数据上传成功，但券包购买失败，请重试：" + ExtFunc.getExceptionTrace(e));
                });
            }
        });
    }

    /**
     * Serializes the bill with Gson and nests the lines under SaleFlows and PayFlows, with
     * BillCommitStatus 0. The server's answer decides whether buyCoupon follows.
     */
    private static void doUpload(SaleBill salebill, ArrayList<SaleFlow> saleFlowList, ArrayList<PayFlow> payFlowList, UploadListener listener) {
        try {
            Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<>()).create();
            JSONObject jsonBill = new JSONObject(gson.toJson(salebill));
            jsonBill.put("SaleFlows", new JSONArray(gson.toJson(saleFlowList)));
            jsonBill.put("PayFlows", new JSONArray(gson.toJson(payFlowList)));

            JSONObject jsonDto = new JSONObject();
            jsonDto.put("Bill", jsonBill);
            jsonDto.put("BillCommitStatus", 0);

            DbLog.writeLog("数据上传", salebill.billNo, "执行上传.参数." + jsonDto);
            // Worked out before the post so the callback already knows whether coupon packs must
            // be bought.
            boolean hasBuyCoupon = false;
            for (SaleFlow saleFlow : saleFlowList) {
                if (!TextUtils.isEmpty(saleFlow.clsNo) && saleFlow.clsNo.equalsIgnoreCase("QB")) {
                    hasBuyCoupon = true;
                    break;
                }
            }

            boolean finalHasBuyCoupon = hasBuyCoupon;
            Http.asyncPost(ApplicationEx.fullUrl("client/clientbill/commit"), jsonDto, false, (result, resultData, errMessage) -> {
                if (result != HttpResultCode.SUCCESS) {
                    // FAILED is reported as a non-network failure. Any other non-success result is
                    // flagged as a network error so the caller may retry.
                    if (result == HttpResultCode.FAILED) {
                        DbLog.writeLog("数据上传", salebill.billNo, "执行上传失败.返回结果.HttpResultCode.FAILED." + errMessage);
                        listener.onComplete(false, false, errMessage);
                    } else {
                        DbLog.writeLog("数据上传", salebill.billNo, "执行上传失败.返回结果." + errMessage);
                        listener.onComplete(false, true, errMessage);
                    }
                } else {
                    DbLog.writeLog("数据上传", salebill.billNo, "执行上传成功，回调结果");
                    // Stores the server's stored-value balance on the bill, 0 when the field is
                    // absent.
                    salebill.savingRemainAmt = resultData.optDouble("RemainSavingAmount",0);
                    Log.debug("RemainSavingAmount: " + salebill.savingRemainAmt);
                    // 购买优惠券
                    if (finalHasBuyCoupon) {
                        buyCoupon(salebill.billNo, salebill.memberId, saleFlowList, listener);
                    } else {
                        listener.onComplete(true, false, null);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            DbLog.writeLog("数据上传", salebill.billNo, "执行上传失败.出现异常." + ExtFunc.getExceptionTrace(ex));
            // Serialization or request-setup errors go to the listener on the main thread as
            // non-network failures.
            GCD.dispatch_async_in_main_thread(() -> {
                listener.onComplete(false, false, ExtFunc.getExceptionTrace(ex));
            });
        }
    }

    /**
     * Blocking query. JSONObject.isNull is true for a missing or null Bill, and both count as not
     * uploaded (1). Status 0 is returned only when a Bill object is present.
     */
    private static Pair<Integer, String> checkUploadState(String billNo) {
        try {
            JSONObject jsonDto = new JSONObject();
            jsonDto.put("BillNo", billNo);

            String checkUrl = ApplicationEx.fullUrl("client/clientbill/billcheckquery");
            HttpSyncResult httpResult = Http.syncPost(checkUrl, jsonDto, true);
            if (httpResult.resultCode != HttpResultCode.SUCCESS) {
                if (httpResult.resultCode == HttpResultCode.EXCEPTION) {
                    return new Pair<>(2, httpResult.errMessage);
                }
                return new Pair<>(3, httpResult.errMessage);
            }

            if (httpResult.responseData.isNull("Bill")) {
                return new Pair<>(1, "数据未提交成功");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return new Pair<>(3, ex.getLocalizedMessage());
        }
        return new Pair<>(0, "数据已提交成功");
    }

    /**
     * Applies the same adjustments as the online upload, then stores the bill locally; the result
     * comes from DbLocal.
     */
    public static boolean commitToLocal(SaleBill saleBill, ArrayList<SaleFlow> saleFlowList, ArrayList<PayFlow> payFlowList, MemberInfo memberInfo) {
        adjustTransactionData(saleBill, saleFlowList, payFlowList, memberInfo);
        return DbLocal.commitSaleData2Local(saleBill, saleFlowList, payFlowList);
    }

    /**
     * Synchronized on the class, so offline resends run one at a time. Returns 0 when sent or
     * already present, -1 on server rejection or a local exception, and 1 on other failures. No
     * points, coupon redemption or coupon purchase happen here.
     */
    public static synchronized int upload(SaleBill salebill, ArrayList<SaleFlow> saleFlowList, ArrayList<PayFlow> payFlowList, StringBuilder message) {
        if (salebill.saleWay == 1) {
            if (salebill.saleMoney > 0) {
                salebill.saleMoney *= -1;
            }
            for (SaleFlow saleFlow : saleFlowList) {
                if (saleFlow.qty > 0) {
                    saleFlow.qty *= -1;
                }
                if (saleFlow.amount > 0) {
                    saleFlow.amount *= -1;
                }
            }
            for (PayFlow payFlow : payFlowList) {
                if (payFlow.payAmt > 0) {
                    if (payFlow.payFlag == 0) {
                        payFlow.payAmt *= -1;
                    }
                }
                if (payFlow.payScore > 0) {
                    payFlow.payScore *= -1;
                }
            }
        }

        // Checking first keeps a bill committed by an earlier attempt from being sent twice.
        Pair<Integer, String> state = checkUploadState(salebill.billNo);
        if (state.first == 0) {
            return 0;
        } else if (state.first == 1) {
            try {
                Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<>()).create();
                JSONObject jsonBill = new JSONObject(gson.toJson(salebill));
                jsonBill.put("SaleFlows", new JSONArray(gson.toJson(saleFlowList)));
                jsonBill.put("PayFlows", new JSONArray(gson.toJson(payFlowList)));

                JSONObject jsonDto = new JSONObject();
                jsonDto.put("Bill", jsonBill);
                jsonDto.put("BillCommitStatus", 0);

                DbLog.writeLog("离线数据上传", salebill.billNo, "执行上传.参数." + jsonDto);
                HttpSyncResult httpResult = Http.syncPost(ApplicationEx.fullUrl("client/clientbill/commit"), jsonDto, false);
                if (httpResult.resultCode == HttpResultCode.SUCCESS) {
                    return 0;
                }
                message.append(httpResult.errMessage);
                // FAILED maps to -1; any other non-success result maps to 1, as in the
                // asynchronous path's network-error flag.
                return httpResult.resultCode == HttpResultCode.FAILED ? -1 : 1;
            } catch (Exception ex) {
                ex.printStackTrace();
                message.append(ExtFunc.getExceptionTrace(ex));
            }
            return -1;
        } else {
            // Check codes 2 and 3 both map to 1 with the check's message.
            message.append(state.second);
            return 1;
        }
    }

    /**
     * The block gets complete=true with 1 when the server answers FAILED, meaning the order
     * exists, and 0 on SUCCESS. Other results give false and -1. An exception before the post
     * gives a null value.
     */
    public static void checkWriteOffBill(String realBillNo, AsyncCompleteBlock<Integer> block) {
        try {
            String url = ApplicationEx.fullUrl("client/clientbill/checkwriteoffbill");
            JSONObject jsonDto = new JSONObject();
            jsonDto.put("TenantRealBillNo", realBillNo);

            Http.asyncPost(url, jsonDto, true, (result, resultData, errMessage) -> {
                if (result == HttpResultCode.FAILED) {
                    block.onComplete(true, 1, "订单已存在");
                } else if (result == HttpResultCode.SUCCESS) {
                    block.onComplete(true, 0, "订单不存在");
                } else {
                    block.onComplete(false, -1, errMessage);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            block.onComplete(false, null, ExtFunc.getExceptionTrace(e));
        }
    }

    /**
     * tag carries the error or status text, and is null on most successful completions.
     */
    public interface UploadListener {
        void onComplete(boolean t, boolean isNetworkError, String tag);
    }
}
