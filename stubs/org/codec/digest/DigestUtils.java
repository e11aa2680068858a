// Stand-in for the class the app imports as org.codec.digest.DigestUtils: hands on to
// commons-codec (org.apache.commons.codec.digest.DigestUtils).
package org.codec.digest;

public class DigestUtils {
    public static String sha256Hex(String data) {
        return org.apache.commons.codec.digest.DigestUtils.sha256Hex(data);
    }
}
