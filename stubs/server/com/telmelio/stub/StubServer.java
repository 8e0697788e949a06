/*
 * Stand-in for the servers the Zanzuba app talks to, written for this project (for the tests, and to run by hand):
 * - the auth server, auth.service.example:8280: SMS-code registration, login/logout, password reset, adverts,
 *   app versions, pay orders;
 * - the student server, student.service.example (also student.campus.example, portal.example, app.example):8180:
 *   user profile, daily sign-in;
 * - the image and download hosts, images/img/photos/static/static.downloads.example:80: adverts' images, college
 *   logos, uploaded objects and APK files, by path (a style suffix such as "@!50p" is ignored);
 * - the OSS endpoint, oss.example:80: PUT /<objectKey> stores an object, then served on the image hosts;
 * - the SMS gateway: a code is printed to stdout as "SMS to <phone>: <code>".
 * Replies use the envelope {"success", "msg", "result"}. All state is in memory, rebuilt from
 * stubs/server/seed.json (or -Dstub.seed=<file>) on every start(). Only a test's call to markPaid pays an order.
 */
package com.telmelio.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

    interface Api { JSONObject call(Map<String, String> p); }

    interface UserApi { JSONObject call(String userId, Map<String, String> p); }

    static final Charset UTF_8 = Charset.forName("UTF-8");
    static final String DES_KEY = "DESKEY00";
    static final String TOKEN_INVALID = "登录已失效,请重新登录";
    static final long CODE_TTL = 10 * 60 * 1000L;
    static final String WX_APPID = "wx5a7f3c2e9b1d4f60", WX_PARTNER = "1900000109", WX_KEY = "ZanzubaStubWxPayKey0000000000000";
    static final String ALI_PARTNER = "2088000000000000", ALI_SELLER = "pay@zanzuba.example", ALI_KEY = "ZanzubaStubAlipayKey";

    private static volatile StubServer running;

    final SecureRandom random = new SecureRandom();
    final Map<String, Api> routes = new HashMap<>();              // "port path" -> api
    final List<HttpServer> servers = new ArrayList<>();
    final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    final JSONObject seed;
    final Map<String, String> colleges = new HashMap<>();         // collegeId -> collegeName
    final Map<String, JSONObject> accounts = new HashMap<>();     // phone -> account (UserInfo + password)
    final Map<String, JSONObject> users = new HashMap<>();        // userId -> the same account
    final Map<String, String> tokens = new HashMap<>();           // access_token -> userId
    final Map<String, String[]> codes = new HashMap<>();          // purpose:phone -> {code, expiry}
    final Map<String, String> lastCode = new HashMap<>();         // phone -> last code sent
    final Map<String, TreeSet<String>> signs = new HashMap<>();   // userId -> signed days yyyy-MM-dd
    final Map<String, JSONObject> orders = new HashMap<>();       // orderId -> order
    final Map<String, byte[]> files = new ConcurrentHashMap<>();  // path -> bytes (port 80)
    final Map<String, JSONObject> groups = new LinkedHashMap<>();     // groupId -> club (ClubRoutes keeps them, HomeRoutes lists them)
    final List<JSONObject> groupApplies = new ArrayList<>();          // applications to join a club (ClubRoutes adds, FriendRoutes lists)
    final List<JSONObject> appDownloads = new ArrayList<>();          // app-market download records (HomeRoutes adds)
    int nextUserId = 100001;
    String lastOrderId;

    /** Starts the stand-in on 127.0.0.1 ports 8280, 8180 and 80 with fresh state; returns the running one if started. */
    public static synchronized StubServer start() {
        if (running != null) return running;
        StubServer s = new StubServer();
        try {
            for (int port : new int[]{8280, 8180, 80}) {
                HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("stub.address", "127.0.0.1")), port), 50);
                final int p = port;
                h.createContext("/", x -> s.handle(p, x));
                h.setExecutor(s.pool);
                h.start();
                s.servers.add(h);
            }
        } catch (IOException e) {
            s.close();
            throw new UncheckedIOException(e);
        }
        return running = s;
    }

    public static synchronized void stop() {
        if (running != null) running.close();
        running = null;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("StubServer on 127.0.0.1:8280 (auth), :8180 (student), :80 (images, downloads, OSS). Ctrl-C stops it.");
        new CountDownLatch(1).await();
    }

    // ---- test hooks ----

    /** Marks an order paid (nothing else can); false if there is no such order. */
    public static boolean markPaid(String orderId) {
        StubServer s = server();
        synchronized (s) {
            JSONObject o = s.orders.get(orderId);
            if (o == null) return false;
            o.put("status", "PAID");
            o.put("payTime", now());
            return true;
        }
    }

    /** The id of the last order created by getPaySign, or null. */
    public static String lastOrderId() {
        StubServer s = server();
        synchronized (s) { return s.lastOrderId; }
    }

    /** The app ids whose finished downloads a user has reported (addDownloadRecord), oldest first. */
    public static List<String> downloadedApps(String userId) {
        StubServer s = server();
        List<String> ids = new ArrayList<>();
        synchronized (s) { for (JSONObject r : s.appDownloads) if (r.getString("userId").equals(userId)) ids.add(r.getString("appId")); }
        return ids;
    }

    /** Makes a user a member of a club, as its manager's approval would; false if there is no such club. */
    public static boolean addMember(String groupId, String userId) {
        StubServer s = server();
        synchronized (s) {
            JSONObject g = s.groups.get(groupId);
            return g != null && g.getJSONArray("members").add(userId);
        }
    }

    /** The last SMS code sent to a phone (any purpose), or null. */
    public static String smsCode(String phone) {
        StubServer s = server();
        synchronized (s) { return s.lastCode.get(phone); }
    }

    /** Creates an account directly; passwordHash is what the client sends. Returns the userId. */
    public static String addAccount(String phone, String passwordHash) {
        StubServer s = server();
        synchronized (s) {
            if (s.accounts.containsKey(phone)) throw new IllegalArgumentException("account exists: " + phone);
            return s.newAccount(phone, passwordHash).getString("userId");
        }
    }

    static StubServer server() {
        StubServer s = running;
        if (s == null) throw new IllegalStateException("StubServer is not started");
        return s;
    }

    // ---- setup ----

    private StubServer() {
        seed = readSeed(Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json")));
        for (Object a : seed.getJSONArray("adverts")) {
            JSONObject ad = (JSONObject) a;
            files.put("/advert/" + ad.getString("imgFid"), png(ad.getIntValue("width"), ad.getIntValue("height"), ad.getString("color")));
        }
        for (Object pr : seed.getJSONArray("provinces"))
            for (Object ci : ((JSONObject) pr).getJSONArray("cities"))
                for (Object co : ((JSONObject) ci).getJSONArray("colleges")) {
                    JSONObject c = (JSONObject) co;
                    colleges.put(c.getString("collegeId"), c.getString("collegeName"));
                    files.put("/college/logo/" + c.getString("logo"), png(48, 48, c.getString("color")));
                }
        for (Object g : seed.getJSONArray("groups")) {
            JSONObject club = (JSONObject) g;
            club.put("collegeName", colleges.get(club.getString("collegeId")));
            club.put("members", new JSONArray());
            groups.put(club.getString("groupId"), club);
            files.put("/groupHeadPhoto/" + club.getString("headFid"), png(48, 48, club.getString("color")));
        }
        for (Object v : seed.getJSONArray("versions")) {
            JSONObject ver = (JSONObject) v;
            files.put(URI.create(ver.getString("downloadUrl")).getPath(), apk(ver));
        }
        routes();
        FriendRoutes.add(this);
        ClubRoutes.add(this);
        HomeRoutes.add(this);
        DynamicRoutes.add(this);
    }

    /** A seed file's JSON, keys in file order. */
    static JSONObject readSeed(Path path) {
        try {
            return JSON.parseObject(new String(Files.readAllBytes(path), UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new UncheckedIOException("seed file " + path.toAbsolutePath(), e);
        }
    }

    void close() {
        for (HttpServer h : servers) h.stop(0);
        pool.shutdownNow();
    }

    void routes() {
        auth("/sendRegistSmsVeriCode", p -> sendCode(p.get("mobilePhone"), "regist"));
        auth("/sendFindpassSmsVeriCode", p -> sendCode(p.get("mobilePhone"), "findpass"));
        auth("/saveRegist", p -> {
            String phone = p.get("mobilePhone"), pwd = p.get("password");
            if (!isPhone(phone)) return fail("手机号格式不正确");
            if (accounts.containsKey(phone)) return fail("该手机号已注册");
            if (empty(pwd)) return fail("密码不能为空");
            String err = useCode("regist", phone, p.get("veriCode"));
            if (err != null) return fail(err);
            newAccount(phone, pwd);
            return ok(null);
        });
        auth("/saveResetPassword", p -> {
            JSONObject a = accounts.get(p.get("mobilePhone"));
            if (a == null) return fail("该手机号未注册");
            if (empty(p.get("password"))) return fail("密码不能为空");
            String err = useCode("findpass", p.get("mobilePhone"), p.get("veriCode"));
            if (err != null) return fail(err);
            a.put("password", p.get("password"));
            tokens.values().removeIf(a.getString("userId")::equals);   // old sessions end with the old password
            return ok(null);
        });
        auth("/auth", p -> {
            JSONObject a = accounts.get(p.get("mobilePhone"));
            if (a == null || empty(p.get("password")) || !p.get("password").equals(a.getString("password")))
                return fail("手机号或密码错误");
            String token = hex(16);
            tokens.put(token, a.getString("userId"));
            JSONObject r = new JSONObject(true);
            r.put("accessToken", token);
            r.put("userId", a.getString("userId"));
            return ok(r);
        });
        auth("/logout", withToken((uid, p) -> {
            tokens.remove(p.get("access_token"));
            return ok(null);
        }));
        auth("/advert/welcome/queryList", p -> ok(adverts(p.get("parentId"))));
        auth("/advert/queryList", withToken((uid, p) -> ok(adverts(p.get("parentId")))));
        auth("/log/version/android/update", withToken((uid, p) -> {
            int current;
            try { current = Integer.parseInt(p.get("version")); } catch (NumberFormatException e) { return fail("版本号不正确"); }
            JSONObject latest = null;
            for (Object o : seed.getJSONArray("versions")) {
                JSONObject v = (JSONObject) o;
                if (v.getString("appid").equals(p.get("appid")) && v.getString("status").equals(p.get("status"))
                        && (latest == null || v.getIntValue("versionCode") > latest.getIntValue("versionCode"))) latest = v;
            }
            JSONObject r = new JSONObject(true);
            r.put("update", String.valueOf(latest != null && latest.getIntValue("versionCode") > current));
            r.put("version", latest);
            return ok(r);
        }));
        auth("/pay/topay/getPaySign", withToken(this::paySign));
        auth("/pay/queryPayResult", withToken((uid, p) -> {
            JSONObject o = orders.get(p.get("orderId"));
            if (o == null || !uid.equals(o.getString("userId"))) return fail("订单不存在");
            return ok(String.valueOf("PAID".equals(o.getString("status"))));
        }));

        student("/ucenter/userInfo/query", withToken((uid, p) -> {
            JSONObject a = users.get(p.get("userId"));
            return a == null ? fail("用户不存在") : ok(userInfo(a));
        }));
        student("/user/applySave", withToken((uid, p) -> {
            String name = p.get("name"), sex = p.get("sex"), collegeId = p.get("collegeId");
            if (empty(name)) return fail("请填写昵称");
            if (!"男".equals(sex) && !"女".equals(sex)) return fail("请选择性别");
            if (!colleges.containsKey(collegeId)) return fail("请选择学校");
            JSONObject a = users.get(uid);
            a.put("name", name);
            a.put("sex", sex);
            if (!empty(p.get("headFid"))) a.put("headFid", p.get("headFid"));
            a.put("collegeId", collegeId);
            a.put("collegeName", colleges.get(collegeId));
            a.put("isApply", true);
            return ok(userInfo(a));
        }));
        student("/ucenter/sign/queryListByMonth", withToken((uid, p) -> {
            String month = LocalDate.now().toString().substring(0, 8);   // yyyy-MM-
            JSONArray list = new JSONArray();
            TreeSet<String> days = signs.get(uid);
            if (days != null) for (String d : days) if (d.startsWith(month)) list.add(signRecord(d));
            return ok(list);
        }));
        student("/ucenter/sign/add", withToken((uid, p) -> {
            String today = LocalDate.now().toString();
            if (!signs.computeIfAbsent(uid, k -> new TreeSet<>()).add(today)) return fail("今天已经签到过了");
            return ok(signRecord(today));
        }));
    }

    void auth(String path, Api api) { routes.put("8280 " + path, api); }

    void student(String path, Api api) { routes.put("8180 " + path, api); }

    Api withToken(UserApi api) {
        return p -> {
            String uid = tokens.get(p.get("access_token"));
            return uid == null ? fail(TOKEN_INVALID) : api.call(uid, p);
        };
    }

    // ---- codes, accounts, adverts, sign-in and pay orders ----

    JSONObject sendCode(String phone, String purpose) {
        if (!isPhone(phone)) return fail("手机号格式不正确");
        if (purpose.equals("regist") && accounts.containsKey(phone)) return fail("该手机号已注册");
        if (purpose.equals("findpass") && !accounts.containsKey(phone)) return fail("该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + ":" + phone, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_TTL)});
        lastCode.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return ok(null);
    }

    /** Checks and uses up a code; returns the error text, or null when it matched. */
    String useCode(String purpose, String phone, String code) {
        String[] c = codes.get(purpose + ":" + phone);
        if (c == null) return "请先获取验证码";
        if (System.currentTimeMillis() > Long.parseLong(c[1])) {
            codes.remove(purpose + ":" + phone);
            return "验证码已过期,请重新获取";
        }
        if (!c[0].equals(code)) return "验证码错误";
        codes.remove(purpose + ":" + phone);
        return null;
    }

    JSONObject newAccount(String phone, String password) {
        JSONObject a = new JSONObject(true);
        a.put("userId", String.valueOf(nextUserId++));
        a.put("mobilePhone", phone);
        for (String k : new String[]{"name", "sex", "headFid", "collegeId", "collegeName"}) a.put(k, "");
        a.put("isApply", false);
        a.put("password", password);
        accounts.put(phone, a);
        users.put(a.getString("userId"), a);
        return a;
    }

    static JSONObject userInfo(JSONObject account) {
        JSONObject u = new JSONObject(true);
        u.putAll(account);
        u.remove("password");
        return u;
    }

    JSONArray adverts(String parentId) {
        JSONArray list = new JSONArray();
        for (Object o : seed.getJSONArray("adverts")) {
            JSONObject ad = (JSONObject) o;
            if (!ad.getString("parentId").equals(parentId)) continue;
            JSONObject r = new JSONObject(true);
            r.put("imgFid", ad.getString("imgFid"));
            r.put("linkUrl", ad.getString("linkUrl"));
            list.add(r);
        }
        return list;
    }

    static JSONObject signRecord(String day) {
        JSONObject r = new JSONObject(true);
        r.put("signDate", day);
        r.put("signDay", Integer.parseInt(day.substring(8)));
        return r;
    }

    /** payDesc = DES hex of the PaymentBO JSON; creates an unpaid order and returns {orderId, sign}. */
    JSONObject paySign(String uid, Map<String, String> p) {
        JSONObject bo;
        try {
            bo = JSON.parseObject(des(false, p.get("payDesc")));
        } catch (RuntimeException e) {
            return fail("支付信息无法解析");
        }
        if (bo == null) return fail("支付信息无法解析");
        double amount = bo.getDoubleValue("amount");
        String channel = String.valueOf(bo.get("payChannel"));
        boolean wx = channel.equalsIgnoreCase("wxpay"), ali = channel.equalsIgnoreCase("alipay");
        if (!wx && !ali) return fail("不支持的支付方式");
        if (!(amount > 0) || amount > 100000) return fail("支付金额不正确");
        if (empty(bo.getString("reciverId"))) return fail("收款方不能为空");
        String orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", random.nextInt(1000000));
        String fee = String.format(Locale.US, "%.2f", amount);
        JSONObject o = new JSONObject(true);
        o.put("orderId", orderId);
        o.put("userId", uid);
        o.put("amount", fee);
        o.put("payChannel", channel);
        o.put("productId", bo.get("productId"));
        o.put("reciverId", bo.getString("reciverId"));
        o.put("remark", bo.getString("remark"));
        o.put("status", "UNPAID");
        o.put("createTime", now());
        orders.put(orderId, o);
        lastOrderId = orderId;
        String sign;
        if (wx) {   // the WeChat app-pay request, signed as WeChat does (sorted k=v&...&key=API key, MD5, upper case)
            TreeMap<String, String> req = new TreeMap<>();
            req.put("appid", WX_APPID);
            req.put("partnerid", WX_PARTNER);
            // The prepay id is made up locally from the order id and random hex. In WeChat Pay a
            // prepay id comes from the unified order API and is checked when the app opens the
            // payment, so the request built here cannot complete a real WeChat payment.
            req.put("prepayid", "wx" + orderId + hex(5));
            req.put("package", "Sign=WXPay");
            req.put("noncestr", hex(16));
            req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            StringBuilder s = new StringBuilder();
            for (Map.Entry<String, String> e : req.entrySet()) s.append(e.getKey()).append('=').append(e.getValue()).append('&');
            req.put("sign", md5((s + "key=" + WX_KEY).getBytes(UTF_8)).toUpperCase());
            req.put("packageValue", req.remove("package"));
            sign = des(true, JSON.toJSONString(req));
        } else {    // the Alipay mobile order string, MD5-signed
            String body = empty(bo.getString("remark")) ? "Zanzuba" : bo.getString("remark").replace("\"", "");
            String order = "partner=\"" + ALI_PARTNER + "\"&seller_id=\"" + ALI_SELLER + "\"&out_trade_no=\"" + orderId
                    + "\"&subject=\"Zanzuba\"&body=\"" + body + "\"&total_fee=\"" + fee
                    + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
            order += "&sign=\"" + md5((order + ALI_KEY).getBytes(UTF_8)) + "\"&sign_type=\"MD5\"";
            sign = des(true, des(true, order));
        }
        JSONObject r = new JSONObject(true);
        r.put("orderId", orderId);
        r.put("sign", sign);
        return ok(r);
    }

    // ---- HTTP ----

    void handle(int port, HttpExchange x) {
        try {
            if (port == 80) files(x);
            else api(port, x);
        } catch (Throwable t) {
            t.printStackTrace();
            try { send(x, 500, "text/plain", String.valueOf(t).getBytes(UTF_8)); } catch (IOException ignored) { }
        } finally {
            x.close();
        }
    }

    void api(int port, HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        Api api = routes.get(port + " " + path);
        if (api == null) {
            send(x, 404, "application/json; charset=UTF-8", fail("没有这个接口: " + path).toJSONString().getBytes(UTF_8));
            return;
        }
        Map<String, String> p = new HashMap<>();
        parse(x.getRequestURI().getRawQuery(), p);
        parse(new String(read(x.getRequestBody()), UTF_8), p);
        JSONObject reply;
        synchronized (this) { reply = api.call(p); }
        send(x, 200, "application/json; charset=UTF-8", reply.toJSONString().getBytes(UTF_8));
    }

    /** Port 80: GET/HEAD any image or download host by path; PUT on oss.example stores an object. */
    void files(HttpExchange x) throws IOException {
        String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
        String method = x.getRequestMethod(), path = x.getRequestURI().getPath();
        // Any PUT is stored without looking at its Authorization header or Content-MD5, whereas
        // OSS checks the request's signature before it accepts a write to a bucket that is not
        // publicly writable.
        if (method.equals("PUT") && host.equals("oss.example")) {
            byte[] body = read(x.getRequestBody());
            files.put(path.replaceFirst("^/zanzhuba/", "/"), body);   // the SDK sends path style (/<bucket>/<key>) to a host it takes for an IP
            x.getResponseHeaders().set("ETag", "\"" + md5(body).toUpperCase() + "\"");
            x.getResponseHeaders().set("x-oss-request-id", hex(12));
            // Real OSS answers a PUT with headers such as Date and Server besides the ETag and
            // request id. Only those two are set here, and the reply has no body.
            x.sendResponseHeaders(200, -1);
        } else if (method.equals("GET") || method.equals("HEAD")) {
            read(x.getRequestBody());
            byte[] b = files.get(path.replaceFirst("@!.*$", ""));
            if (b == null) send(x, 404, "text/plain", "NoSuchKey".getBytes(UTF_8));
            else if (method.equals("HEAD")) {
                x.getResponseHeaders().set("Content-Type", type(path, b));
                x.getResponseHeaders().set("Content-Length", String.valueOf(b.length));
                x.sendResponseHeaders(200, -1);
            } else send(x, 200, type(path, b), b);
        } else send(x, 405, "text/plain", new byte[0]);
    }

    static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = x.getResponseBody()) { out.write(body); }
    }

    static void parse(String s, Map<String, String> p) {
        if (s == null) return;
        for (String part : s.split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            p.put(decode(i < 0 ? part : part.substring(0, i)), i < 0 ? "" : decode(part.substring(i + 1)));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {   // a bare '%' in an un-encoded value
            return s;
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String type(String path, byte[] b) {
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (b.length > 4 && b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 2 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8) return "image/jpeg";
        return "application/octet-stream";
    }

    // ---- small tools ----

    static JSONObject ok(Object result) {
        JSONObject r = new JSONObject(true);
        r.put("success", true);
        r.put("msg", "操作成功");
        if (result != null) r.put("result", result);
        return r;
    }

    static JSONObject fail(String msg) {
        JSONObject r = new JSONObject(true);
        r.put("success", false);
        r.put("msg", msg);
        return r;
    }

    static boolean empty(String s) { return s == null || s.trim().isEmpty(); }

    static boolean isPhone(String s) { return s != null && s.matches("1\\d{10}"); }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b).toLowerCase(Locale.US);
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte v : b) s.append(String.format("%02X", v & 0xff));
        return s.toString();
    }

    static String md5(byte[] b) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(b)).toLowerCase(Locale.US);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** DES/ECB/PKCS5Padding with the first 8 bytes of DES_KEY; cipher text is upper-case hex. */
    static String des(boolean encrypt, String text) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(DES_KEY.getBytes(UTF_8), 8), "DES"));
            if (encrypt) return hex(c.doFinal(text.getBytes(UTF_8)));
            if (text == null || text.length() % 2 != 0) throw new IllegalArgumentException("not hex");
            byte[] b = new byte[text.length() / 2];
            for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
            return new String(c.doFinal(b), UTF_8);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A w x h PNG of one colour (RRGGBB). */
    static byte[] png(int w, int h, String rgb) {
        int c = Integer.parseInt(rgb, 16);
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) { raw[i++] = (byte) (c >> 16); raw[i++] = (byte) (c >> 8); raw[i++] = (byte) c; }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            new DataOutputStream(ihdr).writeInt(w);
            new DataOutputStream(ihdr).writeInt(h);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});   // 8-bit RGB
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(UTF_8);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /** A small dummy package (a zip) standing in for a version's APK. */
    static byte[] apk(JSONObject version) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(("Zanzuba " + version.getString("versionName") + " (" + version.getString("versionCode")
                    + "): stand-in package from StubServer\n").getBytes(UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
