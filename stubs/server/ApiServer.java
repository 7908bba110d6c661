/*
 * Stand-in for the app's REST backend, which cannot be had. It serves the endpoints declared by
 * the app's Retrofit interface (profile.api.ProfileApi) with the JSON field names of the app's
 * entity classes (mobi.zalmerix.smax.entity), keeps everything in memory and is run in-process by
 * the Robolectric tests and the README start example (ApiServer.start).
 * Devices are identified by the OkHttp Basic auth the app sends (user "<device uid>/android",
 * password the hashed uid). Error bodies carry the substrings ApiErrorLogger switches on.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public final class ApiServer {
    static final String NOT_AUTH = "User not authenticated", BANNED = "Device Banned", NEED_CERT = "Need Certification",
            MAINTENANCE = "Server maintenance";
    /**
     * PAGE is the size of every paged list, so page n holds items (n-1)*20 to n*20-1. MIN_AGE is
     * checked at registration and on profile update. FREE_CREDITS is the floor that session() tops
     * free credits up to once a day.
     */
    static final int PAGE = 20, MIN_AGE = 17, FREE_CREDITS = 3;
    /**
     * DAY is 24 h in ms. ONLINE_MS is 300,000 ms, the window in which the last authenticated
     * request still counts as online.
     */
    static final long DAY = 86_400_000L, ONLINE_MS = 5 * 60_000L;
    static final String SUBSCRIPTION = "subscription_weekly";
    /**
     * These are the only values register and updateProfile accept for here_for and status.
     */
    static final Set<String> HERE_FOR = Set.of("chat", "love", "hot"), STATUS = Set.of("u", "s", "o", "r");
    /**
     * HTML escaping is off so characters such as '=' and '&' in file URLs and tokens are written
     * literally instead of as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RND = new SecureRandom();

    private final HttpServer http;
    private final ExecutorService pool;
    private final XmppAccounts xmpp = new XmppAccounts();
    private final List<Route> routes = new ArrayList<>();

    // ---- in-memory state, guarded by `this` (files are concurrent) ----
    private final Map<String, Profile> profiles = new LinkedHashMap<>();
    private final Map<String, String> byDevice = new HashMap<>();               // device key -> profile id
    private final Set<String> banned = new HashSet<>();
    private final Map<String, Map<String, Long>> likes = new HashMap<>();       // from -> (to -> ts)
    private final Map<String, Set<String>> dislikes = new HashMap<>();          // from -> to
    private final Map<String, Map<String, Long>> visits = new HashMap<>();      // visited -> (visitor -> ts)
    private final Map<String, JsonObject> videos = new HashMap<>();             // video message metas by id
    private final Map<String, JsonObject> certs = new HashMap<>();              // certification requests by id
    private final Map<String, List<String[]>> inspirations = new HashMap<>();   // lang -> [id, content]
    private final Map<String, List<JsonObject>> journal = new HashMap<>();      // kept reports, feedback, actions...
    /**
     * These are concurrent maps because GET files/{name} reads them in handle() without taking the
     * lock.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> fileTypes = new ConcurrentHashMap<>();
    /**
     * The test hooks write these without the lock and request threads read them, hence volatile.
     */
    private volatile String maintenance;
    private volatile boolean externalAds;
    private volatile String contestUrl;
    private volatile String minVersion = "1.0", currentVersion = "86.6";

    /** One profile, with its device, credits, portfolio and chat account. */
    static final class Profile {
        /**
         * deviceKey is the Basic-auth user (e.g. "<uid>/android") that byDevice maps to this
         * profile. chatUser is the profile id and chatPass a random token; both go out in the
         * session answer.
         */
        String id, deviceKey, devUid, devType, password, pseudo, gender, hereFor = "chat", lookingFor = "a",
                status = "u", description = "", notifToken, language, wpushId, chatUser, chatPass, turnCred;
        LocalDate birth;
        Integer weight, height;
        double lat, lon;
        /**
         * newFreeCredits is true only in the one session answer that raised free credits.
         * acceptVideoCall starts true.
         */
        boolean certified, certifiedOnly, acceptVideoCall = true, subscriber, newFreeCredits;
        int free, paid;
        /**
         * All timestamps are epoch milliseconds. lastSeen is refreshed on each authenticated
         * request, matchesSeenTs when the first matches page is listed, and chatTriedTs when a
         * chat registration is scheduled.
         */
        long created, updatedTs, lastSeen, nextFreeTs, matchesSeenTs, chatTriedTs;
        /**
         * Volatile because registerChat sets it outside the server lock, holding only this
         * profile's monitor.
         */
        volatile boolean chatRegistered;
        /**
         * updateProfile can change only the keys already present here; register may set the last
         * three.
         */
        JsonObject notification = o("fav_connected", false, "matches", true, "smax_from_girl", true, "news", true,
                "message_received", true);
        JsonObject avatar;                                    // PortfolioItemUrls
        final List<JsonObject> items = new ArrayList<>();     // PortfolioItem
        /**
         * Ids of profiles allowed to see this profile's private portfolio items, kept in grant
         * order.
         */
        final Set<String> authorized = new LinkedHashSet<>(); // may see my private items
        /**
         * Ids this profile has blocked; reachable() and visible() check it in both directions.
         */
        final Set<String> blocked = new HashSet<>();
    }

    static final class ApiEx extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonObject body;
        /**
         * No cause, suppression off and no stack trace: each ApiEx is only a status and a JSON
         * body to send, so throwing it stays cheap.
         */
        ApiEx(int status, JsonObject body) { super(body.toString(), null, false, false); this.status = status; this.body = body; }
    }

    /**
     * Returns the answer; handle() writes a JsonElement as it is and converts anything else
     * through Gson.
     */
    interface RouteHandler { Object handle(Req q) throws Exception; }

    /**
     * parts is the route pattern split on '/', where a segment in braces is a path variable.
     */
    record Route(String method, String[] parts, RouteHandler h) { }

    // ---- lifecycle ----

    private ApiServer(int port) throws IOException {
        // Bound to the loopback address only; a backlog of 0 leaves the queue length to the system
        // default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Daemon threads, so a running server never keeps the JVM alive once the tests end.
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "api-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        // Both tables are filled before start() lets any request in, so dispatch never sees them
        // half built.
        seedInspirations();
        routes();
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port). */
    public static ApiServer start(int port) throws IOException {
        // Port 0 lets the system pick a free port; port() reports the one actually bound.
        ApiServer s = new ApiServer(port);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    /** Base URL for Retrofit (ends with '/'). */
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    /**
     * stop(0) closes at once without waiting for exchanges in progress, and shutdownNow then
     * interrupts the handler threads.
     */
    public void stop() { http.stop(0); pool.shutdownNow(); }

    // ---- admin hooks for tests (Java only, no HTTP endpoint) ----

    /** Bans a device: its Basic-auth user ("uid/android") or bare uid. */
    public synchronized void banDevice(String device) { banned.add(device); }

    /** Accepts the profile's certification (as a moderator would). */
    public synchronized void certifyProfile(String profileId) {
        get(profileId).certified = true;
        // Every request of this profile is marked accepted, including ones still pending without a
        // photo. An unknown id has already thrown the 404 ApiEx from get().
        certs.values().stream().filter(c -> c.get("from").getAsString().equals(profileId))
                .forEach(c -> c.addProperty("status", "accepted"));
    }

    /** Creates another profile; its device (Basic-auth user, any password) is deviceOf(id). */
    public String seedProfile(String pseudo, String gender, String birthdate, double lat, double lon) {
        Profile p;
        synchronized (this) {
            // A null device here: newProfile records none, and the seed key set below is what
            // byDevice gets.
            p = newProfile(null, pseudo, gender, LocalDate.parse(birthdate), lat, lon);
            p.deviceKey = "seed-" + p.id + "/android";
            p.devUid = "seed-" + p.id;
            p.devType = "android";
            // An empty password makes caller() accept any password for this device.
            p.password = "";
            // Counts as a registration attempt just made, so a session within 60 s does not
            // schedule a second one.
            p.chatTriedTs = now();
            byDevice.put(p.deviceKey, p.id);
        }
        // Called after leaving the server lock, like the registration handle() runs after a
        // request; registerChat locks only the profile.
        registerChat(p);
        return p.id;
    }

    /**
     * Gives the Basic-auth user to send for a seeded profile, e.g. "seed-<id>/android"; an unknown
     * id throws the 404 ApiEx.
     */
    public synchronized String deviceOf(String profileId) { return get(profileId).deviceKey; }

    /** Whether the config turns the external ads on (ext_ads.enabled); off by default. */
    public void setExternalAds(boolean enabled) { externalAds = enabled; }

    /** Non-null: the contest runs, its page at this url; null: no contest is on (the default). */
    public void setContest(String pageUrl) { contestUrl = pageUrl; }

    /** Non-null: every request gets 503 "Server maintenance" with this displayed_text. */
    public void setMaintenance(String displayedText) { maintenance = displayedText; }

    /**
     * Both strings go out unchanged in the version object of the config answer.
     */
    public void setVersions(String minSupported, String current) { minVersion = minSupported; currentVersion = current; }

    /** Kept records of one kind: report, feedback, suggest, unregistration, transaction, action, ... */
    public synchronized List<JsonObject> records(String kind) { return new ArrayList<>(journal.getOrDefault(kind, List.of())); }

    // ---- routes ----

    private void on(String method, String pattern, RouteHandler h) { routes.add(new Route(method, pattern.split("/"), h)); }

    /**
     * Routes are tried in this order, and the first whose segments and method match wins. Fixed
     * paths must therefore come before patterns of the same length: profiles/summaries/{ids} is
     * registered before the three-segment profile routes, and premium/consume before
     * premium/{product}.
     */
    private void routes() {
        // Every route under this prefix checks through own() that {profileId} is the caller's own
        // profile.
        String me = "profiles/{profileId}";
        on("GET", "config", this::config);
        on("GET", "session", q -> session(q));
        on("POST", "profiles", this::register);
        on("GET", "profiles/summaries/{ids}", this::summaries);
        on("GET", me, q -> { Profile p = own(q); return self(p); });
        on("PUT", me, this::updateProfile);
        on("DELETE", me, this::deleteProfile);
        on("POST", me, this::updateProfilePhoto);
        on("POST", me + "/like/{to}", this::like);
        on("DELETE", me + "/like/{to}", q -> unlikeOrDislike(q, false));
        on("POST", me + "/dislike/{to}", q -> unlikeOrDislike(q, true));
        on("POST", me + "/dislikes", this::dislikes);
        on("GET", me + "/likes/{offset}", q -> affinityList(q, "likes"));
        on("GET", me + "/likesme/{offset}", q -> affinityList(q, "likesme"));
        on("GET", me + "/matches/{offset}", q -> affinityList(q, "matches"));
        on("GET", me + "/affinities", this::affinities);
        on("GET", me + "/near2/{offset}", q -> near(q, null));
        // A non-numeric lat or lon throws NumberFormatException, which handle() turns into a 400.
        on("GET", me + "/near2/{lat}/{lon}/{offset}",
                q -> near(q, new double[] {Double.parseDouble(q.p("lat")), Double.parseDouble(q.p("lon"))}));
        on("POST", me + "/visit/{to}", this::visit);
        on("GET", me + "/visits", this::visitors);
        // Shows the other profile as the caller sees it, with distance, like and match flags; an
        // unknown id gives 404.
        on("GET", me + "/show/{other}", q -> { Profile p = own(q); return full(get(q.p("other")), p); });
        on("POST", me + "/portfolio/photo", q -> addPortfolio(q, "photo"));
        on("POST", me + "/portfolio/video", q -> addPortfolio(q, "video"));
        // The caller's own items list is returned and serialized under the lock, private items
        // included.
        on("GET", me + "/portfolio/all", q -> own(q).items);
        on("GET", me + "/portfolio/{other}/show/all", q -> { Profile p = own(q); return portfolio(get(q.p("other")), p); });
        on("DELETE", me + "/portfolio/{type}/{itemId}", this::deletePortfolio);
        on("PUT", me + "/portfolio/{type}/{itemId}", this::updatePortfolio);
        on("POST", me + "/portfolio/{type}/{itemId}/switch/avatar", this::switchAvatar);
        on("POST", me + "/authorization/{to}/portfolio-photo", q -> authorization(q, true));
        on("DELETE", me + "/authorization/{to}/portfolio-photo", q -> authorization(q, false));
        on("GET", me + "/authorization/portfolio-photo", q -> {
            Profile p = own(q);
            // Mapping through profiles::get yields null for deleted ids, and visible() drops those
            // together with blocked profiles.
            return list(p.authorized.stream().map(profiles::get).filter(visible(p)), p);
        });
        on("GET", me + "/online-status/{to}", this::onlineStatus);
        on("POST", me + "/reportabuse/{to}", q -> {
            Profile p = own(q);
            get(q.p("to"));
            return keep("report", o("from", p.id, "to", q.p("to"), "report", q.json()));
        });
        // Needs no profile. The record keeps the Basic-auth user; when none was sent it is null
        // and o() leaves the key out.
        on("POST", "feedback", q -> keep("feedback", o("device", q.user, "feedback", q.json())));
        on("POST", me + "/suggest", q -> keep("suggest", o("from", own(q).id, "feedback", q.json())));
        on("POST", me + "/unregistration-reason", q -> keep("unregistration", o("from", own(q).id, "reason", q.json())));
        on("POST", me + "/premium/consume", this::consume);
        on("POST", me + "/premium/{product}", this::purchase);
        on("DELETE", me + "/premium/{product}", this::deletePremium);
        on("POST", me + "/action", this::action);
        on("GET", me + "/inspiration/{lang}", this::inspiration);
        on("POST", me + "/inspiration/question_sent", this::inspirationSent);
        on("POST", me + "/certification", this::certification);
        on("POST", me + "/certification/{req}/photo", this::certificationPhoto);
        on("POST", "safety/nonce", this::nonce);
        on("POST", "safety/validation", this::validation);
        on("POST", me + "/video-call/{to}", this::videoCall);
        on("POST", me + "/audio/{to}", q -> message(q, "audio"));
        on("POST", me + "/photo/{to}", q -> message(q, "photo"));
        on("POST", me + "/video/{to}", q -> message(q, "video"));
        on("GET", me + "/video/{videoId}/meta", this::videoMeta);
        on("POST", me + "/contests/cosmetics/messages/{to}", q -> {
            Profile p = own(q);
            Profile to = reachable(p, q.p("to"));
            keep("contest_message", o("from", p.id, "to", to.id, "contest", "cosmetics"));
            // The answer carries a fresh id unrelated to the kept record, and match is always
            // false.
            return actionResult(newId(), p.id, to.id, false);
        });
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        // Try-with-resources on the exchange closes it after the response, whichever branch
        // produced that response.
        try (ex) {
            try {
                Req q = new Req(ex);
                // Uploaded files are served first, with no Basic auth, no maintenance check and no
                // server lock; this branch reads only the concurrent maps.
                if (q.seg.length == 2 && q.seg[0].equals("files") && q.method.equals("GET")) {
                    out = files.get(q.seg[1]);
                    // err() returns the exception rather than throwing it, so it is thrown here
                    // and the catch below turns it into the 404 body.
                    if (out == null) throw err(404, "File not found");
                    type = fileTypes.get(q.seg[1]);
                } else {
                    if (maintenance != null)
                        throw new ApiEx(503, o("ok", false, "message", MAINTENANCE, "data", o("displayed_text", maintenance)));
                    synchronized (this) { // written under the lock: an answer may be live state that another request changes
                        Object res = dispatch(q);
                        // Gson writes an existing JsonElement directly; other results, such as a
                        // profile's items list, are converted to a tree first.
                        out = GSON.toJson(res instanceof JsonElement e ? e : GSON.toJsonTree(res)).getBytes(StandardCharsets.UTF_8);
                    }
                    // These tasks run only when the answer was built without error; an exception
                    // above skips them.
                    for (Runnable r : q.after) r.run(); // outside the lock: XMPP registration
                }
            } catch (ApiEx e) {
                status = e.status;
                out = e.body.toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                System.err.println("[ApiServer] " + ex.getRequestMethod() + " " + ex.getRequestURI() + ": " + e);
                // Parse, date, JSON shape and cast failures count as bad input and give 400;
                // anything else gives 500. Both carry the exception message in message and
                // data.error.
                boolean bad = e instanceof NumberFormatException || e instanceof java.time.DateTimeException
                        || e instanceof com.google.gson.JsonParseException || e instanceof IllegalStateException
                        || e instanceof UnsupportedOperationException || e instanceof ClassCastException;
                status = bad ? 400 : 500;
                out = o("ok", false, "message", String.valueOf(e.getMessage()), "data", o("error", String.valueOf(e.getMessage())))
                        .toString().getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            // -1 tells HttpServer there is no body, e.g. for an empty stored file. Otherwise the
            // exact length is announced before writing.
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        }
    }

    private Object dispatch(Req q) throws Exception {
        boolean pathMatched = false;
        for (Route r : routes) {
            // A route can only match a path with the same number of segments.
            if (r.parts.length != q.seg.length) continue;
            Map<String, String> vars = new HashMap<>();
            boolean ok = true;
            for (int i = 0; i < r.parts.length && ok; i++) {
                // "{to}" becomes the variable name "to", bound to the decoded segment at the same
                // position.
                if (r.parts[i].startsWith("{")) vars.put(r.parts[i].substring(1, r.parts[i].length() - 1), q.seg[i]);
                else ok = r.parts[i].equals(q.seg[i]);
            }
            if (!ok) continue;
            pathMatched = true;
            // A path match with the wrong method is remembered so the final error is 405 rather
            // than 404, and later routes are still tried for a method match.
            if (!r.method.equals(q.method)) continue;
            // Variables are copied into the request only for the route that runs, so a skipped
            // route leaves none behind.
            q.path.putAll(vars);
            return r.h.handle(q);
        }
        // Example: GET profiles/x/like/y matches the like paths but neither of their methods and
        // gives 405; GET nothing/here gives 404.
        throw pathMatched ? err(405, "Method not allowed") : err(404, "Not found");
    }

    /** One request: path segments, query, Basic-auth device, body (JSON or multipart). */
    static final class Req {
        final String method;
        final String[] seg;
        /**
         * path holds the variables of the matched route; query holds the first value of each query
         * key.
         */
        final Map<String, String> path = new HashMap<>(), query = new HashMap<>();
        final byte[] body;
        final String contentType;
        String user, pass;
        /**
         * Tasks a handler schedules to run after the lock is released, such as chat registration.
         */
        final List<Runnable> after = new ArrayList<>();
        /**
         * The multipart body, parsed on first use and cached.
         */
        private Map<String, byte[]> parts;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            // Leading and trailing slashes are stripped, so "/profiles/abc/" splits into profiles
            // and abc, and "/" into no segments.
            String raw = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
            seg = raw.isEmpty() ? new String[0]
                    : Arrays.stream(raw.split("/")).map(Req::decode).toArray(String[]::new);
            String rq = ex.getRequestURI().getRawQuery();
            if (rq != null) for (String kv : rq.split("&")) {
                int i = kv.indexOf('=');
                // A pair with no '=' or an empty name is ignored, and a repeated key keeps its
                // first value.
                if (i > 0) query.putIfAbsent(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
            }
            // The whole body is read up front, so json() and parts() can both look at it later.
            body = ex.getRequestBody().readAllBytes();
            contentType = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // The scheme is compared without case. The credentials are base64 of "user:password",
            // split at the first colon, so the password may contain colons; a value with no colon
            // gives a null password.
            if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
                String up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
                int i = up.indexOf(':');
                user = i < 0 ? up : up.substring(0, i);
                pass = i < 0 ? null : up.substring(i + 1);
            }
        }

        /**
         * '+' is escaped first so URLDecoder keeps it as a plus instead of a space: "a+b%20c"
         * decodes to "a+b c".
         */
        static String decode(String s) { return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8); }

        String p(String k) { return path.get(k); }

        JsonObject json() {
            // An empty body counts as an empty object, so handlers see every field as absent.
            if (body.length == 0) return new JsonObject();
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            // An array or primitive body is refused with 400. Malformed JSON throws
            // JsonParseException, which handle() also answers with 400.
            if (!e.isJsonObject()) throw err(400, "JSON object expected", "body", "JSON object expected");
            return e.getAsJsonObject();
        }

        /** multipart/form-data parts by name (Retrofit's Content-Disposition: form-data; name="x"; filename=...). */
        Map<String, byte[]> parts() {
            if (parts != null) return parts;
            parts = new LinkedHashMap<>();
            int bi = contentType.indexOf("boundary=");
            if (!contentType.startsWith("multipart/") || bi < 0)
                throw err(400, "multipart/form-data expected", "body", "multipart/form-data expected");
            // The boundary runs to the next ';', with quotes removed: boundary="xyz" gives xyz.
            String b = contentType.substring(bi + 9).split(";")[0].trim().replace("\"", "");
            // ISO-8859-1 maps each boundary character to one byte, matching the raw body bytes.
            byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                // "--" straight after a delimiter marks the closing boundary and ends the parse.
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                // Skips the CRLF that ends the delimiter line.
                start += 2;
                int next = indexOf(body, delim, start), hdrEnd = indexOf(body, "\r\n\r\n".getBytes(), start);
                // A part with no later delimiter, or no header end before it, stops the parse; the
                // parts found so far are kept.
                if (next < 0 || hdrEnd < 0 || hdrEnd > next) break;
                String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)name=\"([^\"]*)\"").matcher(headers);
                // The first name="…" in the headers is taken as the field name. The content lies
                // between the blank line and the CRLF before the next delimiter. max() keeps an
                // empty part from giving a negative range, and a later part with the same name
                // replaces an earlier one.
                if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2)));
                pos = next;
            }
            return parts;
        }

        /**
         * Null when the part is absent; otherwise its UTF-8 text with surrounding whitespace
         * trimmed.
         */
        String text(String name) { byte[] v = parts().get(name); return v == null ? null : new String(v, StandardCharsets.UTF_8).trim(); }

        /**
         * Plain byte search: returns the first index at or after from where n occurs in h, or -1.
         * A negative from is treated as 0.
         */
        static int indexOf(byte[] h, byte[] n, int from) {
            outer:
            for (int i = Math.max(0, from); i <= h.length - n.length; i++) {
                for (int j = 0; j < n.length; j++) if (h[i + j] != n[j]) continue outer;
                return i;
            }
            return -1;
        }
    }

    // ---- helpers ----

    static JsonObject o(Object... kv) {
        // Takes key/value pairs, so kv must have even length. A null value leaves its key out
        // entirely: o("a", 1, "b", null) gives {"a":1}.
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null) j.add((String) kv[i], kv[i + 1] instanceof JsonElement e ? e : GSON.toJsonTree(kv[i + 1]));
        return j;
    }

    /** Error body: "message" plus "data" values (ApiErrorLogger shows data values on a 400). */
    static ApiEx err(int status, String message, String... data) {
        JsonObject d = new JsonObject();
        // data holds pairs, and an odd trailing value is ignored. With no pairs, o() drops the
        // data key.
        for (int i = 0; i + 1 < data.length; i += 2) d.addProperty(data[i], data[i + 1]);
        return new ApiEx(status, o("ok", false, "message", message, "data", d.size() == 0 ? null : d));
    }

    static ApiEx bad(Map<String, String> errors) {
        // The map's entries are flattened into key and message pairs in map order, all in one 400.
        return err(400, "Validation failed", errors.entrySet().stream()
                .flatMap(e -> java.util.stream.Stream.of(e.getKey(), e.getValue())).toArray(String[]::new));
    }

    static String newId() {
        // 12 random bytes, written as 24 hex characters.
        byte[] b = new byte[12];
        RND.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String token(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        // URL-safe base64 without padding: 12 bytes give 16 characters, 18 bytes give 24 and 24
        // bytes give 32.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    static long now() { return System.currentTimeMillis(); }

    /**
     * Null for a missing key or JSON null. An object or array value throws, which handle() reports
     * as 400.
     */
    static String str(JsonObject j, String k) { JsonElement e = j.get(k); return e == null || e.isJsonNull() ? null : e.getAsString(); }

    /**
     * Adds the time, appends the record to the list for its kind (created on first use) and
     * returns the plain ok answer many routes give.
     */
    private synchronized JsonObject keep(String kind, JsonObject record) {
        record.addProperty("ts", now());
        journal.computeIfAbsent(kind, k -> new ArrayList<>()).add(record);
        return o("ok", true);
    }

    private Profile get(String id) {
        Profile p = profiles.get(id);
        if (p == null) throw err(404, "Profile not found", "profile", "Profile not found");
        return p;
    }

    private boolean isBanned(String dev) {
        // Matches the device as sent or its part before the last '/': "abc/android" is banned when
        // either "abc/android" or "abc" was banned.
        return dev != null && (banned.contains(dev) || banned.contains(dev.contains("/") ? dev.substring(0, dev.lastIndexOf('/')) : dev));
    }

    /** The profile of the Basic-auth device, or the 401 the app tells apart. */
    private Profile caller(Req q) {
        // The checks run in this order: no credentials, then a banned device, then an unknown
        // device or wrong password. Each is a 401 with its own message.
        if (q.user == null) throw err(401, NOT_AUTH);
        if (isBanned(q.user)) throw err(401, BANNED);
        String id = byDevice.get(q.user);
        Profile p = id == null ? null : profiles.get(id);
        // A profile stored with no password or an empty one accepts any password.
        if (p == null || (p.password != null && !p.password.isEmpty() && !p.password.equals(q.pass))) throw err(401, NOT_AUTH);
        // Every authenticated call refreshes lastSeen, which is all that online() and
        // onlineStatus() go by.
        p.lastSeen = now();
        return p;
    }

    /** The caller, who must own the {profileId} of the path. */
    private Profile own(Req q) {
        Profile p = caller(q);
        // A valid device asking about another profile id gets the same 401 as a bad login.
        if (!p.id.equals(q.p("profileId"))) throw err(401, NOT_AUTH);
        return p;
    }

    /** Checks that `me` may contact `toId`: not blocked, and certified when the target asks for it. */
    private Profile reachable(Profile me, String toId) {
        Profile to = get(toId);
        // Checks run in this order: self (400), then a block either way (400), then the target's
        // certified-only setting (401 Need Certification).
        if (to == me) throw err(400, "Invalid target", "to", "You cannot do this with yourself");
        if (to.blocked.contains(me.id) || me.blocked.contains(to.id)) throw err(400, "Blocked", "to", "This profile is blocked");
        if (to.certifiedOnly && !me.certified) throw err(401, NEED_CERT);
        return to;
    }

    private Predicate<Profile> visible(Profile me) {
        // The null check covers ids of deleted profiles looked up through profiles::get.
        return p -> p != null && p != me && !p.blocked.contains(me.id) && !me.blocked.contains(p.id);
    }

    /**
     * Null when from never liked to; otherwise the time of the first like.
     */
    private Long likeTs(String from, String to) { return likes.getOrDefault(from, Map.of()).get(to); }

    private boolean isMatch(String a, String b) { return likeTs(a, b) != null && likeTs(b, a) != null; }

    /**
     * The later of the two like times, so likes at 100 and 250 give 250; 0 unless both likes
     * exist.
     */
    private long matchTs(String a, String b) { return isMatch(a, b) ? Math.max(likeTs(a, b), likeTs(b, a)) : 0; }

    /**
     * Whole years completed; 0 for a profile without a birthdate.
     */
    static int age(Profile p) { return p.birth == null ? 0 : Period.between(p.birth, LocalDate.now()).getYears(); }

    static boolean online(Profile p) { return now() - p.lastSeen < ONLINE_MS; }

    /** 3 = online (active within 5 min), 1 = seen within a day, 0 = offline. */
    static int onlineStatus(Profile p) { return online(p) ? 3 : now() - p.lastSeen < DAY ? 1 : 0; }

    /**
     * Haversine distance with an Earth radius of 6371 km, rounded to two decimals: (0,0) to (0,1)
     * gives 111.19.
     */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return Math.round(6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 100) / 100.0;
    }

    /**
     * Only "1" or "true" in any case count as true; null and any other text are false.
     */
    static boolean truthy(String s) { return s != null && (s.equals("1") || s.equalsIgnoreCase("true")); }

    static JsonObject actionResult(String id, String from, String to, boolean match) {
        return o("_id", id, "ok", true, "from", from, "to", to, "match", match);
    }

    // ---- profile JSON (ProfileBase / Profile / ProfileSelf field names) ----

    private JsonObject base(Profile p, Profile viewer) {
        JsonObject j = o("_id", p.id, "pseudo", p.pseudo, "gender", p.gender, "is_certified", p.certified,
                "updatedTs", p.updatedTs, "online_status", onlineStatus(p), "online", online(p),
                "lastonlinedisconnect_ts", p.lastSeen, "avatar", p.avatar, "age", age(p));
        // Distance and like flags are added only when someone other than the owner is looking.
        if (viewer != null && viewer != p) {
            j.addProperty("dis", distanceKm(viewer.lat, viewer.lon, p.lat, p.lon));
            j.addProperty("isLiked", likeTs(viewer.id, p.id) != null);
            j.addProperty("isMatch", isMatch(viewer.id, p.id));
        }
        return j;
    }

    private JsonObject full(Profile p, Profile viewer) {
        JsonObject j = base(p, viewer);
        JsonObject counts = o("photo", o("public", 0, "private", 0), "video", o("public", 0, "private", 0));
        for (JsonObject it : p.items) {
            // Items are only ever of type photo or video, as made by media() and switchAvatar, so
            // counts has an entry for each.
            JsonObject c = counts.getAsJsonObject(str(it, "type"));
            String k = it.get("public").getAsBoolean() ? "public" : "private";
            c.addProperty(k, c.get(k).getAsInt() + 1);
        }
        j.add("count_portfolio", counts);
        for (Object[] kv : new Object[][] {{"description", p.description}, {"here_for", p.hereFor}, {"looking_for", p.lookingFor},
                {"status", p.status}, {"weight", p.weight}, {"height", p.height}})
            if (kv[1] != null) j.add((String) kv[0], GSON.toJsonTree(kv[1]));
        if (viewer != null && viewer != p) {
            Long mine = likeTs(viewer.id, p.id), theirs = likeTs(p.id, viewer.id);
            // likeTs shows the viewer's own like time when there is one, otherwise the other
            // side's.
            if (mine != null || theirs != null) j.addProperty("likeTs", mine != null ? mine : theirs);
            long m = matchTs(viewer.id, p.id);
            if (m > 0) {
                j.addProperty("matchTs", m);
                // A match is new while its time is after the viewer last opened the first matches
                // page.
                j.addProperty("isNewMatch", m > viewer.matchesSeenTs);
            }
        }
        return j;
    }

    private JsonObject self(Profile p) {
        JsonObject j = full(p, p);
        long newMatches = likes.getOrDefault(p.id, Map.of()).keySet().stream()
                .filter(o -> matchTs(p.id, o) > p.matchesSeenTs).count();
        // The time of the latest match, or 0 when there is none.
        long lastMatch = likes.getOrDefault(p.id, Map.of()).keySet().stream().mapToLong(o -> matchTs(p.id, o)).max().orElse(0);
        j.add("location", o("latitude", p.lat, "longitude", p.lon));
        // LocalDate.toString is ISO, e.g. 1990-05-01.
        if (p.birth != null) j.addProperty("birthdate", p.birth.toString()); // Gson date format yyyy-MM-dd
        j.add("chat", o("hostname", xmpp.domain, "port", xmpp.port, "username", p.chatUser, "token", p.chatPass));
        // TURN urls come from the turn.urls system property, comma-separated, with a local
        // default.
        j.add("turns_servers", o("username", p.id, "credential", p.turnCred, "urls",
                List.of(System.getProperty("turn.urls", "turn:127.0.0.1:3478").split(","))));
        j.add("credits", o("free", p.free, "paid", p.paid));
        j.add("count_new", o("matches", o("count", newMatches, "ts", lastMatch)));
        j.add("device", o("uid", p.devUid, "type", p.devType));
        // deepCopy gives the answer its own tree, separate from the profile's stored settings.
        j.add("notification", p.notification.deepCopy());
        j.add("_ads", o("display", "none", "ads", new JsonArray()));
        // A null value here, such as an unset wpush_id, leaves its key out.
        for (Object[] kv : new Object[][] {{"free_credits_per_duration", FREE_CREDITS}, {"next_free_ts", p.nextFreeTs},
                {"is_subscriber", p.subscriber}, {"is_subscriber_gift", false}, {"new_free_credits_computation", p.newFreeCredits},
                {"loyal_customer", false}, {"certification_gift_allowed", false}, {"certified_only", p.certifiedOnly},
                {"accept_video_call", p.acceptVideoCall}, {"wpush_id", p.wpushId}})
            if (kv[1] != null) j.add((String) kv[0], GSON.toJsonTree(kv[1]));
        return j;
    }

    private JsonArray list(java.util.stream.Stream<Profile> ps, Profile viewer) {
        JsonArray a = new JsonArray();
        ps.forEach(p -> a.add(full(p, viewer)));
        return a;
    }

    private JsonObject portfolio(Profile owner, Profile viewer) {
        // The owner and profiles on the owner's authorized list see private items; everyone else
        // sees only public ones.
        boolean allowed = owner == viewer || owner.authorized.contains(viewer.id);
        JsonArray data = new JsonArray();
        owner.items.stream().filter(it -> allowed || it.get("public").getAsBoolean()).forEach(data::add);
        return o("avatar", owner.avatar, "data", data, "private_allowed", allowed);
    }

    // ---- config, session, register, profile ----

    private Object config(Req q) {
        // Needs no Basic auth. The contest url key is left out while no contest is set, and every
        // contest flag follows whether one is.
        return o("capping", o("ad", o("initial_delay_seconds", 30, "standard_delay_seconds", 120, "swipe_count", 10),
                        "auth", o("portfolio", o("photo", o("count", 3, "delay", 24, "retry", 3)))),
                "contest", o("code", "cosmetics", "name", "Cosmetics", "url", contestUrl, "period", o("enabled", contestUrl != null,
                        "is_active", contestUrl != null, "is_finished", false, "is_started", contestUrl != null)),
                "version", o("current_version", currentVersion, "min_supported_version", minVersion, "version", currentVersion,
                        "env", "test", "smax_env", "test"),
                "ext_ads", o("enabled", externalAds));
    }

    private Object session(Req q) {
        Profile p = caller(q);
        // Example: free 1 becomes 3 with the flag true; free 5 stays 5 with the flag false. The
        // next top-up comes a day later.
        if (now() >= p.nextFreeTs) { // free credits are topped up once per day
            p.newFreeCredits = p.free < FREE_CREDITS;
            p.free = Math.max(p.free, FREE_CREDITS);
            p.nextFreeTs = now() + DAY;
        }
        // The answer is built before the flag is cleared, so only this one session answer reports
        // the new credits.
        JsonObject s = self(p);
        p.newFreeCredits = false;
        chatAccount(q, p);
        return s;
    }

    /** Best-effort XEP-0077 registration of the profile's chat account, after the response is built. */
    private void chatAccount(Req q, Profile p) {
        // Skipped once registered, and at most one attempt per minute for each profile.
        if (p.chatRegistered || now() - p.chatTriedTs < 60_000) return;
        p.chatTriedTs = now();
        // Queued on the request so handle() runs it after releasing the server lock.
        q.after.add(() -> registerChat(p));
    }

    private void registerChat(Profile p) {
        // Locking the profile stops two threads from registering the same account at once. A
        // failed attempt leaves the flag false for a later try.
        synchronized (p) { if (!p.chatRegistered) p.chatRegistered = xmpp.register(p.chatUser, p.chatPass); }
    }

    private Profile newProfile(String dev, String pseudo, String gender, LocalDate birth, double lat, double lon) {
        Profile p = new Profile();
        p.id = newId();
        p.deviceKey = dev;
        p.pseudo = pseudo;
        p.gender = gender;
        // Starts out looking for the other gender: "m" gives "f" and anything else gives "m".
        // gender must not be null.
        p.lookingFor = gender.equals("m") ? "f" : "m";
        p.birth = birth;
        p.lat = lat;
        p.lon = lon;
        // One timestamp serves for creation, last update and last activity, so a new profile
        // counts as online.
        p.created = p.updatedTs = p.lastSeen = now();
        p.free = FREE_CREDITS;
        // The first daily top-up comes a day after creation; the starting free credits count for
        // today.
        p.nextFreeTs = now() + DAY;
        p.chatUser = p.id;
        p.chatPass = token(18);
        p.turnCred = token(12);
        // Indexed by id only; callers add the byDevice entry themselves.
        profiles.put(p.id, p);
        return p;
    }

    private Object register(Req q) {
        String uid = q.text("device[uid]"), type = Objects.requireNonNullElse(q.text("device[type]"), "android");
        // The device key is the Basic-auth user when one is sent, otherwise uid plus type: uid abc
        // gives "abc/android".
        String dev = q.user != null ? q.user : uid == null ? null : uid + "/" + type;
        if (dev == null) throw err(400, "Validation failed", "device", "Device is missing");
        if (isBanned(dev) || isBanned(uid)) throw err(401, BANNED);
        // A device that already holds a profile: the conflict code the app reads (StatusCodes, 501).
        if (byDevice.containsKey(dev)) throw err(501, "Conflict", "device", "A profile already exists for this device");
        // Every field is checked before answering, so one 400 lists all the invalid fields.
        Map<String, String> bad = new LinkedHashMap<>();
        String pseudo = Objects.toString(q.text("pseudo"), "").trim(), gender = q.text("gender");
        String hereFor = Objects.requireNonNullElse(q.text("here_for"), "chat");
        if (pseudo.isEmpty() || pseudo.length() > 30) bad.put("pseudo", "Pseudo is mandatory (30 characters max)");
        LocalDate birth = null;
        // A missing birthdate parses "" and fails, giving the same message as a malformed one.
        try { birth = LocalDate.parse(Objects.toString(q.text("birthdate"), "")); } catch (Exception e) { bad.put("birthdate", "Invalid birth date"); }
        // Example: someone born 16 years and 11 months ago is 16 by Period and is refused.
        if (birth != null && Period.between(birth, LocalDate.now()).getYears() < MIN_AGE) bad.put("birthdate", "You must be " + MIN_AGE + " or older");
        if (!"m".equals(gender) && !"f".equals(gender)) bad.put("gender", "Gender must be m or f");
        if (!HERE_FOR.contains(hereFor)) bad.put("here_for", "Invalid here_for");
        double lat = 0, lon = 0;
        // A missing coordinate makes parseDouble throw on null, which is caught here like an
        // out-of-range value.
        try {
            lat = Double.parseDouble(q.text("location[latitude]"));
            lon = Double.parseDouble(q.text("location[longitude]"));
            if (Math.abs(lat) > 90 || Math.abs(lon) > 180) throw new NumberFormatException();
        } catch (Exception e) { bad.put("location", "Invalid location"); }
        if (!bad.isEmpty()) throw bad(bad);
        Profile p = newProfile(dev, pseudo, gender, birth, lat, lon);
        p.hereFor = hereFor;
        // Without a uid part, the device key before its last '/' is used: "abc/android" gives
        // "abc", and a key without '/' gives "".
        p.devUid = uid != null ? uid : dev.substring(0, Math.max(0, dev.lastIndexOf('/')));
        p.devType = type;
        // The Basic-auth password takes precedence over a form field; caller() later compares
        // against it.
        p.password = q.pass != null ? q.pass : q.text("password");
        for (String k : new String[] {"message_received", "matches", "news"})
            if (q.text("notification[" + k + "]") != null) p.notification.addProperty(k, truthy(q.text("notification[" + k + "]")));
        byte[] photo = q.parts().get("photo");
        // An optional photo becomes the avatar URLs at once, stored under /files/.
        if (photo != null && photo.length > 0) p.avatar = media("photo", photo).getAsJsonObject("urls");
        // The device is mapped only after all checks pass, so a refused registration leaves it
        // free to try again.
        byDevice.put(dev, p.id);
        chatAccount(q, p);
        return self(p);
    }

    private Object summaries(Req q) {
        Profile me = caller(q);
        JsonObject res = new JsonObject();
        // Unknown ids are skipped, and a repeated id gives one entry keyed by that id.
        for (String id : q.p("ids").split(",")) {
            Profile p = profiles.get(id.trim());
            if (p != null) res.add(p.id, base(p, me));
        }
        return res;
    }

    private Object updateProfile(Req q) {
        Profile p = own(q);
        JsonObject b = q.json();
        Map<String, String> bad = new LinkedHashMap<>();
        String pseudo = str(b, "pseudo"), gender = str(b, "gender"), hereFor = str(b, "here_for"), lookingFor = str(b, "looking_for"),
                status = str(b, "status"), birth = str(b, "birthdate");
        // Every field is optional. All given fields are validated before any is applied, so a 400
        // leaves the profile untouched.
        if (pseudo != null && (pseudo.isBlank() || pseudo.trim().length() > 30)) bad.put("pseudo", "Pseudo is mandatory (30 characters max)");
        if (gender != null && !Set.of("m", "f").contains(gender)) bad.put("gender", "Gender must be m or f");
        if (hereFor != null && !HERE_FOR.contains(hereFor)) bad.put("here_for", "Invalid here_for");
        if (lookingFor != null && !Set.of("m", "f", "a").contains(lookingFor)) bad.put("looking_for", "Invalid looking_for");
        if (status != null && !STATUS.contains(status)) bad.put("status", "Invalid status");
        if (str(b, "description") != null && str(b, "description").length() > 1000) bad.put("description", "Description too long");
        LocalDate bd = null;
        if (birth != null) {
            // Longer date-times are cut to their first ten characters: 1990-05-01T00:00:00Z
            // becomes 1990-05-01.
            try { bd = LocalDate.parse(birth.length() > 10 ? birth.substring(0, 10) : birth); } catch (Exception e) { bad.put("birthdate", "Invalid birth date"); }
            if (bd != null && Period.between(bd, LocalDate.now()).getYears() < MIN_AGE) bad.put("birthdate", "You must be " + MIN_AGE + " or older");
        }
        if (!bad.isEmpty()) throw bad(bad);
        if (pseudo != null) p.pseudo = pseudo.trim();
        if (gender != null) p.gender = gender;
        if (hereFor != null) p.hereFor = hereFor;
        if (lookingFor != null) p.lookingFor = lookingFor;
        if (status != null) p.status = status;
        if (bd != null) p.birth = bd;
        if (str(b, "description") != null) p.description = str(b, "description");
        // JSON null, zero or a negative value clears weight; height below works the same way.
        if (b.has("weight")) p.weight = b.get("weight").isJsonNull() || b.get("weight").getAsInt() <= 0 ? null : b.get("weight").getAsInt();
        if (b.has("height")) p.height = b.get("height").isJsonNull() || b.get("height").getAsInt() <= 0 ? null : b.get("height").getAsInt();
        if (b.has("location") && b.get("location").isJsonObject()) {
            // The location object must hold both latitude and longitude.
            p.lat = b.getAsJsonObject("location").get("latitude").getAsDouble();
            p.lon = b.getAsJsonObject("location").get("longitude").getAsDouble();
        }
        if (str(b, "notification_token") != null) p.notifToken = str(b, "notification_token");
        if (str(b, "language") != null) p.language = str(b, "language");
        if (str(b, "wpush_id") != null) p.wpushId = str(b, "wpush_id");
        // str() only tests that the key holds a value. Gson's getAsBoolean reads both true and the
        // string "true".
        if (str(b, "certified_only") != null) p.certifiedOnly = b.get("certified_only").getAsBoolean();
        if (str(b, "accept_video_call") != null) p.acceptVideoCall = b.get("accept_video_call").getAsBoolean();
        if (b.has("notification") && b.get("notification").isJsonObject())
            for (var e : b.getAsJsonObject("notification").entrySet())
                if (p.notification.has(e.getKey()) && e.getValue().isJsonPrimitive()) p.notification.add(e.getKey(), e.getValue());
        p.updatedTs = now();
        return self(p);
    }

    private Object updateProfilePhoto(Req q) {
        Profile p = own(q);
        byte[] photo = q.parts().get("photo");
        // A missing or empty photo part gives 400, and a body that is not multipart gets a 400
        // from parts().
        if (photo == null || photo.length == 0) throw err(400, "Validation failed", "photo", "Photo is missing");
        p.avatar = media("photo", photo).getAsJsonObject("urls");
        p.updatedTs = now();
        return self(p);
    }

    private Object deleteProfile(Req q) {
        Profile p = own(q);
        // The profile, its device key and every like, dislike, visit and photo authorization to or
        // from it are removed. Lists that look up other ids drop any missing profile through
        // visible().
        profiles.remove(p.id);
        // values().remove drops one mapping with this id; a profile has at most one device key.
        byDevice.values().remove(p.id);
        likes.remove(p.id);
        dislikes.remove(p.id);
        visits.remove(p.id);
        for (Map<String, Long> m : likes.values()) m.remove(p.id);
        for (Set<String> s : dislikes.values()) s.remove(p.id);
        for (Map<String, Long> m : visits.values()) m.remove(p.id);
        for (Profile o : profiles.values()) o.authorized.remove(p.id);
        keep("deleted", o("profile", p.id, "device", p.deviceKey));
        return o("ok", true);
    }

    // ---- likes, dislikes, lists, near, visits ----

    private Object like(Req q) {
        Profile me = own(q);
        Profile to = reachable(me, q.p("to"));
        // putIfAbsent keeps the first like time, so liking again moves neither likeTs nor the
        // match time.
        likes.computeIfAbsent(me.id, k -> new HashMap<>()).putIfAbsent(to.id, now());
        // A like cancels an earlier dislike. For a profile with no dislikes, the empty fallback
        // set is changed and then discarded.
        dislikes.getOrDefault(me.id, new HashSet<>()).remove(to.id);
        keep("like", o("from", me.id, "to", to.id, "bicontext", q.query.get("bicontext")));
        // match is true when the other side had already liked the caller.
        return actionResult(newId(), me.id, to.id, isMatch(me.id, to.id));
    }

    private Object unlikeOrDislike(Req q, boolean dislike) {
        Profile me = own(q);
        // Only existence is checked here, not blocks or certification.
        Profile to = get(q.p("to"));
        likes.getOrDefault(me.id, new HashMap<>()).remove(to.id);
        if (dislike) dislikes.computeIfAbsent(me.id, k -> new HashSet<>()).add(to.id);
        return actionResult(newId(), me.id, to.id, false);
    }

    private Object dislikes(Req q) {
        Profile me = own(q);
        JsonObject to = new JsonObject();
        JsonElement ids = q.json().get("profileIds");
        if (ids != null && ids.isJsonArray()) for (JsonElement e : ids.getAsJsonArray()) {
            // An id reports true only when it names an existing profile other than the caller;
            // unknown ids are answered false.
            String id = e.getAsString();
            boolean known = profiles.containsKey(id) && !id.equals(me.id);
            if (known) {
                likes.getOrDefault(me.id, new HashMap<>()).remove(id);
                dislikes.computeIfAbsent(me.id, k -> new HashSet<>()).add(id);
            }
            to.addProperty(id, known);
        }
        return o("from", me.id, "ok", true, "to", to);
    }

    private static <T> List<T> page(List<T> all, int page) {
        // Pages are numbered from 1, and anything lower counts as 1. Page 2 gives items 20 to 39;
        // a page past the end gives an empty list.
        int from = (Math.max(1, page) - 1) * PAGE;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    private Object affinityList(Req q, String kind) {
        Profile me = own(q);
        int page = Integer.parseInt(q.p("offset"));
        List<Profile> all;
        if (kind.equals("likesme")) {
            all = likes.entrySet().stream().filter(e -> e.getValue().containsKey(me.id)).map(e -> profiles.get(e.getKey()))
                    .filter(visible(me)).filter(p -> !isMatch(me.id, p.id) && !dislikes.getOrDefault(me.id, Set.of()).contains(p.id))
                    .sorted(Comparator.comparingLong((Profile p) -> likeTs(p.id, me.id)).reversed()).collect(Collectors.toList());
        } else {
            boolean matches = kind.equals("matches");
            all = likes.getOrDefault(me.id, Map.of()).keySet().stream().map(profiles::get).filter(visible(me))
                    .filter(p -> isMatch(me.id, p.id) == matches)
                    .sorted(Comparator.comparingLong((Profile p) -> matches ? matchTs(me.id, p.id) : likeTs(me.id, p.id)).reversed())
                    .collect(Collectors.toList());
        }
        JsonArray res = list(page(all, page).stream(), me);
        // Marked seen only after the list is built, so this answer still flags the new matches.
        if (kind.equals("matches") && page <= 1) me.matchesSeenTs = now();
        return res;
    }

    private Object affinities(Req q) {
        Profile me = own(q);
        Map<String, Long> mine = likes.getOrDefault(me.id, Map.of());
        Set<String> disliked = dislikes.getOrDefault(me.id, Set.of());
        return list(profiles.values().stream().filter(visible(me))
                .filter(p -> !mine.containsKey(p.id) && !disliked.contains(p.id))
                .filter(p -> me.lookingFor.equals("a") || me.lookingFor.equals(p.gender))
                .sorted(Comparator.comparingDouble(p -> distanceKm(me.lat, me.lon, p.lat, p.lon))).limit(PAGE), me);
    }

    /** near2: other profiles around `center` (default: my location), filtered by the app's query. */
    private Object near(Req q, double[] center) {
        Profile me = own(q);
        double lat = center == null ? me.lat : center[0], lon = center == null ? me.lon : center[1];
        int ageMin = 0, ageMax = 200;
        String age = q.query.get("age");
        // An age query like "18,30" keeps ages 18 to 30 inclusive. Without a comma no age filter
        // applies. A profile without a birthdate has age 0.
        if (age != null && age.contains(",")) {
            ageMin = Integer.parseInt(age.split(",")[0].trim());
            ageMax = Integer.parseInt(age.split(",")[1].trim());
        }
        final int amin = ageMin, amax = ageMax;
        String hereFor = q.query.get("here_for"), gender = q.query.get("gender"), sort = q.query.getOrDefault("sort", "distance");
        // max_dis is in km; 0 or less means no limit.
        Integer maxDis = q.query.containsKey("max_dis") ? Integer.valueOf(q.query.get("max_dis")) : null;
        boolean onlineOnly = truthy(q.query.get("online")), certifiedOnly = truthy(q.query.get("certified_only"));
        Set<String> disliked = dislikes.getOrDefault(me.id, Set.of());
        // Unknown sort values fall back to distance from the center, nearest first.
        Comparator<Profile> order = switch (sort) {
            case "online", "last_activity", "activity" -> Comparator.comparingLong((Profile p) -> p.lastSeen).reversed();
            case "newest", "new", "created" -> Comparator.comparingLong((Profile p) -> p.created).reversed();
            default -> Comparator.comparingDouble(p -> distanceKm(lat, lon, p.lat, p.lon));
        };
        List<Profile> all = profiles.values().stream().filter(visible(me)).filter(p -> !disliked.contains(p.id))
                .filter(p -> age(p) >= amin && age(p) <= amax)
                .filter(p -> hereFor == null || hereFor.isEmpty() || hereFor.equals(p.hereFor))
                .filter(p -> gender == null || gender.equals(p.gender))
                .filter(p -> maxDis == null || maxDis <= 0 || distanceKm(lat, lon, p.lat, p.lon) <= maxDis)
                .filter(p -> !onlineOnly || online(p)).filter(p -> !certifiedOnly || p.certified)
                .sorted(order).collect(Collectors.toList());
        int page = Integer.parseInt(q.p("offset"));
        JsonArray data = new JsonArray();
        for (Profile p : page(all, page)) data.add(o("dis", distanceKm(lat, lon, p.lat, p.lon), "obj", full(p, me)));
        // has_more is true while later pages remain: with 45 results, pages 1 and 2 say true and
        // page 3 says false.
        return o("has_more", Math.max(1, page) * PAGE < all.size(), "data", data);
    }

    private Object visit(Req q) {
        Profile me = own(q);
        Profile to = get(q.p("to"));
        // A visit to oneself, or to a profile that blocked the caller, records nothing. A repeated
        // visit only updates the time.
        if (to != me && !to.blocked.contains(me.id)) visits.computeIfAbsent(to.id, k -> new HashMap<>()).put(me.id, now());
        return actionResult(newId(), me.id, to.id, isMatch(me.id, to.id));
    }

    private Object visitors(Req q) {
        Profile me = own(q);
        JsonArray res = new JsonArray();
        // Newest visit first, leaving out deleted or blocked visitors; each entry gets its visitTs
        // added.
        visits.getOrDefault(me.id, Map.of()).entrySet().stream().sorted(Map.Entry.<String, Long>comparingByValue().reversed())
                .filter(e -> visible(me).test(profiles.get(e.getKey())))
                .forEach(e -> { JsonObject j = full(profiles.get(e.getKey()), me); j.addProperty("visitTs", e.getValue()); res.add(j); });
        return res;
    }

    // ---- files, portfolio, authorizations ----

    private String putFile(String name, byte[] data, String type) {
        files.put(name, data);
        fileTypes.put(name, type);
        // handle() serves stored files at this URL without auth, using the content type given
        // here.
        return baseUrl() + "files/" + name;
    }

    /** Stores an upload and returns a PortfolioItem JSON (with a real thumbnail when the image decodes). */
    private JsonObject media(String type, byte[] data) {
        String id = newId();
        JsonObject urls;
        if (type.equals("video")) {
            // A video gets a grey placeholder PNG as both its thumbnail and its normal image; the
            // video bytes are never decoded.
            String thumb = putFile(id + "_t.png", image(null), "image/png");
            urls = o("thumb", thumb, "normal", thumb, "video", putFile(id + ".mp4", data, "video/mp4"));
        } else {
            String url = putFile(id + ".jpg", data, "image/jpeg");
            byte[] t = image(data);
            // A photo's thumbnail falls back to the full image URL when the image cannot be
            // decoded.
            urls = o("thumb", t == null ? url : putFile(id + "_t.jpg", t, "image/jpeg"), "normal", url, "video", "");
        }
        // Items start public; addPortfolio overrides this from its form field.
        return o("_id", id, "type", type, "public", true, "status", "ok", "urls", urls);
    }

    /** A 320px JPEG thumbnail of `src`, or a grey PNG placeholder when src is null; null when undecodable. */
    private static byte[] image(byte[] src) {
        try {
            BufferedImage in = src == null ? null : ImageIO.read(new ByteArrayInputStream(src));
            // Bytes that ImageIO cannot read give null, not a placeholder.
            if (src != null && in == null) return null;
            // Scales so the longer side is at most 320 px and never enlarges: 1280x960 gives k
            // 0.25 and 320x240, while 100x50 stays 100x50.
            double k = in == null ? 1 : Math.min(1.0, 320.0 / Math.max(in.getWidth(), in.getHeight()));
            int w = in == null ? 64 : Math.max(1, (int) (in.getWidth() * k)), h = in == null ? 64 : Math.max(1, (int) (in.getHeight() * k));
            // RGB without alpha, as JPEG stores none; the grey fill shows where the source is
            // transparent or absent.
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.setColor(java.awt.Color.GRAY);
            g.fillRect(0, 0, w, h);
            if (in != null) g.drawImage(in, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(out, in == null ? "png" : "jpg", bos);
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private byte[] upload(Req q, String part) {
        byte[] data = q.parts().get(part);
        // The 400 names the missing part, e.g. data key file for portfolio uploads.
        if (data == null || data.length == 0) throw err(400, "Validation failed", part, "The " + part + " file is missing");
        return data;
    }

    private Object addPortfolio(Req q, String type) {
        Profile p = own(q);
        JsonObject item = media(type, upload(q, "file"));
        // Anything other than "1" or "true", including a missing field, makes the new item
        // private.
        item.addProperty("public", truthy(q.text("public")));
        p.items.add(item);
        p.updatedTs = now();
        return o("ok", true, "file", item);
    }

    private JsonObject item(Profile p, Req q) {
        String type = q.p("type"), id = q.p("itemId");
        // Both the id and the type in the path must match, so a photo id under /video/ gives 404.
        return p.items.stream().filter(it -> str(it, "_id").equals(id) && str(it, "type").equals(type)).findFirst()
                .orElseThrow(() -> err(404, "Item not found", "item", "Item not found"));
    }

    private Object deletePortfolio(Req q) {
        Profile p = own(q);
        JsonObject it = item(p, q);
        p.items.remove(it);
        p.updatedTs = now();
        // Answers with the deleted item's id, with from and to both set to the owner.
        return actionResult(str(it, "_id"), p.id, p.id, false);
    }

    private Object updatePortfolio(Req q) {
        Profile p = own(q);
        JsonObject it = item(p, q), b = q.json();
        // Only the public flag can change; other fields in the body are ignored.
        if (b.has("public") && !b.get("public").isJsonNull()) it.addProperty("public", b.get("public").getAsBoolean());
        p.updatedTs = now();
        // Answers with the owner's whole portfolio as the owner sees it.
        return portfolio(p, p);
    }

    private Object switchAvatar(Req q) {
        Profile p = own(q);
        JsonObject it = item(p, q);
        if (!str(it, "type").equals("photo")) throw err(400, "Validation failed", "type", "Only a photo can be the avatar");
        // The chosen item leaves the portfolio, and its _id is not used again.
        p.items.remove(it);
        String newId = null;
        if (p.avatar != null) { // the former avatar goes back to the portfolio as a new public item
            newId = newId();
            // The former avatar comes back with a fresh id, reported as item_new_id. With no
            // former avatar, that key is left out.
            p.items.add(o("_id", newId, "type", "photo", "public", true, "status", "ok", "urls", p.avatar));
        }
        p.avatar = it.getAsJsonObject("urls");
        p.updatedTs = now();
        return o("avatar", p.avatar, "item_new_id", newId, "ok", true);
    }

    private Object authorization(Req q, boolean grant) {
        Profile p = own(q);
        Profile to = get(q.p("to"));
        if (to == p) throw err(400, "Invalid target", "to", "You cannot do this with yourself");
        // Granting twice or revoking an id that is not there changes nothing; blocks are not
        // checked.
        if (grant) p.authorized.add(to.id); else p.authorized.remove(to.id);
        return actionResult(newId(), p.id, to.id, isMatch(p.id, to.id));
    }

    private Object onlineStatus(Req q) {
        Profile me = own(q);
        Profile to = get(q.p("to"));
        boolean blocked = to.blocked.contains(me.id) || me.blocked.contains(to.id);
        // new_chat_allowed repeats the block and certified-only rules of reachable() as a flag
        // instead of an error.
        return o("from", me.id, "to", to.id, "toProfile", full(to, me), "accept_video_call", to.acceptVideoCall,
                "xmpp_online", online(to), "device_type", to.devType, "blockMe", to.blocked.contains(me.id),
                "likedMe", likeTs(to.id, me.id) != null, "lastonlinedisconnect_ts", to.lastSeen,
                "online_status", onlineStatus(to), "online", online(to),
                "new_chat_allowed", !blocked && (!to.certifiedOnly || me.certified));
    }

    // ---- premium, actions, inspiration, certification, safety, calls and media messages ----

    private JsonObject credits(Profile p) {
        // The answer shared by consume and deletePremium.
        return o("credits", o("free", p.free, "paid", p.paid), "next_free_ts", p.nextFreeTs,
                "is_subscriber", p.subscriber, "is_subscriber_gift", false);
    }

    /** No store can be reached here to check the transaction the app posts: every purchase token is refused. */
    private Object purchase(Req q) {
        own(q);
        throw err(400, "Validation failed", "token", "The purchase cannot be verified");
    }

    private Object deletePremium(Req q) {
        Profile p = own(q);
        // Only the weekly subscription can be removed; the change is kept as a transaction record.
        if (!q.p("product").equals(SUBSCRIPTION)) throw err(400, "Validation failed", "product", "Only a subscription can be cancelled");
        p.subscriber = false;
        keep("transaction", o("profile", p.id, "product", q.p("product"), "cancelled", true));
        return credits(p);
    }

    private Object consume(Req q) {
        Profile p = own(q);
        JsonElement c = q.json().get("credits");
        // One credit when none is given; a value that is not a number throws and gives 400.
        int n = c == null || c.isJsonNull() ? 1 : c.getAsInt();
        if (n < 0) throw err(400, "Validation failed", "credits", "Invalid credits");
        if (!p.subscriber) { // subscribers chat for free
            if (p.free + p.paid < n) throw err(400, "Not enough credits", "credits", "Not enough credits");
            // Free credits are spent first: with free 2, paid 5 and 3 to spend, free ends at 0 and
            // paid at 4.
            int fromFree = Math.min(p.free, n);
            p.free -= fromFree;
            p.paid -= n - fromFree;
        }
        return credits(p);
    }

    private Object action(Req q) {
        Profile p = own(q);
        JsonObject a = q.json();
        String action = str(a, "action"), target = str(a, "profileId");
        if (action == null) throw err(400, "Validation failed", "action", "Action is missing");
        // block_add needs an existing target (404 otherwise), while block_remove accepts any id.
        // Every action, known or not, is kept with from added.
        if (target != null && action.equals("block_add")) {
            get(target);
            p.blocked.add(target);
        } else if (target != null && action.equals("block_remove")) p.blocked.remove(target);
        a.addProperty("from", p.id);
        keep("action", a);
        return self(p);
    }

    private void seedInspirations() {
        String[][] q = {
                {"en", "What made you smile today?", "What does your perfect weekend look like?", "Which place would you love to visit?",
                        "What are you listening to these days?", "What is your favourite dish?"},
                {"fr", "Qu'est-ce qui t'a fait sourire aujourd'hui ?", "A quoi ressemble ton week-end idéal ?",
                        "Quel endroit rêves-tu de visiter ?", "Qu'est-ce que tu écoutes en ce moment ?", "Quel est ton plat préféré ?"}};
        for (String[] l : q) {
            List<String[]> list = new ArrayList<>();
            // Ids are the language plus a position: en-1 to en-5 and fr-1 to fr-5.
            for (int i = 1; i < l.length; i++) list.add(new String[] {l[0] + "-" + i, l[i]});
            inspirations.put(l[0], list);
        }
    }

    private Object inspiration(Req q) {
        own(q);
        JsonArray res = new JsonArray();
        // An unknown language gets the English questions.
        for (String[] it : inspirations.getOrDefault(q.p("lang"), inspirations.get("en"))) res.add(o("id", it[0], "content", it[1]));
        return o("ok", true, "questions", res);
    }

    private Object inspirationSent(Req q) {
        Profile p = own(q);
        JsonObject b = q.json();
        String id = str(b, "inspirationId");
        // The question id may belong to any language.
        if (inspirations.values().stream().flatMap(List::stream).noneMatch(it -> it[0].equals(id)))
            throw err(400, "Validation failed", "inspirationId", "Unknown inspiration question");
        // A missing toProfileId becomes "", which get() answers with 404.
        Profile to = reachable(p, Objects.toString(str(b, "toProfileId"), ""));
        return keep("inspiration", o("from", p.id, "to", to.id, "inspirationId", id));
    }

    private Object certification(Req q) {
        Profile p = own(q);
        // Refused once certified or while a photo is in moderation. Requests still pending without
        // a photo do not block a new one.
        if (p.certified) throw err(400, "An existing certification request is already accepted", "certification", "Profile is already certified");
        if (certs.values().stream().anyMatch(c -> str(c, "from").equals(p.id) && "moderation_pending".equals(str(c, "status"))))
            throw err(400, "An existing certification request is in moderation pending", "certification", "Your photo is being checked");
        JsonObject c = o("_id", newId(), "from", p.id, "ok", true, "status", "pending", "ts", now(),
                "code", String.format("%04d", RND.nextInt(10000)));
        certs.put(str(c, "_id"), c);
        return c;
    }

    private Object certificationPhoto(Req q) {
        Profile p = own(q);
        JsonObject c = certs.get(q.p("req"));
        // Another profile's request answers 404, the same as an unknown one.
        if (c == null || !str(c, "from").equals(p.id)) throw err(404, "Certification request not found");
        c.add("photo", media("photo", upload(q, "photo")).getAsJsonObject("urls"));
        // Moving to moderation_pending blocks further requests until certifyProfile accepts this
        // one.
        c.addProperty("status", "moderation_pending");
        return c;
    }

    private static String deviceUid(JsonObject safety) {
        JsonElement d = safety.get("device");
        String uid = d != null && d.isJsonObject() ? str(d.getAsJsonObject(), "uid") : null;
        // Both nonce and validation require device.uid to be a non-blank string.
        if (uid == null || uid.isBlank()) throw err(400, "Validation failed", "device", "Device uid is missing");
        return uid;
    }

    private Object nonce(Req q) {
        deviceUid(q.json());
        // 32 URL-safe characters from 24 random bytes; nothing stores it.
        return o("current_nonce", token(24));
    }

    /** No attestation verifier can be reached here: no device is ever validated. */
    private Object validation(Req q) {
        deviceUid(q.json());
        throw err(400, "Validation failed", "jws", "The attestation cannot be verified");
    }

    private Object videoCall(Req q) {
        Profile p = own(q);
        Profile to = reachable(p, q.p("to"));
        // Checked after reachable(), so blocks and the certified-only setting answer first.
        if (!to.acceptVideoCall) throw err(400, "Validation failed", "to", "This profile does not accept video calls");
        String id = newId();
        keep("video_call", o("_id", id, "from", p.id, "to", to.id));
        return actionResult(id, p.id, to.id, isMatch(p.id, to.id));
    }

    /** Audio, photo and video chat messages: stores the bytes, answers with URLs served under /files/. */
    private Object message(Req q, String kind) {
        Profile p = own(q);
        Profile to = reachable(p, q.p("to"));
        byte[] data = upload(q, kind);
        long ts = now();
        switch (kind) {
            // Audio bytes are stored as they are, with type audio/mp4 and a single URL.
            case "audio": {
                String id = newId();
                String url = putFile(id + ".mp4", data, "audio/mp4");
                keep("message", o("_id", id, "from", p.id, "to", to.id, "type", kind, "url", url));
                return o("ok", "true", "file", o("id", id, "url", url));
            }
            case "photo": {
                JsonObject m = media("photo", data);
                keep("message", o("_id", m.get("_id"), "from", p.id, "to", to.id, "type", kind, "urls", m.get("urls")));
                return o("ok", true, "photo", m.get("urls"));
            }
            default: {
                JsonObject m = media("video", data), urls = m.getAsJsonObject("urls");
                // The blurred thumbnail is the same placeholder as thumb. The meta is kept so
                // videoMeta can return it.
                JsonObject meta = o("_id", m.get("_id"), "from", p.id, "to", to.id, "status", "ok", "timestamp", ts,
                        "files", o("video", urls.get("video"), "thumb", urls.get("thumb"), "thumb_blur", urls.get("thumb")));
                videos.put(str(meta, "_id"), meta);
                keep("message", o("_id", m.get("_id"), "from", p.id, "to", to.id, "type", kind));
                return o("_id", meta.get("_id"), "from", p.id, "to", to.id, "status", "ok", "timestamp", ts);
            }
        }
    }

    private Object videoMeta(Req q) {
        Profile p = own(q);
        JsonObject v = videos.get(q.p("videoId"));
        // Only the sender or the recipient may read it; anyone else gets 404, the same as for an
        // unknown id.
        if (v == null || !(str(v, "from").equals(p.id) || str(v, "to").equals(p.id))) throw err(404, "Video not found");
        return v;
    }
}
