// Stand-in for the app's VPN backend (every endpoint of network/ApiService.kt). It keeps users by
// device id and by e-mail, issues tokens, logs e-mail codes, keeps subscriptions with expiry,
// traffic and device limits, serves locations and prices from stubs/backend/data.json, answers
// users/connect with a vless:// link or a Shadowsocks server as JSON, and creates payments that
// stay unpaid until a test's own call marks one paid. Answers are {"code": "OK", "response": …};
// refusals carry an HTTP error status and {"code": <error>, "response": <message>}.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Each request goes through handle, which parses the body, serves /pay/ pages and the health check
 * itself, and passes every other call to route as a "METHOD path" key. A Refusal becomes its own
 * status and code, and any other RuntimeException, such as a missing or malformed field, becomes a
 * 400 BAD_REQUEST. All state sits in maps on this instance, and handle and the test calls are
 * synchronized on it. A session counts as connected while its location is set; both the device
 * limit and the workload figures count these sessions.
 */
public final class BackendApi {

    record Answer(int status, JsonElement body) {}

    /** A refusal in the app's error format. */
    static final class Refusal extends RuntimeException {
        final int status;
        final String code;

        Refusal(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static final class User {
        final int id;
        String email;
        String type = "free";
        long expires;
        int trafficLeft;
        int trafficMax;
        int maxDevices;
        String vpn = "VLESS";
        int tgId;

        User(int id) {
            this.id = id;
        }
    }

    /** One signed-in device; location and tier are set while it is connected. */
    static final class Session {
        final User user;
        String location;
        String tier;

        Session(User user) {
            this.user = user;
        }
    }

    private static final long DAY = 24L * 3600 * 1000;
    private static final long CODE_INTERVAL = 60_000;

    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> byHwid = new HashMap<>();
    private final Map<String, User> byEmail = new HashMap<>();
    private final Map<String, User> byKey = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** The token of each device id's last sign-in; a device holds one session. */
    private final Map<String, String> hwidTokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> codeTimes = new HashMap<>();
    private final Map<String, JsonObject> payments = new HashMap<>();
    private final Map<String, User> payers = new HashMap<>();
    private int nextId = 1;

    BackendApi(JsonObject data) {
        this.data = data;
    }

    // ---- calls for tests, in-process ----

    /** The last code sent to this e-mail, as the log shows it. */
    public synchronized String lastEmailCode(String email) {
        return codes.get(email);
    }

    /** Makes this the code last sent to this e-mail, as if the mail had carried it. */
    public synchronized void setEmailCode(String email, String code) {
        codes.put(email, code);
    }

    /** Marks a payment paid: its user gets the paid plan for the price's duration. */
    public synchronized void markPaid(String paymentId) {
        JsonObject payment = payments.get(paymentId);
        if (payment == null || payment.get("paid").getAsBoolean()) return;
        payment.addProperty("paid", true);
        User user = payers.get(paymentId);
        long days = price(payment.get("priceId").getAsString()).get("duration").getAsLong();
        applyPlan(user, "paid");
        user.expires = Math.max(user.expires, System.currentTimeMillis()) + days * DAY;
    }

    /** Offers these plans from now on, as the operator would. */
    public synchronized void offerPlans(JsonArray prices) {
        data.add("prices", prices);
    }

    /** Publishes a release with this version code in the update file. */
    public synchronized void offerUpdate(int lastVersion) {
        data.getAsJsonObject("update").addProperty("last_version", lastVersion);
    }

    /** Issues a key as the messenger bot would, for a bot subscription of the given length. */
    public synchronized String issueBotKey(int tgId, int days, String vpn) {
        User user = newUser("bot");
        user.expires = System.currentTimeMillis() + days * DAY;
        user.vpn = vpn;
        user.tgId = tgId;
        String key = UUID.randomUUID().toString();
        byKey.put(key, user);
        return key;
    }

    /** Counts traffic the VPN servers report for the user of this token, in MB. */
    public synchronized void useTraffic(String token, int megabytes) {
        User user = session(token).user;
        user.trafficLeft = Math.max(0, user.trafficLeft - megabytes);
    }

    // ---- HTTP ----

    synchronized Answer handle(String method, String path, String token, String text, String self) {
        try {
            JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            if (path.startsWith("/pay/")) {
                JsonObject payment = payments.get(path.substring(5));
                if (payment == null) throw new Refusal(404, "NOT_FOUND", "No such payment");
                return new Answer(200, payment);
            }
            if (!path.startsWith("/api/")) throw new Refusal(404, "NOT_FOUND", "No such file");
            String endpoint = method + " " + path.substring("/api/".length());
            if (endpoint.equals("GET actuator/health")) {
                JsonObject health = new JsonObject();
                health.addProperty("status", "up");
                return new Answer(200, health);
            }
            return new Answer(200, ok(route(endpoint, token, body, self)));
        } catch (Refusal refusal) {
            JsonObject error = new JsonObject();
            error.addProperty("code", refusal.code);
            error.addProperty("response", refusal.getMessage());
            return new Answer(refusal.status, error);
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", "BAD_REQUEST");
            error.addProperty("response", String.valueOf(e.getMessage()));
            return new Answer(400, error);
        }
    }

    private JsonElement route(String endpoint, String token, JsonObject body, String self) {
        switch (endpoint) {
            case "GET subscriptions/plans": return data.get("prices");
            case "GET mux": session(token); return data.get("mux");
            case "GET fragmentation": session(token); return data.get("fragmentation");
            case "GET links": session(token); return data.get("links");
            case "GET subscriptions/get": return subscription(session(token).user);
            case "GET subscriptions/trafficLeft": return traffic(session(token).user);
            case "GET users/info": return userInfo(session(token).user);
            case "POST auth/hwid": return loginByHwid(string(body, "hwid"));
            case "POST auth": return sendCode(string(body, "email"));
            case "POST auth-confirmation": return confirm(string(body, "email"), string(body, "code"));
            case "POST auth-by-key": return loginByKey(string(body, "key"), string(body, "location"));
            case "POST users/setEmail": return setEmail(session(token).user, string(body, "email"));
            case "POST users/connect": return connect(session(token), string(body, "location"), string(body, "protocol"));
            case "POST users/disconnect": return disconnect(List.of(session(token)));
            case "POST users/disconnectAll": return disconnect(sessionsOf(session(token).user));
            case "DELETE users/deleteAccount": return deleteAccount(session(token).user);
            case "POST servers/app/locations": return locations(string(body, "protocol"));
            case "POST createPayment": return createPayment(token, body, self);
            default: throw new Refusal(404, "NOT_FOUND", "No endpoint " + endpoint);
        }
    }

    private static JsonObject ok(JsonElement response) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "OK");
        answer.add("response", response);
        return answer;
    }

    private static String string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private Session session(String token) {
        Session session = token == null ? null : sessions.get(token);
        if (session == null) throw new Refusal(401, "ACCESS_DENIED", "Unknown token");
        return session;
    }

    private List<Session> sessionsOf(User user) {
        List<Session> list = new ArrayList<>();
        for (Session session : sessions.values()) if (session.user == user) list.add(session);
        return list;
    }

    private User newUser(String plan) {
        User user = new User(nextId++);
        applyPlan(user, plan);
        return user;
    }

    private void applyPlan(User user, String plan) {
        JsonObject limits = data.getAsJsonObject("plans").getAsJsonObject(plan.equals("paid") ? "paid" : "free");
        user.type = plan;
        user.trafficMax = limits.get("traffic").getAsInt();
        user.trafficLeft = user.trafficMax;
        user.maxDevices = limits.get("devices").getAsInt();
    }

    private static boolean premium(User user) {
        return !user.type.equals("free") && user.expires > System.currentTimeMillis();
    }

    private JsonObject token(User user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(user));
        JsonObject response = new JsonObject();
        response.addProperty("token", token);
        return response;
    }

    private JsonObject loginByHwid(String hwid) {
        if (hwid == null || hwid.isBlank()) throw new Refusal(400, "GET_ID", "No device id");
        sessions.remove(hwidTokens.get(hwid));
        JsonObject response = token(byHwid.computeIfAbsent(hwid, h -> newUser("free")));
        hwidTokens.put(hwid, response.get("token").getAsString());
        return response;
    }

    private JsonObject sendCode(String email) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Refusal(400, "INVALID_EMAIL", "Invalid e-mail");
        }
        long now = System.currentTimeMillis();
        if (now - codeTimes.getOrDefault(email, 0L) < CODE_INTERVAL) {
            throw new Refusal(429, "EMAIL_CODE_SENDED", "The code was sent already");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        codes.put(email, code);
        codeTimes.put(email, now);
        System.out.println("[backend] e-mail code for " + email + ": " + code);
        JsonObject response = new JsonObject();
        response.addProperty("email", email);
        return response;
    }

    private JsonObject confirm(String email, String code) {
        if (email == null || code == null || !code.equals(codes.get(email))) {
            throw new Refusal(400, "INVALID_CODE", "Wrong code");
        }
        codes.remove(email);
        User user = byEmail.computeIfAbsent(email, e -> newUser("free"));
        user.email = email;
        return token(user);
    }

    private JsonObject setEmail(User user, String email) {
        if (user.email != null) throw new Refusal(409, "EMAIL_ALREADY_SET", "The account has an e-mail");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Refusal(400, "INVALID_EMAIL", "Invalid e-mail");
        if (byEmail.containsKey(email)) throw new Refusal(409, "EMAIL_TAKEN", "The e-mail belongs to another account");
        user.email = email;
        byEmail.put(email, user);
        return userInfo(user);
    }

    private JsonObject userInfo(User user) {
        JsonObject info = new JsonObject();
        info.addProperty("id", user.id);
        if (user.email != null) info.addProperty("email", user.email);
        info.addProperty("devices", sessionsOf(user).stream().filter(s -> s.location != null).count());
        return info;
    }

    private static String date(long millis, String pattern) {
        return millis == 0 ? "" : new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    private JsonObject subscription(User user) {
        JsonObject subscription = new JsonObject();
        subscription.addProperty("id", user.id);
        subscription.addProperty("owner", user.id);
        subscription.addProperty("type", user.type);
        subscription.addProperty("expired", date(user.expires, "yyyy-MM-dd'T'HH:mm:ss"));
        subscription.addProperty("maxDevicesCount", user.maxDevices);
        subscription.addProperty("trafficLeft", user.trafficLeft);
        subscription.addProperty("trafficMax", user.trafficMax);
        return subscription;
    }

    private JsonObject traffic(User user) {
        JsonObject traffic = new JsonObject();
        boolean premium = premium(user);
        traffic.addProperty("traffic_left", user.trafficLeft);
        traffic.addProperty("free_traffic_left", premium ? 0 : user.trafficLeft);
        traffic.addProperty("premium_traffic_left", premium ? user.trafficLeft : 0);
        traffic.addProperty("premium_extra_traffic_left", 0);
        return traffic;
    }

    // ---- locations and links ----

    private static String protocol(String requested) {
        return requested == null || requested.isBlank() ? "AUTO" : requested;
    }

    private static boolean offers(JsonObject location, String protocol) {
        return protocol.equals("AUTO") || location.getAsJsonArray("protocols").contains(new JsonPrimitive(protocol));
    }

    private int workload(String name, String tier) {
        int connected = 0;
        for (Session session : sessions.values()) {
            if (name.equals(session.location) && tier.equals(session.tier)) connected++;
        }
        int capacity = data.getAsJsonObject("locations").getAsJsonObject(name).get("capacity").getAsInt();
        return Math.min(100, connected * 100 / capacity);
    }

    private JsonObject locations(String requested) {
        String protocol = protocol(requested);
        JsonObject list = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("locations").entrySet()) {
            JsonObject location = entry.getValue().getAsJsonObject();
            if (!offers(location, protocol)) continue;
            JsonObject item = new JsonObject();
            item.add("free", location.get("free"));
            item.add("paid", location.get("paid"));
            item.addProperty("free_workload", workload(entry.getKey(), "free"));
            item.addProperty("paid_workload", workload(entry.getKey(), "paid"));
            list.add(entry.getKey(), item);
        }
        return list;
    }

    /** The named location ("de", "de_free" or "de_paid"), or the least loaded one for the user and protocol. */
    private String[] choose(User user, String requested, String protocol) {
        boolean premium = premium(user);
        JsonObject all = data.getAsJsonObject("locations");
        if (requested == null || requested.isBlank()) {
            String best = null;
            String tier = premium ? "paid" : "free";
            for (String name : all.keySet()) {
                JsonObject location = all.getAsJsonObject(name);
                if (location.get(tier).getAsBoolean() && offers(location, protocol(protocol))
                        && (best == null || workload(name, tier) < workload(best, tier))) best = name;
            }
            if (best == null) throw new Refusal(403, "ACCESS_DENIED", "No location for this plan");
            return new String[] {best, tier};
        }
        String name = requested.replaceAll("_(free|paid)$", "");
        JsonObject location = all.getAsJsonObject(name);
        if (location == null) throw new Refusal(404, "NOT_FOUND", "No location " + name);
        String tier = requested.endsWith("_free") ? "free" : requested.endsWith("_paid") || premium ? "paid" : "free";
        if (!location.get(tier).getAsBoolean() || tier.equals("paid") && !premium) {
            throw new Refusal(403, "ACCESS_DENIED", "The location needs a subscription");
        }
        return new String[] {name, tier};
    }

    private String link(User user, String name, String protocol) {
        JsonObject location = data.getAsJsonObject("locations").getAsJsonObject(name);
        String host = location.get("host").getAsString();
        if (protocol.equals("VLESS")) {
            return "vless://" + UUID.nameUUIDFromBytes(("vless:" + user.id).getBytes(StandardCharsets.UTF_8))
                    + "@" + host + ":" + location.get("port").getAsInt()
                    + "?security=reality&type=tcp&flow=xtls-rprx-vision&fp=chrome&sni=" + location.get("sni").getAsString()
                    + "&pbk=" + location.get("pbk").getAsString() + "&sid=" + location.get("sid").getAsString() + "#" + name;
        }
        // Shadowsocks: the server's fields as ShadowsocksImporter reads them.
        JsonObject server = new JsonObject();
        server.addProperty("host", host);
        server.addProperty("port", location.get("ssPort").getAsInt());
        server.addProperty("password", UUID.nameUUIDFromBytes(("ss:" + user.id).getBytes(StandardCharsets.UTF_8)).toString());
        server.addProperty("method", data.get("ssMethod").getAsString());
        return server.toString();
    }

    /** The location's protocol for AUTO; a protocol it doesn't offer is refused. */
    private String protocolAt(String name, String requested) {
        JsonObject location = data.getAsJsonObject("locations").getAsJsonObject(name);
        String protocol = protocol(requested);
        if (protocol.equals("AUTO")) return location.getAsJsonArray("protocols").get(0).getAsString();
        if (!offers(location, protocol)) throw new Refusal(400, "PROTOCOL_UNAVAILABLE", "The location does not offer " + protocol);
        return protocol;
    }

    private JsonObject connect(Session session, String requested, String requestedProtocol) {
        User user = session.user;
        String[] chosen = choose(user, requested, requestedProtocol);
        if (user.trafficLeft <= 0) throw new Refusal(403, "TRAFFIC_END", "No traffic left");
        if (session.location == null) {
            long connected = sessionsOf(user).stream().filter(s -> s.location != null).count();
            if (connected >= user.maxDevices) throw new Refusal(403, "MAX_DEVICES", "Device limit reached");
        }
        String protocol = protocolAt(chosen[0], requestedProtocol);
        session.location = chosen[0];
        session.tier = chosen[1];
        JsonObject config = new JsonObject();
        config.addProperty("location", chosen[0]);
        config.addProperty("protocol", protocol);
        config.addProperty(protocol.equals("VLESS") ? "vlessAccessUrl" : "connection", link(user, chosen[0], protocol));
        JsonObject response = new JsonObject();
        response.addProperty("host", data.getAsJsonObject("locations").getAsJsonObject(chosen[0]).get("host").getAsString());
        response.add("config", config);
        return response;
    }

    private JsonObject loginByKey(String key, String requested) {
        User user = key == null ? null : byKey.get(key);
        if (user == null || user.expires <= System.currentTimeMillis()) throw new Refusal(403, "ACCESS_DENIED", "Unknown or expired key");
        String name = choose(user, requested, user.vpn)[0];
        String protocol = protocolAt(name, user.vpn);
        JsonObject bot = new JsonObject();
        bot.addProperty("id", user.id);
        bot.addProperty("tgId", user.tgId);
        bot.addProperty("expired", date(user.expires, "yyyy-MM-dd HH:mm:ss"));
        bot.addProperty("vpn", protocol);
        JsonObject response = new JsonObject();
        response.addProperty("location", name);
        response.addProperty("host", data.getAsJsonObject("locations").getAsJsonObject(name).get("host").getAsString());
        response.add("botConfig", bot);
        response.addProperty(protocol.equals("VLESS") ? "vlessAccessUrl" : "connection", link(user, name, protocol));
        return response;
    }

    private JsonObject disconnect(List<Session> list) {
        for (Session session : list) {
            session.location = null;
            session.tier = null;
        }
        JsonObject response = new JsonObject();
        response.addProperty("disconnected", list.size());
        return response;
    }

    private JsonObject deleteAccount(User user) {
        sessions.values().removeIf(s -> s.user == user);
        byHwid.values().removeIf(u -> u == user);
        byEmail.values().removeIf(u -> u == user);
        JsonObject response = new JsonObject();
        response.addProperty("deleted", user.id);
        return response;
    }

    private JsonObject price(String id) {
        for (JsonElement price : data.getAsJsonArray("prices")) {
            if (price.getAsJsonObject().get("id").getAsString().equals(id)) return price.getAsJsonObject();
        }
        throw new Refusal(400, "UNKNOWN_PRICE", "No price " + id);
    }

    /** A payment for the e-mail the request carries; its page stays unpaid. */
    private JsonElement createPayment(String token, JsonObject body, String self) {
        User user = session(token).user;
        String email = string(body, "email");
        if (email == null || email.isBlank()) throw new Refusal(400, "EMAIL_REQUIRED", "An e-mail is needed");
        JsonObject price = price(string(body, "priceId"));
        String id = "pay" + (payments.size() + 1);
        JsonObject payment = new JsonObject();
        payment.addProperty("id", id);
        payment.addProperty("email", email);
        payment.addProperty("priceId", price.get("id").getAsString());
        payment.addProperty("provider", string(body, "paymentProvider"));
        payment.add("amount", price.get(price.get("discount").getAsLong() != 0 ? "discount" : "price"));
        payment.addProperty("paid", false);
        payments.put(id, payment);
        payers.put(id, user);
        return new JsonPrimitive("https://" + self + "/pay/" + id);
    }
}
