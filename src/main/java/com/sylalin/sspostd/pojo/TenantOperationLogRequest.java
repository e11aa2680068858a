package com.sylalin.sspostd.pojo;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.sylalin.sspostd.dao.TenantOperationLogDetail;
import com.sylalin.util.ExtFunc;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Body of platform/api/Tenant/AddTenantOperationLog. msg_signature is GCFunc.createSign over
 * signMap(), which holds every other value under its JSON key, as text in the form the body
 * carries it.
 */
public class TenantOperationLogRequest {
    @SerializedName("SendQty")
    public int sendQty;

    @SerializedName("OperDate")
    public Date operDate;

    @SerializedName("LogDetails")
    public ArrayList<TenantOperationLogDetail> logDetails = new ArrayList<>();

    @SerializedName("TenantId")
    public int tenantId;

    @SerializedName("msg_signature")
    public String msg_signature = "";

    public TenantOperationLogRequest() {
    }

    public HashMap<String, String> signMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("SendQty", String.valueOf(sendQty));
        map.put("OperDate", operDate == null ? "" : ExtFunc.getDateStr(operDate, "yyyy-MM-dd'T'HH:mm:ss"));
        map.put("LogDetails", new Gson().toJson(logDetails));
        map.put("TenantId", String.valueOf(tenantId));
        return map;
    }
}
