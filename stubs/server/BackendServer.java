/*
 * BackendServer: a small working stand-in for the app's backend (the REST service the app reaches
 * at its API setting, here http://127.0.0.1:8765/api/v1) and for the weather service the app asks
 * for a forecast (here http://127.0.0.1:8765/free/v1/weather.ashx). Neither real service can be
 * had, so this one does the work itself, on the JDK alone:
 *   - content: apps, search and groups come from the JSON files in <dataDir>/apps and
 *     <dataDir>/groups (re-read whenever a file changes on disk); an app's version is a hash of
 *     its file, so any edit makes a new version. "{base}" in those files becomes this server's
 *     address. Images are served from <dataDir>/images, guest photos from memory.
 *   - guests: sign-up, login, logout, profile and check-in, lost password, points, tiers,
 *     activities and redemptions, kept in memory until the server stops.
 *   - submissions: feedbacks, surveys, orders, statistics, sessions, crash reports and push
 *     registrations are checked for the fields the app sends and kept in memory;
 *     GET /debug/<collection> shows them.
 *   - weather: a forecast computed from the place asked for and the date.
 * Replies use the app's envelope: HTTP 200 with {"status":{"code":..,"description":..},"data":..};
 * a refused call is HTTP 200 with a 4xx status code.
 *
 * Run: java stubs/server/BackendServer.java [port] [dataDir]
 *      (defaults: 8765 and the "data" folder beside this file); it listens on 127.0.0.1 only.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request goes through handle: readParams fills a Req from the query string and any form or
 * multipart body, then the weather path goes to weather and other non-image paths to route, whose
 * switch on method and first path segment picks a handler. Handlers refuse a call by throwing
 * Fail, which handle turns into the error envelope (for weather, HTTP 400 with data.error). json
 * then writes the reply and puts the Host header's address in place of {base}. Guests, records,
 * avatars, devices and the seq counter are static maps and fields shared by every handler. No
 * executor is set, so the JDK's HttpServer handles exchanges one at a time on its own thread.
 */
public class BackendServer {
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int SIGN_UP_POINTS = 100, CHECK_IN_POINTS = 50, REWARD_VALID_DAYS = 30;
    /** Tiers by total (lifetime) points: threshold, name, description, badge image. */
    static final Object[][] TIERS = {
        {0, "Bronze", "Welcome to the club: every stay earns points.", "badge_bronze"},
        {200, "Silver", "A late check-out whenever we can.", "badge_silver"},
        {500, "Gold", "Room upgrades when available.", "badge_gold"},
        {1000, "Platinum", "Our best room rate and a free night each year.", "badge_platinum"}};

    static Path dataDir;
    static int port;
    static long seq = 0;
    static final Map<String, Guest> guests = new LinkedHashMap<>();
    static final Map<String, List<Map<String, Object>>> records = new TreeMap<>();
    static final Map<String, byte[]> avatars = new HashMap<>();
    static final Map<String, String> devices = new HashMap<>();
    static final Map<Path, Object[]> fileCache = new HashMap<>();

    public static void main(String[] args) throws IOException {
        port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        dataDir = args.length > 1 ? Paths.get(args[1]) : sourceDir().resolve("data");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", BackendServer::handle);
        server.start();
        System.out.println("BackendServer listening on 127.0.0.1:" + port + " (data: " + dataDir.toAbsolutePath() + ")");
    }

    /** The folder of this source file when run as `java .../BackendServer.java`, else stubs/server. */
    static Path sourceDir() {
        for (String part : System.getProperty("sun.java.command", "").split(" ")) {
            if (part.endsWith("BackendServer.java")) {
                Path parent = Paths.get(part).toAbsolutePath().getParent();
                return parent != null ? parent : Paths.get(".");
            }
        }
        return Paths.get("stubs", "server");
    }

    // ---------------------------------------------------------------- request and reply

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    static class Req {
        HttpExchange ex;
        String method, path;
        final List<String[]> params = new ArrayList<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileTypes = new HashMap<>();

        String first(String name) {
            for (String[] p : params) if (p[0].equals(name)) return p[1];
            return null;
        }
        List<String> all(String name) {
            List<String> out = new ArrayList<>();
            for (String[] p : params) if (p[0].equals(name)) out.add(p[1]);
            return out;
        }
        boolean has(String name) { String v = first(name); return v != null && !v.trim().isEmpty(); }
        /** A required, non-blank parameter. */
        String need(String name) {
            if (!has(name)) throw new Fail(422, name + " is required");
            return first(name).trim();
        }
        /** A parameter that must be sent, even if blank. */
        String present(String name) {
            String v = first(name);
            if (v == null) throw new Fail(422, name + " is required");
            return v;
        }
        String opt(String name) { return has(name) ? first(name).trim() : ""; }
        String base() {
            String host = ex.getRequestHeaders().getFirst("Host");
            return "http://" + (host != null ? host : "127.0.0.1:" + port);
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        boolean weather = r.path.equals("/free/v1/weather.ashx");
        int http = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = null;
        Object answer = null;
        try {
            readParams(r);
            if (r.path.startsWith("/images/")) {
                body = image(r.path.substring("/images/".length()));
                if (body == null) throw new Fail(404, "no such image");
                type = r.path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else {
                answer = weather ? weather(r) : route(r);
            }
        } catch (Fail f) {
            body = null;
            answer = weather ? map("data", map("error", List.of(map("msg", f.getMessage())))) : fail(f.code, f.getMessage());
            if (weather) http = 400;
            else if (!r.path.startsWith("/api/v1/")) http = f.code;
        } catch (Exception e) {
            e.printStackTrace();
            http = 500;
            answer = fail(500, String.valueOf(e));
        }
        if (body == null) body = json(answer, r).getBytes(StandardCharsets.UTF_8);
        System.err.println(r.method + " " + ex.getRequestURI() + " -> " + http);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(http, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    static Object route(Req r) {
        if (r.path.startsWith("/debug")) return debug(r.path.replaceAll("^/debug/?", ""));
        if (!r.path.startsWith("/api/v1/")) throw new Fail(404, "not found");
        if (r.first("key") == null) throw new Fail(401, "key is required");
        String[] s = r.path.substring("/api/v1/".length()).replaceAll("/+$", "").split("/");
        String route = r.method + " " + s[0] + (s.length > 1 ? "/*" : "");
        String id = s.length > 1 ? s[1] : null;
        switch (route) {
            case "GET apps": return search(r);
            case "GET apps/*": return app(r, id);
            case "GET groups/*": return group(id);
            case "POST guests": return register(r);
            case "GET guests/*": return guestReply(r, guest(id), null);
            case "PUT guests/*": return updateGuest(r, guest(id));
            case "POST guest_sessions": return login(r);
            case "POST guest_sessions/*": if ("destroy".equals(id)) return logout(r); break;
            case "POST guest_passwords/*": if ("lost".equals(id)) return lostPassword(r); break;
            case "GET activities": return activities(r);
            case "GET redeems": return ok(map("redeems", guest(r.need("guest_id")).redeems));
            case "POST redeems": return redeem(r);
            case "POST feedbacks": return feedback(r);
            case "POST surveys": return survey(r);
            case "POST orders": return order(r);
            case "POST statistics": return statistics(r);
            case "POST sessions": return session(r);
            case "POST exceptions": return crashReport(r);
            case "POST notifications/*": if ("register_android".equals(id)) return pushRegistration(r); break;
            default: break;
        }
        throw new Fail(404, "no route for " + r.method + " " + r.path);
    }

    static Map<String, Object> ok(Object data) {
        return map("status", map("code", 200, "description", "OK"), "data", data);
    }

    static Map<String, Object> fail(int code, String message) {
        return map("status", map("code", code, "description", message), "error", map("description", message));
    }

    // ---------------------------------------------------------------- content: apps, search, groups

    /** The app with this id from <dataDir>/apps/<id>.json, or null. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> loadApp(String id) {
        if (id == null || !id.matches("[0-9A-Za-z_-]+")) return null;
        Object[] entry = load(dataDir.resolve("apps").resolve(id + ".json"));
        if (entry == null) return null;
        Map<String, Object> app = (Map<String, Object>) entry[1];
        app.remove("_about");
        app.putIfAbsent("appy_id", id);
        app.put("version", entry[2]);
        return app;
    }

    /** {stamp, parsed JSON, content hash} of a data file, re-read when its size or time changes. */
    static Object[] load(Path file) {
        try {
            if (!Files.isRegularFile(file)) return null;
            String stamp = Files.getLastModifiedTime(file).toMillis() + ":" + Files.size(file);
            Object[] cached = fileCache.get(file);
            if (cached != null && cached[0].equals(stamp)) return cached;
            byte[] bytes = Files.readAllBytes(file);
            byte[] sha = MessageDigest.getInstance("SHA-1").digest(bytes);
            String version = String.format("%02x%02x%02x%02x%02x", sha[0], sha[1], sha[2], sha[3], sha[4]);
            Object[] entry = {stamp, new Json(new String(bytes, StandardCharsets.UTF_8)).parse(), version};
            fileCache.put(file, entry);
            return entry;
        } catch (Exception e) {
            throw new RuntimeException("cannot read " + file + ": " + e, e);
        }
    }

    static List<Map<String, Object>> allApps() {
        List<Map<String, Object>> apps = new ArrayList<>();
        try (var files = Files.list(dataDir.resolve("apps"))) {
            files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".json")).sorted()
                .forEach(n -> { Map<String, Object> a = loadApp(n.substring(0, n.length() - 5)); if (a != null) apps.add(a); });
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return apps;
    }

    static Object app(Req r, String id) {
        Map<String, Object> app = loadApp(id);
        if (app == null) throw new Fail(404, "no app " + id);
        if (app.get("version").equals(r.first("version"))) return map("status", map("code", 304, "description", "Not Modified"));
        return ok(app);
    }

    static Object search(Req r) {
        String q = r.opt("name").toLowerCase(Locale.ROOT);
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> app : allApps()) {
            if (str(app.get("name")).toLowerCase(Locale.ROOT).contains(q)) found.add(summary(app));
        }
        if (found.isEmpty()) throw new Fail(404, "no app matches " + q);
        return ok(map("apps", found));
    }

    @SuppressWarnings("unchecked")
    static Object group(String id) {
        Object[] entry = id != null && id.matches("[0-9A-Za-z_-]+") ? load(dataDir.resolve("groups").resolve(id + ".json")) : null;
        if (entry == null) throw new Fail(404, "no group " + id);
        List<Object> sections = new ArrayList<>();
        for (Object o : arr(((Map<String, Object>) entry[1]).get("sections"))) {
            Map<String, Object> section = obj(o);
            List<Object> apps = new ArrayList<>();
            for (Object appId : arr(section.get("apps"))) {
                Map<String, Object> app = loadApp(str(appId));
                if (app != null) apps.add(summary(app));
            }
            sections.add(map("title", section.get("title"), "sort_order", section.get("sort_order"), "apps", apps));
        }
        return ok(map("sections", sections));
    }

    /** An app as a search result or group tile. */
    static Map<String, Object> summary(Map<String, Object> app) {
        Map<String, Object> geo = obj(app.get("geo")), detail = defaultDetail(app);
        return map("appy_id", app.get("appy_id"), "name", app.get("name"), "city", geo.get("city"),
            "country", geo.get("country"), "welcome_text", detail.get("welcome_line_one"),
            "background", map("ah_thumb", obj(obj(app.get("theme")).get("background")).get("ah_thumb")));
    }

    static Map<String, Object> defaultDetail(Map<String, Object> app) {
        Map<String, Object> first = null;
        for (Object d : obj(app.get("details")).values()) {
            if (first == null) first = obj(d);
            if (Boolean.TRUE.equals(obj(d).get("default_language"))) return obj(d);
        }
        return first != null ? first : map();
    }

    /**
     * The page (type "page") or item (type "item") with this id: {app, page or item}. The app
     * named by preferredApp is searched first, then every app; ids are unique across apps.
     */
    static Object[] findContent(String preferredApp, String id, String type) {
        List<Map<String, Object>> apps = new ArrayList<>();
        Map<String, Object> preferred = loadApp(preferredApp);
        if (preferred != null) apps.add(preferred);
        apps.addAll(allApps());
        for (Map<String, Object> app : apps)
            for (Object d : obj(app.get("details")).values())
                for (Object m : arr(obj(d).get("menus")))
                    for (Object p : arr(obj(m).get("pages"))) {
                        if (type.equals("page") && id.equals(str(obj(p).get("id")))) return new Object[] {app, obj(p)};
                        if (type.equals("item"))
                            for (Object i : arr(obj(p).get("items")))
                                if (id.equals(str(obj(i).get("id")))) return new Object[] {app, obj(i)};
                    }
        return null;
    }

    static String appName(String appyId) {
        Map<String, Object> app = loadApp(appyId);
        return app == null ? "" : str(app.get("name"));
    }

    static byte[] image(String name) throws IOException {
        if (name.startsWith("avatars/")) return avatars.get(name.substring("avatars/".length()));
        if (!name.matches("[0-9A-Za-z_.-]+") || name.startsWith(".")) return null;
        Path file = dataDir.resolve("images").resolve(name);
        return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    // ---------------------------------------------------------------- guests

    static class Guest {
        String id, deviceId = "", email = "", password = "", firstName = "", lastName = "", phone = "",
            gender = "", address = "", city = "", country = "", birthdate = "", avatar = "", createdAt;
        final List<String> facebookIds = new ArrayList<>();
        int available, total;
        final List<Map<String, Object>> activities = new ArrayList<>(), redeems = new ArrayList<>();

        Map<String, Object> profile(String base) {
            int tier = 0;
            for (int i = 0; i < TIERS.length; i++) if (total >= (int) TIERS[i][0]) tier = i;
            int toNext = tier + 1 < TIERS.length ? (int) TIERS[tier + 1][0] - total : 0;
            String badge = base + "/images/" + TIERS[tier][3] + ".png";
            Map<String, Object> p = map("guest_id", id, "first_name", firstName, "last_name", lastName, "email", email,
                "phone", phone, "gender", gender, "address", address, "city", city, "country", country,
                "avatar", avatar.startsWith("/") ? base + avatar : avatar, "birthdate", birthdate,
                "available_points", available, "total_points", total, "points_to_next_status", toNext,
                "status", map("name", TIERS[tier][1], "description", TIERS[tier][2],
                    "badge", map("ah_thumb", badge, "ah_small", badge, "ah_medium", badge)),
                "created_at", createdAt);
            if (!facebookIds.isEmpty()) p.put("facebook_ids", facebookIds);
            return p;
        }
    }

    static Guest guest(String id) {
        Guest g = id == null ? null : guests.get(id);
        if (g == null) throw new Fail(404, "no guest " + id);
        return g;
    }

    static Guest byEmail(String email) {
        for (Guest g : guests.values()) if (!email.isEmpty() && g.email.equalsIgnoreCase(email)) return g;
        return null;
    }

    static Guest byFacebookId(String fbId) {
        for (Guest g : guests.values()) if (g.facebookIds.contains(fbId)) return g;
        return null;
    }

    /** The device id sent with the request, else one kept per Appy-Identifier header. */
    static String deviceId(Req r) {
        if (r.has("device_id")) return r.opt("device_id");
        String ident = r.ex.getRequestHeaders().getFirst("Appy-Identifier");
        if (ident == null) return String.format("D%09d", ++seq);
        return devices.computeIfAbsent(ident, k -> String.format("D%09d", ++seq));
    }

    static Map<String, Object> guestReply(Req r, Guest g, Boolean existing) {
        g.deviceId = deviceId(r);
        Map<String, Object> data = g.profile(r.base());
        if (existing != null) data.put("existing_guest", existing);
        return map("status", map("code", 200, "description", "OK"),
            "guest", map("guest_id", g.id, "device_id", g.deviceId), "data", data);
    }

    static String now() { return LocalDateTime.now(ZoneOffset.UTC).format(TS); }

    /** Records an activity for the guest and moves the points. */
    static Map<String, Object> activity(Req r, Guest g, String name, String appyId, int earned, int spent,
                                        String target, String objectId, String objectType, Map<String, Object> info) {
        g.available += earned - spent;
        g.total += earned;
        Map<String, Object> a = map("id", String.format("%010d", ++seq), "activity_name", name,
            "description", earned > 0 ? name.replace('_', ' ') + " bonus" : "", "target_details", target,
            "appy_id", appyId, "hotel_name", appName(appyId), "device_id", deviceId(r), "activity_id", objectId,
            "activity_type", objectType, "points_earned", earned, "points_spent", spent, "created_at", now(), "active", true);
        if (info != null) a.put("additional_info", info);
        g.activities.add(0, a);
        return a;
    }

    static Object register(Req r) {
        String email = r.opt("guest[email]"), fbId = r.opt("guest[facebook_id]");
        if (!fbId.isEmpty()) {
            Guest known = byFacebookId(fbId);
            if (known == null && (known = byEmail(email)) != null) known.facebookIds.add(fbId);
            if (known != null) {
                activity(r, known, "log_in", r.opt("appy_id"), 0, 0, "Facebook", known.id, "Guest", null);
                return guestReply(r, known, true);
            }
        } else {
            if (!email.contains("@")) throw new Fail(422, "a valid guest[email] is required");
            r.need("guest[password]");
            if (byEmail(email) != null) throw new Fail(409, "a guest with this email already exists");
        }
        Guest g = new Guest();
        g.id = String.valueOf(5000000 + ++seq);
        g.createdAt = now();
        if (!fbId.isEmpty()) g.facebookIds.add(fbId);
        setProfile(r, g);
        guests.put(g.id, g);
        activity(r, g, "sign_up", r.opt("appy_id"), SIGN_UP_POINTS, 0, "", g.id, "Guest", null);
        return guestReply(r, g, false);
    }

    /** Copies the guest[...] fields that were sent (blank ones are left as they are). */
    static void setProfile(Req r, Guest g) {
        if (r.has("guest[email]")) {
            Guest other = byEmail(r.opt("guest[email]"));
            if (other != null && other != g) throw new Fail(409, "a guest with this email already exists");
            g.email = r.opt("guest[email]");
        }
        if (r.has("guest[birthdate]")) {
            String b = r.opt("guest[birthdate]");
            try {
                g.birthdate = LocalDate.parse(b.length() > 10 ? b.substring(0, 10) : b).toString();
            } catch (Exception e) {
                throw new Fail(422, "guest[birthdate] must be yyyy-MM-dd HH:mm:ss");
            }
        }
        if (r.has("guest[password]")) g.password = r.first("guest[password]");
        if (r.has("guest[first_name]")) g.firstName = r.opt("guest[first_name]");
        if (r.has("guest[last_name]")) g.lastName = r.opt("guest[last_name]");
        if (r.has("guest[phone]")) g.phone = r.opt("guest[phone]");
        if (r.has("guest[gender]")) g.gender = r.opt("guest[gender]");
        if (r.has("guest[address]")) g.address = r.opt("guest[address]");
        if (r.has("guest[city]")) g.city = r.opt("guest[city]");
        if (r.has("guest[country]")) g.country = r.opt("guest[country]");
        if (r.has("guest[avatar_url]")) g.avatar = r.opt("guest[avatar_url]");
    }

    static Object updateGuest(Req r, Guest g) {
        // A check-in carries its own appy_id before the common one, and room or dates when set.
        boolean checkIn = r.has("room_number") || r.has("check_in_date") || r.has("check_out_date") || r.all("appy_id").size() > 1;
        String appyId = r.opt("appy_id"), in = date(r, "check_in_date", false), out = date(r, "check_out_date", false);
        if (checkIn && loadApp(appyId) == null) throw new Fail(422, "no app " + appyId);
        if (!in.isEmpty() && !out.isEmpty() && out.compareTo(in) < 0) throw new Fail(422, "check_out_date is before check_in_date");
        byte[] photo = r.files.get("guest[avatar]");
        String photoType = r.fileTypes.getOrDefault("guest[avatar]", "");
        if (photo != null && (photo.length == 0 || !photoType.startsWith("image/"))) throw new Fail(422, "guest[avatar] must be an image");
        setProfile(r, g);
        if (photo != null) {
            String name = g.id + "-" + (++seq) + (photoType.contains("png") ? ".png" : ".jpg");
            avatars.put(name, photo);
            g.avatar = "/images/avatars/" + name;
        }
        if (checkIn) activity(r, g, "check_in", appyId, CHECK_IN_POINTS, 0, appName(appyId), appyId, "CheckIn",
            map("room_number", r.opt("room_number"), "check_in_date", in, "check_out_date", out, "end_date", out));
        return guestReply(r, g, null);
    }

    static Object login(Req r) {
        String email = r.opt("email"), fbId = r.opt("facebook_id");
        Guest g = null;
        if (!fbId.isEmpty()) g = byFacebookId(fbId);
        else if (r.has("password")) {
            g = byEmail(email);
            if (g != null && !g.password.equals(r.first("password"))) g = null;
        }
        if (g == null) throw new Fail(400, "email or password is incorrect");
        activity(r, g, "log_in", r.opt("appy_id"), 0, 0, "", g.id, "Guest", null);
        return guestReply(r, g, null);
    }

    static Object logout(Req r) {
        Guest g = guest(r.need("guest_id"));
        activity(r, g, "log_out", r.opt("appy_id"), 0, 0, "", g.id, "Guest", null);
        return ok(map("guest_id", g.id));
    }

    static Object lostPassword(Req r) {
        Guest g = byEmail(r.need("email"));
        if (g == null) throw new Fail(404, "no guest with this email");
        store(r, "password_resets", map("guest_id", g.id, "email", g.email));
        return ok(map("email", g.email));
    }

    static Object activities(Req r) {
        Guest g = guest(r.need("guest_id"));
        int count = intParam(r, "count", 100), offset = intParam(r, "offset", 0), n = g.activities.size();
        List<Map<String, Object>> page = g.activities.subList(Math.min(offset, n), Math.min(offset + count, n));
        return ok(map("total", n, "count", page.size(), "offset", offset, "activities", new ArrayList<>(page)));
    }

    static Object redeem(Req r) {
        Guest g = guest(r.need("guest_id"));
        String pageId = r.need("base_content_id");
        int quantity = intParam(r, "quantity", -1);
        Object[] found = findContent(r.first("appy_id"), pageId, "page");
        if (found == null) throw new Fail(404, "no page " + pageId);
        Map<String, Object> app = obj(found[0]), page = obj(found[1]);
        if (!"redeemable".equals(page.get("category"))) throw new Fail(422, "page " + pageId + " is not a reward");
        int price = (int) num(page.get("price"), 0), min = (int) num(page.get("minimum"), 1), max = (int) num(page.get("maximum"), 0);
        if (quantity < min || (max > 0 && quantity > max))
            throw new Fail(422, "quantity must be at least " + min + (max > 0 ? " and at most " + max : ""));
        int cost = quantity * price;
        if (cost > g.available) throw new Fail(422, "not enough points: " + cost + " needed, " + g.available + " available");
        LocalDateTime at = LocalDateTime.now(ZoneOffset.UTC);
        String appyId = str(app.get("appy_id")), end = at.plusDays(REWARD_VALID_DAYS).format(TS);
        Map<String, Object> redeem = map("id", String.format("%010d", ++seq), "appy_id", appyId, "device_id", deviceId(r),
            "guest_id", g.id, "base_content_id", pageId, "base_content_name", page.get("title"),
            "redeemed_at", at.format(TS), "end_date", end, "quantity", quantity, "redeemable_min", min,
            "points_spent", cost, "redeemable_points", price);
        g.redeems.add(0, redeem);
        activity(r, g, "redeem", appyId, 0, cost, str(page.get("title")), str(redeem.get("id")), "Redeem",
            map("quantity", quantity, "end_date", end, "base_content_name", page.get("title")));
        return ok(map("new_balance", g.available, "redeem", redeem));
    }

    // ---------------------------------------------------------------- submissions

    /** Keeps a record with the common parameters; an equal object_hash replaces the earlier record. */
    static Map<String, Object> store(Req r, String collection, Map<String, Object> record) {
        List<Map<String, Object>> list = records.computeIfAbsent(collection, k -> new ArrayList<>());
        record.putIfAbsent("appy_id", r.opt("appy_id"));
        record.put("device_id", r.opt("device_id"));
        record.put("guest_id", r.opt("guest_id"));
        record.put("received_at", now());
        Object hash = record.get("object_hash");
        list.removeIf(old -> hash != null && hash.equals(old.get("object_hash")));
        record.put("id", String.valueOf(++seq));
        list.add(record);
        return record;
    }

    /** The guest who sent this, if one is signed in. */
    static Guest sender(Req r) {
        return r.has("guest_id") ? guests.get(r.opt("guest_id")) : null;
    }

    static Object feedback(Req r) {
        String type = r.need("type"), object = r.need("object");
        if (!List.of("idea", "question", "problem", "praise").contains(type)) throw new Fail(422, "unknown type " + type);
        if (!List.of("App", "Menu", "Page").contains(object)) throw new Fail(422, "unknown object " + object);
        if (!r.need("email").contains("@")) throw new Fail(422, "a valid email is required");
        Map<String, Object> f = store(r, "feedbacks", map("appy_id", r.need("appy_id"), "name", r.opt("name"),
            "email", r.opt("email"), "comment", r.need("comment"), "type", type, "object", object, "object_id", r.need("object_id")));
        Guest g = sender(r);
        if (g != null) activity(r, g, "feedback", r.opt("appy_id"), 0, 0, type, str(f.get("id")), "Feedback", null);
        return ok(map("id", f.get("id")));
    }

    static Object survey(Req r) {
        List<Object> answers = new ArrayList<>();
        for (int i = 0; r.first("answers[" + i + "][question_id]") != null; i++) {
            String p = "answers[" + i + "]";
            int score = intParam(r, p + "[score]", 0);
            if (score < 1 || score > 5) throw new Fail(422, p + "[score] must be 1 to 5");
            answers.add(map("question_id", r.need(p + "[question_id]"), "question", r.present(p + "[question]"), "score", score));
        }
        if (answers.isEmpty()) throw new Fail(422, "answers are required");
        Map<String, Object> s = store(r, "surveys", map("appy_id", r.need("appy_id"), "language", r.need("language"),
            "object_hash", r.need("object_hash"), "name", r.opt("name"), "email", r.opt("email"), "answers", answers));
        Guest g = sender(r);
        if (g != null) activity(r, g, "survey", r.opt("appy_id"), 0, 0, "", str(s.get("id")), "Survey", null);
        return ok(map("id", s.get("id"), "answers", answers.size()));
    }

    static Object order(Req r) {
        String appyId = r.need("appy_id"), type = r.need("type"), action = r.need("order_action");
        if (loadApp(appyId) == null) throw new Fail(422, "no app " + appyId);
        if (!List.of("order", "booking").contains(type)) throw new Fail(422, "unknown type " + type);
        if (!List.of("checkout", "void").contains(action)) throw new Fail(422, "unknown order_action " + action);
        Map<String, Object> customer = map();
        for (String f : List.of("first_name", "last_name", "phone", "email", "customer_ref", "comment"))
            customer.put(f, r.present("customer[" + f + "]"));
        List<Object> items = new ArrayList<>();
        double total = 0;
        for (int i = 0; r.first("items[" + i + "][orderable_id]") != null; i++) {
            String p = "items[" + i + "]", id = r.need(p + "[orderable_id]"), kind = r.need(p + "[orderable_type]");
            int quantity = intParam(r, p + "[quantity]", 0);
            if (quantity < 1) throw new Fail(422, p + "[quantity] must be at least 1");
            Object[] found = kind.equals("Appy::BaseContent") ? findContent(appyId, id, "page")
                : kind.equals("Appy::ContentItem") ? findContent(appyId, id, "item") : null;
            if (found == null || !appyId.equals(str(obj(found[0]).get("appy_id"))))
                throw new Fail(422, p + ": no " + kind + " " + id + " in app " + appyId);
            double price = num(obj(found[1]).get("price"), 0);
            total += price * quantity;
            items.add(map("orderable_id", id, "orderable_type", kind, "title", obj(found[1]).get("title"), "quantity", quantity,
                "price", price, "object_hash", r.need(p + "[object_hash]"), "created_at", date(r, p + "[created_at]", true),
                "updated_at", date(r, p + "[updated_at]", true)));
        }
        if (action.equals("checkout") && items.isEmpty()) throw new Fail(422, "a checkout needs items");
        Map<String, Object> o = store(r, "orders", map("appy_id", appyId, "object_hash", r.need("object_hash"), "type", type,
            "order_action", action, "created_at", date(r, "created_at", true), "updated_at", date(r, "updated_at", true),
            "start_date", date(r, "start_date", false), "customer", customer, "items", items, "total", total));
        Guest g = sender(r);
        if (g != null && action.equals("checkout")) activity(r, g, type, appyId, 0, 0, appName(appyId), str(o.get("id")), "Order", null);
        return ok(map("id", o.get("id"), "order_action", action, "total", total));
    }

    static Object statistics(Req r) {
        int n = 0;
        for (String line : r.need("data").split("\n")) {
            if (line.trim().isEmpty()) continue;
            String[] f = line.trim().split(",", -1);
            if (f.length != 5) throw new Fail(422, "a statistics line needs 5 fields: " + line);
            try {
                LocalDateTime.parse(f[4], TS);
            } catch (Exception e) {
                throw new Fail(422, "bad date in statistics line: " + line);
            }
            store(r, "statistics", map("appy_id", f[0], "action", f[1], "object", f[2], "object_id", f[3], "at", f[4]));
            n++;
        }
        return ok(map("lines", n));
    }

    static Object session(Req r) {
        String start = date(r, "start", true), stop = date(r, "stop", true);
        long seconds = java.time.Duration.between(LocalDateTime.parse(start, TS), LocalDateTime.parse(stop, TS)).getSeconds();
        Map<String, Object> s = store(r, "sessions", map("appy_id", r.need("appy_id"), "start", start, "stop", stop, "seconds", seconds));
        return ok(map("id", s.get("id")));
    }

    static Object crashReport(Req r) {
        return ok(map("id", store(r, "exceptions", map("subject", r.need("subject"), "body", r.need("body"))).get("id")));
    }

    static Object pushRegistration(Req r) {
        Map<String, Object> registration = map("token", r.need("token"),
            "configuration_id", r.present("configuration_id"), "accepted_content", r.present("accepted_content"));
        records.computeIfAbsent("notifications", k -> new ArrayList<>()).removeIf(old -> old.get("token").equals(registration.get("token")));
        return ok(map("id", store(r, "notifications", registration).get("id")));
    }

    static Object debug(String name) {
        if (name.isEmpty()) {
            Map<String, Object> counts = map("guests", guests.size());
            records.forEach((k, v) -> counts.put(k, v.size()));
            return ok(counts);
        }
        if (name.equals("guests")) {
            List<Object> list = new ArrayList<>();
            for (Guest g : guests.values()) {
                Map<String, Object> p = g.profile("{base}");
                p.put("device_id", g.deviceId);
                p.put("activities", g.activities);
                p.put("redeems", g.redeems);
                list.add(p);
            }
            return ok(list);
        }
        if (!records.containsKey(name)) throw new Fail(404, "nothing stored as " + name);
        return ok(records.get(name));
    }

    // ---------------------------------------------------------------- weather

    static final int[] MILD = {113, 113, 113, 116, 116, 119, 122, 143, 176, 263, 293, 296, 302, 308, 353, 356, 392};
    static final int[] COLD = {113, 116, 119, 122, 248, 179, 227, 326, 332, 368};
    static final Map<Integer, String> WEATHER = new HashMap<>();
    static {
        String[] names = {"113", "Sunny", "116", "Partly Cloudy", "119", "Cloudy", "122", "Overcast", "143", "Mist",
            "248", "Fog", "176", "Patchy rain nearby", "263", "Patchy light drizzle", "293", "Patchy light rain",
            "296", "Light rain", "302", "Moderate rain", "308", "Heavy rain", "353", "Light rain shower",
            "356", "Moderate or heavy rain shower", "392", "Patchy light rain with thunder", "179", "Patchy snow nearby",
            "227", "Blowing snow", "326", "Light snow", "332", "Moderate snow", "368", "Light snow showers"};
        for (int i = 0; i < names.length; i += 2) WEATHER.put(Integer.parseInt(names[i]), names[i + 1]);
    }

    /**
     * A forecast for q ("lat,lng", or a city known to the apps' data, else any name): day
     * temperatures follow latitude and season, the weather of each day follows a hash of q and
     * the date, and the current temperature follows the local hour.
     */
    static Object weather(Req r) {
        if (r.first("key") == null) throw new Fail(400, "key is required");
        String q = r.need("q");
        int days = Math.max(1, Math.min(5, intParam(r, "num_of_days", 5)));
        double lat, lng;
        String[] parts = q.split(",");
        try {
            lat = Double.parseDouble(parts[0].trim());
            lng = Double.parseDouble(parts[1].trim());
        } catch (Exception notCoordinates) {
            Map<String, Object> geo = null;
            for (Map<String, Object> app : allApps())
                if (str(obj(app.get("geo")).get("city")).equalsIgnoreCase(parts[0].trim())) geo = obj(app.get("geo"));
            int h = Math.floorMod(q.toLowerCase(Locale.ROOT).hashCode(), 100000);
            lat = geo != null ? num(geo.get("lat"), 0) : (h % 1200) / 10.0 - 60;
            lng = geo != null ? num(geo.get("lng"), 0) : (h % 3600) / 10.0 - 180;
        }
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        List<Object> forecast = new ArrayList<>();
        int[] todayTemps = null;
        int todayCode = 113;
        for (int d = 0; d < days; d++) {
            LocalDate date = today.plusDays(d);
            int h = (q + "|" + date).hashCode();
            h = Math.floorMod((h ^ (h >>> 16)) * 0x45d9f3b ^ (h >>> 7), 1000003);
            double season = 0.2 * Math.abs(lat) * Math.cos(2 * Math.PI * (date.getDayOfYear() - 196) / 365.25) * Math.signum(lat);
            int max = (int) Math.round(32 - 0.32 * Math.abs(lat) + season + (h % 5) - 2);
            int min = max - 6 - (h / 5) % 5;
            int[] codes = max <= 1 ? COLD : MILD;
            int code = codes[(h / 25) % codes.length];
            if (d == 0) { todayTemps = new int[] {min, max}; todayCode = code; }
            forecast.add(map("date", date.toString(), "tempMaxC", String.valueOf(max), "tempMinC", String.valueOf(min),
                "tempMaxF", String.valueOf(fahrenheit(max)), "tempMinF", String.valueOf(fahrenheit(min)),
                "weatherCode", String.valueOf(code), "weatherDesc", List.of(map("value", WEATHER.get(code)))));
        }
        double hour = Math.floorMod((int) Math.round((LocalDateTime.now(ZoneOffset.UTC).getHour() + lng / 15) * 10), 240) / 10.0;
        int now = (int) Math.round(todayTemps[0] + (todayTemps[1] - todayTemps[0]) * (1 + Math.cos(2 * Math.PI * (hour - 15) / 24)) / 2);
        Map<String, Object> current = map("temp_C", String.valueOf(now), "temp_F", String.valueOf(fahrenheit(now)),
            "weatherCode", String.valueOf(todayCode), "weatherDesc", List.of(map("value", WEATHER.get(todayCode))));
        return map("data", map("current_condition", List.of(current), "weather", forecast));
    }

    static int fahrenheit(int c) { return (int) Math.round(c * 9 / 5.0 + 32); }

    // ---------------------------------------------------------------- parameters

    static void readParams(Req r) throws IOException {
        parseQuery(r.ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, r);
        if (r.method.equals("GET")) return;
        byte[] body = r.ex.getRequestBody().readAllBytes();
        String type = String.valueOf(r.ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (type.startsWith("multipart/form-data") && b.find()) multipart(body, b.group(1), r);
        else if (type.startsWith("application/x-www-form-urlencoded")) parseQuery(new String(body, StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1, r);
    }

    static void parseQuery(String query, java.nio.charset.Charset cs, Req r) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            r.params.add(new String[] {URLDecoder.decode(k, cs), URLDecoder.decode(v, cs)});
        }
    }

    /** multipart/form-data: text parts (read as ISO-8859-1, as the app sends them) and file parts. */
    static void multipart(byte[] body, String boundary, Req r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delimiter, start), headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = headerValue(head, "(?:^|[;\\s])name=\"([^\"]*)\""), file = headerValue(head, "filename=\"([^\"]*)\"");
            if (name != null && file != null) {
                r.files.put(name, content);
                String ct = headerValue(head, "(?im)^content-type:\\s*(\\S+)");
                r.fileTypes.put(name, ct != null ? ct.toLowerCase(Locale.ROOT) : "application/octet-stream");
            } else if (name != null) {
                r.params.add(new String[] {name, new String(content, StandardCharsets.ISO_8859_1)});
            }
            pos = next;
        }
    }

    static String headerValue(String head, String regex) {
        Matcher m = Pattern.compile(regex).matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    static int intParam(Req r, String name, int fallback) {
        if (!r.has(name)) return fallback;
        try {
            return Integer.parseInt(r.opt(name));
        } catch (NumberFormatException e) {
            throw new Fail(422, name + " must be a whole number");
        }
    }

    /** A "yyyy-MM-dd HH:mm:ss" parameter; "" when optional and not sent. */
    static String date(Req r, String name, boolean required) {
        if (!r.has(name)) {
            if (required) throw new Fail(422, name + " is required");
            return "";
        }
        try {
            return LocalDateTime.parse(r.opt(name), TS).format(TS);
        } catch (Exception e) {
            throw new Fail(422, name + " must be yyyy-MM-dd HH:mm:ss");
        }
    }

    // ---------------------------------------------------------------- JSON

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object o) { return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>(); }

    @SuppressWarnings("unchecked")
    static List<Object> arr(Object o) { return o instanceof List ? (List<Object>) o : new ArrayList<>(); }

    static String str(Object o) {
        if (o == null) return "";
        if (o instanceof Double && (Double) o == Math.rint((Double) o) && Math.abs((Double) o) < 1e15) return String.valueOf(((Double) o).longValue());
        return String.valueOf(o);
    }

    static double num(Object o, double fallback) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return Double.parseDouble(String.valueOf(o));
        } catch (Exception e) {
            return fallback;
        }
    }

    /** Writes the answer as JSON (non-ASCII as \\u escapes) with {base} made this server's address. */
    static String json(Object value, Req r) {
        StringBuilder sb = new StringBuilder();
        write(value, sb);
        return sb.toString().replace("{base}", r.ex != null ? r.base() : "http://127.0.0.1:" + port);
    }

    static void write(Object v, StringBuilder sb) {
        if (v == null) sb.append("null");
        else if (v instanceof Boolean || v instanceof Integer || v instanceof Long) sb.append(v);
        else if (v instanceof Number) sb.append(str(v));
        else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(String.valueOf(e.getKey()), sb);
                sb.append(':');
                write(e.getValue(), sb);
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            for (int i = 0; i < ((List<?>) v).size(); i++) {
                if (i > 0) sb.append(',');
                write(((List<?>) v).get(i), sb);
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : String.valueOf(v).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c == '\n') sb.append("\\n");
                else if (c == '\r') sb.append("\\r");
                else if (c == '\t') sb.append("\\t");
                else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    /** A small JSON reader: objects become LinkedHashMaps, arrays Lists, numbers Long or Double. */
    static class Json {
        final String s;
        int i = 0;
        Json(String s) { this.s = s; }

        Object parse() {
            Object v = value();
            if (skip() < s.length()) throw error("trailing text");
            return v;
        }

        Object value() {
            if (skip() >= s.length()) throw error("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                if (next('}')) return m;
                do {
                    skip();
                    String k = string();
                    expect(':');
                    m.put(k, value());
                } while (next(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                if (next(']')) return l;
                do l.add(value()); while (next(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            for (Object word : new Object[] {true, false, null})
                if (s.startsWith(String.valueOf(word), i)) { i += String.valueOf(word).length(); return word; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw error("unexpected '" + c + "'");
            return n.matches("-?\\d{1,18}") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (i < s.length() && s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c != '\\') sb.append(c);
                else if (s.charAt(i) == 'u') { sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 5; }
                else { c = s.charAt(i++); sb.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c); }
            }
            expect('"');
            return sb.toString();
        }

        int skip() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; return i; }
        boolean next(char c) { if (skip() < s.length() && s.charAt(i) == c) { i++; return true; } return false; }
        void expect(char c) { if (!next(c)) throw error("expected '" + c + "'"); }
        RuntimeException error(String what) { return new IllegalArgumentException("JSON: " + what + " at " + i); }
    }
}
