/*
 * Wraps the member and coupon server calls as static methods that keep no state between calls.
 * Each method builds a JSONObject request, posts it with Http.asyncPost to a path resolved by
 * ApplicationEx.fullUrl, and reports once through the AsyncCompleteBlock as (success, result,
 * message). Exceptions while building a request, or while parsing a response where one is parsed,
 * become a failure whose message is the stack trace text. The charge and score calls, when the
 * result is neither SUCCESS nor FAILED, re-fetch the member through queryVipInfo and judge the
 * outcome by whether the stored balance or score changed.
 */
package com.sylalin.sspostd.common;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sylalin.http.AsyncCompleteBlock;
import com.sylalin.http.Http;
import com.sylalin.http.HttpResultCode;
import com.sylalin.http.NullStringToEmptyAdapterFactory;
import com.sylalin.sspostd.ApplicationEx;
import com.sylalin.sspostd.dao.CouponInfo;
import com.sylalin.sspostd.dao.MemberCategory;
import com.sylalin.sspostd.dao.MemberInfo;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.sspostd.pojo.VipChargeRule;
import com.sylalin.util.ExtFunc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has only static methods, so callers never create an instance.
 */
public class VMVip {
    /**
     * Looks the member up by code without a password check ("N"). On success it passes back a
     * MemberInfo filled from the response's "Member" object with its category attached.
     * memberCharge and memberScoreModify also call it to confirm an unclear result.
     */
    public static void queryVipInfo(String code, AsyncCompleteBlock<MemberInfo> onComplete) {
        try {
            JSONObject data = new JSONObject();
            data.put("MemberCode", code);
            data.put("isPassWord", "N");

            // The reply parameter is named code12 because a lambda parameter may not reuse the
            // name of the enclosing method's parameter code.
            Http.asyncPost(ApplicationEx.fullUrl("client/clientmember/memberget"), data, true, (code12, jsonObject, msg) -> {
                try {
                    if (code12 != HttpResultCode.SUCCESS) {
                        onComplete.onComplete(false, null, msg);
                    } else {
                        // The same Gson, with its registered adapter factory, is used for both the
                        // Member and the MemberCategory objects below.
                        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<MemberInfo>()).create();
                        MemberInfo memberInfo = gson.fromJson(jsonObject.getJSONObject("Member").toString(), MemberInfo.class);
                        // isNull is true when the key is absent or holds JSON null; the member is
                        // then rejected. The return keeps the success callback below from also
                        // firing.
                        if (!jsonObject.isNull("MemberCategory")) {
                            memberInfo.category = gson.fromJson(jsonObject.getJSONObject("MemberCategory").toString(), MemberCategory.class);
                            // Copies the category's code and ID onto the member, so code that
                            // reads these two fields needs no category object.
                            memberInfo.categoryCode = memberInfo.category.code;
                            memberInfo.memberCategoryId = memberInfo.category.ID;
                        } else {
                            onComplete.onComplete(false, null, "会员数据异常，获取不到会员类别信息");
                            return;
                        }

                        // Only in this edition, a worth of exactly 0.0 becomes 1.0 and score
                        // payment is switched off for the member. A non-zero worth is kept as
                        // sent.
                        if (GCFunc.isXyEdition()) {
                            if (memberInfo.exchangeScoreWorthAmount == 0.0) {
                                memberInfo.exchangeScoreWorthAmount = 1.0;
                                memberInfo.isPaidByScore = false;
                            }

                            // Only a non-empty password is replaced with its UsrEncrypt form. The
                            // password-checked lookup below does not do this, so the two lookups
                            // give back the password in different forms.
                            if (!TextUtils.isEmpty(memberInfo.password)) {
                                memberInfo.password = ApplicationEx.getLibUtil().UsrEncrypt(memberInfo.password);
                            }
                        }

                        onComplete.onComplete(true, memberInfo, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onComplete.onComplete(false, null, ExtFunc.getExceptionTrace(e));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onComplete.onComplete(false, null, ExtFunc.getExceptionTrace(e));
        }
    }


    /**
     * Same lookup as queryVipInfo, but with isPassWord "Y" and the password sent as given in
     * MemberPwd. The response is parsed the same way, including the zero-worth default, but the
     * returned password is not re-encrypted.
     */
    public static void queryVipInfoWithPassword(String code, String password, AsyncCompleteBlock<MemberInfo> onComplete) {
        try {
            JSONObject data = new JSONObject();
            data.put("MemberCode", code);
            data.put("isPassWord", "Y");
            data.put("MemberPwd", password);
            Http.asyncPost(ApplicationEx.fullUrl("client/clientmember/memberget"), data, true, (code12, jsonObject, msg) -> {
                try {
                    if (code12 != HttpResultCode.SUCCESS) {
                        onComplete.onComplete(false, null, msg);
                    } else {
                        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<MemberInfo>()).create();
                        MemberInfo memberInfo = gson.fromJson(jsonObject.getJSONObject("Member").toString(), MemberInfo.class);
                        if (!jsonObject.isNull("MemberCategory")) {
                            memberInfo.category = gson.fromJson(jsonObject.getJSONObject("MemberCategory").toString(), MemberCategory.class);
                            memberInfo.categoryCode = memberInfo.category.code;
                            memberInfo.memberCategoryId = memberInfo.category.ID;
                        } else {
                            onComplete.onComplete(false, null, "会员数据异常，获取不到会员类别信息");
                            return;
                        }

                        if (GCFunc.isXyEdition()) {
                            if (memberInfo.exchangeScoreWorthAmount == 0.0) {
                                memberInfo.exchangeScoreWorthAmount = 1.0;
                                memberInfo.isPaidByScore = false;
                            }
                        }

                        onComplete.onComplete(true, memberInfo, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onComplete.onComplete(false, null, ExtFunc.getExceptionTrace(e));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onComplete.onComplete(false, null, ExtFunc.getExceptionTrace(e));
        }
    }


    /**
     * Asks the server to check a member payment before it is made. The callback result is always
     * null; only the success flag and message carry meaning. The id goes as lowercase hex without
     * padding, so 255 is sent as "ff".
     */
    public static void checkMember(int memberId, int checkScore, int saleWay, String passwd, double amount, double score, AsyncCompleteBlock<?> onComplete) {
        try {
            JSONObject data = new JSONObject();
            data.put("HexMemberId", String.format("%x", memberId));
            // The password is encrypted with UsrEncrypt here; updateMemberPassword sends its
            // passwords as given.
            data.put("Password", ApplicationEx.getLibUtil().UsrEncrypt(passwd));
            data.put("IsCheckScore", checkScore);
            // Amounts go as decimal strings from String.valueOf, so 12.5 is sent as "12.5" and 10
            // as "10.0".
            data.put("PayAmount", String.valueOf(amount));
            data.put("PayScore", String.valueOf(score));
            data.put("SaleWay", saleWay);

            // No try block is needed in this callback because nothing in the response is parsed.
            Http.asyncPost(ApplicationEx.fullUrl("client/clientmember/memberpaycheck"), data, true, (code, data1, msg) -> {
                if (code != HttpResultCode.SUCCESS) {
                    onComplete.onComplete(false, null, msg);
                } else {
                    onComplete.onComplete(true, null, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onComplete.onComplete(false, null, ExtFunc.getExceptionTrace(e));
        }
    }

    /**
     * Posts a stored-value top-up for the member. memberInfo must still hold the balance from
     * before the top-up, because an unclear result is judged by comparing that balance with a
     * fresh one.
     */
    public static void memberCharge(MemberInfo memberInfo, String billNo, int paymentId, String payCardNo, double savingAmt, double remainAmt, int savingGiftId, AsyncCompleteBlock<?> onComplete) {
        try {
            JSONObject jsonObject = new JSONObject();

            // The bill number's key depends on the edition: BillNo in one and Paybillno in the
            // other.
            if (GCFunc.isXyEdition()) {
                jsonObject.put("BillNo", billNo);
            } else
                jsonObject.put("Paybillno", billNo);

            jsonObject.put("HexMemberId", String.format("%x", memberInfo.ID));
            jsonObject.put("PaymentId", paymentId);
            jsonObject.put("PayCardNo", payCardNo);
            // Both amounts go through Encrypt, not the UsrEncrypt used for passwords, after being
            // turned into strings with String.valueOf.
            jsonObject.put("RealAmount", ApplicationEx.getLibUtil().Encrypt(String.valueOf(savingAmt)));
            jsonObject.put("SavingRemainAmt", ApplicationEx.getLibUtil().Encrypt(String.valueOf(remainAmt)));
            // A negative savingGiftId leaves out MemberTopUpGiftId. Zero or any positive id is
            // sent.
            if (savingGiftId >= 0)
                jsonObject.put("MemberTopUpGiftId", savingGiftId);

            Http.asyncPost(ApplicationEx.fullUrl("client/clientmember/membersaving"), jsonObject, true, (code, data, msg) -> {
                if (code != HttpResultCode.SUCCESS) {
                    // FAILED counts as a clear rejection and the server message is passed on. Any
                    // other non-success code leaves the outcome open, so the member is fetched
                    // again.
                    if (code == HttpResultCode.FAILED) {
                        onComplete.onComplete(false, null, msg);
                    } else {
                        // Outcome unknown: re-query the member and treat a changed balance as success
                        queryVipInfo(memberInfo.code, (success, memberInfo1, msg1) -> {
                            if (!success) {
                                onComplete.onComplete(false, null, "未能确认充值结果，请手动查询会员确认");
                            } else {
                                // The balances are compared as parsed doubles, so any difference
                                // means the top-up is reported as done. For example, 100 before
                                // and 150 after gives success, while 100 both times gives the
                                // fixed failure message.
                                if (ExtFunc.parseDouble(memberInfo1.savingRemainAmt) != ExtFunc.parseDouble(memberInfo.savingRemainAmt)) {
                                    onComplete.onComplete(true, null, null);
                                } else onComplete.onComplete(false, null, "提交数据出现异常");
                            }
                        });
                    }
                } else {
                    onComplete.onComplete(true, null, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onComplete.onComplete(false, null, ExtFunc.getExceptionTrace(e));
        }
    }

    /**
     * Posts a score change with the type text as Memo. As with memberCharge,
     * memberInfo.remainScore must be the score from before the change, since it is sent as
     * RemainScore and used again when the result is unclear.
     */
    public static void memberScoreModify(MemberInfo memberInfo, double score, String type, AsyncCompleteBlock<?> onComplete) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The id is sent as a plain number under MemberId, not as the hex string the other
            // member calls use.
            jsonObject.put("MemberId", memberInfo.ID);
            jsonObject.put("Score", score);
            jsonObject.put("RemainScore", memberInfo.remainScore);
            jsonObject.put("Memo", type);

            Http.asyncPost(ApplicationEx.fullUrl("client/clientmember/memberscoreupdate"), jsonObject, true, (code, data, msg) -> {
                if (code != HttpResultCode.SUCCESS) {
                    if (code == HttpResultCode.FAILED) {
                        onComplete.onComplete(false, null, msg);
                    } else {
                        // Outcome unknown: re-query the member and treat a changed score as success
                        queryVipInfo(memberInfo.code, (success, memberInfo1, msg1) -> {
                            if (!success) {
                                onComplete.onComplete(false, null, "未能确认积分充减结果，请手动查询会员确认");
                            } else {
                                // Any difference between the fetched score and the earlier score
                                // counts as success. An equal score gives the fixed failure
                                // message.
                                if (memberInfo1.remainScore != memberInfo.remainScore) {
                                    onComplete.onComplete(true, null, null);
                                } else onComplete.onComplete(false, null, "提交数据出现异常");
                            }
                        });
                    }
                } else {
                    onComplete.onComplete(true, null, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onComplete.onComplete(false, null, ExtFunc.getExceptionTrace(e));
        }
    }

    /**
     * Sends every field that a plain Gson, without the null-string adapter, writes for MemberInfo,
     * wrapped under "Member". The callback result is always null.
     */
    public static void updateMember(MemberInfo memberInfo, AsyncCompleteBlock<?> onComplete) {
        try {
            JSONObject jsonObject = new JSONObject(new Gson().toJson(memberInfo));
            JSONObject data = new JSONObject();
            data.put("Member", jsonObject);
            Http.asyncPost(ApplicationEx.fullUrl("client/clientmember/memberupdate"), data, true, (code, data1, msg) -> {
                if (code != HttpResultCode.SUCCESS) {
                    onComplete.onComplete(false, null, msg);
                } else {
                    onComplete.onComplete(true, null, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onComplete.onComplete(false, null, ExtFunc.getExceptionTrace(e));
        }
    }

    /**
     * Both passwords are sent as given, with no encryption in this method. The member id goes as
     * lowercase hex, as in checkMember.
     */
    public static void updateMemberPassword(int memberId, String oldPass, String newPass, AsyncCompleteBlock<?> onComplete) {
        try {
            JSONObject data = new JSONObject();
            data.put("HexMemberId", String.format("%x", memberId));
            data.put("NewPass", newPass);
            data.put("OldPass", oldPass);
            Http.asyncPost(ApplicationEx.fullUrl("client/clientmember/memberpasswordupdate"), data, true, (code, data1, msg) -> {
                if (code != HttpResultCode.SUCCESS) {
                    onComplete.onComplete(false, null, msg);
                } else {
                    onComplete.onComplete(true, null, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onComplete.onComplete(false, null, ExtFunc.getExceptionTrace(e));
        }
    }

    /**
     * Fetches the top-up gift rules for a member and passes back only those active today, sorted
     * for display.
     */
    public static void queryVipChargeRule(int memberId, AsyncCompleteBlock<ArrayList<VipChargeRule>> onComplete) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("MemberId", memberId);
            Http.asyncPost(ApplicationEx.fullUrl("client/clientmember/GetMemberTopUpGift"), jsonObject, true, (code, data, msg) -> {
                try {
                    if (code != HttpResultCode.SUCCESS) {
                        onComplete.onComplete(false, null, msg);
                    } else {
                        ArrayList<VipChargeRule> chargeRules = new ArrayList<>();
                        JSONArray array = data.getJSONArray("MemberTopUpGifts");
                        // Today is written as a fixed-width yyyy-MM-dd string. Comparing such
                        // strings in text order gives the same result as comparing the dates.
                        String nowDate = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject1 = array.getJSONObject(i);
                            // A missing StartTime or EndTime defaults to today, so that end of the
                            // window is met. substring(0, 10) keeps the date part. A value shorter
                            // than 10 characters throws, and the catch below then fails the whole
                            // query.
                            String startDate = jsonObject1.optString("StartTime", nowDate).substring(0, 10);
                            String endDate = jsonObject1.optString("EndTime", nowDate).substring(0, 10);
                            int status = jsonObject1.optInt("Status", 0);
                            // Both window ends are inclusive, so a rule that starts and ends today
                            // is kept. Rules with any Status other than 1, including a missing
                            // Status read as 0, are left out.
                            if (nowDate.compareToIgnoreCase(startDate) >= 0 && nowDate.compareToIgnoreCase(endDate) <= 0 && status == 1) {
                                VipChargeRule chargeRule = new Gson().fromJson(jsonObject1.toString(), VipChargeRule.class);
                                chargeRules.add(chargeRule);
                            }
                        }

                        // Sorts from largest payAmount down; on equal payAmount, the larger
                        // donateAmount comes first. For example, pay amounts 100 and 200 give 200
                        // first, and two rules at 100 that donate 10 and 20 give the 20 rule
                        // first.
                        Collections.sort(chargeRules, (lhs, rhs) -> {
                            if (rhs.payAmount > lhs.payAmount) return 1;
                            else if (rhs.payAmount < lhs.payAmount) return -1;
                            return Double.compare(rhs.donateAmount, lhs.donateAmount);
                        });

                        onComplete.onComplete(true, chargeRules, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onComplete.onComplete(false, null, ExtFunc.getExceptionTrace(e));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onComplete.onComplete(false, null, ExtFunc.getExceptionTrace(e));
        }
    }


    /**
     * Sends the member id, a coupon code and the cart lines, and passes back the coupons listed in
     * the response's "Datas" array.
     */
    public static void queryCouponByMember(long memberId, String couponCode, ArrayList<SaleFlow> saleFlows, AsyncCompleteBlock<ArrayList<CouponInfo>> onComplete) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("MemberId", memberId);
            jsonObject.put("CouponCode", couponCode);

            JSONArray array = new JSONArray();
            // Each SaleFlow becomes one Items entry. An empty list sends an empty array, and a
            // null list throws before the post, so the failure goes through the outer catch.
            for (SaleFlow flow : saleFlows) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("ItemId", flow.itemId);
                jsonObject1.put("CategoryId", flow.categoryId);
                jsonObject1.put("Qty", flow.qty);
                jsonObject1.put("OriginPrice", flow.originalPrice);
                jsonObject1.put("Price", flow.price);
                jsonObject1.put("Amount", flow.amount);
                array.put(jsonObject1);
            }

            jsonObject.put("Items", array);
            // The Gson is built once, before the post, and the reply lambda uses it.
            Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<CouponInfo>()).create();
            Http.asyncPost(ApplicationEx.fullUrl("client/ClientCoupon/QueryCouponByMember"), jsonObject, true, (code, data, msg) -> {
                if (code != HttpResultCode.SUCCESS) {
                    onComplete.onComplete(false, null, msg);
                } else {
                    try {
                        JSONArray jsonArray1 = data.getJSONArray("Datas");
                        // A TypeToken gives Gson the element type, so each entry becomes a
                        // CouponInfo rather than a generic map.
                        List<CouponInfo> coupons = gson.fromJson(jsonArray1.toString(), new TypeToken<List<CouponInfo>>() {
                        }.getType());
                        // The parsed list is copied into an ArrayList so it fits the callback's
                        // ArrayList<CouponInfo> type.
                        ArrayList suitables = new ArrayList(coupons);
                        onComplete.onComplete(true, new ArrayList<>(suitables), null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onComplete.onComplete(false, null, ExtFunc.getExceptionTrace(e));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onComplete.onComplete(false, null, ExtFunc.getExceptionTrace(e));
        }
    }


    /**
     * Checks a coupon by code alone, with 0 sent as MemberId and the same cart lines as
     * queryCouponByMember. It passes back a one-element list so both coupon calls share one
     * callback type.
     */
    public static void validateCouponByCode(String couponCode, ArrayList<SaleFlow> saleFlows, AsyncCompleteBlock<ArrayList<CouponInfo>> onComplete) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("MemberId", 0);
            jsonObject.put("CouponCode", couponCode);

            JSONArray array = new JSONArray();
            for (SaleFlow flow : saleFlows) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("ItemId", flow.itemId);
                jsonObject1.put("CategoryId", flow.categoryId);
                jsonObject1.put("Qty", flow.qty);
                jsonObject1.put("OriginPrice", flow.originalPrice);
                jsonObject1.put("Price", flow.price);
                jsonObject1.put("Amount", flow.amount);
                array.put(jsonObject1);
            }

            jsonObject.put("Items", array);
            Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<CouponInfo>()).create();
            Http.asyncPost(ApplicationEx.fullUrl("client/ClientCoupon/ValidateCouponByCode"), jsonObject, true, (code, data, msg) -> {
                if (code != HttpResultCode.SUCCESS) {
                    onComplete.onComplete(false, null, msg);
                } else {
                    try {
                        // Only the "Data" object is read. A missing object throws, and the failure
                        // is passed to the callback.
                        CouponInfo coupon = gson.fromJson(data.getJSONObject("Data").toString(), CouponInfo.class);
                        // The requested code is written into the coupon, so it is set whatever the
                        // response body contains.
                        coupon.couponCode = couponCode;
                        ArrayList<CouponInfo> coupons = new ArrayList<>();
                        coupons.add(coupon);
                        onComplete.onComplete(true, coupons, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onComplete.onComplete(false, null, ExtFunc.getExceptionTrace(e));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onComplete.onComplete(false, null, ExtFunc.getExceptionTrace(e));
        }
    }
}
