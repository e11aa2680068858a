package com.sylalin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.sylalin.sspostd.ApplicationEx;
import com.sylalin.sspostd.BuildConfig;
import com.sylalin.sspostd.common.GCFunc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Small helpers used across the app. None throws checked exceptions.
 */
public class ExtFunc {
    private static final SecureRandom sRandom = new SecureRandom();

    public static String setEmptyIfNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Rounds half up to the given number of decimal places, e.g. round(12.345, 2) = 12.35.
     */
    public static double round(double v, int places) {
        return BigDecimal.valueOf(v).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static String getExceptionTrace(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw, true));
        return sw.toString();
    }

    /** 0 for null, "" or text that is not an integer. */
    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** 0 for null, "" or text that is not a number. */
    public static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** 0 for null, "" or text that is not an integer. */
    public static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getDateStr(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    private static String format(double v, String pattern) {
        DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(BigDecimal.valueOf(v));
    }

    /** Money: always two decimals, e.g. 12.3 -> "12.30". */
    public static String formatDoubleValueEx(double v) {
        return format(v, "0.00");
    }

    /** Quantities and counts: up to two decimals, no trailing zeros, e.g. 2.0 -> "2", 1.5 -> "1.5". */
    public static String formatDoubleValue(double v) {
        return format(v, "0.##");
    }

    /** Weighed quantities: up to four decimals, no trailing zeros, e.g. 0.125 -> "0.125". */
    public static String formatDoubleValue4(double v) {
        return format(v, "0.####");
    }

    /** Weight or quantity beside an amount: always four decimals, e.g. 0.5 -> "0.5000". */
    public static String formatDoubleValue4Ex(double v) {
        return format(v, "0.0000");
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Masks the middle of a member code, name or phone with '*' when GCFunc.isMemberDisplayStar()
     * is set: 7 or more characters keep the first 3 and last 4 (13812345678 -> 138****5678),
     * shorter texts keep the first and last character (张小明 -> 张*明, 张三 -> 张*).
     */
    public static String flatVipCodeStrCenter2Start(String s) {
        if (s == null) {
            return "";
        }
        if (!GCFunc.isMemberDisplayStar()) {
            return s;
        }
        int n = s.length();
        if (n < 2) {
            return s;
        }
        int head = n >= 7 ? 3 : 1;
        int tail = n >= 7 ? 4 : (n == 2 ? 0 : 1);
        StringBuilder sb = new StringBuilder(s.substring(0, head));
        for (int i = head; i < n - tail; i++) {
            sb.append('*');
        }
        sb.append(s.substring(n - tail));
        return sb.toString();
    }

    /**
     * Stable id of this installation: a random UUID made on first use and kept in the app's
     * preferences.
     */
    public static String uuid() {
        SharedPreferences sp = ApplicationEx.getContext().getSharedPreferences("sspostd_device", Context.MODE_PRIVATE);
        String id = sp.getString("uuid", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("uuid", id).commit();
        }
        return id;
    }

    public static String deviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** versionName of the installed package, else BuildConfig.VERSION_NAME. */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                return info.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return BuildConfig.VERSION_NAME;
    }

    /** Splits on the literal separator; never null. */
    public static String[] RecvSplit(String s, String sep) {
        if (s == null) {
            return new String[0];
        }
        return s.split(Pattern.quote(sep));
    }

    /** True when s is non-empty and holds only the digits 0-9. */
    public static boolean isNumber(String s) {
        return s != null && s.matches("[0-9]+");
    }

    /**
     * Pay codes shown by the wallets: 16 to 24 digits, starting with 1 (WeChat), 2 or 3 (Alipay)
     * or 6 (UnionPay).
     */
    public static boolean isMobilePayToken(String s) {
        return s != null && s.matches("[1236][0-9]{15,23}");
    }

    /** Upper-case hex MD5 of the UTF-8 bytes. */
    public static String MD5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** len random decimal digits. */
    public static String randomStr(int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append((char) ('0' + sRandom.nextInt(10)));
        }
        return sb.toString();
    }

    /** The app's data folder: ApplicationEx.getSdCard()/sspostd. */
    private static File dataDir() {
        return new File(ApplicationEx.getSdCard(), "sspostd");
    }

    /** Text (UTF-8) of ApplicationEx.getSdCard()/name, "" when absent or unreadable. */
    public static String readFileContentFromSdCard(String name) {
        File f = new File(ApplicationEx.getSdCard(), name);
        try {
            if (f.isFile()) {
                return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static Bitmap readBitmapFromDataDir(String name) {
        File f = new File(dataDir(), name);
        if (!f.isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(f.getAbsolutePath());
    }

    public static void saveFileToDataDir(String name, byte[] data) {
        File dir = dataDir();
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteStorageFile(String name) {
        new File(dataDir(), name).delete();
    }
}
