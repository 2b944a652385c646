// Stand-in for the app's own backend (a game server that can't be had here): in-memory, for local runs only.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Answers the app's API calls from memory. Settings: -Dbackend.port (default 8731),
 * -Dbackend.minVersion (optional; older mobile_app_version headers get 410).
 */
public class BackendStub {

    static final long WAIT_MS = 90_000, WAIT_MORE_MS = 60_000, GAME_MS = 900_000;
    static final double FINISH_METRES = 20;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Object LOCK = new Object();

    static class User {
        String fbId, fbToken, name, sex, defaultPhoto;
        int age;
        JsonElement photos = new JsonArray(), filter;
        Double lat, lon;
        final Set<String> likes = new HashSet<>(), reports = new HashSet<>();
    }

    static class Game {
        String id, first;
        String[] players;
        String status = "pending";
        final Set<String> accepted = new HashSet<>();
        long waitUntil, startedAt;
    }

    static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();           // login token -> fbId
    final Map<String, Game> games = new HashMap<>();
    final Map<String, List<JsonObject>> pushes = new HashMap<>(); // fbId -> pending pushes
    final List<JsonObject> formAnswers = new ArrayList<>(), feedback = new ArrayList<>();
    final JsonArray forms;
    final String minVersion;

    BackendStub(String minVersion) throws IOException {
        this.minVersion = minVersion;
        try (InputStream in = BackendStub.class.getResourceAsStream("/forms.json")) {
            if (in == null) throw new IOException("forms.json not on the class path");
            forms = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("items");
        }
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = Integer.getInteger("backend.port", 8731);
        String minVersion = System.getProperty("backend.minVersion");
        BackendStub stub = new BackendStub(minVersion == null || minVersion.isBlank() ? null : minVersion.trim());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port + "/");
    }

    // ---- HTTP plumbing ----

    void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase();
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] bytes;
        try {
            Object result;
            synchronized (LOCK) {
                result = route(ex, method, path);
            }
            if (result instanceof byte[]) {
                bytes = (byte[]) result;
                type = "image/png";
            } else {
                bytes = GSON.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            bytes = error(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            bytes = error("internal error: " + e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println(method + " " + path + " " + status);
    }

    static String error(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("error", text);
        return GSON.toJson(o);
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    static JsonObject ok(JsonObject payload) {
        JsonObject o = ok();
        o.add("payload", payload);
        return o;
    }

    static JsonObject readBody(HttpExchange ex) {
        try (InputStream in = ex.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) return new JsonObject();
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (IOException | RuntimeException e) {
            throw new ApiError(400, "malformed JSON body");
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean has(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull();
    }

    /** Compares dotted version strings number by number; missing parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? leadingNumber(x[i]) : 0, q = i < y.length ? leadingNumber(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    static long leadingNumber(String s) {
        String digits = s.trim().replaceFirst("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Long.parseLong(digits.length() > 18 ? digits.substring(0, 18) : digits);
    }

    // ---- routing ----

    Object route(HttpExchange ex, String method, String path) {
        String[] seg = Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
        String version = ex.getRequestHeaders().getFirst("mobile_app_version");
        if (minVersion != null && version != null && compareVersions(version, minVersion) < 0) {
            throw new ApiError(410, "app version " + version + " is too old; at least " + minVersion + " is needed");
        }
        String head = seg.length > 0 ? seg[0] : "";
        String key = method + " " + head + (seg.length > 1 ? "/" + seg[1] : "");
        if (seg.length == 2 && method.equals("GET") && head.equals("pictures")) return picture(seg[1]);
        if (seg.length == 2 && method.equals("GET") && head.equals("pushes")) return takePushes(seg[1]);
        JsonObject body = readBody(ex);
        if (seg.length == 2) {
            switch (key) {
                case "POST users/registration": return register(body);
                case "POST users/login": return login(body);
                case "GET users/edit": return getProfile(auth(ex, body));
                case "PUT users/edit": return editProfile(auth(ex, body), body);
                case "PUT users/updatePosition": auth(ex, body); return ok();
                case "DELETE users/logout": auth(ex, body); tokens.remove(ex.getRequestHeaders().getFirst("Token")); return ok();
                case "DELETE users/delete": return deleteUser(auth(ex, body));
                case "PUT users/feedback": auth(ex, body); feedback.add(body); return ok();
                case "PUT suggestions/like": return like(auth(ex, body), body);
                case "PUT suggestions/report": return report(auth(ex, body), body);
                default:
            }
            if (head.equals("forms") && method.equals("GET")) { auth(ex, body); return form(seg[1]); }
            if (head.equals("forms") && method.equals("POST")) { auth(ex, body); body.addProperty("type", seg[1]); formAnswers.add(body); return ok(); }
        }
        if (seg.length == 1 && key.equals("GET suggestions")) return suggestions(auth(ex, body), ex.getRequestURI().getQuery());
        if (seg.length == 3 && head.equals("games") && method.equals("PUT")) return gameAction(auth(ex, body), seg[1], seg[2], body);
        throw new ApiError(404, "no such call: " + method + " " + path);
    }

    /** Finds the caller from the Token header and takes its position from the body, if any. */
    User auth(HttpExchange ex, JsonObject body) {
        String token = ex.getRequestHeaders().getFirst("Token");
        String fbId = token == null ? null : tokens.get(token);
        User me = fbId == null ? null : users.get(fbId);
        if (me == null) throw new ApiError(401, token == null ? "missing Token header" : "unknown or expired token");
        storeLocation(me, body);
        return me;
    }

    static void storeLocation(User u, JsonObject body) {
        if (!has(body, "location") || !body.get("location").isJsonObject()) return;
        JsonObject loc = body.getAsJsonObject("location");
        if (has(loc, "latitude") && has(loc, "longitude")) {
            u.lat = loc.get("latitude").getAsDouble();
            u.lon = loc.get("longitude").getAsDouble();
        }
    }

    String newToken(String fbId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, fbId);
        return token;
    }

    void push(String fbId, JsonObject data) {
        pushes.computeIfAbsent(fbId, k -> new ArrayList<>()).add(data);
    }

    static JsonObject pushData(String type, String gameId) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("gameId", gameId);
        return o;
    }

    // ---- users ----

    JsonObject register(JsonObject b) {
        String fbId = str(b, "fbId");
        if (fbId == null || fbId.isEmpty()) throw new ApiError(400, "fbId is required");
        User u = users.computeIfAbsent(fbId, k -> new User());
        u.fbId = fbId;
        u.fbToken = str(b, "fbToken");
        u.name = str(b, "name");
        u.sex = str(b, "sex");
        u.age = has(b, "age") ? b.get("age").getAsInt() : 0;
        u.defaultPhoto = str(b, "defaultPhoto");
        u.photos = has(b, "photos") ? b.get("photos") : new JsonArray();
        u.filter = has(b, "filter") ? b.get("filter") : null;
        storeLocation(u, b);
        JsonObject payload = new JsonObject();
        payload.addProperty("token", newToken(fbId));
        return ok(payload);
    }

    JsonObject login(JsonObject b) {
        User u = users.get(String.valueOf(str(b, "fbId")));
        String fbToken = str(b, "fbToken");
        if (u == null || fbToken == null || !fbToken.equals(u.fbToken)) {
            throw new ApiError(401, "unknown user or wrong fbToken");
        }
        storeLocation(u, b);
        JsonObject p = new JsonObject();
        p.addProperty("fbId", u.fbId);
        p.addProperty("name", u.name);
        p.addProperty("age", u.age);
        p.addProperty("sex", u.sex);
        p.add("filter", u.filter);
        p.add("photoIds", u.photos);
        p.addProperty("defaultPhoto", u.defaultPhoto);
        p.addProperty("loginToken", newToken(u.fbId));
        return ok(p);
    }

    JsonObject getProfile(User u) {
        JsonObject p = new JsonObject();
        p.addProperty("defaultPhoto", u.defaultPhoto);
        p.add("photos", u.photos);
        p.add("filter", u.filter);
        if (u.lat != null) p.add("location", location(u.lat, u.lon));
        return ok(p);
    }

    JsonObject editProfile(User u, JsonObject b) {
        if (has(b, "defaultPhoto")) u.defaultPhoto = str(b, "defaultPhoto");
        if (has(b, "photos")) u.photos = b.get("photos");
        if (has(b, "filter")) u.filter = b.get("filter");
        return ok();
    }

    JsonObject deleteUser(User u) {
        users.remove(u.fbId);
        tokens.values().removeIf(u.fbId::equals);
        pushes.remove(u.fbId);
        return ok();
    }

    static JsonObject location(double lat, double lon) {
        JsonObject o = new JsonObject();
        o.addProperty("latitude", lat);
        o.addProperty("longitude", lon);
        return o;
    }

    // ---- suggestions ----

    static boolean matchesFilter(JsonElement filter, User other) {
        if (filter == null || !filter.isJsonObject()) return true;
        JsonObject f = filter.getAsJsonObject();
        String sex = str(f, "sex");
        if (sex != null && !sex.isEmpty() && !sex.equalsIgnoreCase(other.sex)) return false;
        int min = has(f, "minAge") ? f.get("minAge").getAsInt() : 0;
        int max = has(f, "maxAge") ? f.get("maxAge").getAsInt() : 0;
        return other.age >= min && (max <= 0 || other.age <= max);
    }

    /** Metres between two users' last positions, or null when either is unknown. */
    static Double metres(User a, User b) {
        if (a == null || b == null || a.lat == null || b.lat == null) return null;
        double r = 6_371_000, dLat = Math.toRadians(b.lat - a.lat), dLon = Math.toRadians(b.lon - a.lon);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    JsonObject suggestions(User me, String query) {
        int count = 10;
        if (query != null) {
            for (String part : query.split("&")) {
                if (part.startsWith("count=")) {
                    try { count = Integer.parseInt(part.substring(6)); } catch (NumberFormatException ignored) { }
                }
            }
        }
        List<User> found = new ArrayList<>();
        for (User u : users.values()) {
            if (!u.fbId.equals(me.fbId) && !me.likes.contains(u.fbId) && !me.reports.contains(u.fbId)
                    && matchesFilter(me.filter, u)) found.add(u);
        }
        found.sort(Comparator.comparingDouble(u -> {
            Double d = metres(me, u);
            return d == null ? Double.MAX_VALUE : d;
        }));
        JsonArray list = new JsonArray();
        for (User u : found.subList(0, Math.max(0, Math.min(count, found.size())))) {
            JsonObject o = new JsonObject();
            o.addProperty("fbId", u.fbId);
            o.addProperty("fbToken", u.fbToken);
            o.add("photos", u.photos);
            o.addProperty("active", true);
            o.addProperty("displayName", u.name);
            list.add(o);
        }
        JsonObject payload = new JsonObject();
        payload.add("suggestions", list);
        return ok(payload);
    }

    JsonObject like(User me, JsonObject b) {
        String fbId = str(b, "fbId");
        if (fbId == null) throw new ApiError(400, "fbId is required");
        me.likes.add(fbId);
        User other = users.get(fbId);
        if (other == null || !other.likes.contains(me.fbId)) return ok();
        Game g = new Game();
        g.id = UUID.randomUUID().toString();
        g.players = new String[] {me.fbId, other.fbId};
        games.put(g.id, g);
        JsonObject payload = new JsonObject();
        payload.addProperty("gameId", g.id);
        payload.addProperty("defaultPhoto", other.defaultPhoto);
        payload.addProperty("fbToken", other.fbToken);
        JsonObject p = pushData("match", g.id);
        p.addProperty("defaultPhoto", me.defaultPhoto);
        p.addProperty("otherFbId", me.fbId);
        p.addProperty("fbToken", me.fbToken);
        push(other.fbId, p);
        return ok(payload);
    }

    JsonObject report(User me, JsonObject b) {
        String fbId = str(b, "fbId");
        if (fbId == null) throw new ApiError(400, "fbId is required");
        me.reports.add(fbId);
        return ok();
    }

    // ---- games ----

    Object gameAction(User me, String gameId, String action, JsonObject b) {
        Game g = games.get(gameId);
        if (g == null || !(g.players[0].equals(me.fbId) || g.players[1].equals(me.fbId))) {
            throw new ApiError(404, "no such game for this user");
        }
        String otherId = g.players[0].equals(me.fbId) ? g.players[1] : g.players[0];
        long now = System.currentTimeMillis();
        refresh(g, now);
        switch (action) {
            case "accept":
                if (has(b, "accept") && !b.get("accept").getAsBoolean()) return end(g, "rejected", "reject", otherId, now);
                if (g.status.equals("pending") && g.accepted.isEmpty()) {
                    g.accepted.add(me.fbId);
                    g.first = me.fbId;
                    g.waitUntil = now + WAIT_MS;
                } else if (g.status.equals("pending") && g.accepted.add(me.fbId)) {
                    g.status = "in_progress";
                    g.startedAt = now;
                    JsonObject p = pushData("accept", g.id);
                    p.addProperty("time", String.valueOf(GAME_MS));
                    p.addProperty("distance", String.valueOf(distance(g)));
                    push(g.first, p);
                }
                return gameResponse(g, now);
            case "waitMore":
                if (g.status.equals("pending")) g.waitUntil = Math.max(g.waitUntil, now) + WAIT_MORE_MS;
                return gameResponse(g, now);
            case "reject": return end(g, "rejected", "reject", otherId, now);
            case "cancel": return end(g, "cancel", "cancel", otherId, now);
            case "timedOut": return end(g, "expired", null, otherId, now);
            case "distance": {
                if (g.status.equals("in_progress")) {
                    Double d = metres(users.get(g.players[0]), users.get(g.players[1]));
                    if (d != null && d <= FINISH_METRES) {
                        g.status = "done";
                        push(g.players[0], pushData("finish", g.id));
                        push(g.players[1], pushData("finish", g.id));
                    }
                }
                JsonObject o = ok();
                o.add("game", gameJson(g, now));
                User other = users.get(otherId);
                JsonObject otherPlayer = new JsonObject();
                otherPlayer.add("location", other != null && other.lat != null ? location(other.lat, other.lon) : location(0, 0));
                o.add("otherPlayer", otherPlayer);
                return o;
            }
            default:
                throw new ApiError(404, "no such game action: " + action);
        }
    }

    /** Lets the clock expire a game: the accept wait, or the game's 15 minutes. */
    static void refresh(Game g, long now) {
        if (g.status.equals("pending") && g.waitUntil > 0 && now > g.waitUntil) g.status = "expired";
        if (g.status.equals("in_progress") && now - g.startedAt > GAME_MS) g.status = "expired";
    }

    JsonObject end(Game g, String status, String pushType, String otherId, long now) {
        g.status = status;
        if (pushType != null) push(otherId, pushData(pushType, g.id));
        return gameResponse(g, now);
    }

    int distance(Game g) {
        Double d = metres(users.get(g.players[0]), users.get(g.players[1]));
        return d == null ? 0 : (int) Math.round(d);
    }

    JsonObject gameJson(Game g, long now) {
        JsonObject o = new JsonObject();
        o.addProperty("gameId", g.id);
        o.addProperty("distance", distance(g));
        o.addProperty("time", g.status.equals("in_progress") ? Math.max(0, GAME_MS - (now - g.startedAt)) : 0);
        o.addProperty("status", g.status);
        return o;
    }

    JsonObject gameResponse(Game g, long now) {
        JsonObject o = ok();
        o.add("game", gameJson(g, now));
        boolean waiting = g.status.equals("pending") && g.waitUntil > 0;
        o.addProperty("timer", waiting ? (int) Math.max(0, (g.waitUntil - now + 999) / 1000) : 0);
        return o;
    }

    // ---- forms, pushes, pictures ----

    JsonObject form(String type) {
        JsonArray items = new JsonArray();
        for (JsonElement e : forms) {
            if (type.equals(str(e.getAsJsonObject(), "type"))) items.add(e);
        }
        JsonObject payload = new JsonObject();
        payload.add("form", items);
        return ok(payload);
    }

    JsonObject takePushes(String fbId) {
        JsonArray list = new JsonArray();
        List<JsonObject> pending = pushes.remove(fbId);
        if (pending != null) pending.forEach(list::add);
        JsonObject payload = new JsonObject();
        payload.add("pushes", list);
        return ok(payload);
    }

    static byte[] picture(String name) {
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(240, 240, 236));
        g.fillRect(0, 0, 256, 256);
        int h = name.hashCode();
        g.setColor(Color.getHSBColor((h & 0xffff) / 65536f, 0.55f + ((h >>> 16) & 0xff) / 1024f, 0.8f));
        g.fillOval(28, 28, 200, 200);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new ApiError(500, "could not draw the picture");
        }
        return out.toByteArray();
    }
}
