/*
 * Runs Http.syncPost and Http.asyncPost against a JDK HttpServer on a local port, created fresh
 * before each test with three fixed replies. Each handler stores the request body it received, so
 * a test can check the fields Http added. The async test pumps the Robolectric main looper until
 * its callback has run.
 */
package com.sylalin.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Http against a local server: zlib and Base64Data replies are inflated, a non-zero Code fails. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    private HttpServer server;
    private String base;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private volatile String lastBody;

    private void reply(String path, String contentType, byte[] body) {
        server.createContext(path, ex -> {
            lastBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", contentType);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        reply("/zlib", "application/octet-stream", ZlibUtils.compress(utf8("{\"Code\":0,\"Name\":\"zlib\"}")));
        // /b64 answers with JSON whose Base64Data field holds the zlib-compressed, Base64-encoded
        // inner object, so Name "b64" is only found once both layers are unpacked.
        String packed = Base64.encodeToString(ZlibUtils.compress(utf8("{\"Code\":0,\"Name\":\"b64\"}")), Base64.NO_WRAP);
        reply("/b64", "application/json", utf8("{\"Code\":0,\"Base64Data\":\"" + packed + "\"}"));
        reply("/refused", "application/json", utf8("{\"Code\":7,\"Message\":\"refused\"}"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void syncPostInflatesZlibReplyAndSendsSessionFields() throws Exception {
        HttpSyncResult r = Http.syncPost(base + "zlib", new JSONObject(), true);
        assertEquals(HttpResultCode.SUCCESS, r.resultCode);
        assertEquals("zlib", r.responseData.getString("Name"));
        // lastBody is the JSON request Http sent; it must carry LibUtil's PKV and AppName values.
        JSONObject sent = new JSONObject(lastBody);
        assertEquals("com.sylalin.sspostd", sent.getString("PKV"));
        assertEquals("sspostd", sent.getString("AppName"));

        // A Code of 7 still comes back as HTTP 200. The test expects FAILED, with Message as
        // errMessage and the raw reply kept in responseData.
        r = Http.syncPost(base + "refused", new JSONObject(), true);
        assertEquals(HttpResultCode.FAILED, r.resultCode);
        assertEquals("refused", r.errMessage);
        assertEquals(7, r.responseData.getInt("Code"));
    }

    @Test
    public void asyncPostInflatesBase64DataOnTheMainThread() throws Exception {
        Object[] got = new Object[2];
        Http.asyncPost(base + "b64", new JSONObject(), true, (code, data, message) -> {
            got[0] = code;
            // When the callback is not on the main looper a marker string is stored instead of the
            // data, so the later instanceof check fails.
            got[1] = Looper.myLooper() == Looper.getMainLooper() ? data : "not on main thread";
        });
        long end = System.currentTimeMillis() + 20000;
        // Under Robolectric the main looper runs only when it is idled, so the loop idles it every
        // 20 ms, for up to 20 s, until the callback has run.
        while (got[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(HttpResultCode.SUCCESS, got[0]);
        assertTrue(got[1] instanceof JSONObject);
        assertEquals("b64", ((JSONObject) got[1]).getString("Name"));
    }
}
