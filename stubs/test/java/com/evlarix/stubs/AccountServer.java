// Stand-in for the app's account server (http://<host>:8888, reached through network/HttpUtil.java).
// A small working HTTP server (JDK HttpServer + Gson): it keeps accounts, third-party bindings,
// SMS codes and feedback in memory (seeded from stubs/test/data/accounts.json),
// generates the SMS codes itself (the SMS gateway's stand-in: printed and queryable), pages the
// expert list read from stubs/test/data/experts.json, serves the app-update files
// (/apps/versions.txt + the APK), the agreement/privacy pages (stubs/test/data/*.html), the demo
// videos and avatar PNGs (made in code by DemoMedia). In-process: AccountServer.start(port) /
// stop(); standalone: java com.evlarix.stubs.AccountServer [port] (default 8888).
package com.evlarix.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The account server stand-in. All state is in memory and guarded by this object's lock.
 *
 * <p>Result codes (inside a BaseResult, HTTP status 200): 200 ok; 202 admin login; 201 wrong
 * password / wrong or expired SMS code; 203 account already exists; 500 unknown account (or a
 * required parameter missing); 1000 third-party uid not bound to a phone.
 */
public class AccountServer {

    public static final int DEFAULT_PORT = 8888;

    /** SMS codes stay valid this long and are used up by a successful register/bind/reset. */
    private static final long CODE_TTL_MS = TimeUnit.MINUTES.toMillis(10);

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final ExecutorService executor;

    // ---- state (guarded by this) ----
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> bindings = new LinkedHashMap<>();     // uid -> phone
    private final Map<String, SmsCode> codes = new LinkedHashMap<>();       // phone -> pending code
    private final Map<String, String> lastCodes = new LinkedHashMap<>();    // phone -> last code sent
    private final List<Feedback> feedbacks = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private JsonObject appVersion;
    private String apkFileName;
    private byte[] apk;

    // ---- read-only after start ----
    private final List<JsonObject> experts;
    private final byte[] demoVideo = DemoMedia.mp4(0, 4);
    private final byte[] demoVideo2 = DemoMedia.mp4(1, 4);

    /** One account as the server keeps it. */
    private static final class Account {
        String phone;
        String password;   // null for an account created by binding a third-party login
        boolean admin;
        String username;
        String companyname;
        String address;
    }

    private static final class SmsCode {
        final String code;
        final long expiresAt;

        SmsCode(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    /** One feedback message as received by /app/sendFreedback.htm. */
    public static final class Feedback {
        public final String phone;
        public final String message;

        Feedback(String phone, String message) {
            this.phone = phone;
            this.message = message;
        }

        @Override
        public String toString() {
            return phone + ": " + message;
        }
    }

    // ==========================================================================================
    // start / stop
    // ==========================================================================================

    /** Starts on {@code port} (0 = any free port), seeded from stubs/test/data/accounts.json. */
    public static AccountServer start(int port) {
        try {
            return new AccountServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException("account server stand-in cannot start on port " + port, e);
        }
    }

    private AccountServer(int port) throws IOException {
        this.experts = loadExperts();
        reset();
        server = HttpServer.create(new InetSocketAddress(System.getProperty("evlarix.server.host", "127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "account-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Standalone: {@code AccountServer [port]} (default 8888); runs until killed. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        AccountServer s = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Account server stand-in listening on http://" + s.server.getAddress().getHostString()
                + ":" + port + " (" + s.accounts.size() + " seeded accounts, " + s.experts.size() + " experts)");
    }

    // ==========================================================================================
    // test hooks
    // ==========================================================================================

    /** Forgets everything (accounts, bindings, codes, feedback, request log, app version, APK)
     *  and loads the seed accounts again. */
    public synchronized void reset() {
        accounts.clear();
        bindings.clear();
        codes.clear();
        lastCodes.clear();
        feedbacks.clear();
        requests.clear();
        setAppVersion(1, "1.0", "当前已是最新版本", false, 0);
        apk = DemoMedia.placeholderApk("1.0");
        loadSeed();
    }

    /** Adds (or replaces) an account. */
    public synchronized void addAccount(String phone, String password, boolean admin) {
        Account a = new Account();
        a.phone = phone;
        a.password = password;
        a.admin = admin;
        accounts.put(phone, a);
    }

    public synchronized boolean exists(String phone) {
        return accounts.containsKey(phone);
    }

    /** The stored password, or null (no account, or an account made by binding). */
    public synchronized String password(String phone) {
        Account a = accounts.get(phone);
        return a == null ? null : a.password;
    }

    /** The account's profile as the app sees it (keys username, companyname, address, phone), or null. */
    public synchronized Map<String, String> accountInfo(String phone) {
        Account a = accounts.get(phone);
        return a == null ? null : info(a);
    }

    /** Binds a third-party uid (WeChat/QQ openid) to a phone; creates the account if needed. */
    public synchronized void bind(String uid, String phone) {
        accountForBinding(phone);
        bindings.put(uid, phone);
    }

    /** The phone a third-party uid is bound to, or null. */
    public synchronized String boundPhone(String uid) {
        return bindings.get(uid);
    }

    /** The last SMS code generated for {@code phone} (also after it was used), or null. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /** The feedback received so far, oldest first. */
    public synchronized List<Feedback> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** "METHOD path" of every request received so far, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /**
     * What /apps/versions.txt announces. apkUrl points at /apps/QHKT_<versionName>.apk on this
     * server (host as the client addressed it); the APK served there is set by setApk (default:
     * a placeholder zip). The default announcement is version 1 / "1.0", the app's own version.
     */
    public synchronized void setAppVersion(int versionCode, String versionName, String versionDesc,
                                           boolean mustUpdate, int minVersionMustUpdate) {
        JsonObject v = new JsonObject();
        v.addProperty("versionCode", versionCode);
        v.addProperty("versionName", versionName);
        v.addProperty("versionDesc", versionDesc);
        v.addProperty("isMustUpdate", mustUpdate);
        v.addProperty("minVersioMustUpdate", minVersionMustUpdate);
        appVersion = v;
        apkFileName = "QHKT_" + versionName + ".apk";
    }

    /** The bytes served as the APK named in versions.txt. */
    public synchronized void setApk(byte[] bytes) {
        apk = bytes.clone();
    }

    /** The file name under /apps/ the APK is served as. */
    public synchronized String apkFileName() {
        return apkFileName;
    }

    private void loadSeed() {
        try {
            for (Account a : gson.fromJson(data("accounts.json"), Account[].class)) {
                accounts.put(a.phone, a);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** stubs/test/data/<name>, read from the project directory (where Maven runs). */
    private static String data(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/test/data", name)), StandardCharsets.UTF_8);
    }

    private static List<JsonObject> loadExperts() throws IOException {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(data("experts.json")).getAsJsonArray()) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    // ==========================================================================================
    // HTTP
    // ==========================================================================================

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                requests.add(method + " " + path);
            }
            switch (path) {
                case "/app/applogin.htm":
                    if (get(ex)) result(ex, login(ex.getRequestHeaders()));
                    return;
                case "/app/auths.htm":
                    if (get(ex)) result(ex, thirdLogin(ex.getRequestHeaders()));
                    return;
                case "/app/sendCode.htm":
                    if (get(ex)) result(ex, sendCode(ex.getRequestHeaders()));
                    return;
                case "/app/register.htm":
                    if (get(ex)) result(ex, register(ex.getRequestHeaders()));
                    return;
                case "/app/bindPhone.htm":
                    if (get(ex)) result(ex, bindPhone(ex.getRequestHeaders()));
                    return;
                case "/app/forgotPassword.htm":
                    if (get(ex)) result(ex, forgotPassword(ex.getRequestHeaders()));
                    return;
                case "/app/updateUser.htm":
                    if (get(ex)) result(ex, updateUser(ex.getRequestHeaders()));
                    return;
                case "/app/currentUser.htm":
                    if (get(ex)) result(ex, deleteAccount(ex.getRequestHeaders()));
                    return;
                case "/app/sendFreedback.htm":
                    if (post(ex)) result(ex, feedback(form(ex)));
                    return;
                case "/app/queryExpert.htm":
                    if (post(ex)) result(ex, queryExpert(form(ex), hostUrl(ex)));
                    return;
                case "/app/userAgreement.html":
                    if (get(ex)) page(ex, "userAgreement.html");
                    return;
                case "/app/userPrivacy.html":
                    if (get(ex)) page(ex, "userPrivacy.html");
                    return;
                case "/apps/versions.txt":
                    if (get(ex)) send(ex, 200, "text/plain; charset=utf-8", versionsJson(hostUrl(ex)).getBytes(StandardCharsets.UTF_8));
                    return;
                case "/apps/demo_video.mp4":
                    if (get(ex)) sendRanged(ex, "video/mp4", demoVideo);
                    return;
                case "/apps/demo_video2.mp4":
                    if (get(ex)) sendRanged(ex, "video/mp4", demoVideo2);
                    return;
                case "/sms":
                    if (get(ex)) smsQuery(ex);
                    return;
                default:
                    break;
            }
            if (path.startsWith("/apps/") && path.endsWith(".apk")) {
                if (get(ex)) apkDownload(ex, path.substring("/apps/".length()));
                return;
            }
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                String name = path.substring("/img/".length(), path.length() - 4);
                if (get(ex)) send(ex, 200, "image/png", DemoMedia.avatarPng(name));
                return;
            }
            text(ex, 404, "not found: " + path);
        } catch (RuntimeException e) {
            e.printStackTrace();
            text(ex, 500, "internal error: " + e);
        } finally {
            ex.close();
        }
    }

    // ---- endpoints: accounts ----

    private synchronized Map<String, Object> login(Headers h) {
        String phone = h.getFirst("phone");
        String password = h.getFirst("Password");
        Account a = phone == null ? null : accounts.get(phone);
        if (a == null) {
            return result(500, "账号不存在", null);
        }
        if (a.password == null || !a.password.equals(password)) {
            return result(201, "密码错误", null);
        }
        return result(a.admin ? 202 : 200, "登录成功", info(a));
    }

    private synchronized Map<String, Object> thirdLogin(Headers h) {
        String uid = h.getFirst("uid");
        String name = decode(h.getFirst("name"));
        String ushare = h.getFirst("ushare");
        if (isEmpty(uid)) {
            return result(500, "缺少参数 uid", null);
        }
        if (!"WX".equals(ushare) && !"QQ".equals(ushare)) {
            return result(500, "不支持的登录方式", null);
        }
        String phone = bindings.get(uid);
        Account a = phone == null ? null : accounts.get(phone);
        if (a == null) {
            return result(1000, "请先绑定手机号", null);
        }
        if (isEmpty(a.username) && !isEmpty(name)) {
            a.username = name;
        }
        return result(200, "登录成功", info(a));
    }

    private synchronized Map<String, Object> sendCode(Headers h) {
        String phone = h.getFirst("phone");
        String type = h.getFirst("type");
        if (isEmpty(phone) || !phone.matches("\\+?[0-9]{5,20}")) {
            return result(201, "手机号码错误", null);
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, new SmsCode(code, System.currentTimeMillis() + CODE_TTL_MS));
        lastCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code
                + (isEmpty(type) ? "" : " (dialing code +" + type.replace("+", "") + ")"));
        return result(200, "验证码已发送", null);
    }

    private synchronized Map<String, Object> register(Headers h) {
        String phone = h.getFirst("phone");
        String password = h.getFirst("Password");
        if (isEmpty(phone)) {
            return result(500, "缺少参数 phone", null);
        }
        if (!codeMatches(phone, h.getFirst("code"))) {
            return result(201, "验证码错误", null);
        }
        if (accounts.containsKey(phone)) {
            return result(203, "账号已存在", null);
        }
        if (isEmpty(password)) {
            return result(204, "密码不能为空", null);
        }
        codes.remove(phone);
        addAccount(phone, password, false);
        return result(200, "注册成功", info(accounts.get(phone)));
    }

    private synchronized Map<String, Object> bindPhone(Headers h) {
        String phone = h.getFirst("phone");
        String uid = h.getFirst("uid");
        if (isEmpty(phone) || isEmpty(uid)) {
            return result(500, "缺少参数 phone/uid", null);
        }
        if (!codeMatches(phone, h.getFirst("code"))) {
            return result(201, "验证码错误", null);
        }
        codes.remove(phone);
        Account a = accountForBinding(phone);
        bindings.put(uid, phone);
        return result(200, "绑定成功", info(a));
    }

    private synchronized Map<String, Object> forgotPassword(Headers h) {
        String phone = h.getFirst("phone");
        String password = h.getFirst("Password");
        if (isEmpty(phone)) {
            return result(500, "缺少参数 phone", null);
        }
        if (!codeMatches(phone, h.getFirst("code"))) {
            return result(201, "验证码错误", null);
        }
        Account a = accounts.get(phone);
        if (a == null) {
            return result(500, "账号不存在", null);
        }
        if (isEmpty(password)) {
            return result(204, "密码不能为空", null);
        }
        codes.remove(phone);
        a.password = password;
        return result(200, "密码已重置", null);
    }

    private synchronized Map<String, Object> updateUser(Headers h) {
        String id = h.getFirst("id");
        Account a = id == null ? null : accounts.get(id);
        if (a == null && id != null && bindings.containsKey(id)) {
            a = accounts.get(bindings.get(id));
        }
        if (a == null) {
            return result(500, "账号不存在", null);
        }
        a.username = decode(h.getFirst("username"));
        a.companyname = decode(h.getFirst("companyname"));
        a.address = decode(h.getFirst("address"));
        return result(200, "保存成功", info(a));
    }

    private synchronized Map<String, Object> deleteAccount(Headers h) {
        String phone = h.getFirst("phone");
        if (phone == null || accounts.remove(phone) == null) {
            return result(500, "账号不存在", null);
        }
        bindings.values().removeIf(phone::equals);
        codes.remove(phone);
        return result(200, "账号已注销", null);
    }

    private synchronized Map<String, Object> feedback(Map<String, String> form) {
        String message = form.get("feedbackMsg");
        if (isEmpty(message)) {
            return result(201, "反馈内容不能为空", null);
        }
        feedbacks.add(new Feedback(form.getOrDefault("phone", ""), message));
        return result(200, "提交成功", null);
    }

    private Map<String, Object> queryExpert(Map<String, String> form, String hostUrl) {
        int page = Math.max(1, parseInt(form.get("page"), 1));
        int pageSize = Math.max(1, parseInt(form.get("pageSize"), 20));
        List<JsonObject> items = new ArrayList<>();
        long from = (long) (page - 1) * pageSize;
        for (long i = from; i < experts.size() && i < from + pageSize; i++) {
            JsonObject o = experts.get((int) i).deepCopy();
            String head = str(o, "headUrl");
            if (head != null && head.startsWith("/")) {
                o.addProperty("headUrl", hostUrl + head);
            }
            items.add(o);
        }
        Map<String, Object> r = result(200, "查询成功", items);
        r.put("total", (long) experts.size());
        return r;
    }

    private boolean codeMatches(String phone, String code) {
        SmsCode sent = codes.get(phone);
        return sent != null && code != null && sent.code.equals(code.trim())
                && System.currentTimeMillis() <= sent.expiresAt;
    }

    private Account accountForBinding(String phone) {
        Account a = accounts.get(phone);
        if (a == null) {
            addAccount(phone, null, false);
            a = accounts.get(phone);
        }
        return a;
    }

    private static Map<String, String> info(Account a) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("username", a.username);
        m.put("companyname", a.companyname);
        m.put("address", a.address);
        m.put("phone", a.phone);
        return m;
    }

    private static Map<String, Object> result(int code, String msg, Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        r.put("data", data);
        r.put("total", 0L);
        return r;
    }

    // ---- endpoints: files ----

    private synchronized String versionsJson(String hostUrl) {
        JsonObject v = appVersion.deepCopy();
        v.addProperty("apkUrl", hostUrl + "/apps/" + apkFileName);
        return gson.toJson(v);
    }

    private void apkDownload(HttpExchange ex, String name) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = name.equals(apkFileName) ? apk : null;
        }
        if (bytes == null) {
            text(ex, 404, "not found: /apps/" + name);
            return;
        }
        sendRanged(ex, "application/vnd.android.package-archive", bytes);
    }

    private void page(HttpExchange ex, String file) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", data(file).getBytes(StandardCharsets.UTF_8));
    }

    private void smsQuery(HttpExchange ex) throws IOException {
        String phone = query(ex).get("phone");
        String code = phone == null ? null : lastCode(phone);
        if (code == null) {
            text(ex, 404, "no code sent to " + phone);
        } else {
            text(ex, 200, code);
        }
    }

    // ---- HTTP helpers ----

    private boolean get(HttpExchange ex) throws IOException {
        return method(ex, "GET");
    }

    private boolean post(HttpExchange ex) throws IOException {
        return method(ex, "POST");
    }

    private boolean method(HttpExchange ex, String wanted) throws IOException {
        String m = ex.getRequestMethod();
        if (wanted.equals(m)) {
            return true;
        }
        ex.getResponseHeaders().set("Allow", wanted);
        text(ex, 405, "method not allowed: " + m);
        return false;
    }

    /** "http://host:port" as the client addressed this server. */
    private String hostUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (isEmpty(host)) {
            host = "127.0.0.1:" + server.getAddress().getPort();
        }
        return "http://" + host;
    }

    private void result(HttpExchange ex, Map<String, Object> result) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    private void text(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Binary download honouring a single "Range: bytes=a-b" (media players ask for ranges). */
    private void sendRanged(HttpExchange ex, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            send(ex, 200, contentType, body);
            return;
        }
        int len = body.length;
        int start;
        int end;
        if (m.group(1).isEmpty()) {                       // suffix: last n bytes
            int n = (int) Math.min(len, Long.parseLong(m.group(2)));
            start = len - n;
            end = len - 1;
        } else {
            start = (int) Math.min(Long.parseLong(m.group(1)), Integer.MAX_VALUE);
            end = m.group(2).isEmpty() ? len - 1 : (int) Math.min(Long.parseLong(m.group(2)), len - 1);
        }
        if (start >= len || start > end) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
        byte[] part = new byte[end - start + 1];
        System.arraycopy(body, start, part, 0, part.length);
        send(ex, 206, contentType, part);
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
        }
        return parseUrlEncoded(new String(buf.toByteArray(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(HttpExchange ex) {
        String q = ex.getRequestURI().getRawQuery();
        return parseUrlEncoded(q == null ? "" : q);
    }

    private static Map<String, String> parseUrlEncoded(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    /** URL-decodes UTF-8 text; a value that is not valid URL encoding is kept as it is. */
    private static String decode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
