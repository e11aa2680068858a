/*
 * Stand-in for the payment gateways and side services the app pays through (written from the app's callers):
 * - the Alipay proxy "PayServer" and the WeChat proxy, both at pay.example:18911 (AlipayParamV2.serverip,
 *   WxPayParam.wzf_wxpay_serverip): isvpid, smilepay init, pay, query; getmchid, faceauthinfo, micropay, orderquery;
 * - the YLC gateway, https://apiu.pay-gateway.example (port 443): it RSA-decrypts req_rsa_data with the private
 *   key of a key pair made at run time (publicKey is what the app gets as sys param DOWN_UnionPayPublicKey),
 *   AES-decrypts the order and answers rsp_aes_data under the same key;
 * - the tenant-host routes of the SylaLin gateway (client/sisspay/...) and the e-invoice service
 *   (client/clientinvoicing/...), which the backend stand-in hands on to tenantRoute;
 * - the group-card host (/pay/ThridDeviceAccountPayQr, checks the MD5 Sign) and the report hooks (/rpt/...).
 * Each gateway keeps its trades (public static maps below) and answers queries from them. Pay codes:
 * WeChat 1[0-5]+16 digits (face: FC...), Alipay 25-30 + 14..22 digits (face: fp...), UnionPay 62 + 17 digits,
 * group card EC + 16 digits; anything else is refused. A bar code ending in 9 waits for the buyer's password:
 * the pay answer is "waiting" and the trade is paid when it is next queried.
 * The hosts the app fixes reach 127.0.0.1 through stubs/gateway/hosts (-Djdk.net.hosts.file); start() makes a
 * self-signed certificate for the YLC host with keytool and installs a trust store holding it.
 * Run (as root, for port 443), with the backend stand-in in the same JVM: java -cp <classes>:<gson> gateway.Gateway [backend port]
 * It prints the trust-store flags the app's JVM needs beside -Djdk.net.hosts.file=stubs/gateway/hosts.
 */
package gateway;

import backend.Backend;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class Gateway {
    public static final int PAY_PORT = 18911;
    /** Trades by gateway ("ALI", "WX", "SXP", "YLC", "CRD") + ":" + out_trade_no. */
    public static final Map<String, JsonObject> trades = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Invoices made, by bill number (the makeinvoice request + QrCode). */
    public static final Map<String, JsonObject> invoices = new ConcurrentHashMap<>();
    /** Report hook posts: {path, query, body}. */
    public static final List<JsonObject> reports = Collections.synchronizedList(new ArrayList<>());
    /** Group-card apps: AppId -> sign key (those of the project parameters in the settings served, at start). */
    public static final Map<String, String> cardApps = new ConcurrentHashMap<>();
    /** Base64 X.509 public key of the YLC gateway (sys param DOWN_UnionPayPublicKey). */
    public static String publicKey;
    static PrivateKey privateKey;
    static HttpServer http;
    static HttpsServer https;

    public static void main(String[] args) {
        int port = Backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        start();
        System.out.println("backend on port " + port + ", gateways on ports " + PAY_PORT + " and 443; app JVM flags: -Djavax.net.ssl.trustStore="
                + System.getProperty("javax.net.ssl.trustStore")
                + " -Djavax.net.ssl.trustStoreType=PKCS12 -Djavax.net.ssl.trustStorePassword=" + System.getProperty("javax.net.ssl.trustStorePassword"));
    }

    /**
     * Starts the servers once and hands the YLC public key and the data's paySettings (the pay routes through these
     * gateways) to the backend stand-in's client settings; registers the group-card apps they name.
     */
    public static synchronized void start() {
        if (http != null) return;
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(2048);
            KeyPair pair = gen.generateKeyPair();
            privateKey = pair.getPrivate();
            publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());

            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PAY_PORT), 0);
            http.createContext("/", Gateway::handle);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();

            SSLContext ssl = tls();
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", Gateway::handle);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
            JsonObject key = new JsonObject();
            key.addProperty("Code", "DOWN_UnionPayPublicKey");
            key.addProperty("Value", publicKey);
            JsonArray settings = Backend.data.getAsJsonArray("settings");
            settings.add(key);
            if (Backend.data.has("paySettings")) settings.addAll(Backend.data.getAsJsonArray("paySettings"));
            for (JsonElement e : settings) {
                String value = s(e.getAsJsonObject(), "Value");
                if (s(e.getAsJsonObject(), "Code").equals("DOWN_AndroidProjectParamter") && value.startsWith("{")) {
                    JsonObject app = JsonParser.parseString(value).getAsJsonObject();
                    cardApps.put(s(app, "appId"), s(app, "signKey"));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A self-signed certificate for the YLC host (keytool), served by the https server and trusted by this JVM. */
    static SSLContext tls() throws Exception {
        File store = File.createTempFile("gateway", ".p12");
        store.delete();
        String pass = UUID.randomUUID().toString();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "ylc",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=apiu.pay-gateway.example",
                "-ext", "SAN=dns:apiu.pay-gateway.example", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", pass).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, pass.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", pass);
        SSLContext.setDefault(ctx);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        return ctx;
    }

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String p = path.toLowerCase();
            JsonObject rq = body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject reply;
            if (p.startsWith("/pay/")) reply = card(ex, query(ex));
            else if (p.startsWith("/rpt/")) {
                JsonObject r = new JsonObject();
                r.addProperty("path", path);
                r.addProperty("query", ex.getRequestURI().getRawQuery());
                r.add("body", rq);
                reports.add(r);
                reply = new JsonObject();
                reply.addProperty("code", 0);
            } else reply = route(p, rq);
            send(ex, reply == null ? 404 : 200, reply == null ? msg("unknown path " + path) : reply);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, msg(String.valueOf(e)));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The tenant-host routes (SylaLin gateway, e-invoice service) for a server that serves the tenant API itself:
     * path as the app names it ("client/sisspay/tradepay", ...); null for other paths.
     */
    public static JsonObject tenantRoute(String path, JsonObject rq) {
        String p = "/" + path.toLowerCase();
        if (!p.startsWith("/client/sisspay/") && !p.startsWith("/client/clientinvoicing/")) return null;
        try {
            return route(p, rq);
        } catch (Exception e) {
            return fail(String.valueOf(e));
        }
    }

    static JsonObject route(String p, JsonObject rq) throws Exception {
        switch (p) {
            case "/payserver/alipayv2isvpid": {
                JsonObject r = new JsonObject();
                r.addProperty("code", s(rq, "app_id").isEmpty() ? "40002" : "10000");
                r.addProperty("isv_pid", "2088000000000001");
                r.addProperty("mch_pid", "2088000000000002");
                return r;
            }
            case "/payserver/alipayv2smilepayinit": {
                JsonObject in = new JsonObject(), r = new JsonObject();
                boolean ok = !s(rq, "app_id").isEmpty() && !s(rq, "zimmetainfo").isEmpty();
                in.addProperty("code", ok ? "10000" : "40004");
                in.addProperty("msg", ok ? "Success" : "Business Failed");
                in.addProperty("sub_msg", ok ? "" : "缺少设备信息");
                JsonObject zim = new JsonObject();
                zim.addProperty("zimId", "zim" + no());
                zim.addProperty("zimInitClientData", Base64.getEncoder().encodeToString(s(rq, "zimmetainfo").getBytes(StandardCharsets.UTF_8)));
                in.addProperty("result", zim.toString());
                r.add("zoloz_authentication_customer_smilepay_initialize_response", in);
                return r;
            }
            case "/payserver/alipayv2tradepay":
            case "/payserver/alipayv2tradequery": {
                boolean pay = p.endsWith("pay");
                JsonObject t = pay ? pay("ALI", s(rq, "out_trade_no"), s(rq, "auth_code"), "ALI", s(rq, "total_amount"))
                        : find("ALI", s(rq, "out_trade_no"));
                JsonObject in = new JsonObject(), r = new JsonObject();
                if (t == null) {
                    in.addProperty("code", "40004");
                    in.addProperty("msg", "Business Failed");
                    in.addProperty("sub_msg", pay ? "支付失败，付款码无效，请刷新付款码后重新收款" : "交易不存在");
                } else {
                    boolean paid = "TRADE_SUCCESS".equals(s(t, "trade_status"));
                    in.addProperty("code", pay && !paid ? "10003" : "10000");
                    in.addProperty("msg", paid ? "Success" : "order success pay inprocess");
                    for (String k : new String[]{"out_trade_no", "trade_no", "total_amount", "receipt_amount", "send_pay_date"}) in.add(k, t.get(k));
                    if (!pay) in.add("trade_status", t.get("trade_status"));
                }
                r.add(pay ? "alipay_trade_pay_response" : "alipay_trade_query_response", in);
                return r;
            }
            case "/wxpay/getmchid": {
                JsonObject r = new JsonObject();
                r.addProperty("return_code", s(rq, "sub_mch_id").isEmpty() ? "FAIL" : "SUCCESS");
                r.addProperty("return_msg", "OK");
                r.addProperty("appid", "wx0000000000000001");
                r.addProperty("mch_id", "1900000001");
                return r;
            }
            case "/wxpay/faceauthinfo": {
                JsonObject r = new JsonObject();
                boolean ok = !s(rq, "rawdata").isEmpty() && !s(rq, "sub_mch_id").isEmpty();
                r.addProperty("return_code", ok ? "SUCCESS" : "FAIL");
                r.addProperty("return_msg", ok ? "OK" : "缺少rawdata");
                r.addProperty("authinfo", ok ? "AUTH" + no() : "");
                r.addProperty("expires_in", 3600);
                return r;
            }
            case "/wxpay/micropay":
            case "/wxpay/orderquery": {
                boolean pay = p.endsWith("micropay");
                String amount = String.format("%.2f", rq.get("total_fee").getAsInt() / 100.0);
                JsonObject t = pay ? pay("WX", s(rq, "out_trade_no"), s(rq, "auth_code"), "WX", amount) : find("WX", s(rq, "out_trade_no"));
                JsonObject r = new JsonObject();
                r.addProperty("return_code", "SUCCESS");
                r.addProperty("return_msg", "OK");
                if (t == null) {
                    r.addProperty("result_code", "FAIL");
                    r.addProperty("err_code", pay ? "AUTH_CODE_INVALID" : "ORDERNOTEXIST");
                    r.addProperty("err_code_des", pay ? "付款码无效，请重新扫码" : "此交易订单号不存在");
                    return r;
                }
                boolean paid = "TRADE_SUCCESS".equals(s(t, "trade_status"));
                r.addProperty("result_code", pay && !paid ? "FAIL" : "SUCCESS");
                if (pay && !paid) {
                    r.addProperty("err_code", "USERPAYING");
                    r.addProperty("err_code_des", "需要用户输入支付密码");
                }
                r.addProperty("trade_state", paid ? "SUCCESS" : "USERPAYING");
                r.add("out_trade_no", t.get("out_trade_no"));
                r.add("transaction_id", t.get("trade_no"));
                r.addProperty("total_fee", Math.round(Double.parseDouble(s(t, "total_amount")) * 100));
                r.addProperty("time_end", s(t, "send_pay_date").replaceAll("[- :]", ""));
                return r;
            }
            case "/client/sisspay/tradepay":
            case "/client/sisspay/tradequery": {
                boolean pay = p.endsWith("pay");
                JsonObject t = pay ? pay("SXP", s(rq, "out_trade_no"), s(rq, "auth_code"), s(rq, "pay_way"), s(rq, "total_amount"))
                        : find("SXP", s(rq, "out_trade_no").isEmpty() ? s(rq, "trade_no") : s(rq, "out_trade_no"));
                JsonObject r = new JsonObject();
                if (t == null || s(rq, "siss_pay_id").isEmpty()) {
                    r.addProperty("code", "FAIL");
                    r.addProperty("msg", pay ? "付款码无效" : "订单不存在");
                    return r;
                }
                boolean paid = "TRADE_SUCCESS".equals(s(t, "trade_status"));
                r.addProperty("code", paid ? "SUCCESS" : "WAIT_BUYER_PAY");
                r.addProperty("msg", paid ? "OK" : "等待用户付款");
                for (String k : new String[]{"trade_status", "out_trade_no", "trade_no", "total_amount", "receipt_amount"}) r.add(k, t.get(k));
                r.addProperty("third_trade_no", "T" + s(t, "trade_no"));
                r.add("trade_time", t.get("send_pay_date"));
                r.addProperty("siss_pay_channel", "SYLALIN");
                return r;
            }
            case "/sisspay/v3tradepay":
            case "/sisspay/v3tradequery":
                return ylc(p.endsWith("pay"), rq);
            case "/client/clientinvoicing/terminallifespan": {
                JsonObject r = new JsonObject();
                r.addProperty("TerminalLifespan", s(rq, "PosNo").isEmpty() ? "" : time(new Date(System.currentTimeMillis() + 365L * 86400000)));
                return r;
            }
            case "/client/clientinvoicing/makeinvoice": {
                if (!rq.has("Items") || rq.getAsJsonArray("Items").size() == 0 || rq.get("InvoiceAmount").getAsDouble() <= 0)
                    return fail("没有可开票的金额");
                JsonObject inv = invoices.computeIfAbsent(s(rq, "BillNo"), k -> {
                    JsonObject o = rq.deepCopy();
                    o.addProperty("QrCode", "https://pay.example/invoice?no=" + no());
                    return o;
                });
                JsonObject r = new JsonObject();
                r.add("QrCode", inv.get("QrCode"));
                return r;
            }
        }
        return null;
    }

    /** YLC: key and IV from the RSA block, the order from the AES block; the reply AES-encrypted under them. */
    static JsonObject ylc(boolean pay, JsonObject rq) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] enc = Base64.getDecoder().decode(s(rq, "req_rsa_data"));
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (int off = 0; off < enc.length; off += 256) plain.write(rsa.doFinal(enc, off, Math.min(256, enc.length - off)));
        JsonObject keys = JsonParser.parseString(plain.toString(StandardCharsets.UTF_8)).getAsJsonObject();
        String k = s(keys, "k"), v = s(keys, "v");
        JsonObject order = JsonParser.parseString(new String(aes(Cipher.DECRYPT_MODE, k, v,
                Base64.getDecoder().decode(s(rq, "req_aes_data"))), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject t = pay ? pay("YLC", s(order, "out_trade_no"), s(order, "auth_code"), s(order, "pay_way"), s(order, "total_amount"))
                : find("YLC", s(order, "out_trade_no"));
        JsonObject r = new JsonObject();
        if (t == null) {
            r.addProperty("code", "FAIL");
            r.addProperty("msg", pay ? "付款码无效" : "订单不存在");
            return r;
        }
        boolean paid = "TRADE_SUCCESS".equals(s(t, "trade_status"));
        JsonObject in = new JsonObject();
        in.addProperty("code", paid ? "SUCCESS" : "WAIT_BUYER_PAY");
        for (String key : new String[]{"out_trade_no", "trade_no", "total_amount", "receipt_amount"}) in.add(key, t.get(key));
        if (!pay) {
            in.add("trade_status", t.get("trade_status"));
            in.add("trade_time", t.get("send_pay_date"));
            in.addProperty("siss_pay_channel", "YLC");
        }
        r.addProperty("code", "SUCCESS");
        r.addProperty("msg", paid ? "OK" : "等待用户付款");
        r.addProperty("rsp_aes_data", Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, k, v, in.toString().getBytes(StandardCharsets.UTF_8))));
        return r;
    }

    static byte[] aes(int mode, String key, String iv, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 16)));
        return c.doFinal(data);
    }

    /** The pay way a code belongs to (WX, ALI, UNIONPAY, CRD), or null for a code of no known form. */
    static String way(String code) {
        if (code.matches("1[0-5][0-9]{16}|FC[0-9a-f]{16}")) return "WX";
        if (code.matches("(2[5-9]|30)[0-9]{14,22}|fp.+")) return "ALI";
        if (code.matches("62[0-9]{17}")) return "UNIONPAY";
        if (code.matches("EC[0-9]{16}")) return "CRD";
        return null;
    }

    /**
     * A new trade, or null when the code is refused; a repeated order number answers the trade it already is.
     * Public so a run can also make a trade paid at another till (an order to write off).
     */
    public static JsonObject pay(String gateway, String outTradeNo, String code, String payWay, String amount) {
        synchronized (trades) {
            JsonObject old = trades.get(gateway + ":" + outTradeNo);
            if (old != null) return old;
            if (outTradeNo.isEmpty() || !payWay.equals(way(code)) || Double.parseDouble(amount) <= 0) return null;
            JsonObject t = new JsonObject();
            t.addProperty("out_trade_no", outTradeNo);
            t.addProperty("trade_no", no());
            t.addProperty("auth_code", code);
            t.addProperty("pay_way", payWay);
            t.addProperty("total_amount", String.format("%.2f", Double.parseDouble(amount)));
            t.addProperty("receipt_amount", String.format("%.2f", Double.parseDouble(amount)));
            t.addProperty("send_pay_date", time(new Date()));
            t.addProperty("trade_status", code.matches("[0-9]+9") ? "WAIT_BUYER_PAY" : "TRADE_SUCCESS");
            trades.put(gateway + ":" + outTradeNo, t);
            return t;
        }
    }

    /** The trade with this order number (out or gateway number); a waiting trade is paid by now (the buyer confirmed). */
    static JsonObject find(String gateway, String no) {
        synchronized (trades) {
            for (Map.Entry<String, JsonObject> e : trades.entrySet()) {
                JsonObject t = e.getValue();
                if (e.getKey().startsWith(gateway + ":") && !no.isEmpty() && (no.equals(s(t, "out_trade_no")) || no.equals(s(t, "trade_no")))) {
                    t.addProperty("trade_status", "TRADE_SUCCESS");
                    return t;
                }
            }
            return null;
        }
    }

    /** Group card: the Sign must be the MD5 the app makes with the app's sign key; Data is always present. */
    static JsonObject card(HttpExchange ex, Map<String, String> q) throws Exception {
        String appId = String.valueOf(ex.getRequestHeaders().getFirst("AppId"));
        String key = cardApps.get(appId);
        String sign = "AppId=" + appId + "|Ts=" + ex.getRequestHeaders().getFirst("Ts") + "|" + key + "|qrCode=" + q.get("qrCode")
                + "|orderAmount=" + q.get("orderAmount") + "|discountAmount=" + q.get("discountAmount")
                + "|thirdOrderNo=" + q.get("thirdOrderNo") + "|deviceSn=" + q.get("deviceSn");
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(sign.getBytes(StandardCharsets.UTF_8))) md5.append(String.format("%02x", b));
        JsonObject r = new JsonObject(), data = new JsonObject();
        r.add("Data", data);
        if (key == null || !md5.toString().equals(ex.getRequestHeaders().getFirst("Sign"))) {
            r.addProperty("Code", 401);
            r.addProperty("Msg", "签名错误");
            return r;
        }
        r.addProperty("Code", 200);
        r.addProperty("Msg", "OK");
        String amount = String.format("%.2f", Long.parseLong(q.get("orderAmount")) / 100.0);
        JsonObject t = pay("CRD", q.get("thirdOrderNo"), q.get("qrCode"), "CRD", amount);
        data.addProperty("ResultCode", t == null ? "fail" : "success");
        data.addProperty("ErrMsg", t == null ? "无效的员工卡二维码" : "");
        data.addProperty("OrderNo", t == null ? "" : s(t, "trade_no"));
        data.addProperty("ThirdOrderNo", q.get("thirdOrderNo"));
        return r;
    }

    static Map<String, String> query(HttpExchange ex) throws Exception {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        return q;
    }

    static String no() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", (int) (Math.random() * 1e6));
    }

    static String time(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonObject msg(String text) {
        JsonObject r = new JsonObject();
        r.addProperty("msg", text);
        return r;
    }

    static JsonObject fail(String text) {
        JsonObject r = new JsonObject();
        r.addProperty("Code", 1);
        r.addProperty("Message", text);
        return r;
    }

    static void send(HttpExchange ex, int status, JsonObject reply) throws Exception {
        byte[] bytes = new GsonBuilder().disableHtmlEscaping().create().toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
