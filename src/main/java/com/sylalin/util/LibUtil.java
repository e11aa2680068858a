package com.sylalin.util;

import android.content.Context;
import android.util.Base64;

import com.sylalin.sspostd.BuildConfig;
import com.sylalin.sspostd.database.DbBase;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;

/**
 * The app's session helper: keeps the session values set on it and builds the request
 * authentication fields from them. Encrypt/UsrEncrypt are Base64 (NO_WRAP) of the UTF-8 text; the
 * backend reads them back with java.util.Base64.
 */
public class LibUtil {
    private final Context mContext;
    private String mShakehands = "";
    private String mUserKey = "";
    private String mCheckCode = "";
    private String mBranchCode = "";
    private String mOperatorCode = "";
    private final HashMap<String, String> mUserData = new HashMap<>();

    public LibUtil(Context context) {
        mContext = context;
    }

    /** Nothing to load. */
    public void doInit() {
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public void SetShakehands(String value) {
        mShakehands = orEmpty(value);
    }

    public void SetUserKey(String value) {
        mUserKey = orEmpty(value);
    }

    public void SetCheckCode(String value) {
        mCheckCode = orEmpty(value);
    }

    public void SetBranchCode(String value) {
        mBranchCode = orEmpty(value);
    }

    public void SetOperatorCode(String value) {
        mOperatorCode = orEmpty(value);
    }

    public void SetUserData(String key, String value) {
        mUserData.put(key, value);
    }

    public String PKV() {
        return BuildConfig.APPLICATION_ID;
    }

    public String AppName() {
        return "sspostd";
    }

    public String Encrypt(String s) {
        return Base64.encodeToString(orEmpty(s).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public String UsrEncrypt(String s) {
        return Encrypt(s);
    }

    /** The shakehands token as set. */
    public String RequestShakehands() {
        return mShakehands;
    }

    /** Encrypt(userKey); "" while no user key is set. */
    public String RequestTenantCode() {
        return mUserKey.isEmpty() ? "" : Encrypt(mUserKey);
    }

    /** Encrypt(shakehands + "\t" + checkCode); "" while no shakehands token is set. */
    public String RequestSessionKey() {
        return mShakehands.isEmpty() ? "" : Encrypt(mShakehands + "\t" + mCheckCode);
    }

    /**
     * Per-device key for local secrets (see AES): hex of SHA-256 over ExtFunc.uuid() + "|" + PKV().
     */
    public String P() {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256")
                    .digest((ExtFunc.uuid() + "|" + PKV()).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The mail account is not held here. */
    public String P2() {
        return "";
    }

    /** The YLC gateway's RSA public key (Base64 X.509) from the client settings, "" if absent. */
    public String P3() {
        return DbBase.getSysParam("DOWN_UnionPayPublicKey");
    }
}
