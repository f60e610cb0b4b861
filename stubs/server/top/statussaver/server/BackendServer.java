/*
 * Stand-in for the app's own backend server, which cannot be had: a plain HTTP server on 127.0.0.1
 * (a free port) answering the endpoints that DataStatusSaver, AppInstall's ServerAPI, ConfigApi's
 * greeting config and ADHelper's ad-event post call. It keeps users, tokens, coins, check-ins,
 * nonces and the reports it receives in memory and answers from them; the greeting list and the
 * env check items (with the version info) are what it was given. Test code only: tests and the
 * start command run it in-process, and start() points the app at it (system property
 * statussaver.server).
 */
package top.statussaver.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * All mutable state below is guarded by this instance's monitor: handle answers every request
 * inside synchronized(this), and the public setters and reports are synchronized too.
 */
public final class BackendServer {
    /**
     * Coins each earning endpoint adds through earn: check-in and lottery give 10 each, the gift
     * gives 100.
     */
    public static final int CHECK_IN_COINS = 10;
    public static final int LOTTERY_COINS = 10;
    public static final int GIFT_COINS = 100;
    /**
     * The one server start hands out; stop clears it, so the next start creates a new server on a
     * new free port.
     */
    private static BackendServer running;

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final List<User> users = new ArrayList<>();
    /**
     * Registering again with the same accessToken returns the same user; a register without one
     * always creates a new user.
     */
    private final Map<String, User> usersBySocialToken = new HashMap<>();
    /**
     * Access token to owner and expiry; entries are never removed, and expiry is checked only when
     * user reads them.
     */
    private final Map<String, Token> tokens = new HashMap<>();
    /**
     * Each refresh token is removed when used, so it works exactly once.
     */
    private final Map<String, User> refreshTokens = new HashMap<>();
    /**
     * Keyed by the bare random nonce; the value is the whole string the attested nonce must equal,
     * packageName with dashes for dots, then gaid, then nonce.
     */
    private final Map<String, String> nonces = new HashMap<>();
    /**
     * Install uuids already reported; a repeat is refused with 406.
     */
    private final Set<String> installs = new HashSet<>();
    private final Map<String, List<JsonObject>> reports = new HashMap<>();
    private JsonArray greetings = new JsonArray();
    private JsonObject checkItems = new JsonObject();
    /**
     * Seconds; applies only to signed-in tokens, since visitor tokens use Integer.MAX_VALUE.
     */
    private int tokenLifetime = 3600;

    /**
     * coins is the running total; todayCoins counts only for earnDay, and checkInCount is the run
     * of consecutive check-in days ending at checkInDay.
     */
    private static final class User {
        final String id;
        String locale;
        int motivateType;
        int coins;
        int todayCoins;
        LocalDate earnDay;
        LocalDate checkInDay;
        int checkInCount;
        boolean giftTaken;

        User(String id) {
            this.id = id;
        }
    }

    private static final class Token {
        final User user;
        /**
         * Epoch milliseconds.
         */
        final long expiresAt;

        Token(User user, long expiresAt) {
            this.user = user;
            this.expiresAt = expiresAt;
        }
    }

    /** An answer: HTTP code and JSON body (none for 204). */
    private static final class Reply extends Exception {
        final int code;
        final Object body;

        Reply(int code, Object body) {
            // No suppression and no stack trace, so throwing a Reply for every answer stays cheap.
            super(null, null, false, false);
            this.code = code;
            this.body = body;
        }
    }

    private BackendServer() throws IOException {
        // Port 0 lets the system pick a free port, which url then reads back.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context for every path; answer does the routing on method plus path.
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server once and points the app at it; later calls return the same server. */
    public static synchronized BackendServer start() throws IOException {
        if (running == null) {
            running = new BackendServer();
        }
        // Set on every call, so the property holds this server's url again even if it was cleared
        // since.
        System.setProperty("statussaver.server", running.url());
        return running;
    }

    public synchronized void stop() {
        // Zero delay: open exchanges are not waited for.
        http.stop(0);
        running = null;
        System.clearProperty("statussaver.server");
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Forgets all users, tokens, reports and what it was given. */
    public synchronized void reset() {
        users.clear();
        usersBySocialToken.clear();
        tokens.clear();
        refreshTokens.clear();
        nonces.clear();
        installs.clear();
        reports.clear();
        greetings = new JsonArray();
        checkItems = new JsonObject();
        tokenLifetime = 3600;
    }

    /** Lifetime in seconds of the tokens issued from now on. */
    public synchronized void setTokenLifetime(int seconds) {
        // Tokens already issued keep the expiry computed when they were issued.
        tokenLifetime = seconds;
    }

    public synchronized void addGreeting(int type, String title, String summary) {
        JsonObject greeting = new JsonObject();
        greeting.addProperty("type", type);
        greeting.addProperty("title", title);
        greeting.addProperty("summary", summary);
        greetings.add(greeting);
    }

    /** The env check items (JSON of AppEnvCheckItems, appVersionInfo included) served from now on. */
    public synchronized void setCheckItems(String json) {
        checkItems = gson.fromJson(json, JsonObject.class);
    }

    /** The reports of one kind received so far: app_open, app_active, fcm, env, install, gaid,
     * check_items, greeting, safetynet, ad_events. */
    public synchronized List<JsonObject> reports(String kind) {
        // A copy, so callers cannot change the stored list; an unknown kind gives an empty list.
        return new ArrayList<>(reports.getOrDefault(kind, new ArrayList<>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            // The body is read before taking the lock, so a slow upload does not hold up other
            // requests.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                // The route key holds the path without its query, as in "POST /v1/user/register".
                reply = answer(exchange, exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(), body);
            }
        } catch (Reply r) {
            reply = r;
        } catch (RuntimeException e) {
            reply = new Reply(400, response(400, false, null, String.valueOf(e)));
        }
        byte[] bytes = reply.body == null ? new byte[0] : gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // -1 tells HttpServer no body follows; only 204 replies have a null body, so every other
        // length here is positive.
        exchange.sendResponseHeaders(reply.code, reply.code == 204 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply answer(HttpExchange exchange, String route, String body) throws Reply {
        switch (route) {
            case "POST /v1/user/register": {
                Map<String, String> form = form(body);
                // The register body is form-encoded, unlike most POST bodies here, which are JSON.
                require(form.get("packageName"));
                String social = form.get("accessToken");
                User user = social == null ? null : usersBySocialToken.get(social);
                if (user == null) {
                    // Ids are sequential from 1: the third user created gets "3".
                    user = new User(String.valueOf(users.size() + 1));
                    users.add(user);
                    if (social != null) {
                        usersBySocialToken.put(social, user);
                    }
                }
                user.locale = form.get("locale");
                // motivateType only rises: stored 2 and sent 1 keeps 2; an absent field counts as
                // 0.
                user.motivateType = Math.max(user.motivateType, Integer.parseInt(form.getOrDefault("motivateType", "0")));
                return new Reply(200, issueToken(user, social != null));
            }
            case "POST /v1/user/token": {
                // A missing refreshToken fails require with 400 before any lookup; the new token
                // is again a signed-in one with a fresh refresh token.
                User user = refreshTokens.remove(require(form(body).get("refreshToken")));
                if (user == null) {
                    throw new Reply(401, response(401, false, null, "unknown refresh token"));
                }
                return new Reply(200, issueToken(user, true));
            }
            case "GET /v1/user/account":
                return new Reply(200, account(user(exchange)));
            case "POST /v1/user/checkin": {
                User user = user(exchange);
                LocalDate today = LocalDate.now();
                if (today.equals(user.checkInDay)) {
                    throw new Reply(409, response(409, false, null, "already checked in today"));
                }
                // Checked in yesterday extends the run, say 4 to 5; any older or no earlier
                // check-in restarts it at 1.
                user.checkInCount = today.minusDays(1).equals(user.checkInDay) ? user.checkInCount + 1 : 1;
                user.checkInDay = today;
                // The data of the reply is the coins just earned.
                return ok(earn(user, CHECK_IN_COINS));
            }
            case "POST /v1/user/lottery": {
                User user = user(exchange);
                // A body without action throws in getAsString and ends as 400; lottery rewards
                // have no daily limit.
                if (!"reward".equals(json(body).get("action").getAsString())) {
                    throw new Reply(400, response(400, false, null, "unknown action"));
                }
                return ok(earn(user, LOTTERY_COINS));
            }
            case "POST /v1/user/gift": {
                User user = user(exchange);
                if (user.giftTaken) {
                    throw new Reply(409, response(409, false, null, "gift already taken"));
                }
                user.giftTaken = true;
                return ok(earn(user, GIFT_COINS));
            }
            case "POST /v1/app/open": {
                Map<String, String> form = form(body);
                require(form.get("uuid"));
                require(form.get("gaid"));
                // Form fields are echoed as a JSON object; the reply data is how many app_open
                // reports have come.
                return ok(record("app_open", gson.toJsonTree(form).getAsJsonObject()));
            }
            case "POST /v1/app/active":
                // No field is required; userId is added only when the request carries a valid
                // token.
                return ok(record("app_active", withUser(exchange, json(body))));
            case "POST /v1/push/token":
                require(form(body).get("token"));
                return ok(record("fcm", gson.toJsonTree(form(body)).getAsJsonObject()));
            case "POST /v1/safetynet/nonce": {
                JsonObject info = json(body);
                String gaid = require(string(info, "gaid"));
                // 32 hex digits, which contain no dots, so result can find it after the last dot.
                String nonce = UUID.randomUUID().toString().replace("-", "");
                // For packageName "a.b", gaid "g" and nonce "n" the stored string is "a-b.g.n"; a
                // missing packageName throws and gives 400.
                nonces.put(nonce, string(info, "packageName").replace(".", "-") + "." + gaid + "." + nonce);
                JsonObject answer = new JsonObject();
                answer.addProperty("serverNonce", nonce);
                return new Reply(200, answer);
            }
            case "POST /v1/safetynet/result": {
                // The JWS payload carries the attested nonce (base64); it must be one this server
                // issued, for that package and gaid, and each is taken once.
                String[] jws = require(string(json(body), "jws")).split("\\.");
                // The middle of the three dot-separated JWS parts is the base64url payload; with
                // fewer than two parts the index throws and gives 400.
                JsonObject payload = json(new String(Base64.getUrlDecoder().decode(jws[1]), StandardCharsets.UTF_8));
                String nonce = new String(Base64.getDecoder().decode(string(payload, "nonce")), StandardCharsets.UTF_8);
                // The nonce is removed before the comparison, so a mismatching attempt also uses
                // it up.
                String issued = nonces.remove(nonce.substring(nonce.lastIndexOf('.') + 1));
                if (!nonce.equals(issued)) {
                    throw new Reply(400, response(400, false, null, "nonce not issued"));
                }
                record("safetynet", payload);
                // The data is ctsProfileMatch, false when the payload lacks it.
                return ok(payload.has("ctsProfileMatch") && payload.get("ctsProfileMatch").getAsBoolean());
            }
            case "POST /v1/ad/events": {
                JsonObject events = json(body);
                int count = 0;
                // Counts the elements of every top-level array and skips other members:
                // {"a":[1,2],"b":[3],"c":5} gives 3.
                for (Map.Entry<String, JsonElement> entry : events.entrySet()) {
                    if (entry.getValue().isJsonArray()) {
                        count += entry.getValue().getAsJsonArray().size();
                    }
                }
                record("ad_events", events);
                return ok(count);
            }
            case "GET /Injoy/detail/statuszone/greeting": {
                // The report is the JSON in the head_info header; without that header the answer
                // is 400.
                JsonObject head = json(require(exchange.getRequestHeaders().getFirst("head_info")));
                record("greeting", head);
                return ok(greetings);
            }
            case "POST /v1/device/env/user":
                // Only checks the token, answering 401 without a valid one; withUser below then
                // adds its id.
                user(exchange);
                // fall through: the same report, from a signed-in user
            case "POST /v1/device/env":
                require(string(json(body), "packageName"));
                record("env", withUser(exchange, json(body)));
                return new Reply(204, null);
            case "POST /v1/device/install": {
                JsonObject info = json(body);
                require(string(info, "packageName"));
                // Without an install object getAsJsonObject gives null, string turns that into
                // null and require answers 400.
                String uuid = require(string(info.getAsJsonObject("install"), "uuid"));
                if (!installs.add(uuid)) {
                    throw new Reply(406, response(406, false, null, "install already reported"));
                }
                record("install", info);
                return new Reply(204, null);
            }
            case "GET /v1/device/check-items": {
                // The raw query is parsed like a form body, so each field is decoded once.
                Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
                require(query.get("packageName"));
                record("check_items", gson.toJsonTree(query).getAsJsonObject());
                // A copy, so adding requestIPAddr and removing appVersionInfo leave the stored
                // items as given.
                JsonObject items = checkItems.deepCopy();
                items.addProperty("requestIPAddr", exchange.getRemoteAddress().getAddress().getHostAddress());
                // Version info is served only for withVersion exactly "true".
                if (!"true".equals(query.get("withVersion"))) {
                    items.remove("appVersionInfo");
                }
                return new Reply(200, items);
            }
            case "POST /v1/device/gaid": {
                JsonObject vary = json(body);
                require(string(vary, "gaidTo"));
                return ok(record("gaid", vary));
            }
            default:
                // Also reached by a known path with the wrong method.
                throw new Reply(404, response(404, false, null, "no such endpoint: " + route));
        }
    }

    /** A signed-in user's token expires and comes with a refresh token; a visitor's (registered without a
     * social access token) is no sign-in: it has no refresh token and does not expire. */
    private JsonObject issueToken(User user, boolean signedIn) {
        String access = UUID.randomUUID().toString();
        int lifetime = signedIn ? tokenLifetime : Integer.MAX_VALUE;
        // Long arithmetic: Integer.MAX_VALUE times 1000 would overflow an int and give a past
        // expiry.
        tokens.put(access, new Token(user, System.currentTimeMillis() + lifetime * 1000L));
        JsonObject token = new JsonObject();
        token.addProperty("accessToken", access);
        token.addProperty("tokenType", "Bearer");
        // Seconds, the same value used for the expiry.
        token.addProperty("expires", lifetime);
        if (signedIn) {
            String refresh = UUID.randomUUID().toString();
            refreshTokens.put(refresh, user);
            token.addProperty("refreshToken", refresh);
        }
        token.addProperty("scope", "user");
        return token;
    }

    /** The user of the request's token: 401 without one, or when it is unknown or expired. */
    private User user(HttpExchange exchange) throws Reply {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // The token is whatever follows the first space, "Bearer abc" giving "abc"; a header
        // without a space is taken whole.
        Token token = authorization == null ? null : tokens.get(authorization.substring(authorization.indexOf(' ') + 1));
        // A token expires at its exact millisecond, so a lifetime of 0 is already expired when
        // first used.
        if (token == null || token.expiresAt <= System.currentTimeMillis()) {
            throw new Reply(401, response(401, false, null, token == null ? "not signed in" : "token expired"));
        }
        return token.user;
    }

    private JsonObject withUser(HttpExchange exchange, JsonObject report) {
        try {
            // A missing, unknown or expired token leaves the report without userId instead of
            // failing it.
            report.addProperty("userId", user(exchange).id);
        } catch (Reply anonymous) {
            // reported without a user
        }
        return report;
    }

    private int earn(User user, int coins) {
        LocalDate today = LocalDate.now();
        // Earnings on a new day restart the daily sum: 10 earned yesterday and 10 today leaves
        // todayCoins at 10.
        user.todayCoins = today.equals(user.earnDay) ? user.todayCoins + coins : coins;
        user.earnDay = today;
        user.coins += coins;
        return coins;
    }

    private JsonObject account(User user) {
        JsonObject account = new JsonObject();
        account.addProperty("id", user.id);
        account.addProperty("username", "user" + user.id);
        account.addProperty("coins", user.coins);
        // The stored daily sum is reported only if the last earning was today.
        account.addProperty("todayCoins", LocalDate.now().equals(user.earnDay) ? user.todayCoins : 0);
        account.addProperty("consecutiveCheckinCount", user.checkInCount);
        account.addProperty("motivateType", user.motivateType);
        account.addProperty("locale", user.locale);
        account.addProperty("newUserGiftAvailable", !user.giftTaken);
        return account;
    }

    /** Keeps the report and answers how many of its kind have come. */
    private int record(String kind, JsonObject report) {
        List<JsonObject> list = reports.computeIfAbsent(kind, k -> new ArrayList<>());
        list.add(report);
        // The third app_open report answers 3.
        return list.size();
    }

    private Reply ok(Object data) {
        return new Reply(200, response(200, true, data, ""));
    }

    /**
     * The envelope every non-204 answer uses; handle's generic errors build it too.
     */
    private JsonObject response(int status, boolean success, Object data, String message) {
        JsonObject response = new JsonObject();
        response.addProperty("status", status);
        response.addProperty("code", success ? "OK" : "ERROR");
        response.addProperty("success", success);
        // Null data becomes JSON null.
        response.add("data", gson.toJsonTree(data));
        response.addProperty("message", message);
        response.addProperty("desc", "");
        return response;
    }

    private String require(String value) throws Reply {
        // An empty value counts as missing.
        if (value == null || value.isEmpty()) {
            throw new Reply(400, response(400, false, null, "missing field"));
        }
        return value;
    }

    private JsonObject json(String body) {
        JsonObject object = gson.fromJson(body, JsonObject.class);
        // Gson gives null for an empty body, which becomes an empty object; a body that is not a
        // JSON object throws and gives 400.
        return object == null ? new JsonObject() : object;
    }

    private static String string(JsonObject object, String name) {
        // A JSON null counts as absent; an object or array value throws in getAsString and gives
        // 400.
        return object == null || !object.has(name) || object.get(name).isJsonNull() ? null : object.get(name).getAsString();
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                // A key without '=' maps to "", a repeated key keeps its last value, and '+'
                // decodes to a space: "a=1&b&a=2" gives a=2 and b="".
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
