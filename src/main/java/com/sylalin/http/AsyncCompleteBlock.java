package com.sylalin.http;

/**
 * Generic completion callback: success flag, result and error message.
 */
public interface AsyncCompleteBlock<T> {
    void onComplete(boolean success, T data, String message);
}
