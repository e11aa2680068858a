package com.sylalin.http;

/**
 * Download progress callback: bytes received so far.
 */
public interface ProgressBlock {
    void didReceived(int receivedBytes);
}
