package com.sylalin.util;

import java.util.UUID;

/**
 * Random ids.
 */
public class GUid {
    /**
     * A random UUID as 32 lower-case hex digits without dashes, e.g. used as nonce and as the YLC
     * AES key/IV (see AES 3-argument family).
     */
    public static String getGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
