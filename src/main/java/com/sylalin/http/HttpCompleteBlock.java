package com.sylalin.http;

import org.json.JSONObject;

/**
 * Callback of Http.asyncPost; runs on the main thread. data is null on transport errors.
 */
public interface HttpCompleteBlock {
    void onComplete(HttpResultCode code, JSONObject data, String message);
}
