package com.sylalin.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES helpers, in two families.
 * <p>
 * (key, data): local secrets such as the saved login password, key = LibUtil.P(). The key bytes
 * are SHA-256(UTF-8 of key) (AES-256), AES/CBC/PKCS5Padding with a random 16-byte IV; the output is
 * Base64 (NO_WRAP) of IV || ciphertext. Data that does not decrypt throws GeneralSecurityException.
 * <p>
 * (data, key, iv): the YLC gateway's req_aes_data / rsp_aes_data, key and iv being GUid.getGUID()
 * strings (32 hex chars). The key bytes are the UTF-8 bytes of key (32 bytes, AES-256), the IV is
 * the first 16 UTF-8 bytes of iv, AES/CBC/PKCS5Padding, Base64 (NO_WRAP) of the ciphertext. The
 * text is UTF-8. These two return null when the operation fails.
 */
public class AES {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static byte[] sha256(String key) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
    }

    public static String encrypt(String key, String data) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sha256(key), "AES"), new IvParameterSpec(iv));
        byte[] enc = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + enc.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(enc, 0, out, iv.length, enc.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String data) throws GeneralSecurityException {
        byte[] raw;
        try {
            raw = Base64.decode(data, Base64.NO_WRAP);
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new GeneralSecurityException("not AES data", e);
        }
        if (raw.length < 32) {
            throw new GeneralSecurityException("not AES data");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sha256(key), "AES"), new IvParameterSpec(raw, 0, 16));
        return new String(cipher.doFinal(raw, 16, raw.length - 16), StandardCharsets.UTF_8);
    }

    private static Cipher gatewayCipher(int mode, String key, String iv) throws GeneralSecurityException {
        byte[] ivBytes = Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(ivBytes));
        return cipher;
    }

    public static String encrypt(String data, String key, String iv) {
        try {
            byte[] enc = gatewayCipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(enc, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String data, String key, String iv) {
        try {
            byte[] dec = gatewayCipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(dec, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
