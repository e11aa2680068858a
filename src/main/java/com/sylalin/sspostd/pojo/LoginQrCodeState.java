/*
 * Gson target for a login QR code state; the strings default to empty and status to -1 until Gson
 * overwrites them.
 */
package com.sylalin.sspostd.pojo;

import com.google.gson.annotations.SerializedName;

public class LoginQrCodeState {
    @SerializedName("TenantCode")
    public String tenantCode="";

    @SerializedName("OperatorCode")
    public String operatorCode="";

    @SerializedName("Status")
    public int status=-1;
}
