/*
 * Stand-in for the shop's cloud backend that the app talks to: the platform API (platform/api/...: shakehands,
 * versionnew, operation log, release notice, agreement link) and the tenant API (client/...: login, device
 * registration, the download steps, items, members, bills, hand-over). JDK HttpServer + gson.
 * Master data comes from data.json beside this file (system property backend.data names another file);
 * devices, sessions, committed bills, operation logs, check-ins, hand-overs and coupon packs are kept in memory in the public
 * static collections below, where a run can read them.
 * Replies follow the app's envelope: JSON, "Code" 0 = success, otherwise "Code" != 0 with "Message".
 * Session fields are read back as the app's LibUtil writes them (Base64 of UTF-8).
 * Run: java -cp <classes>:<gson> backend.Backend [port]
 */
package backend;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class Backend {
    public static JsonObject data;
    /** Committed bills by bill number, as sent (Bill with SaleFlows/PayFlows). */
    public static final Map<String, JsonObject> bills = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Registered devices by GUID (the clientinfo reply). */
    public static final Map<String, JsonObject> clients = new ConcurrentHashMap<>();
    public static final List<JsonObject> operationLogs = Collections.synchronizedList(new ArrayList<>());
    public static final List<JsonObject> checkIns = Collections.synchronizedList(new ArrayList<>());
    public static final List<JsonObject> handOvers = Collections.synchronizedList(new ArrayList<>());
    public static final List<JsonObject> coupons = Collections.synchronizedList(new ArrayList<>());
    /** shakehands token -> {tenant code, user}; login code -> {tenant key, shakehands, operator code}. */
    static final Map<String, String[]> shakes = new ConcurrentHashMap<>();
    static final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    static HttpServer server;

    public static void main(String[] args) {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend listening on port " + port);
    }

    /** Starts the server once (port 0 = any free port) and returns the bound port. */
    public static synchronized int start(int port) {
        try {
            if (server == null) {
                String path = System.getProperty("backend.data", "stubs/backend/data.json");
                File file = new File(path);
                try (Reader reader = file.exists() ? Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)
                        : new InputStreamReader(Backend.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
                    data = JsonParser.parseReader(reader).getAsJsonObject();
                }
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                server.createContext("/", Backend::handle);
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
            }
            return server.getAddress().getPort();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            if (path.startsWith("files/") || path.startsWith("agreement/")) {
                serveFile(ex, path);
                return;
            }
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            JsonObject rq = body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject reply = route(path.toLowerCase(), rq, base);
            if (reply == null) {
                reply = fail(404, "未知接口: " + path);
                send(ex, 404, reply);
            } else {
                send(ex, 200, reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, fail(500, String.valueOf(e)));
        }
    }

    static JsonObject route(String path, JsonObject rq, String base) {
        switch (path) {
            case "platform/api/clientsystem/shakehands":
                return shakehands(rq, base);
            case "platform/api/clientsystem/versionnew": {
                if (!tenant().get("TenantCode").getAsString().equals(str(rq, "TenantCode"))) return fail(1, "商户不存在");
                JsonObject v = data.getAsJsonObject("version").deepCopy();
                v.addProperty("URL", base + str(v, "URL"));
                return ok(v);
            }
            case "platform/api/tenant/addtenantoperationlog": {
                JsonArray details = rq.has("LogDetails") ? rq.getAsJsonArray("LogDetails") : new JsonArray();
                JsonObject r = new JsonObject();
                if (details.size() == 0 || num(rq, "SendQty") != details.size() || num(rq, "TenantId") != num(tenant(), "TenantId")) {
                    r.addProperty("status", "error");
                } else {
                    for (JsonElement d : details) operationLogs.add(d.getAsJsonObject());
                    r.addProperty("status", "success");
                }
                return ok(r);
            }
            case "platform/api/tenant/getrecentreleaserecord": {
                JsonObject r = new JsonObject();
                r.add("data", data.get("releaseNotice"));
                return ok(r);
            }
            case "platform/api/agreement/getagreementlink": {
                JsonObject links = new JsonObject();
                for (String k : data.getAsJsonObject("agreement").keySet())
                    links.addProperty(k, base + str(data.getAsJsonObject("agreement"), k));
                JsonObject r = new JsonObject();
                r.add("Data", links);
                return ok(r);
            }
            case "client/clientsystem/login":
                return login(rq);
        }
        if (!path.startsWith("client/")) return null;
        String[] session = session(rq);
        if (session == null) return fail(1001, "会话无效，请重新登录");
        switch (path) {
            case "client/clientsystem/clientinfo":
                return ok(clients.computeIfAbsent(str(rq, "GUID"), guid -> {
                    int n = clients.size() + 1;
                    JsonObject c = new JsonObject();
                    c.addProperty("PosId", n);
                    c.addProperty("ClientCode", String.format("%03d", n));
                    c.addProperty("ClientName", str(rq, "ClientName"));
                    c.addProperty("BillDate", new SimpleDateFormat("yyyyMMdd").format(new Date()));
                    c.addProperty("Time", new SimpleDateFormat("HH:mm:ss").format(new Date()));
                    c.addProperty("BillMaxNo", 0);
                    c.addProperty("HasMemberSavingGrant", "Y");
                    c.addProperty("OffTimeLimit", "0");
                    return c;
                }).deepCopy());
            case "client/clientsystem/clientsetting":
                return page(data.getAsJsonArray("settings"), rq, "Settings");
            case "client/clientitems/operators": {
                JsonArray ops = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("operators")) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    o.remove("Password");
                    for (String k : new String[]{"TenantId", "TenantCode", "BranchId", "BranchCode", "BranchName", "BranchType"})
                        o.add(k, tenant().get(k));
                    ops.add(o);
                }
                return page(ops, rq, "Operators");
            }
            case "client/clientbill/salesmangetlist":
                return page(data.getAsJsonArray("salesmen"), rq, "SalesmanList");
            case "client/clientitems/categories":
                return page(data.getAsJsonArray("categories"), rq, "Categories");
            case "client/clientitems/brands":
                return page(data.getAsJsonArray("brands"), rq, "Brands");
            case "client/clientitems/zlibitems": {
                long since = rq.has("Timestamp") ? rq.get("Timestamp").getAsLong() : 0;
                JsonArray items = new JsonArray();
                long stamp = 1;
                for (JsonElement e : data.getAsJsonArray("items")) {
                    JsonObject it = e.getAsJsonObject();
                    long t = it.has("Timestamp") ? it.get("Timestamp").getAsLong() : 1;
                    stamp = Math.max(stamp, t);
                    if (!it.has("OnlineOnly") && t > since && inIds(rq, it.get("Id").getAsString())) items.add(it);
                }
                JsonObject r = page(items, rq, "Items");
                r.addProperty("Timestamp", stamp);
                return r;
            }
            case "client/clientitems/itemmultcodes":
                return page(data.getAsJsonArray("multcodes"), rq, "ItemMultcodes");
            case "client/clientmember/membercategories":
                return page(data.getAsJsonArray("memberCategories"), rq, "Categories");
            case "client/clientitems/payments":
                return page(data.getAsJsonArray("payments"), rq, "Payments");
            case "client/clientitems/androidpromotion": {
                JsonArray plans = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("promotions"))
                    if (inIds(rq, str(e.getAsJsonObject(), "plan_no"))) plans.add(e);
                JsonObject r = new JsonObject();
                r.add("Plans", plans);
                return ok(r);
            }
            case "client/clientitems/singleitem": {
                JsonObject item = findItem(str(rq, "ItemCode"));
                if (item == null) return fail(1, "商品不存在");
                JsonObject r = new JsonObject();
                r.add("Item", item);
                return ok(r);
            }
            case "client/selfservicecashier/getadvertisement":
                return list("advertisementsetting", data.getAsJsonArray("ads"));
            case "client/selfservicecashier/getlogosetting":
                return list("advertisementsetting", data.get("logo"));
            case "client/selfservicecashier/getbarcodescalesetting":
                return list("barcodeScaleSettings", data.get("barcodeScale"));
            case "client/selfservicecashier/getshoppingbagitemsetting":
                return list("shoppingbagitemsetting", data.getAsJsonArray("bagItems"));
            case "client/clientmember/memberget":
                return memberGet(rq);
            case "client/clientmember/membertimescard": {
                JsonArray cards = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("timesCards"))
                    if (num(e.getAsJsonObject(), "MemberId") == num(rq, "MemberId")) cards.add(e);
                return list("MemberTimesCards", cards);
            }
            case "client/clientbill/commit":
                return commit(rq);
            case "client/clientbill/billcheckquery": {
                JsonObject r = new JsonObject();
                r.add("Bill", bills.get(str(rq, "BillNo")));
                return ok(r);
            }
            case "client/clientbill/returnquery": {
                JsonObject bill = bills.get(str(rq, "BillNo"));
                if (bill == null) return fail(1, "未找到单据: " + str(rq, "BillNo"));
                JsonObject r = new JsonObject();
                r.add("Bill", bill);
                return ok(r);
            }
            case "client/clientbill/checkwriteoffbill": {
                String no = str(rq, "TenantRealBillNo");
                synchronized (bills) {
                    for (JsonObject bill : bills.values())
                        for (JsonElement p : bill.getAsJsonArray("PayFlows")) {
                            JsonObject pf = p.getAsJsonObject();
                            if (!no.isEmpty() && (str(pf, "PayCardNo").endsWith(no) || str(pf, "PayOrderNo").endsWith(no)))
                                return fail(1, "订单已核销");
                        }
                }
                return ok(new JsonObject());
            }
            case "client/clientbill/upposaccont": {
                JsonObject m = rq.has("posAccontModel") ? rq.getAsJsonObject("posAccontModel") : null;
                if (m == null || clients.values().stream().noneMatch(c -> str(c, "ClientCode").equals(str(m, "PosCode"))))
                    return fail(1, "收银机未登记");
                handOvers.add(m);
                return ok(new JsonObject());
            }
            case "client/clientcoupon/buycoupon": {
                if (member("Id", str(rq, "MemberId")) == null) return fail(1, "券包商品需要会员");
                if (!bills.containsKey(str(rq, "BillNo"))) return fail(2, "单据未提交");
                coupons.add(rq);
                return ok(new JsonObject());
            }
        }
        return gateway.Gateway.tenantRoute(path, rq); // the SylaLin gateway and the e-invoice service, on this host
    }

    static JsonObject shakehands(JsonObject rq, String base) {
        String tenantCode = tenant().get("TenantCode").getAsString();
        String code = decode(str(rq, "TenantCode"));
        if (rq.has("IsOnlyCheck") && rq.get("IsOnlyCheck").getAsBoolean()) {
            if (!tenantCode.equals(code)) return fail(1, "商户不存在");
            JsonObject c = new JsonObject();
            c.addProperty("TenantCode", code);
            c.addProperty("PosNo", str(rq, "PosNo"));
            c.addProperty("Product", str(rq, "Product"));
            checkIns.add(c);
            return ok(new JsonObject());
        }
        String[] parts = code.split("\t", -1);
        if (parts.length != 2) return fail(1, "握手参数错误");
        if (!parts[0].isEmpty() && !parts[0].equals(tenantCode)) return fail(1, "商户不存在");
        JsonObject op = operator("Code", parts[1]);
        if (op == null) return fail(2, "用户不存在");
        String token = UUID.randomUUID().toString().replace("-", "");
        shakes.put(token, new String[]{tenantCode, parts[1]});
        JsonObject r = new JsonObject();
        r.addProperty("HostName", base.substring(0, base.length() - 1));
        r.addProperty("RabbitPushServer", Base64.getEncoder().encodeToString(
                System.getProperty("backend.rabbit", str(data, "rabbitPushServer")).getBytes(StandardCharsets.UTF_8)));
        r.addProperty("Shakehands", token);
        r.add("ProductType", tenant().get("ProductType"));
        r.addProperty("CheckTdResult", "");
        r.addProperty("HexOperatorId", Integer.toHexString(op.get("Id").getAsInt()));
        return ok(r);
    }

    static JsonObject login(JsonObject rq) {
        String shake = str(rq, "SessionKey");
        String[] s = shakes.get(shake);
        if (s == null) return fail(3, "握手信息无效，请重新登录");
        String opCode = decode(str(rq, "OperatorCode"));
        JsonObject op = opCode.startsWith("N") && opCode.substring(1).equals(s[1]) ? operator("Code", s[1])
                : opCode.startsWith("Y") ? operator("Id", String.valueOf(Integer.parseInt(opCode.substring(1), 16))) : null;
        if (op == null) return fail(2, "用户不存在");
        if (!str(op, "Password").equals(decode(str(rq, "Password")))) return fail(4, "用户名或密码错误");
        String tenantKey = UUID.randomUUID().toString().replace("-", "");
        String loginCode = UUID.randomUUID().toString().replace("-", "");
        sessions.put(loginCode, new String[]{tenantKey, shake, str(op, "Code")});
        JsonObject r = tenant().deepCopy();
        r.remove("ProductType");
        r.addProperty("OperatorCode", str(op, "Code"));
        r.addProperty("OperatorName", str(op, "Name"));
        r.add("IsAdministrator", op.get("IsAdministrator"));
        r.add("IsCashier", op.get("IsCashier"));
        r.add("PosGrant", op.get("PosGrant"));
        r.addProperty("RoleGrant", 0);
        r.addProperty("HasInPriceGrant", true);
        r.addProperty("TenantKey", tenantKey);
        r.addProperty("LoginCode", loginCode);
        return ok(r);
    }

    /** The session of a tenant call: TenantCode = enc(TenantKey), SessionKey = enc(Shakehands \t LoginCode). */
    static String[] session(JsonObject rq) {
        String[] sk = decode(str(rq, "SessionKey")).split("\t", -1);
        if (sk.length != 2) return null;
        String[] s = sessions.get(sk[1]);
        return s != null && s[1].equals(sk[0]) && s[0].equals(decode(str(rq, "TenantCode"))) ? s : null;
    }

    static JsonObject memberGet(JsonObject rq) {
        String code = str(rq, "MemberCode");
        JsonObject m = member("Code", code);
        if (m == null) m = member("CardNo", code);
        if (m == null) m = member("Phone", code);
        if (m == null) return fail(1, "会员不存在");
        if ("Y".equalsIgnoreCase(str(rq, "isPassWord")) && !str(m, "Password").equals(decode(str(rq, "MemberPwd")))
                && !str(m, "Password").equals(str(rq, "MemberPwd"))) return fail(2, "会员密码错误");
        JsonObject r = new JsonObject();
        r.add("Member", m);
        for (JsonElement c : data.getAsJsonArray("memberCategories"))
            if (num(c.getAsJsonObject(), "Id") == num(m, "MemberCategoryId")) r.add("MemberCategory", c);
        return ok(r);
    }

    static JsonObject commit(JsonObject rq) {
        JsonObject bill = rq.has("Bill") ? rq.getAsJsonObject("Bill") : null;
        if (bill == null || str(bill, "BillNo").isEmpty() || !bill.has("SaleFlows") || !bill.has("PayFlows"))
            return fail(1, "单据数据不完整");
        double remain = 0;
        synchronized (bills) {
            if (bills.containsKey(str(bill, "BillNo"))) return fail(2, "单据已存在: " + str(bill, "BillNo"));
            JsonObject m = num(bill, "MemberId") != 0 ? member("Id", str(bill, "MemberId")) : null;
            if (m != null) {
                double saving = Double.parseDouble(str(m, "SavingRemainAmt").isEmpty() ? "0" : str(m, "SavingRemainAmt"));
                for (JsonElement p : bill.getAsJsonArray("PayFlows"))
                    if ("SAV".equalsIgnoreCase(str(p.getAsJsonObject(), "PaymentCode")))
                        saving -= p.getAsJsonObject().get("PayAmt").getAsDouble();
                if (saving < -0.001) return fail(3, "会员储值余额不足");
                m.addProperty("SavingRemainAmt", String.format("%.2f", saving));
                if (bill.has("RemainScore") && bill.get("RemainScore").getAsDouble() != 0)
                    m.add("RemainScore", bill.get("RemainScore"));
                remain = saving;
            }
            bills.put(str(bill, "BillNo"), bill);
        }
        JsonObject r = new JsonObject();
        r.addProperty("RemainSavingAmount", remain);
        return ok(r);
    }

    // ---- helpers ----

    static JsonObject page(JsonArray rows, JsonObject rq, String key) {
        long start = rq.has("StartId") ? rq.get("StartId").getAsLong() : 0;
        long count = rq.has("RequestCount") ? rq.get("RequestCount").getAsLong() : Long.MAX_VALUE;
        JsonArray out = new JsonArray();
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement e : rows) sorted.add(e.getAsJsonObject());
        sorted.sort((a, b) -> Long.compare(num(a, "Id"), num(b, "Id")));
        for (JsonObject o : sorted)
            if (out.size() < count && (!o.has("Id") || num(o, "Id") > start)) out.add(o);
        JsonObject r = new JsonObject();
        r.add(key, out);
        r.addProperty("Count", out.size());
        return ok(r);
    }

    static boolean inIds(JsonObject rq, String id) {
        if (!rq.has("Ids")) return true;
        for (JsonElement e : rq.getAsJsonArray("Ids")) if (e.getAsString().equals(id)) return true;
        return false;
    }

    static JsonObject list(String key, JsonElement rows) {
        JsonArray a = rows.isJsonArray() ? rows.getAsJsonArray() : new JsonArray();
        if (!rows.isJsonArray()) a.add(rows);
        JsonObject r = new JsonObject();
        r.add(key, a);
        return ok(r);
    }

    static JsonObject findItem(String code) {
        for (JsonElement e : data.getAsJsonArray("items"))
            if (str(e.getAsJsonObject(), "ItemCode").equals(code)) return e.getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("multcodes"))
            if (str(e.getAsJsonObject(), "Code").equals(code))
                for (JsonElement i : data.getAsJsonArray("items"))
                    if (num(i.getAsJsonObject(), "Id") == num(e.getAsJsonObject(), "ItemId")) return i.getAsJsonObject();
        return null;
    }

    static JsonObject operator(String key, String value) {
        return find("operators", key, value);
    }

    static JsonObject member(String key, String value) {
        return find("members", key, value);
    }

    static JsonObject find(String table, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(table))
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    static JsonObject tenant() {
        return data.getAsJsonObject("tenant");
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long num(JsonObject o, String key) {
        try {
            return (long) Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String decode(String s) {
        try {
            return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    static JsonObject ok(JsonObject r) {
        if (!r.has("Code")) r.addProperty("Code", 0);
        return r;
    }

    static JsonObject fail(int code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("Code", code);
        r.addProperty("Message", message);
        return r;
    }

    static void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] bytes;
        String type;
        if (path.startsWith("agreement/")) {
            bytes = ("<html><body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            JsonObject files = data.getAsJsonObject("files");
            String name = path.substring("files/".length());
            if (!files.has(name)) {
                send(ex, 404, fail(404, "文件不存在"));
                return;
            }
            bytes = Base64.getDecoder().decode(files.get(name).getAsString());
            type = "application/octet-stream";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static void send(HttpExchange ex, int status, JsonObject reply) throws IOException {
        byte[] bytes = new GsonBuilder().disableHtmlEscaping().create().toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
