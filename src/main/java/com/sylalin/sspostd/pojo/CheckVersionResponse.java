/*
 * Gson target for a version check reply; the capitalised keys map to camel-case fields, for
 * example Inreviewing to inReview.
 */
package com.sylalin.sspostd.pojo;

import com.google.gson.annotations.SerializedName;

public class CheckVersionResponse {

    @SerializedName("URL")
    public String url;
    @SerializedName("Version")
    public String version;
    @SerializedName("Inreviewing")
    public boolean inReview;
    @SerializedName("MinVersion")
    public String minVersion;
    /**
     * fileLength is a long, so sizes above the int range still fit.
     */
    @SerializedName("FileLength")
    public long fileLength;
    @SerializedName("Message")
    public String message;
}
