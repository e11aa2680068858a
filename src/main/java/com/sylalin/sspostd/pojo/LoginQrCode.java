/*
 * Gson target for a login QR code reply, stamped with the time the object was created.
 */
package com.sylalin.sspostd.pojo;

import com.google.gson.annotations.SerializedName;

public class LoginQrCode {
    /**
     * Epoch seconds at construction; with no SerializedName it maps to the key responseSecond.
     */
    public long responseSecond=System.currentTimeMillis() / 1000;

    @SerializedName("PicBytes")
    public String picBytes="";

    @SerializedName("FingerPrint")
    public String fingerPrint="";

    @SerializedName("ExpirationTime")
    public double expirationTime;
}
