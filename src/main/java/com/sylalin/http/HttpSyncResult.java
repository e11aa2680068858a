package com.sylalin.http;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * Result of a blocking Http call.
 */
public class HttpSyncResult {
    public HttpResultCode resultCode;
    /** Set on failure. */
    public String errMessage;
    /** The reply JSON; kept on FAILED too when the server sent one. */
    public JSONObject responseData;
    /** Body of a syncGet. */
    public ByteArrayOutputStream data;
}
