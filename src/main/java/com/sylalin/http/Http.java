/*
 * Sends JSON POST requests and plain GET requests over HttpURLConnection, either off the calling
 * thread with results posted back through callbacks, or blocking and returning an HttpSyncResult.
 * The four public post methods differ only in whether common keys (PKV, AppName, TenantCode,
 * SessionKey, AppVersion) are first added to the request object when absent. All four feed
 * doAsyncPost or doSyncPost, which share the connection setup, the TenantId header from the stored
 * login record, the status check at 300, HTML detection, optional zlib and Base64Data unwrapping,
 * and the rule that a missing, null or zero Code means success. The GET methods hand back raw body
 * bytes instead of JSON, and NullX509TrustManager passes certificate checks to the platform
 * default X509 trust manager.
 */
package com.sylalin.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.sylalin.sspostd.ApplicationEx;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbLog;
import com.sylalin.util.ExtFunc;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Random;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Http {
    /**
     * Sends jo exactly as given, with no common keys added. A null jo is allowed here and goes out
     * as an empty object "{}" from doAsyncPost, and rawMode is forwarded to decide chunked
     * streaming.
     */
    public static void asyncPostRaw(String url, JSONObject jo, boolean rawMode, HttpCompleteBlock cb) {
        GCD.dispatch_async_in_thread(() -> doAsyncPost(null, url, jo, false, rawMode, cb));
    }

    /**
     * Each common key is filled only when jo lacks it, so a value the caller already put in wins.
     * jo is mutated in place and must be non-null because has is called on it. The values are
     * taken from ApplicationEx.getLibUtil() and ExtFunc.getAppVersion on the calling thread,
     * before the request is handed off.
     */
    public static void asyncPost(String url, JSONObject jo, boolean rawMode, HttpCompleteBlock cb) {
        try {
            if (!jo.has("PKV")) {
                jo.put("PKV", ApplicationEx.getLibUtil().PKV());
            }

            if (!jo.has("AppName")) {
                jo.put("AppName", ApplicationEx.getLibUtil().AppName());
            }

            if (!jo.has("TenantCode")) {
                jo.put("TenantCode", ApplicationEx.getLibUtil().RequestTenantCode());
            }

            if (!jo.has("SessionKey")) {
                jo.put("SessionKey", ApplicationEx.getLibUtil().RequestSessionKey());
            }

            if (!jo.has("AppVersion")) {
                jo.put("AppVersion", ExtFunc.getAppVersion(ApplicationEx.getContext()));
            }
        } catch (JSONException e) {
            // A failing put skips the keys after it, but the request is still sent with whatever
            // was added so far.
            e.printStackTrace();
        }

        // jo is serialised later inside doAsyncPost, so changes the caller makes to this same
        // object after the call can change what is sent.
        GCD.dispatch_async_in_thread(() -> doAsyncPost(null, url, jo, false, rawMode, cb));
    }

    /**
     * Blocking counterpart of asyncPostRaw that runs the whole exchange on the calling thread,
     * with a 15 s connect and 30 s read timeout, and returns the filled HttpSyncResult.
     */
    public static HttpSyncResult syncPostRaw(String url, JSONObject jo, boolean rawMode) {
        return doSyncPost(null, url, jo, false, rawMode);
    }

    /**
     * Same key filling as asyncPost, followed by the blocking doSyncPost, so both the
     * serialisation and the network exchange happen on this thread.
     */
    public static HttpSyncResult syncPost(String url, JSONObject jo, boolean rawMode) {
        try {
            if (!jo.has("PKV")) {
                jo.put("PKV", ApplicationEx.getLibUtil().PKV());
            }

            if (!jo.has("AppName")) {
                jo.put("AppName", ApplicationEx.getLibUtil().AppName());
            }

            if (!jo.has("TenantCode")) {
                jo.put("TenantCode", ApplicationEx.getLibUtil().RequestTenantCode());
            }

            if (!jo.has("SessionKey")) {
                jo.put("SessionKey", ApplicationEx.getLibUtil().RequestSessionKey());
            }

            if (!jo.has("AppVersion")) {
                jo.put("AppVersion", ExtFunc.getAppVersion(ApplicationEx.getContext()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return doSyncPost(null, url, jo, false, rawMode);
    }

    /**
     * Downloads url with GET and delivers the whole body as a ByteArrayOutputStream. cb gets
     * success=true with the stream and a null message, or success=false with null data and a
     * message text. progress is optional and receives running byte totals.
     */
    public static void asyncGet(String url, AsyncCompleteBlock<ByteArrayOutputStream> cb, ProgressBlock progress) {
        // Runs on a plain new Thread rather than GCD.dispatch_async_in_thread. Only the cb and
        // progress calls are posted through GCD.dispatch_async_in_main_thread.
        new Thread(() -> {
            HttpURLConnection conn = null;
            InputStream inStream = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();

                // 设置连接属性
                conn.setRequestMethod("GET");
                // Disabling caches keeps each download from being answered by a stored copy.
                conn.setUseCaches(false);
                // 连接超时
                conn.setConnectTimeout(15000);
                // 读取超时
                conn.setReadTimeout(30000);
                conn.setRequestProperty("Accept-Charset", "utf-8");

                // 注入TenantId
                UserLoginInfo userLoginInfo = DbBase.getUserLoginInfo();
                if (userLoginInfo != null) {
                    // The header is added only when a login record exists, so requests made before
                    // login go out without TenantId.
                    conn.setRequestProperty("TenantId", String.valueOf(userLoginInfo.tenantId));
                }

                // 连接
                conn.connect();

                // 输出请求参数信息
                if (GCFunc.isHttpLogEnable()) {
                    DbLog.writeLog("url", "http get", url);
                }

                // 查询返回码
                int code = conn.getResponseCode();
                // code and message are copied into locals because the callback lambda below needs
                // effectively final values.
                String message = conn.getResponseMessage();

                // 处理响应
                // 返回码大于等于300就认为是异常
                if (conn.getResponseCode() >= 300) {
                    GCD.dispatch_async_in_main_thread(() -> {
                        cb.onComplete(false, null, "HTTP请求失败\n" + "Code:" + code + "\nMessage:" + message);
                    });

                    // 输出返回信息
                    if (GCFunc.isHttpLogEnable()) {
                        DbLog.writeLog("http get", "response", "Code:" + code + "\nMessage:" + message);
                    }
                    return;
                }

                // 读取响应
                inStream = conn.getInputStream();
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                // The body is copied in reads of at most 1024 bytes until read returns -1 at end
                // of stream.
                byte[] buf = new byte[1024];
                int len;
                while ((len = inStream.read(buf)) != -1) {
                    byteStream.write(buf, 0, len);

                    if (progress != null) {
                        // progress gets the cumulative total rather than the chunk size. For
                        // example, a 2500-byte body read in full 1024-byte chunks reports 1024,
                        // 2048 and 2500. size() is evaluated when the posted task runs, so a
                        // report can show a larger total than the read that queued it.
                        GCD.dispatch_async_in_main_thread(() -> progress.didReceived(byteStream.size()));
                    }
                }

                inStream.close();
                byteStream.close();

                // ByteArrayOutputStream.close has no effect on its buffer, so cb can still call
                // toByteArray on the stream it receives.
                GCD.dispatch_async_in_main_thread(() -> cb.onComplete(true, byteStream, null));
            } catch (IOException e) {
                e.printStackTrace();

                // I/O failures such as a refused connection or a timeout and all other exceptions
                // get different message prefixes. Both report success=false with null data and the
                // stack trace text.
                GCD.dispatch_async_in_main_thread(() -> cb.onComplete(false, null, "网络异常\n" + ExtFunc.getExceptionTrace(e)));

                // 输出返回信息
                if (GCFunc.isHttpLogEnable()) {
                    DbLog.writeLog("http get", "response", "网络异常" + ExtFunc.getExceptionTrace(e));
                }
            } catch (Exception e) {
                e.printStackTrace();

                GCD.dispatch_async_in_main_thread(() -> cb.onComplete(false, null, "未知异常\n" + ExtFunc.getExceptionTrace(e)));

                // 输出返回信息
                if (GCFunc.isHttpLogEnable()) {
                    DbLog.writeLog("http get", "response", "未知异常" + ExtFunc.getExceptionTrace(e));
                }
            } finally {
                // On the error paths this is the only place the input stream is closed. On success
                // it was already closed above.
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Blocking version of asyncGet with the same request setup. The result gets SUCCESS with the
     * body in data, or FAILED with errMessage. Unlike doSyncPost, every error path here, network
     * or otherwise, uses FAILED.
     */
    public static HttpSyncResult syncGet(String url) {
        HttpSyncResult result = new HttpSyncResult();

        HttpURLConnection conn = null;

        InputStream inStream = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();

            // 设置连接属性
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            // 连接超时
            conn.setConnectTimeout(15000);
            // 读取超时
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Accept-Charset", "utf-8");

            // 注入TenantId
            UserLoginInfo userLoginInfo = DbBase.getUserLoginInfo();
            if (userLoginInfo != null) {
                conn.setRequestProperty("TenantId", String.valueOf(userLoginInfo.tenantId));
            }

            // 连接
            conn.connect();

            // 输出请求参数信息
            if (GCFunc.isHttpLogEnable()) {
                DbLog.writeLog("url", "http get", url);
            }

            // 查询返回码
            int code = conn.getResponseCode();
            String message = conn.getResponseMessage();

            // 处理响应
            // 返回码大于等于300就认为是异常
            if (conn.getResponseCode() >= 300) {
                // Any status of 300 or above returns early with errMessage set and data left
                // unset.
                result.resultCode = HttpResultCode.FAILED;
                result.errMessage = "HTTP请求失败\n" + "Code:" + code + "\nMessage:" + message;

                // 输出返回信息
                if (GCFunc.isHttpLogEnable()) {
                    DbLog.writeLog("response", "http get", "Code:" + code + "\nMessage:" + message);
                }
                return result;
            }

            // 读取响应
            inStream = conn.getInputStream();
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = inStream.read(buf)) != -1) {
                byteStream.write(buf, 0, len);
            }
            inStream.close();
            byteStream.close();

            result.resultCode = HttpResultCode.SUCCESS;
            // data is the closed ByteArrayOutputStream, and its contents remain readable through
            // toByteArray.
            result.data = byteStream;
        } catch (IOException e) {
            e.printStackTrace();

            result.resultCode = HttpResultCode.FAILED;
            result.errMessage = "网络异常\n" + ExtFunc.getExceptionTrace(e);

            // 输出返回信息
            if (GCFunc.isHttpLogEnable()) {
                DbLog.writeLog("response", "http get", "网络异常" + ExtFunc.getExceptionTrace(e));
            }
        } catch (Exception e) {
            e.printStackTrace();

            result.resultCode = HttpResultCode.FAILED;
            result.errMessage = "未知异常\n" + ExtFunc.getExceptionTrace(e);

            // 输出返回信息
            if (GCFunc.isHttpLogEnable()) {
                DbLog.writeLog("response", "http get", "未知异常" + ExtFunc.getExceptionTrace(e));
            }
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Performs the POST on the current thread and reports through cb via the main-thread
     * dispatcher with SUCCESS, FAILED, NETWORK_EXCEPTION or EXCEPTION. On FAILED the parsed object
     * is passed when one exists, and a message text always goes with it.
     */
    private static void doAsyncPost(Context context, String url, JSONObject jo, boolean compress, boolean rawMode, HttpCompleteBlock cb) {
        HttpURLConnection conn = null;

        OutputStream os = null;
        InputStream inStream = null;
        DataOutputStream out = null;

        try {
            // A null jo is sent as an empty JSON object.
            String param = "{}";
            if (jo != null) {
                param = jo.toString();
            }

            // 输出请求参数信息
            if (GCFunc.isHttpLogEnable()) {
                // The full request body is logged before connecting when HTTP logging is on, so
                // the log includes any SessionKey added by asyncPost.
                DbLog.writeLog("url", "http", url);
                DbLog.writeLog("param", "http", param);
            }

            conn = (HttpURLConnection) new URL(url).openConnection();

            // 设置分段传输模式
            if (!rawMode) {
                // Unless rawMode is set, the body is streamed in chunks of the default size
                // (argument 0). In rawMode, HttpURLConnection buffers the whole body and sends a
                // Content-Length header instead.
                conn.setChunkedStreamingMode(0);
            }

            // 设置连接属性
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // 连接超时
            conn.setConnectTimeout(15000);
            // 读取超时
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Accept-Charset", "utf-8");
            conn.setRequestProperty("charset", "utf-8");
            conn.setRequestProperty("Content-type", "application/json");

            // 注入TenantId
            UserLoginInfo userLoginInfo = DbBase.getUserLoginInfo();
            if (userLoginInfo != null) {
                conn.setRequestProperty("TenantId", String.valueOf(userLoginInfo.tenantId));
            }

            // 连接
            conn.connect();

            // 写入请求信息
            os = conn.getOutputStream();
            out = new DataOutputStream(os);

            // getBytes uses the platform default charset, which is UTF-8 on Android. The zlib step
            // runs only when compress is true.
            byte[] payload = param.getBytes();
            if (compress) {
                payload = ZlibUtils.compress(payload);
            }
            out.write(payload);
            out.flush();

            // 查询返回码
            int code = conn.getResponseCode();
            String message = conn.getResponseMessage();

            // 处理响应
            // 返回码大于等于300就认为是异常
            if (conn.getResponseCode() >= 300) {
                String api = url;
                try {
                    api = url.substring(url.lastIndexOf("/") + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The copy is needed because api is reassigned above, and the lambda can capture
                // only effectively final locals.
                String finalApi = api;
                GCD.dispatch_async_in_main_thread(() -> {
                    cb.onComplete(HttpResultCode.FAILED, null, "HTTP请求失败\n" + "Api: " + finalApi + "\n" + "Code: " + code  + "\n" + "Message: " + message);
                });

                // 输出返回信息
                if (GCFunc.isHttpLogEnable()) {
                    DbLog.writeLog("response", "http", "Url:" + api + "\nCode:" + code + "\nMessage:" + message);
                }

                // Returning early still runs the finally block, which repeats these closes.
                conn.disconnect();

                try {
                    if (os != null) {
                        os.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                    if (inStream != null) {
                        inStream.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                return;
            }

            // 读取响应
            inStream = conn.getInputStream();
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

            byte[] buf = new byte[1024];
            int len;
            while ((len = inStream.read(buf)) != -1) {
                byteStream.write(buf, 0, len);
            }
            inStream.close();
            byteStream.close();

            byte[] bytes = byteStream.toByteArray();

            String content;
            // A body labelled application/octet-stream is treated as zlib data. If decompression
            // throws or yields null, the raw bytes are kept, so a plain JSON body with that label
            // still parses.
            if (conn.getContentType().contains("application/octet-stream")) {
                byte[] compressed = null;
                try {
                    compressed = ZlibUtils.decompress(bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (compressed != null) {
                    bytes = compressed;
                }
            }

            content = new String(bytes, StandardCharsets.UTF_8);
            if (GCFunc.isHttpLogEnable()) {
                DbLog.writeLog("response", "http", content);
            }

            // A body containing <!DOCTYPE is treated as an HTML page rather than an API reply and
            // is reported as NETWORK_EXCEPTION, with the whole body in the message.
            if (content.contains("<!DOCTYPE")) {
                GCD.dispatch_async_in_main_thread(() -> {
                    cb.onComplete(HttpResultCode.NETWORK_EXCEPTION, null, "返回信息异常：" + content);
                });

                conn.disconnect();

                try {
                    if (os != null) {
                        os.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                    if (inStream != null) {
                        inStream.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                return;
            }

            JSONObject jsonResult = null;

            try {
                // A body that is not JSON leaves jsonResult null and selects the else branch,
                // which treats the whole body as Base64 text of zlib data.
                jsonResult = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 判断是否需要提取Base64内的数据
            if (jsonResult != null) {
                // When the envelope carries Base64Data, that value is Base64-decoded, inflated and
                // parsed, and the result replaces the envelope entirely. If any step fails, the
                // envelope is kept.
                String base64 = jsonResult.optString("Base64Data", "");
                if (!TextUtils.isEmpty(base64)) {
                    byte[] base64Bytes = Base64.decode(base64.getBytes(), Base64.DEFAULT);

                    byte[] zlibBytes = null;
                    try {
                        zlibBytes = ZlibUtils.decompress(base64Bytes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (zlibBytes != null) {
                        try {
                            jsonResult = new JSONObject(new String(zlibBytes, StandardCharsets.UTF_8));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // 内部返回码0表示成功
                if (jsonResult.isNull("Code") || jsonResult.getInt("Code") == 0) {
                    JSONObject finalJsonResult = jsonResult;
                    GCD.dispatch_async_in_main_thread(() -> {
                        cb.onComplete(HttpResultCode.SUCCESS, finalJsonResult, null);
                    });
                } else {
                    if (GCFunc.isHttpLogEnable()) {
                        DbLog.writeLog("response", "http", jsonResult.optString("Message", "内部服务器错误"));
                    }

                    JSONObject finalJsonResult1 = jsonResult;
                    GCD.dispatch_async_in_main_thread(() -> {
                        // On FAILED, the object is still passed along with its Message, or with a
                        // fixed default text when Message is absent.
                        cb.onComplete(HttpResultCode.FAILED, finalJsonResult1, finalJsonResult1.optString("Message", "内部服务器错误"));
                    });
                }
            } else {
                // 未转换成JSON，需要判断解压缩
                byte[] base64Bytes = Base64.decode(bytes, Base64.DEFAULT);

                byte[] zlibBytes = null;

                try {
                    zlibBytes = ZlibUtils.decompress(base64Bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // jsonStr falls back to the raw body when inflation failed. Base64.decode above
                // throws IllegalArgumentException on malformed input and new JSONObject below
                // throws JSONException, and both end in the generic EXCEPTION callback.
                String jsonStr = content;
                if (zlibBytes != null) {
                    jsonStr = new String(zlibBytes, StandardCharsets.UTF_8);
                }

                jsonResult = new JSONObject(jsonStr);

                // 内部返回码0表示成功
                if (jsonResult.isNull("Code") || jsonResult.getInt("Code") == 0) {
                    JSONObject finalJsonResult2 = jsonResult;
                    GCD.dispatch_async_in_main_thread(() -> {
                        cb.onComplete(HttpResultCode.SUCCESS, finalJsonResult2, null);
                    });
                } else {
                    if (GCFunc.isHttpLogEnable()) {
                        DbLog.writeLog("response", "http", jsonResult.optString("Message", "内部服务器错误"));
                    }

                    JSONObject finalJsonResult3 = jsonResult;
                    // On failure, a non-empty Base64Data is taken to hold the error text. When it
                    // inflates, that text replaces Message as the callback message, while the
                    // parsed object is still passed.
                    String base64 = jsonResult.optString("Base64Data", "");
                    String message1 = jsonResult.optString("Message", "无错误信息返回");

                    // 错误信息可能也放在Base64Data中
                    try {
                        if (!TextUtils.isEmpty(base64)) {
                            byte[] messageBytes = Base64.decode(base64.getBytes(), Base64.DEFAULT);
                            try {
                                zlibBytes = ZlibUtils.decompress(messageBytes);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (zlibBytes != null) {
                                message1 = new String(zlibBytes, StandardCharsets.UTF_8);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String finalMessage = message1;
                    GCD.dispatch_async_in_main_thread(() -> {
                        cb.onComplete(HttpResultCode.FAILED, finalJsonResult3, finalMessage);

                    });
                }
            }

            conn.disconnect();
        } catch (IOException e) {
            // IOException, including timeouts, maps to NETWORK_EXCEPTION. Every other exception,
            // such as JSONException from parsing, maps to EXCEPTION, which is why the IOException
            // handler has to stay before the broader one.
            e.printStackTrace();

            if (GCFunc.isHttpLogEnable()) {
                DbLog.writeLog("response", "http", "网络异常\n" + ExtFunc.getExceptionTrace(e));
            }

            GCD.dispatch_async_in_main_thread(() -> {
                cb.onComplete(HttpResultCode.NETWORK_EXCEPTION, null, "网络异常\n" + ExtFunc.getExceptionTrace(e));
            });
        } catch (Exception e) {
            e.printStackTrace();

            if (GCFunc.isHttpLogEnable()) {
                DbLog.writeLog("response", "http", "未知异常\n" + ExtFunc.getExceptionTrace(e));
            }

            GCD.dispatch_async_in_main_thread(() -> {
                cb.onComplete(HttpResultCode.EXCEPTION, null, "未知异常\n" + ExtFunc.getExceptionTrace(e));
            });
        } finally {
            // Runs on every path, including the early returns, so the streams are released even
            // when a callback has already been queued.
            try {
                if (os != null) {
                    os.close();
                }
                if (out != null) {
                    out.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Blocking twin of doAsyncPost that fills and returns an HttpSyncResult instead of calling
     * back. It differs from doAsyncPost in four ways: no charset header is sent, an octet-stream
     * body is inflated straight from the input stream, a non-JSON body gets no Base64 fallback,
     * and Base64Data is unwrapped only after the envelope's own Code signals success.
     */
    private static HttpSyncResult doSyncPost(Context context, String url, JSONObject jo, boolean compress, boolean rawMode) {
        HttpSyncResult result = new HttpSyncResult();
        int callerId = new Random().nextInt(10000);

        HttpURLConnection conn = null;

        OutputStream os = null;
        InputStream inStream = null;
        DataOutputStream out = null;

        try {
            String param = "{}";
            if (jo != null) {
                param = jo.toString();
            }

            conn = (HttpURLConnection) new URL(url).openConnection();
            // 设置分段传输模式
            if (!rawMode) {
                conn.setChunkedStreamingMode(0);
            }

            // 设置连接属性
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // 连接超时
            conn.setConnectTimeout(15000);
            // 读取超时
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Accept-Charset", "utf-8");
            conn.setRequestProperty("Content-type", "application/json");

            // 注入TenantId
            UserLoginInfo userLoginInfo = DbBase.getUserLoginInfo();
            if (userLoginInfo != null) {
                conn.setRequestProperty("TenantId", String.valueOf(userLoginInfo.tenantId));
            }

            // 连接
            conn.connect();

            // 写入请求信息
            os = conn.getOutputStream();
            out = new DataOutputStream(os);

            byte[] payload = param.getBytes();
            if (compress) {
                payload = ZlibUtils.compress(payload);
            }
            out.write(payload);
            out.flush();

            // 查询返回码
            int code = conn.getResponseCode();
            String message = conn.getResponseMessage();

            // 处理响应
            // 返回码大于等于300就认为是异常
            if (conn.getResponseCode() >= 300) {
                result.resultCode = HttpResultCode.FAILED;
                // errMessage holds the full URL from conn.getURL(), which after a followed
                // redirect can differ from the requested one.
                result.errMessage = "HTTP请求失败\n" + "Url:" + conn.getURL() + "\n" + "Code:" + code + "\n" + "Message:" + message;

                // 输出返回信息
                if (GCFunc.isHttpLogEnable()) {
                    DbLog.writeLog("response", "http", "Url:" + conn.getURL() + "\nCode:" + code + "\nMessage:" + message);
                }

                conn.disconnect();

                try {
                    if (os != null) {
                        os.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                    if (inStream != null) {
                        inStream.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                return result;
            }

            // 读取响应
            inStream = conn.getInputStream();

            byte[] bytes = null;
            // Inflates directly from the stream. If that throws, bytes is reset to null, and the
            // copy below takes whatever the stream still yields.
            if (conn.getContentType().contains("application/octet-stream")) {
                try {
                    bytes = ZlibUtils.decompress(inStream);
                } catch (Exception e) {
                    e.printStackTrace();
                    bytes = null;
                }
            }

            // Also the path for every response that is not labelled application/octet-stream.
            if (bytes == null) {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len;
                while ((len = inStream.read(buf)) != -1) {
                    byteStream.write(buf, 0, len);
                }

                inStream.close();
                byteStream.close();

                bytes = byteStream.toByteArray();
            }

            String content = new String(bytes, StandardCharsets.UTF_8);
            if (GCFunc.isHttpLogEnable()) {
                DbLog.writeLog("response", "http", content);
            }

            if (content.contains("<!DOCTYPE")) {
                result.resultCode = HttpResultCode.NETWORK_EXCEPTION;
                result.errMessage = "返回信息异常：" + content;

                conn.disconnect();

                try {
                    if (os != null) {
                        os.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                    // inStream is always assigned by this point, so it is closed without a null
                    // check.
                    inStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                return result;
            }

            // A body that is not JSON throws JSONException here and ends as EXCEPTION.
            JSONObject jsonResult = new JSONObject(content);

            // 判断是否需要提取Base64内的数据
            // 内部返回码0表示成功
            if (jsonResult.isNull("Code") || jsonResult.getInt("Code") == 0) {
                String base64 = jsonResult.optString("Base64Data", "");
                if (!TextUtils.isEmpty(base64)) {
                    byte[] base64Bytes = Base64.decode(base64.getBytes(), Base64.DEFAULT);

                    byte[] zlibBytes = null;
                    try {
                        zlibBytes = ZlibUtils.decompress(base64Bytes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (zlibBytes != null) {
                        try {
                            jsonResult = new JSONObject(new String(zlibBytes, StandardCharsets.UTF_8));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                result.resultCode = HttpResultCode.SUCCESS;
                result.responseData = jsonResult;
            } else {
                result.resultCode = HttpResultCode.FAILED;
                result.responseData = jsonResult;
                result.errMessage = jsonResult.optString("Message", "内部服务器错误");

                if (GCFunc.isHttpLogEnable()) {
                    DbLog.writeLog("response", "http", result.errMessage);
                }
            }

            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();

            result.resultCode = HttpResultCode.NETWORK_EXCEPTION;
            // errMessage gets only e.toString(), while the log below records the full trace.
            result.errMessage = "网络异常\n" + e.toString();

            // 输出返回信息
            if (GCFunc.isHttpLogEnable()) {
                DbLog.writeLog("response", "http", "网络异常" + ExtFunc.getExceptionTrace(e));
            }
        } catch (Exception e) {
            e.printStackTrace();

            result.resultCode = HttpResultCode.EXCEPTION;
            result.errMessage = "未知异常\n" + e.toString();

            // 输出返回信息
            if (GCFunc.isHttpLogEnable()) {
                DbLog.writeLog("response", "http", "未知异常" + ExtFunc.getExceptionTrace(e));
            }
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (out != null) {
                    out.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Passes every X509 check to the platform's default trust manager, which is looked up anew on
     * each call rather than cached.
     */
    public static class NullX509TrustManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platformTrustManager().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platformTrustManager().checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            try {
                return platformTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                e.printStackTrace();
                // When the platform manager cannot be obtained, an empty issuer list is returned
                // instead of an exception.
                return new X509Certificate[0];
            }
        }

        private static X509TrustManager platformTrustManager() throws CertificateException {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Initialising with a null KeyStore makes the factory load the platform's default
                // certificate store.
                tmf.init((KeyStore) null);
                // Returns the first X509TrustManager the factory offers. Factory errors are
                // rewrapped as CertificateException so that the check methods above can rethrow
                // them under their declared exception type.
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            throw new CertificateException("No X509TrustManager available");
        }
    }
}
