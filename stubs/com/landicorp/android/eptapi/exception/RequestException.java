// Stand-in for the Landi terminal SDK's RequestException (vendor SDK, not available here).
package com.landicorp.android.eptapi.exception;

public class RequestException extends Exception {
    public RequestException(String message) {
        super(message);
    }
}
