/*
 * Links the login screen's actions to LoginRepository and VMDownload and reports each step through
 * LoadingState. Login uses channel 1, client info channel 2 and data download channel 3. Each
 * channel posts 2 when its step starts or reports progress, 1 on success, and -1 with the error
 * message on failure. A successful download saves a per-tenant, per-day key and then uploads any
 * pending operator logs.
 */
package com.sylalin.sspostd.setting;

import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sylalin.http.Http;
import com.sylalin.http.HttpResultCode;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.common.LoadingState;
import com.sylalin.sspostd.common.WebApiImpl;
import com.sylalin.sspostd.dao.TenantOperationLogDetail;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.pojo.TenantOperationLogRequest;
import com.sylalin.util.ExtFunc;
import com.sylalin.util.Log;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Holds no fields; results reach the UI only through LoadingState, and the login data itself is
 * kept by DbBase.
 */
public class LoginViewModel extends ViewModel {
    public void onLogin(String storeId, String username, String password) {
        LoadingState.post(1, 2);
        LoginRepository.ordinaryLogin(storeId, username, password, (success, userLoginInfo, errMessage) -> {
            if (success) {
                LoadingState.post(1, 1);
            } else {
                LoadingState.post(1, -1, errMessage);
            }
        });
    }

    public void onQuickLogin(String username, String password) {
        LoadingState.post(1, 2);
        LoginRepository.quickLogin(username, password, (success, userLoginInfo, errMessage) -> {
            if (success) {
                LoadingState.post(1, 1);
            } else {
                LoadingState.post(1, -1, errMessage);
            }
        });
    }

    public void fetchClientInfo() {
        LoadingState.post(2, 2);
        LoginRepository.fetchClientInfo((success, clientInfo, errMessage) -> {
            if (success) {
                LoadingState.post(2, 1);
            } else {
                LoadingState.post(2, -1, errMessage);
            }
        });
    }

    public void downloadData(boolean waitComplete) {
        UserLoginInfo loginInfo = DbBase.getUserLoginInfo();
        // With no stored login the download cannot be scoped to a tenant, so channel 3 fails with
        // a message asking the user to log in again.
        if (loginInfo == null) {
            LoadingState.post(3, -1, "找不到登录信息，请重新登录");
            return;
        }
        if (GCFunc.isDownloadOnlyFirstLogin()) {
            // The key is the tenant code followed by today's yyyy-MM-dd text, so for tenant T100
            // it changes every calendar day.
            String loginDate = loginInfo.tenantCode + ExtFunc.getDateStr(new Date(), "yyyy-MM-dd");
            // The download is skipped only when today's key matches and the item table is not
            // empty, so an empty table still forces a download on the same day.
            if (GCFunc.getLoginDate().equalsIgnoreCase(loginDate) &&
                    DbBase.getItemInfoCount() != 0) {
                LoadingState.post(3, 1);
                return;
            }
        }
        LoadingState.post(3, 2);
        VMDownload.start(-1, waitComplete, true, new VMDownload.Listener() {
            @Override
            public void onComplete(boolean success, String errMessage) {
                if (success) {
                    LoadingState.post(3, 1);
                    // The key is saved only after a successful download, so a failed download runs
                    // again on the next call.
                    GCFunc.setLoginDate(loginInfo.tenantCode + ExtFunc.getDateStr(new Date(), "yyyy-MM-dd"));
                    uploadOperatorLog();
                } else {
                    LoadingState.post(3, -1, errMessage);
                }
            }

            @Override
            public void onProgress(String message) {
                // Progress messages reuse state 2 so the UI keeps showing channel 3 as in
                // progress.
                LoadingState.post(3, 2, message);
            }
        });
    }

    /**
     * Uploads the operator logs stored in DbBase when there are any, and removes them from the
     * database only when the server accepts them.
     */
    public void uploadOperatorLog() {
        try {
            ArrayList<TenantOperationLogDetail> operatorLogs = DbBase.getOperatorLogs();
            if (operatorLogs.size() > 0) {
                UserLoginInfo userLoginInfo = DbBase.getUserLoginInfo();
                TenantOperationLogRequest logRequest = new TenantOperationLogRequest();
                logRequest.sendQty = operatorLogs.size();
                logRequest.operDate = new Date();
                logRequest.logDetails = operatorLogs;
                logRequest.tenantId = userLoginInfo.tenantId;
                // The signature is computed from signMap after every field is set, so it covers
                // the count, date, details and tenant id.
                logRequest.msg_signature = GCFunc.createSign(logRequest.signMap(), "YOUR_CALL_SIGN_KEY");
                // Dates are written in yyyy-MM-dd'T'HH:mm:ss form, with no zone, when the request
                // is turned into JSON.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                JSONObject logParams = new JSONObject(gson.toJson(logRequest));
                Http.asyncPost(WebApiImpl.getPlatformApi() + "platform/api/Tenant/AddTenantOperationLog",
                        logParams,
                        false,
                        (resultCode, responseData, errMessage) -> {
                            if (resultCode == HttpResultCode.SUCCESS) {
                                // The logs are cleared only when the post succeeds and the
                                // response has a status that is not "error"; otherwise they stay
                                // in the database for the next upload.
                                if (!responseData.isNull("status")) {
                                    String status = responseData.optString("status");
                                    if (!status.equalsIgnoreCase("error")) {
                                        Log.debug("Upload operator logs success");
                                        DbBase.clearOperatorLogs();
                                    }
                                }
                            }
                        });
            }
        } catch (
                Exception ignored) {
            // Any exception is only logged, so the logs stay in the database for the next upload.
            ignored.printStackTrace();
        }
    }
}
