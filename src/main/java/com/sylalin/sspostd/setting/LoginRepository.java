/*
 * Handles login against the platform and client web APIs, plus a few follow-up calls that read the
 * stored login. Both login paths first post a shakehands request to the platform API. They copy
 * the returned host name, product type and check result into GCFunc and give the shakehands value
 * to the shared LibUtil, then post the real login to the client endpoint that
 * ApplicationEx.fullUrl builds. A successful login builds a UserLoginInfo and a SessionInfo, loads
 * the session values into LibUtil, wipes local sale data when the tenant changes, and saves the
 * login in DbBase. checkAppVersion and deviceCheckIn return early when no login is stored, and
 * fetchClientInfo decodes the check result only when one is.
 */
package com.sylalin.sspostd.setting;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sylalin.http.AsyncCompleteBlock;
import com.sylalin.http.GCD;
import com.sylalin.http.Http;
import com.sylalin.http.HttpResultCode;
import com.sylalin.http.HttpSyncResult;
import com.sylalin.http.NullStringToEmptyAdapterFactory;
import com.sylalin.sspostd.ApplicationEx;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.common.WebApiImpl;
import com.sylalin.sspostd.dao.ClientInfo;
import com.sylalin.sspostd.dao.ReleaseNoticeItem;
import com.sylalin.sspostd.dao.SaleBill;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbSale;
import com.sylalin.sspostd.pojo.CheckVersionResponse;
import com.sylalin.sspostd.pojo.SessionInfo;
import com.sylalin.sspostd.sale.SaleRepository;
import com.sylalin.util.AES;
import com.sylalin.util.AesPC;
import com.sylalin.util.ExtFunc;
import com.sylalin.util.LibUtil;
import com.sylalin.util.Log;

import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields; every method is static and shares state only through GCFunc, DbBase and the
 * LibUtil from ApplicationEx.
 */
public class LoginRepository {

    /**
     * Starts a store-scoped login. Network outcomes reach the callback on the main thread, but a
     * JSONException while building the handshake body calls it at once on the calling thread.
     */
    public static void ordinaryLogin(String storeId,
                                     String username,
                                     String password,
                                     AsyncCompleteBlock<UserLoginInfo> onComplete) {
        try {
            final LibUtil libUtil = ApplicationEx.getLibUtil();
            // The tenant code joins store id and user name with a tab, e.g. store S01 and user
            // anna give "S01<TAB>anna", which is encrypted by LibUtil before it is sent.
            String tenantCode = String.format("%s\t%s", storeId, username);
            JSONObject params = new JSONObject();
            params.put("PKV", libUtil.PKV());
            params.put("AppName", libUtil.AppName());
            params.put("TenantCode", libUtil.Encrypt(tenantCode));
            // The app version sent here is a fixed literal, as in quickLogin and deviceCheckIn,
            // while checkAppVersion reads it from the package.
            params.put("AppVersion", "2.0.11");
            GCD.dispatch_async_in_thread(() -> {
                // The post-decrement allows exactly two attempts: the check 2>0 leaves 1, the
                // check 1>0 leaves 0, and the check 0>0 ends the loop.
                int maxRetry = 2;
                while (maxRetry-- > 0) {
                    HttpSyncResult result = Http.syncPost(
                            String.format("%s%s", WebApiImpl.getPlatformApi(), "platform/api/clientsystem/shakehands"),
                            params,
                            true);
                    if (result.resultCode == HttpResultCode.SUCCESS) {
                        String hostName = result.responseData.optString("HostName", "");
                        // The host name always ends with one slash so later paths can be appended,
                        // e.g. "api.host" becomes "api.host/" and "api.host/" is kept as is.
                        GCFunc.setHostName(!hostName.endsWith("/") ? hostName + "/" : hostName);
                        GCFunc.setPushServer(result.responseData.optString("RabbitPushServer", ""));
                        String shakehands = result.responseData.optString("Shakehands", "");
                        // The shakehands value is set on LibUtil before doOrdinaryLogin runs,
                        // because that method puts libUtil.RequestShakehands() into the login body
                        // and stores shakehands in the SessionInfo.
                        libUtil.SetShakehands(shakehands);
                        GCFunc.setProductType(result.responseData.optInt("ProductType"));
                        GCFunc.setCheckTdResult(result.responseData.optString("CheckTdResult", ""));
                        // On success the login request is handed on and the break stops further
                        // handshake attempts.
                        doOrdinaryLogin(storeId, username, password, onComplete, libUtil, shakehands);
                        break;
                    } else if (maxRetry <= 0) {
                        // maxRetry reaches 0 only after the second failed attempt, so the error is
                        // reported once, on the main thread, and never after a first failure that
                        // a retry may still cure.
                        GCD.dispatch_async_in_main_thread(() -> {
                            onComplete.onComplete(false, null, result.errMessage);
                        });
                    }
                }
            });
        } catch (JSONException ex) {
            ex.printStackTrace();
            // A JSON build failure sends the stack trace text as the error message, and no request
            // is made.
            onComplete.onComplete(false, null, ExtFunc.getExceptionTrace(ex));
        }
    }

    /**
     * Runs the same handshake as ordinaryLogin but without a store id. The push server is not
     * updated on this path, and the handshake's HexOperatorId is passed on to doQuickLogin.
     */
    public static void quickLogin(String username,
                                  String password,
                                  AsyncCompleteBlock<UserLoginInfo> onComplete) {
        try {
            final LibUtil libUtil = ApplicationEx.getLibUtil();
            // With no store part the tenant code is a tab and then the user name, e.g.
            // "<TAB>anna".
            String tenantCode = String.format("\t%s", username);
            JSONObject params = new JSONObject();
            params.put("PKV", libUtil.PKV());
            params.put("AppName", libUtil.AppName());
            params.put("TenantCode", libUtil.Encrypt(tenantCode));
            params.put("AppVersion", "2.0.11");
            GCD.dispatch_async_in_thread(() -> {
                int maxRetry = 2;
                while (maxRetry-- > 0) {
                    HttpSyncResult result = Http.syncPost(String.format("%s%s", WebApiImpl.getPlatformApi(), "platform/api/clientsystem/shakehands"),
                            params,
                            true);
                    if (result.resultCode == HttpResultCode.SUCCESS) {
                        String hostName = result.responseData.optString("HostName");
                        GCFunc.setHostName(!hostName.endsWith("/") ? hostName + "/" : hostName);
                        String shakehands = result.responseData.optString("Shakehands", "");
                        libUtil.SetShakehands(shakehands);
                        GCFunc.setProductType(result.responseData.optInt("ProductType"));
                        GCFunc.setCheckTdResult(result.responseData.optString("CheckTdResult", ""));
                        // This id, not the user name, becomes the operator code in doQuickLogin.
                        String hexOperatorId = result.responseData.optString("HexOperatorId");
                        doQuickLogin(username, password, hexOperatorId, onComplete, libUtil, shakehands);
                        break;
                    } else if (maxRetry <= 0) {
                        GCD.dispatch_async_in_main_thread(() -> {
                            onComplete.onComplete(false, null, result.errMessage);
                        });
                    }
                }
            });
        } catch (JSONException ex) {
            ex.printStackTrace();
            onComplete.onComplete(false, null, ExtFunc.getExceptionTrace(ex));
        }
    }

    /**
     * Registers this device by its GUID and device name, saves the returned ClientInfo in DbBase
     * first, and then refreshes the Va25 flag from the check result stored at handshake time.
     */
    public static void fetchClientInfo(AsyncCompleteBlock<ClientInfo> onComplete) {
        try {
            JSONObject params = new JSONObject();
            params.put("GUID", ExtFunc.uuid());
            params.put("ClientName", ExtFunc.deviceName());
            Http.asyncPost(ApplicationEx.fullUrl("client/clientsystem/clientinfo"), params, true, (resultCode, responseData, errMessage) -> {
                if (resultCode == HttpResultCode.SUCCESS) {
                    // Gson is built with the project's NullStringToEmptyAdapterFactory so response
                    // strings are read through that adapter.
                    Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<>()).create();
                    ClientInfo clientInfo = gson.fromJson(responseData.toString(), ClientInfo.class);
                    DbBase.setClientInfo(clientInfo);
                    String checkTdResult = GCFunc.getCheckTdResult();
                    UserLoginInfo userLoginInfo = DbBase.getUserLoginInfo();
                    // With no stored login or an empty check result the decode is skipped and Va25
                    // keeps its previous value.
                    if (userLoginInfo != null && !TextUtils.isEmpty(checkTdResult)) {
                        // The decryption key is the tenant code followed by a fixed suffix
                        String pwd = userLoginInfo.tenantCode + "YOUR_CHECK_TD_KEY_SUFFIX";
                        try {
                            String json = AesPC.decrypt(pwd, "abcdefghABCDEFGH".getBytes(), checkTdResult);
                            Log.debug("checkTdResult: " + json);
                            JSONObject cto = new JSONObject(json);
                            String va25 = cto.optString("Va25", "0");
                            // Only "1" (in any case) sets the flag; a missing Va25 falls back to
                            // "0" and clears it.
                            GCFunc.setVa25(va25.equalsIgnoreCase("1"));
                        } catch (Exception ignored) {
                            // A failed decrypt or parse is only logged; Va25 keeps its previous
                            // value and the call still reports success with the client info.
                            ignored.printStackTrace();
                        }
                    }
                    onComplete.onComplete(true, clientInfo, null);
                } else {
                    onComplete.onComplete(false, null, errMessage);
                }
            });
        } catch (JSONException ex) {
            ex.printStackTrace();
            onComplete.onComplete(false, null, ExtFunc.getExceptionTrace(ex));
        }
    }

    /**
     * Posts the ordinary login on a fresh worker thread. The operator code is "N" plus the user
     * name, e.g. "Nanna", which tells it apart from the "Y" prefix of quick login.
     */
    private static void doOrdinaryLogin(String storeId,
                                        String username,
                                        String password,
                                        AsyncCompleteBlock<UserLoginInfo> onComplete,
                                        LibUtil libUtil,
                                        String shakehands) {
        String operatorCode = "N" + username;
        JSONObject params = new JSONObject();
        try {
            params.put("OperatorCode", libUtil.Encrypt(operatorCode));
            params.put("Password", libUtil.Encrypt(password));
            params.put("SessionKey", libUtil.RequestShakehands());
            params.put("DataInclude", 1);
            params.put("HardwareIdentification", ExtFunc.uuid());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        GCD.dispatch_async_in_thread(() -> {
            // Same two-attempt loop as the handshake: a failed post goes round again, and the
            // error is reported only after the second failure.
            int maxRetry = 2;
            while (maxRetry-- > 0) {
                HttpSyncResult httpSyncResult = Http.syncPost(ApplicationEx.fullUrl("client/clientsystem/login"), params, true);
                if (httpSyncResult.resultCode != HttpResultCode.SUCCESS) {
                    if (maxRetry <= 0) {
                        GCD.dispatch_async_in_main_thread(() -> {
                            onComplete.onComplete(false, null, httpSyncResult.errMessage);
                        });
                    }
                    continue;
                }
                Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<>()).create();
                // Gson fills the fields that match the response JSON; the fields below are set by
                // hand because they come from other keys or from the caller.
                UserLoginInfo userLoginInfo = gson.fromJson(httpSyncResult.responseData.toString(), UserLoginInfo.class);
                // IsCashier counts as true only for "Y" in any case; a missing key defaults to
                // "N", which gives false.
                userLoginInfo.isCashier = httpSyncResult.responseData.optString("IsCashier", "N").equalsIgnoreCase("Y");
                userLoginInfo.ordinaryLoginStoreId = storeId;
                userLoginInfo.ordinaryLoginUser = username;
                try {
                    // The password is stored AES-encrypted with the LibUtil key P(); if encryption
                    // throws, the field stays unset and the login still goes on.
                    userLoginInfo.ordinaryLoginPassword = AES.encrypt(libUtil.P(), password);
                } catch (GeneralSecurityException ex) {
                    ex.printStackTrace();
                }
                userLoginInfo.storeId = storeId;
                // Mode 1 marks an ordinary login with a store id; doQuickLogin sets mode 0 and an
                // empty store id.
                userLoginInfo.recentLoginMode = 1;
                userLoginInfo.cloudValidDate = httpSyncResult.responseData.optString("CloudValidDate", "");
                userLoginInfo.agentName = httpSyncResult.responseData.optString("AgentName", "");
                userLoginInfo.agentPhone = httpSyncResult.responseData.optString("AgentPhone", "");

                // The session pairs the handshake value with TenantKey and LoginCode from this
                // response. It is published to GCFunc and loaded into LibUtil so that later
                // requests carry these values.
                SessionInfo sessionInfo = new SessionInfo();
                sessionInfo.shakehands = shakehands;
                sessionInfo.userKey = httpSyncResult.responseData.optString("TenantKey", "");
                sessionInfo.checkCode = httpSyncResult.responseData.optString("LoginCode", "");
                sessionInfo.operatorCode = userLoginInfo.operatorCode;
                sessionInfo.branchCode = userLoginInfo.branchCode;

                GCFunc.setSessionInfo(sessionInfo);
                libUtil.SetUserKey(sessionInfo.userKey);
                libUtil.SetCheckCode(sessionInfo.checkCode);
                libUtil.SetOperatorCode(userLoginInfo.operatorCode);
                libUtil.SetBranchCode(userLoginInfo.branchCode);
                GCFunc.setUnionPayStatus(httpSyncResult.responseData.optInt("UnionPayStatus", 0));
                // When the stored login belongs to another tenant (compared without case), the
                // previous tenant's cached data, suspended bills and current sale bill are
                // removed. A first login, with nothing stored, clears nothing.
                UserLoginInfo oldUserLoginInfo = DbBase.getUserLoginInfo();
                if (oldUserLoginInfo != null && !oldUserLoginInfo.tenantCode.equalsIgnoreCase(userLoginInfo.tenantCode)) {
                    DbBase.clear();
                    DbSale.clearSuspendBill();
                    // The old tenant id is used because the current bill to drop belongs to the
                    // previous tenant.
                    SaleBill oldSaleBill = DbSale.getCurrentSaleBill(oldUserLoginInfo.tenantId);
                    if (oldSaleBill != null) {
                        DbSale.removeSaleBill(oldUserLoginInfo.tenantId, oldSaleBill.billNo);
                    }
                    SaleRepository.shareInstance().deleteSaleBill();
                }
                // The new login is saved only after the comparison above, so the check always
                // reads the previous record.
                DbBase.setUserLoginInfo(userLoginInfo);
                GCD.dispatch_async_in_main_thread(() -> {
                    onComplete.onComplete(true, userLoginInfo, null);
                });
                // Returning ends the retry loop once the login succeeds.
                return;
            }
        });
    }

    /**
     * Quick-login form of doOrdinaryLogin: the operator code is "Y" plus the handshake's hex
     * operator id, no hardware id is sent, and UnionPayStatus is not updated.
     */
    private static void doQuickLogin(String username,
                                     String password,
                                     String hexOperatorId,
                                     AsyncCompleteBlock<UserLoginInfo> onComplete,
                                     LibUtil libUtil,
                                     String shakehands) {
        String operatorCode = "Y" + hexOperatorId;
        JSONObject params = new JSONObject();
        try {
            params.put("OperatorCode", libUtil.Encrypt(operatorCode));
            params.put("Password", libUtil.Encrypt(password));
            params.put("SessionKey", libUtil.RequestShakehands());
            params.put("DataInclude", 1);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        GCD.dispatch_async_in_thread(() -> {
            // Two attempts with the same countdown as doOrdinaryLogin; the error goes to the main
            // thread only after the second failure.
            int maxRetry = 2;
            while (maxRetry-- > 0) {
                HttpSyncResult httpSyncResult = Http.syncPost(ApplicationEx.fullUrl("client/clientsystem/login"), params, true);
                if (httpSyncResult.resultCode != HttpResultCode.SUCCESS) {
                    if (maxRetry <= 0) {
                        GCD.dispatch_async_in_main_thread(() -> {
                            onComplete.onComplete(false, null, httpSyncResult.errMessage);
                        });
                    }
                    continue;
                }
                Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<>()).create();
                UserLoginInfo userLoginInfo = gson.fromJson(httpSyncResult.responseData.toString(), UserLoginInfo.class);
                userLoginInfo.isCashier = httpSyncResult.responseData.optString("IsCashier", "N").equalsIgnoreCase("Y");
                userLoginInfo.quickLoginUser = username;
                try {
                    // The credentials are kept in the quick-login fields, and the password is
                    // encrypted with the same LibUtil key as in ordinary login.
                    userLoginInfo.quickLoginPassword = AES.encrypt(libUtil.P(), password);
                } catch (GeneralSecurityException ex) {
                    ex.printStackTrace();
                }
                // Mode 0 and an empty store id mark a login that is not tied to a store.
                userLoginInfo.recentLoginMode = 0;
                userLoginInfo.storeId = "";
                userLoginInfo.cloudValidDate = httpSyncResult.responseData.optString("CloudValidDate", "");
                userLoginInfo.agentName = httpSyncResult.responseData.optString("AgentName", "");
                userLoginInfo.agentPhone = httpSyncResult.responseData.optString("AgentPhone", "");

                SessionInfo sessionInfo = new SessionInfo();
                sessionInfo.shakehands = shakehands;
                sessionInfo.userKey = httpSyncResult.responseData.optString("TenantKey", "");
                sessionInfo.checkCode = httpSyncResult.responseData.optString("LoginCode", "");
                sessionInfo.operatorCode = userLoginInfo.operatorCode;
                sessionInfo.branchCode = userLoginInfo.branchCode;

                // Loads the same session values as doOrdinaryLogin into GCFunc and LibUtil.
                GCFunc.setSessionInfo(sessionInfo);
                libUtil.SetUserKey(sessionInfo.userKey);
                libUtil.SetCheckCode(sessionInfo.checkCode);
                libUtil.SetOperatorCode(userLoginInfo.operatorCode);
                libUtil.SetBranchCode(userLoginInfo.branchCode);

                // Same tenant-switch wipe as in doOrdinaryLogin; it runs before the new login
                // replaces the stored one.
                UserLoginInfo oldUserLoginInfo = DbBase.getUserLoginInfo();
                if (oldUserLoginInfo != null && !oldUserLoginInfo.tenantCode.equalsIgnoreCase(userLoginInfo.tenantCode)) {
                    DbBase.clear();
                    DbSale.clearSuspendBill();
                    SaleBill oldSaleBill = DbSale.getCurrentSaleBill(oldUserLoginInfo.tenantId);
                    if (oldSaleBill != null) {
                        DbSale.removeSaleBill(oldUserLoginInfo.tenantId, oldSaleBill.billNo);
                    }
                    SaleRepository.shareInstance().deleteSaleBill();
                }
                DbBase.setUserLoginInfo(userLoginInfo);
                GCD.dispatch_async_in_main_thread(() -> {
                    onComplete.onComplete(true, userLoginInfo, null);
                });
                return;
            }
        });
    }

    /**
     * Fails at once, on the calling thread and with a null message, when no login is stored;
     * otherwise it sends the installed app version and the stored tenant code.
     */
    public static void checkAppVersion(AsyncCompleteBlock<CheckVersionResponse> onComplete) {
        try {
            UserLoginInfo userLoginInfo = DbBase.getUserLoginInfo();
            if (userLoginInfo == null) {
                onComplete.onComplete(false, null, null);
                return;
            }
            JSONObject params = new JSONObject();
            params.put("AppVersion", ExtFunc.getAppVersion(ApplicationEx.getContext()));
            params.put("TenantCode", userLoginInfo.tenantCode);
            Http.asyncPost(String.format("%s%s", WebApiImpl.getPlatformApi(), "platform/api/clientsystem/versionnew"),
                    params,
                    true,
                    (resultCode, responseData, errMessage) -> {
                        if (resultCode != HttpResultCode.SUCCESS) {
                            onComplete.onComplete(false, null, errMessage);
                        } else {
                            // The response is parsed with a plain Gson, without the null-string
                            // adapter factory used for the login types.
                            onComplete.onComplete(true, new Gson().fromJson(responseData.toString(), CheckVersionResponse.class), null);
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            onComplete.onComplete(false, null, ExtFunc.getExceptionTrace(ex));
        }
    }

    public static void getReleaseNoticeMessage(AsyncCompleteBlock<ReleaseNoticeItem> onComplete) {
        try {
            JSONObject params = new JSONObject();
            // Product type 6 is sent when GCFunc reports the Xy edition, and 2 otherwise.
            params.put("ProductType", GCFunc.isXyEdition() ? 6 : 2);
            Http.asyncPost(String.format("%s%s", WebApiImpl.getPlatformApi(), "platform/api/Tenant/GetRecentReleaseRecord"),
                    params,
                    true,
                    (resultCode, responseData, errMessage) -> {
                        try {
                            if (resultCode != HttpResultCode.SUCCESS) {
                                onComplete.onComplete(false, null, errMessage);
                            } else {
                                JSONObject jsonObject = new JSONObject(responseData.toString());
                                // A missing or null "data" node is reported as failure with a null
                                // message, unlike a network failure, which carries errMessage.
                                if (!jsonObject.isNull("data")) {
                                    JSONObject dataObject = jsonObject.getJSONObject("data");
                                    ReleaseNoticeItem releaseNoticeItem = new Gson().fromJson(dataObject.toString(), ReleaseNoticeItem.class);
                                    onComplete.onComplete(true, releaseNoticeItem, null);
                                } else {
                                    onComplete.onComplete(false, null, null);
                                }
                            }
                        } catch (Exception ex) {
                            // A parse error in the response goes to the callback as a failure with
                            // its stack trace text.
                            ex.printStackTrace();
                            onComplete.onComplete(false, null, ExtFunc.getExceptionTrace(ex));
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            onComplete.onComplete(false, null, ExtFunc.getExceptionTrace(ex));
        }
    }

    /**
     * Sends a check-only shakehands request for this device. It returns silently unless both a
     * stored login and stored client info exist.
     */
    public static void deviceCheckIn(Context context) {
        UserLoginInfo userLoginInfo = DbBase.getUserLoginInfo();
        ClientInfo clientInfo = DbBase.getClientInfo();
        int productType = GCFunc.getProductType();
        if (userLoginInfo == null ||
                clientInfo == null) {
            return;
        }
        final LibUtil libUtil = ApplicationEx.getLibUtil();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("PKV", libUtil.PKV());
            jsonObject.put("AppName", libUtil.AppName());
            jsonObject.put("TenantCode", libUtil.Encrypt(userLoginInfo.tenantCode));
            jsonObject.put("AppVersion", "2.0.11");
            jsonObject.put("PosNo", clientInfo.clientCode);
            // The product label defaults to the standard one, and product types 10, 14 and 15 each
            // pick their own label; any other type keeps the default.
            String product = "天店|标准版";
            switch (productType) {
                case 10:
                    product = "天店|星耀";
                    break;
                case 14:
                    product = "天店|星云";
                    break;
                case 15:
                    product = "天店|星火";
                    break;
            }
            // The app version is appended after an underscore, e.g. a label L and version V give
            // "L_V".
            product = String.format("%s_%s", product, ExtFunc.getAppVersion(context));
            jsonObject.put("Product", product);
            // IsOnlyCheck marks this shakehands call as a check-in, and its response is not used
            // to change any login state.
            jsonObject.put("IsOnlyCheck", true);
            Http.asyncPost(String.format("%s%s", WebApiImpl.getPlatformApi(), "platform/api/clientsystem/shakehands"), jsonObject, true, (resultCode, responseData, errMessage) -> {
                // The reply is ignored except for a debug log, so a failed check-in has no effect
                // on the app.
                Log.debug("deviceCheckIn");
            });
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
