package com.ug.sdk.stub;

// Stands in for the SDK's account/order server: an in-memory HTTP server on 127.0.0.1 that
// answers the calls of com.ug.sdk.api.impl.UserApi/OrderApi (POST JSON, reply {"code","msg","data"})
// from the users, accounts, links, codes, orders and comments it keeps. Started in-process by the
// tests and the example on the port of ug.sdk.server.url in src/main/assets/ug_config.properties.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class UGServerStub {
    private static final String CONFIG_FILE = "src/main/assets/ug_config.properties";
    private static UGServerStub instance;

    private final SecureRandom random = new SecureRandom();
    private final String basePath;

    private int nextUid = 100001;
    private int nextOrder = 1;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();      // uid -> user
    private final Map<String, String> deviceUsers = new HashMap<>();          // deviceID -> visitor uid
    private final Map<String, String> links = new HashMap<>();                // "platform:openID" -> uid
    private final Map<String, JSONObject> lmdAccounts = new LinkedHashMap<>(); // prefix+number -> account
    private final Map<String, String> validCodes = new HashMap<>();           // target -> unused code
    private final Map<String, String> deliveredCodes = new HashMap<>();       // target -> last code sent
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final List<JSONObject> comments = new ArrayList<>();
    private final Map<String, String> adjustEvents = new LinkedHashMap<>();   // event name -> token

    /** A refusal: reaches the SDK as onFailed(code, msg). */
    private static class Refusal extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private UGServerStub(String basePath) {
        this.basePath = basePath;
    }

    /** Starts the server on the port of ug.sdk.server.url; later calls return the running one. */
    public static synchronized UGServerStub start() {
        if (instance != null) {
            return instance;
        }
        Properties config = new Properties();
        URI url;
        HttpServer server;
        try (Reader in = new InputStreamReader(new FileInputStream(CONFIG_FILE), StandardCharsets.UTF_8)) {
            config.load(in);
            url = URI.create(config.getProperty("ug.sdk.server.url").trim());
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String path = url.getPath() == null ? "" : url.getPath();
        final UGServerStub stub = new UGServerStub(path.endsWith("/") ? path : path + "/");
        server.createContext("/", stub::handle);
        // The dispatcher thread takes its daemon flag from the thread that starts it: started from
        // a daemon thread it does not keep the JVM of a test run or the example alive.
        Thread starter = new Thread(server::start, "server stand-in starter");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.out.println("[server stand-in] listening on " + url);
        instance = stub;
        return instance;
    }

    // ---- what tests may look at ----

    /** The last code sent to a phone (prefix + number) or an email, as the gateway delivered it. */
    public synchronized String lastCode(String target) {
        return deliveredCodes.get(target);
    }

    public synchronized List<JSONObject> comments() {
        List<JSONObject> copy = new ArrayList<>();
        for (JSONObject c : comments) {
            copy.add(copy(c));
        }
        return copy;
    }

    public synchronized JSONObject order(String orderID) {
        JSONObject o = orders.get(orderID);
        return o == null ? null : copy(o);
    }

    public synchronized JSONObject user(String uid) {
        JSONObject u = users.get(uid);
        return u == null ? null : copy(u);
    }

    public synchronized void putAdjustEvent(String name, String token) {
        adjustEvents.put(name, token);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        path = path.startsWith(basePath) ? path.substring(basePath.length()) : path;
        try {
            if ("GET".equals(method) && path.startsWith("protocol/")) {
                String page = protocolPage(path.substring("protocol/".length()));
                System.out.println("[server stand-in] GET " + path + " -> " + (page == null ? 404 : 200));
                if (page == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", "not found");
                } else {
                    send(exchange, 200, "text/html; charset=utf-8", page);
                }
                return;
            }
            if (!"POST".equals(method)) {
                System.out.println("[server stand-in] " + method + " " + path + " -> 405");
                send(exchange, 405, "text/plain; charset=utf-8", "method not allowed");
                return;
            }
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            JSONObject in = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            JSONObject reply = new JSONObject();
            synchronized (this) {
                try {
                    Object data = dispatch(path, in);
                    if (data == null) {
                        System.out.println("[server stand-in] POST " + path + " -> 404");
                        send(exchange, 404, "text/plain; charset=utf-8", "no such endpoint");
                        return;
                    }
                    reply.put("code", 0).put("msg", "").put("data", data);
                } catch (Refusal r) {
                    reply.put("code", r.code).put("msg", r.getMessage()).put("data", "");
                }
            }
            System.out.println("[server stand-in] POST " + path + " -> " + reply.getInt("code"));
            send(exchange, 200, "application/json; charset=utf-8", reply.toString());
        } catch (Exception e) {
            System.out.println("[server stand-in] " + method + " " + path + " -> 500 " + e);
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String protocolPage(String name) {
        if ("user".equals(name)) {
            return "<html><head><title>User agreement</title></head><body><h1>User agreement</h1>"
                    + "<p>Terms of use of the game account.</p></body></html>";
        }
        if ("privacy".equals(name)) {
            return "<html><head><title>Privacy policy</title></head><body><h1>Privacy policy</h1>"
                    + "<p>What the game account keeps and why.</p></body></html>";
        }
        return null;
    }

    /** The data of a successful reply, or null when the path is no endpoint. */
    private Object dispatch(String path, JSONObject in) throws Refusal, JSONException {
        switch (path) {
            case "user/platformLogin": return platformLogin(in);
            case "user/tokenLogin": return tokenLogin(in);
            case "user/changePlatformLogin": return changePlatformLogin(in);
            case "user/bindOtherPlat": return bindOtherPlat(in);
            case "user/sendPhoneCode": return sendCode(in.optString("prefix") + in.optString("number"),
                    "SMS to " + in.optString("prefix") + " " + in.optString("number"));
            case "user/sendEmailCode": return sendCode(in.optString("email"), "mail to " + in.optString("email"));
            case "user/createLmdAccount": return createLmdAccount(in);
            case "user/bindLmdWithPhonePwd": return bindLmd(in, phoneAccount(in), in.optString("password"), null);
            case "user/bindLmdWithPhoneCode": return bindLmd(in, phoneAccount(in), null, phoneTarget(in));
            case "user/bindLmdWithEmailPwd": return bindLmd(in, emailAccount(in), in.optString("password"), null);
            case "user/bindLmdWithEmailCode": return bindLmd(in, emailAccount(in), null, in.optString("email"));
            case "user/loginLmdWithPhonePwd": return loginLmd(in, phoneAccount(in), in.optString("password"), null);
            case "user/loginLmdWithPhoneCode": return loginLmd(in, phoneAccount(in), null, phoneTarget(in));
            case "user/loginLmdWithEmailPwd": return loginLmd(in, emailAccount(in), in.optString("password"), null);
            case "user/loginLmdWithEmailCode": return loginLmd(in, emailAccount(in), null, in.optString("email"));
            case "user/verifyEmail": return verifyEmail(in);
            case "user/checkLmdAccount": return checkLmdAccount(in);
            case "user/resetPwdWithPhone": return resetPwd(in, phoneAccount(in), phoneTarget(in));
            case "user/resetPwdWithEmail": return resetPwd(in, emailAccount(in), in.optString("email"));
            case "user/logOff": return logOff(in);
            case "user/cancelLogOff": return cancelLogOff(in);
            case "user/comment": return comment(in);
            case "user/adjustEvents": return adjustEventList();
            case "order/create": return createOrder(path, in);
            case "order/createMyCard": return createOrder(path, in);
            case "order/complete": return completeOrder(in);
            default: return null;
        }
    }

    // ---- users ----

    private JSONObject newUser(int accountType) throws JSONException {
        String uid = String.valueOf(nextUid++);
        JSONObject u = new JSONObject();
        u.put("uid", uid).put("name", "player" + uid).put("loginName", "player" + uid)
                .put("token", "").put("isBind", 0).put("accountID", uid).put("diffEmail", 0)
                .put("emailVerified", 0).put("lmdAccount", "").put("lmdBind", 0).put("email", "")
                .put("phone", "").put("phonePrefix", "").put("phoneVerified", 0).put("newAccount", 0)
                .put("accountType", accountType).put("otherAccount", "").put("otherPlatName", "")
                .put("age", 0).put("certification", 0).put("surplusTime", "").put("logOff", 0)
                .put("logOffTimestamp", "").put("did", "").put("aid", "");
        users.put(uid, u);
        return u;
    }

    private JSONObject existingUser(JSONObject in) throws Refusal {
        JSONObject u = users.get(in.optString("uid"));
        if (u == null) {
            throw new Refusal(404, "uid not found");
        }
        return u;
    }

    /** The reply copy of a user; newAccount and diffEmail are about this reply only. */
    private JSONObject reply(JSONObject u, boolean created, int diffEmail) throws JSONException {
        return copy(u).put("newAccount", created ? 1 : 0).put("diffEmail", diffEmail);
    }

    private JSONObject loggedIn(JSONObject u, boolean created) throws JSONException {
        u.put("token", randomHex(16));
        return reply(u, created, 0);
    }

    private Object platformLogin(JSONObject in) throws Refusal, JSONException {
        int platform = in.optInt("platform");
        if (platform != 1) {
            return platformAccount(platform, in.optString("openID"), in.optString("token"));
        }
        String device = in.optString("deviceID");
        if (device.isEmpty()) {
            device = in.optString("uid");
        }
        String uid = deviceUsers.get(device);
        if (uid != null) {
            return loggedIn(users.get(uid), false);
        }
        JSONObject u = newUser(1);
        deviceUsers.put(device, u.getString("uid"));
        return loggedIn(u, true);
    }

    private Object tokenLogin(JSONObject in) throws Refusal, JSONException {
        JSONObject u = users.get(in.optString("uid"));
        String token = in.optString("token");
        if (u == null || token.isEmpty() || !token.equals(u.getString("token"))) {
            throw new Refusal(10301, "login token invalid");
        }
        return loggedIn(u, false);
    }

    private Object changePlatformLogin(JSONObject in) throws Refusal, JSONException {
        return platformAccount(in.optInt("platform"), in.optString("openID"), in.optString("token"));
    }

    /** The user linked to (platform, openID), made when there is none. */
    private JSONObject platformAccount(int platform, String openID, String token) throws Refusal, JSONException {
        if (token.isEmpty() || openID.isEmpty()) {
            throw new Refusal(10001, "third-party token invalid");
        }
        String uid = links.get(platform + ":" + openID);
        if (uid != null) {
            return loggedIn(users.get(uid), false);
        }
        JSONObject u = newUser(platform);
        u.put("isBind", 1).put("otherAccount", openID);
        links.put(platform + ":" + openID, u.getString("uid"));
        return loggedIn(u, true);
    }

    private Object bindOtherPlat(JSONObject in) throws Refusal, JSONException {
        JSONObject u = existingUser(in);
        int platform = in.optInt("platform");
        String openID = in.optString("openID");
        String link = platform + ":" + openID;
        if (in.optInt("type") == 2) {
            if (u.getInt("isBind") != 1 || u.getInt("accountType") != platform
                    || !openID.equals(u.getString("otherAccount"))) {
                throw new Refusal(10004, "not bound to that account");
            }
            links.remove(link);
            u.put("isBind", 0).put("accountType", 1).put("otherAccount", "").put("otherPlatName", "");
            return reply(u, false, 0);
        }
        if (in.optString("token").isEmpty() || openID.isEmpty()) {
            throw new Refusal(10001, "third-party token invalid");
        }
        if (u.getInt("isBind") == 1) {
            throw new Refusal(10002, "already bound to a third-party account");
        }
        if (links.containsKey(link)) {
            throw new Refusal(10003, "third-party account linked to another user");
        }
        links.put(link, u.getString("uid"));
        u.put("isBind", 1).put("accountType", platform).put("otherAccount", openID)
                .put("otherPlatName", in.optString("name"));
        return reply(u, false, 0);
    }

    // ---- verification codes ----

    private Object sendCode(String target, String channel) {
        String code = String.format("%06d", random.nextInt(1000000));
        validCodes.put(target, code);
        deliveredCodes.put(target, code);
        System.out.println("[server stand-in] " + channel + ": " + code);
        return "";
    }

    private void checkCode(String target, String code) throws Refusal {
        String valid = validCodes.get(target);
        if (valid == null || !valid.equals(code)) {
            throw new Refusal(10101, "verification code wrong");
        }
    }

    /** A code is used up by the request that succeeds with it. */
    private void useCode(String target) {
        validCodes.remove(target);
    }

    // ---- LMD accounts ----

    private static String phoneTarget(JSONObject in) {
        return in.optString("prefix") + in.optString("number");
    }

    private JSONObject phoneAccount(JSONObject in) {
        return lmdAccounts.get(phoneTarget(in));
    }

    private JSONObject emailAccount(JSONObject in) throws JSONException {
        return accountWithEmail(in.optString("email"));
    }

    private JSONObject accountWithEmail(String email) throws JSONException {
        if (email.isEmpty()) {
            return null;
        }
        for (JSONObject a : lmdAccounts.values()) {
            if (email.equals(a.getString("email"))) {
                return a;
            }
        }
        return null;
    }

    /** Checks the password or the code (whichever is given) of an LMD account. */
    private JSONObject checkLmd(JSONObject account, JSONObject in, String password, String codeTarget)
            throws Refusal, JSONException {
        if (account == null) {
            throw new Refusal(10102, "LMD account not found");
        }
        if (codeTarget != null) {
            checkCode(codeTarget, in.optString("code"));
        } else if (!account.getString("password").equals(password)) {
            throw new Refusal(10103, "LMD password wrong");
        }
        return account;
    }

    private void putLmdOnUser(JSONObject u, JSONObject account) throws JSONException {
        u.put("lmdBind", 1).put("lmdAccount", account.getString("account"))
                .put("phone", account.getString("number")).put("phonePrefix", account.getString("prefix"))
                .put("phoneVerified", 1).put("email", account.getString("email"))
                .put("emailVerified", account.getInt("emailVerified"));
    }

    private Object createLmdAccount(JSONObject in) throws Refusal, JSONException {
        JSONObject u = existingUser(in);
        String prefix = in.optString("prefix");
        String number = in.optString("number");
        String target = prefix + number;
        String password = in.optString("password");
        String email = in.optString("email");
        checkCode(target, in.optString("code"));
        if (!password.equals(in.optString("passwordConfirm"))) {
            throw new Refusal(10105, "passwords differ");
        }
        if (lmdAccounts.containsKey(target)) {
            throw new Refusal(10104, "phone number already registered");
        }
        if (u.getInt("lmdBind") == 1) {
            throw new Refusal(10106, "user already has an LMD account");
        }
        useCode(target);
        int diffEmail = 0;
        String keptEmail = "";
        if (!email.isEmpty()) {
            if (accountWithEmail(email) != null) {
                diffEmail = 3;
            } else {
                diffEmail = 4;
                keptEmail = email;
            }
        }
        String ownEmail = u.getString("email");
        int ownVerified = u.getInt("emailVerified");
        JSONObject account = new JSONObject();
        account.put("account", target).put("prefix", prefix).put("number", number)
                .put("password", password).put("email", keptEmail).put("emailVerified", 0)
                .put("uid", u.getString("uid"));
        lmdAccounts.put(target, account);
        putLmdOnUser(u, account);
        if (keptEmail.isEmpty()) {
            // No email stored: the user's own stays as it was.
            u.put("email", ownEmail).put("emailVerified", ownVerified);
        }
        return reply(u, false, diffEmail);
    }

    private Object bindLmd(JSONObject in, JSONObject account, String password, String codeTarget)
            throws Refusal, JSONException {
        JSONObject u = existingUser(in);
        checkLmd(account, in, password, codeTarget);
        String uid = u.getString("uid");
        if (!uid.equals(account.optString("uid", uid))
                || (u.getInt("lmdBind") == 1 && !u.getString("lmdAccount").equals(account.getString("account")))) {
            throw new Refusal(10106, "LMD account bound to another user");
        }
        if (codeTarget != null) {
            useCode(codeTarget);
        }
        account.put("uid", uid);
        putLmdOnUser(u, account);
        return reply(u, false, 0);
    }

    private Object loginLmd(JSONObject in, JSONObject account, String password, String codeTarget)
            throws Refusal, JSONException {
        checkLmd(account, in, password, codeTarget);
        JSONObject u = users.get(account.optString("uid"));
        if (u == null) {
            throw new Refusal(10102, "LMD account not bound to a user");
        }
        if (codeTarget != null) {
            useCode(codeTarget);
        }
        return loggedIn(u, false);
    }

    private Object verifyEmail(JSONObject in) throws Refusal, JSONException {
        JSONObject u = existingUser(in);
        String email = in.optString("email");
        checkCode(email, in.optString("code"));
        useCode(email);
        u.put("email", email).put("emailVerified", 1);
        JSONObject account = lmdAccounts.get(u.getString("lmdAccount"));
        if (account != null) {
            account.put("email", email).put("emailVerified", 1);
        }
        return "";
    }

    private Object checkLmdAccount(JSONObject in) throws Refusal, JSONException {
        JSONObject account = in.optInt("type") == 2 ? emailAccount(in) : phoneAccount(in);
        if (account == null) {
            throw new Refusal(10102, "LMD account not found");
        }
        return "";
    }

    private Object resetPwd(JSONObject in, JSONObject account, String codeTarget) throws Refusal, JSONException {
        if (account == null) {
            throw new Refusal(10102, "LMD account not found");
        }
        checkCode(codeTarget, in.optString("code"));
        String password = in.optString("password");
        if (!password.equals(in.optString("passwordConfirm"))) {
            throw new Refusal(10105, "passwords differ");
        }
        useCode(codeTarget);
        account.put("password", password);
        return "";
    }

    // ---- account deletion, comments, Adjust events ----

    private Object logOff(JSONObject in) throws Refusal, JSONException {
        JSONObject u = existingUser(in);
        long at = System.currentTimeMillis() / 1000 + 7L * 24 * 3600;
        u.put("logOff", 1).put("logOffTimestamp", String.valueOf(at));
        return reply(u, false, 0);
    }

    private Object cancelLogOff(JSONObject in) throws Refusal, JSONException {
        JSONObject u = existingUser(in);
        u.put("logOff", 0).put("logOffTimestamp", "");
        return "";
    }

    private Object comment(JSONObject in) throws Refusal, JSONException {
        existingUser(in);
        JSONObject c = new JSONObject();
        c.put("uid", in.optString("uid")).put("stars", in.optInt("stars")).put("flag", in.optInt("flag"))
                .put("comment", in.optString("comment")).put("time", System.currentTimeMillis() / 1000);
        comments.add(c);
        return "";
    }

    private Object adjustEventList() throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> e : adjustEvents.entrySet()) {
            list.put(new JSONObject().put("eventName", e.getKey()).put("eventToken", e.getValue()));
        }
        return list;
    }

    // ---- orders ----

    private Object createOrder(String path, JSONObject in) throws Refusal, JSONException {
        JSONObject u = users.get(in.optString("uid"));
        if (u == null) {
            throw new Refusal(1, "user not found");
        }
        String productID = in.optString("productID");
        if (productID.isEmpty()) {
            throw new Refusal(850, "product not on sale");
        }
        if (u.getInt("logOff") == 1) {
            throw new Refusal(851, "account pending deletion");
        }
        String orderID = String.format("UG%d%04d", System.currentTimeMillis(), nextOrder++);
        JSONObject order = copy(in);
        order.put("orderID", orderID).put("endpoint", path).put("state", "created")
                .put("storeOrderID", "").put("purchaseToken", "");
        orders.put(orderID, order);
        return new JSONObject().put("orderID", orderID).put("realProductID", productID);
    }

    private Object completeOrder(JSONObject in) throws Refusal, JSONException {
        JSONObject order = orders.get(in.optString("orderID"));
        if (order == null || !order.optString("uid").equals(in.optString("uid"))
                || !order.optString("productID").equals(in.optString("productID"))) {
            throw new Refusal(10201, "order not found");
        }
        order.put("state", "completed").put("completeType", in.optInt("type"))
                .put("storeOrderID", in.optString("storeOrderID"))
                .put("purchaseToken", in.optString("purchaseToken"));
        return new JSONObject().put("checkState", 1);
    }

    // ---- helpers ----

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
