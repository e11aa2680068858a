package com.sylalin.http;

/**
 * Outcome of an Http call.
 */
public enum HttpResultCode {
    /** HTTP 2xx and the server's "Code" is 0 or absent. */
    SUCCESS,
    /** HTTP status >= 300, or the server's "Code" is not 0. */
    FAILED,
    /** IOException, or an HTML page came back instead of JSON. */
    NETWORK_EXCEPTION,
    /** Any other exception. */
    EXCEPTION
}
