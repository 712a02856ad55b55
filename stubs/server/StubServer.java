// Stands in for the app's REST server, which can't be had here: a small working replacement that
// serves the endpoints the app calls from in-memory state seeded from
// stubs/server/seed.json. It checks passwords and the session headers of every authenticated call
// (HTTP 401 for an unknown or expired session), builds rounds, grades answers, tracks mastery and
// progress, and issues and checks the SSO keys used by the plain stand-in page of the web module
// player at POST /sso; plain stand-in pages at /privacy and /terms answer the app's privacy policy
// and terms links, and a plain stand-in of Segment's collector at /segment (SegmentCollector) takes
// the app's usage analytics.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class StubServer {

    /** Path of the REST API; the app's base URL string is http://localhost:PORT/api/v2. */
    static final String API = "/api/v2";
    /** Path of the web module player stand-in; the app's sso_url string is http://localhost:PORT/sso. */
    static final String SSO = "/sso";
    private static final String JSON = "application/json;charset=UTF-8";
    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    static final class Session {
        String key, username, accountKey, userKey;
        long expiresAt;
    }

    static final class SsoGrant {
        String key, userKey, sessionKey;
        long expiresAt;
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Learning data;
    private final long ttlMillis;
    private final int port;
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, SsoGrant> ssoGrants = new HashMap<String, SsoGrant>();
    private final List<String> requests = new ArrayList<String>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SegmentCollector segment = new SegmentCollector();

    private StubServer(HttpServer http, Learning data, long ttlSeconds) {
        this.http = http;
        this.data = data;
        this.ttlMillis = ttlSeconds * 1000L;
        this.port = http.getAddress().getPort();
        this.pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    /**
     * Starts the server on 127.0.0.1:port (0 picks a free port, see {@link #port()}) with state
     * loaded fresh from the seed file (system property stub.seed, default stubs/server/seed.json)
     * and sessions that last stub.sessionTtlSeconds (default 3600) seconds.
     */
    public static StubServer start(int port) throws IOException {
        String seed = System.getProperty("stub.seed", "stubs/server/seed.json");
        long ttl = Long.parseLong(System.getProperty("stub.sessionTtlSeconds", "3600"));
        if (ttl < 1)
            throw new IllegalArgumentException("stub.sessionTtlSeconds must be at least 1");
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        int bound = http.getAddress().getPort();
        Learning data;
        try {
            data = Learning.load(Paths.get(seed), "http://localhost:" + bound + API);
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            throw e;
        }
        StubServer s = new StubServer(http, data, ttl);
        http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try {
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The port the server listens on. */
    public int port() {
        return port;
    }

    /** "METHOD /path" of every request received so far, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    /** The stand-in of Segment's collector, with what the app has sent it. */
    public SegmentCollector segment() {
        return segment;
    }

    /** Makes every session (and the SSO keys issued under them) expire now, as the TTL would. */
    public synchronized void expireAllSessions() {
        long past = System.currentTimeMillis() - 1;
        for (Session s : sessions.values())
            s.expiresAt = past;
        for (SsoGrant g : ssoGrants.values())
            g.expiresAt = past;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("stub.port", 8089);
        StubServer s = start(port);
        System.out.println("Stub REST server on http://localhost:" + s.port() + API
                + " (web module player stand-in at http://localhost:" + s.port() + SSO + ", Segment collector"
                + " stand-in at http://localhost:" + s.port() + SegmentCollector.PATH + "), seed "
                + System.getProperty("stub.seed", "stubs/server/seed.json") + ", sessions last "
                + s.ttlMillis / 1000 + " s. Stop with Ctrl-C.");
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
                reply = route(ex, body);
            }
        } catch (Learning.Fail f) {
            reply = error(f.status, f.getMessage());
        } catch (JsonParseException | IllegalStateException | NumberFormatException | ClassCastException e) {
            reply = error(400, "bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, "server error: " + e);
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private Reply json(int status, Object o) {
        return new Reply(status, JSON, gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private Reply error(int status, String message) {
        return json(status, Learning.obj("errorCode", status, "errorMessage", message));
    }

    private static Reply text(int status, String type, String s) {
        return new Reply(status, type, s.getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** name=value pairs of a query string or form body, percent-decoded; the first value of a name wins. */
    private static Map<String, String> pairs(String raw) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty())
            return m;
        for (String part : raw.split("&")) {
            if (part.isEmpty())
                continue;
            int eq = part.indexOf('=');
            String k = decode(eq < 0 ? part : part.substring(0, eq));
            String v = eq < 0 ? "" : decode(part.substring(eq + 1));
            if (!m.containsKey(k))
                m.put(k, v);
        }
        return m;
    }

    private String token(int length) {
        StringBuilder b = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            b.append(ALNUM.charAt(random.nextInt(ALNUM.length())));
        return b.toString();
    }

    // ---------------------------------------------------------------- routing

    private Reply route(HttpExchange ex, byte[] body) {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> q = pairs(ex.getRequestURI().getRawQuery());
        if (path.equals(SSO) || path.equals(SSO + "/")) {
            if (!method.equals("POST"))
                return text(405, "text/plain;charset=UTF-8", "The module player takes a POSTed form.\n");
            return ssoPage(new String(body, StandardCharsets.UTF_8));
        }
        if (path.startsWith(SegmentCollector.PATH + "/"))
            return json(200, segment.handle(method, path.substring(SegmentCollector.PATH.length()),
                    header(ex, "Authorization"), body));
        if (path.equals("/privacy") || path.equals("/terms"))
            return text(200, "text/html;charset=UTF-8", "<html><body><h1>"
                    + (path.equals("/privacy") ? "Privacy policy" : "Terms and conditions")
                    + "</h1><p>Stand-in page of the local replacement server.</p></body></html>");
        if (!path.startsWith(API + "/"))
            return error(404, "no such path: " + path);
        List<String> s = new ArrayList<String>();
        for (String seg : path.substring(API.length() + 1).split("/"))
            if (!seg.isEmpty())
                s.add(decode(seg));
        int n = s.size();
        String first = n > 0 ? s.get(0) : "";

        boolean answerPut = first.equals("rounds") && n == 5 && s.get(2).equals("questions") && s.get(4).equals("response");
        boolean refresherPost = first.equals("assignments") && n == 3 && s.get(2).equals("refreshers");
        boolean unauthenticated = n == 1 && (first.equals("authenticate") || first.equals("reanimate"));
        String wanted = answerPut ? "PUT" : refresherPost || unauthenticated ? "POST" : "GET";
        if (!method.equals(wanted))
            return error(405, "use " + wanted + " here");
        if (first.equals("authenticate") && n == 1)
            return authenticate(ex);
        if (first.equals("reanimate") && n == 1)
            return reanimate(ex, q);

        // Everything else needs a live session.
        Session session = requireSession(ex);
        Learning.SeedUser person = data.usersByName.get(session.username);

        if (first.equals("accounts") && n == 3 && s.get(2).equals("features-active"))
            return features(person, s.get(1));
        if (first.equals("courses") && n == 1)
            return courses(person, required(q, "userKey"));
        if (first.equals("courses") && n == 3 && s.get(2).equals("course-curricula"))
            return courseCurricula(person, s.get(1));
        if (first.equals("courses") && n == 4 && s.get(2).equals("images"))
            return courseImage(person, s.get(1), s.get(3));
        if (first.equals("curricula") && n == 2)
            return curriculum(person, s.get(1), "true".equals(q.get("deep")), "true".equals(q.get("answerKey")));
        if (first.equals("curricula") && n == 3 && s.get(2).equals("resources"))
            return resources(person, s.get(1));
        if (first.equals("curricula") && n == 3 && s.get(2).equals("metrics"))
            return json(200, data.metricsView(visibleNode(person, s.get(1))));
        if (first.equals("user-associations") && n == 1)
            return userAssociation(person, required(q, "userKey"), required(q, "courseCurricKey"));
        if (first.equals("users") && n == 2)
            return ssoKey(session, person, s.get(1));
        if (first.equals("assignments") && n >= 2) {
            Learning.Assignment a = ownAssignment(person, s.get(1));
            if (n == 2)
                return json(200, data.assignmentView(a));
            String what = s.get(2);
            if (n == 3 && what.equals("refreshers")) {
                boolean[] created = new boolean[1];
                Learning.Assignment r = data.refresher(a, created);
                return json(created[0] ? 201 : 200, data.assignmentView(r));
            }
            if (n == 3 && what.equals("current-round"))
                return json(200, data.roundView(data.currentRound(a, "true".equals(q.get("skipreview"))),
                        !"false".equals(q.get("showcorrect"))));
            if (n == 3 && what.equals("answer-history"))
                return json(200, data.answerHistoryView(a));
            if (n == 3 && what.equals("answer-status"))
                return json(200, data.answerStatusView(a));
            if (n == 3 && what.equals("assessment-review")) {
                if (!Learning.isAssessment(a))
                    throw new Learning.Fail(409, "assignment " + a.key + " is a " + a.type + ", not an assessment");
                if (!a.status.equals("COMPLETED"))
                    throw new Learning.Fail(409, "assessment " + a.key + " is not completed yet");
                return json(200, data.assessmentReviewView(a));
            }
        }
        if (answerPut)
            return answer(person, s.get(1), s.get(3), body);
        return error(404, "no such path: " + path);
    }

    private static String required(Map<String, String> q, String name) {
        String v = q.get(name);
        if (v == null || v.isEmpty())
            throw new Learning.Fail(400, "query parameter " + name + " is required");
        return v;
    }

    // ---------------------------------------------------------------- sessions

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? null : v.trim();
    }

    /**
     * Every authenticated call carries amp-session and Authorization = "Basic " +
     * base64(sessionKey + ":" + shared secret). Anything wrong with them is a 401, which the app
     * takes as "session expired" and answers by signing in again.
     */
    private Session requireSession(HttpExchange ex) {
        String key = header(ex, "amp-session");
        if (key == null || key.isEmpty())
            throw new Learning.Fail(401, "amp-session header missing");
        Session s = sessions.get(key);
        if (s == null)
            throw new Learning.Fail(401, "unknown session");
        if (s.expiresAt <= System.currentTimeMillis())
            throw new Learning.Fail(401, "session expired");
        String auth = header(ex, "Authorization");
        if (auth == null || !auth.startsWith("Basic "))
            throw new Learning.Fail(401, "Authorization header missing or not Basic");
        String decoded;
        try {
            decoded = new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Learning.Fail(401, "Authorization is not base64");
        }
        int colon = decoded.indexOf(':');
        if (colon < 0 || !decoded.substring(0, colon).equals(key))
            throw new Learning.Fail(401, "Authorization does not carry this session key");
        if (!decoded.substring(colon + 1).equals(data.seed.sharedSecret))
            throw new Learning.Fail(401, "Authorization does not carry the shared secret");
        return s;
    }

    /**
     * POST /authenticate with amp-account, amp-username, amp-password and amp-external headers.
     * Bad credentials are HTTP 200 with errorMessage "Not authorized", which the app counts as a
     * wrong password. Every call makes a new session; earlier ones stay valid until they expire.
     */
    private Reply authenticate(HttpExchange ex) {
        String accountKey = header(ex, "amp-account");
        String username = header(ex, "amp-username");
        String password = ex.getRequestHeaders().getFirst("amp-password");
        if ("true".equalsIgnoreCase(header(ex, "amp-external")))
            return json(200, Learning.obj("errorCode", 3, "externalMessage",
                    "External sign-in is not offered here; sign in with a username and password."));
        if (accountKey == null || !data.accounts.containsKey(accountKey))
            return json(200, Learning.obj("errorCode", 2, "errorMessage", "Unknown account " + accountKey));
        Learning.SeedUser user = username == null ? null : data.usersByName.get(username);
        Learning.SeedContext active = null;
        if (user != null && user.password.equals(password))
            for (Learning.SeedContext c : user.contexts)
                if (c.accountKey.equals(accountKey))
                    active = c;
        if (active == null)
            return json(200, Learning.obj("errorCode", 1, "errorMessage", "Not authorized"));

        Session s = new Session();
        s.key = token(24);
        s.username = user.username;
        s.accountKey = accountKey;
        s.userKey = active.userKey;
        s.expiresAt = System.currentTimeMillis() + ttlMillis;
        sessions.put(s.key, s);

        List<Object> contexts = new ArrayList<Object>();
        for (Learning.SeedContext c : user.contexts)
            contexts.add(Learning.obj("username", user.username, "accountKey", c.accountKey,
                    "accountName", data.accounts.get(c.accountKey).name, "userKey", c.userKey,
                    "isActive", c == active, "isExternal", false, "parentAccountKey", accountKey));
        return json(200, Learning.obj("sessionKey", s.key, "accountKey", accountKey, "username", user.username,
                "isExternal", false, "userContexts", contexts));
    }

    /**
     * POST /reanimate?auth_token=SESSION with Authorization = "Basic " + base64(accountKey + ":" +
     * shared secret): gives a known session (live or expired) of that account a fresh lifetime.
     */
    private Reply reanimate(HttpExchange ex, Map<String, String> q) {
        String auth = header(ex, "Authorization");
        String decoded = "";
        if (auth != null && auth.startsWith("Basic ")) {
            try {
                decoded = new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException ignored) {
                // stays empty: refused below
            }
        }
        int colon = decoded.indexOf(':');
        String account = colon < 0 ? null : decoded.substring(0, colon);
        if (account == null || !data.accounts.containsKey(account) || !decoded.substring(colon + 1).equals(data.seed.sharedSecret))
            throw new Learning.Fail(401, "Authorization must be Basic base64(accountKey:sharedSecret)");
        Session s = sessions.get(q.get("auth_token"));
        if (s == null)
            throw new Learning.Fail(401, "unknown auth_token");
        boolean member = false;
        for (Learning.SeedContext c : data.usersByName.get(s.username).contexts)
            member |= c.accountKey.equals(account);
        if (!member)
            throw new Learning.Fail(401, "auth_token does not belong to account " + account);
        s.expiresAt = System.currentTimeMillis() + ttlMillis;
        return json(200, Learning.obj("sessionKey", s.key, "expiresInSeconds", ttlMillis / 1000));
    }

    // ---------------------------------------------------------------- catalogue calls

    private Learning.SeedContext ownContext(Learning.SeedUser person, String userKey) {
        Learning.SeedContext c = data.contexts.get(userKey);
        if (c == null)
            throw new Learning.Fail(404, "unknown user " + userKey);
        if (data.userOfContext.get(userKey) != person)
            throw new Learning.Fail(403, "user " + userKey + " is not this session's user");
        return c;
    }

    private Learning.SeedNode visibleNode(Learning.SeedUser person, String key) {
        Learning.SeedNode n = data.nodes.get(key);
        if (n == null)
            throw new Learning.Fail(404, "unknown curriculum " + key);
        if (!data.canSee(person, n))
            throw new Learning.Fail(403, "curriculum " + key + " is in no course of this user");
        return n;
    }

    private Learning.Assignment ownAssignment(Learning.SeedUser person, String key) {
        Learning.Assignment a = data.assignments.get(key);
        if (a == null)
            throw new Learning.Fail(404, "unknown assignment " + key);
        if (data.userOfContext.get(a.userKey) != person)
            throw new Learning.Fail(403, "assignment " + key + " belongs to another user");
        return a;
    }

    private Learning.SeedCourse enrolledCourse(Learning.SeedUser person, String courseKey) {
        Learning.SeedCourse c = data.courses.get(courseKey);
        if (c == null)
            throw new Learning.Fail(404, "unknown course " + courseKey);
        if (!data.enrolled(person, courseKey))
            throw new Learning.Fail(403, "this user is not enrolled in course " + courseKey);
        return c;
    }

    private Reply features(Learning.SeedUser person, String accountKey) {
        Learning.SeedAccount account = data.accounts.get(accountKey);
        if (account == null)
            throw new Learning.Fail(404, "unknown account " + accountKey);
        boolean member = false;
        for (Learning.SeedContext c : person.contexts)
            member |= c.accountKey.equals(accountKey);
        if (!member)
            throw new Learning.Fail(403, "this user has no place in account " + accountKey);
        List<Object> items = new ArrayList<Object>();
        if (account.features != null)
            for (String f : account.features)
                items.add(Learning.obj("name", f));
        return json(200, Learning.obj("items", items));
    }

    private Reply courses(Learning.SeedUser person, String userKey) {
        Learning.SeedContext c = ownContext(person, userKey);
        List<Object> items = new ArrayList<Object>();
        if (c.courses != null)
            for (String k : c.courses)
                items.add(data.courseView(data.courses.get(k)));
        return json(200, Learning.obj("items", items));
    }

    private Reply courseCurricula(Learning.SeedUser person, String courseKey) {
        Learning.SeedCourse c = enrolledCourse(person, courseKey);
        List<Object> items = new ArrayList<Object>();
        if (c.curricula != null)
            for (Learning.SeedCourseCurriculum cc : c.curricula)
                items.add(data.courseCurriculumView(cc));
        return json(200, Learning.obj("items", items));
    }

    private Reply courseImage(Learning.SeedUser person, String courseKey, String name) {
        Learning.SeedCourse c = enrolledCourse(person, courseKey);
        if (!c.image || !name.equals("mobile-course-image.png"))
            throw new Learning.Fail(404, "course " + courseKey + " has no image " + name);
        return new Reply(200, "image/png", Media.png(120, 120, c.key));
    }

    private Reply curriculum(Learning.SeedUser person, String key, boolean deep, boolean answerKey) {
        return json(200, data.publishedView(visibleNode(person, key), deep, answerKey));
    }

    private Reply resources(Learning.SeedUser person, String moduleKey) {
        Learning.SeedNode n = visibleNode(person, moduleKey);
        if (!n.isModule())
            throw new Learning.Fail(404, moduleKey + " is not a module; only modules have resources");
        return new Reply(200, "application/zip", Media.moduleZip(n));
    }

    private Reply userAssociation(Learning.SeedUser person, String userKey, String courseCurricKey) {
        Learning.SeedContext c = ownContext(person, userKey);
        Learning.SeedCourseCurriculum cc = data.courseCurricula.get(courseCurricKey);
        if (cc == null)
            throw new Learning.Fail(404, "unknown course-curriculum " + courseCurricKey);
        if (c.courses == null || !c.courses.contains(data.courseOfCc.get(cc.key).key))
            throw new Learning.Fail(403, "user " + userKey + " is not enrolled in the course of " + courseCurricKey);
        return json(200, Learning.obj("displayCurriculum", data.displayView(data.nodes.get(cc.curriculumKey), userKey)));
    }

    /**
     * GET /users/{userKey}: the user's name and e-mail and an SSO key for the web module player.
     * One key per user and session (so the doubled request gets the same one); it lasts as long
     * as the session did when it was issued.
     */
    private Reply ssoKey(Session session, Learning.SeedUser person, String userKey) {
        ownContext(person, userKey);
        SsoGrant grant = null;
        for (SsoGrant g : ssoGrants.values())
            if (g.userKey.equals(userKey) && g.sessionKey.equals(session.key) && g.expiresAt > System.currentTimeMillis())
                grant = g;
        if (grant == null) {
            grant = new SsoGrant();
            grant.key = "sso-" + token(20);
            grant.userKey = userKey;
            grant.sessionKey = session.key;
            grant.expiresAt = session.expiresAt;
            ssoGrants.put(grant.key, grant);
        }
        return json(200, Learning.obj("firstName", person.firstName,
                "lastName", person.lastName, "emailAddress", person.email, "ssoId", grant.key));
    }

    private Reply answer(Learning.SeedUser person, String roundId, String questionId, byte[] body) {
        Learning.RQ rq;
        try {
            rq = data.roundQuestions.get(Long.parseLong(questionId));
        } catch (NumberFormatException e) {
            rq = null;
        }
        if (rq == null || !String.valueOf(rq.round.id).equals(roundId))
            throw new Learning.Fail(404, "no question " + questionId + " in round " + roundId);
        if (data.userOfContext.get(rq.round.assignment.userKey) != person)
            throw new Learning.Fail(403, "round " + roundId + " belongs to another user");
        JsonElement parsed = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
        if (parsed == null || !parsed.isJsonObject())
            throw new Learning.Fail(400, "the body must be a JSON object");
        return json(200, data.answer(rq, (JsonObject) parsed));
    }

    // ---------------------------------------------------------------- web module player stand-in

    /**
     * POST /sso: the form the app's web view posts (HomeAccount, WorkingAccount, UserId = the SSO
     * key, Name, Email, Application, Role, Date, ModuleKey, AssignmentType, CourseTemplateName,
     * CourseName, MobileApp, ShowResults). A key this server did not issue, or one that has
     * expired, gets a 403 refusal; otherwise a plain page says what it was asked to open.
     */
    private Reply ssoPage(String body) {
        Map<String, String> f = pairs(body);
        String plain = "text/plain;charset=UTF-8";
        SsoGrant g = ssoGrants.get(f.get("UserId"));
        if (g == null)
            return text(403, plain, "Refused: this sign-on key was not issued by this server.\n");
        if (g.expiresAt <= System.currentTimeMillis())
            return text(403, plain, "Refused: this sign-on key has expired; open the module again from the app.\n");
        Learning.SeedUser person = data.userOfContext.get(g.userKey);
        String moduleKey = f.get("ModuleKey");
        Learning.SeedNode module = moduleKey == null ? null : data.nodes.get(moduleKey);
        if (module == null || !module.isModule())
            return text(404, plain, "No module " + moduleKey + " here.\n");
        if (!data.canSee(person, module))
            return text(403, plain, "Refused: module " + moduleKey + " is in none of this user's courses.\n");
        String type = f.get("AssignmentType");
        Learning.Assignment chosen = null;
        List<Learning.Assignment> all = data.assignmentsOf(g.userKey, moduleKey);
        for (Learning.Assignment a : all)
            if (chosen == null && a.type.equals(type))
                chosen = a;
        if (chosen == null && !all.isEmpty())
            chosen = all.get(0);
        Learning.SeedCourse course = data.courseFor(person, module);

        StringBuilder h = new StringBuilder();
        h.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>Module player</title></head>\n<body style=\"font-family:sans-serif\">\n")
                .append("<h1>Module player</h1>\n<p>This local stand-in of the web module player only shows what it was asked to open.</p>\n")
                .append("<table border=\"1\" cellpadding=\"4\" style=\"border-collapse:collapse\">\n");
        row(h, "Learner", Media.html(person.firstName + " " + person.lastName) + " (" + Media.html(f.get("Email")) + ")");
        row(h, "Course", Media.html(f.get("CourseName")) + (course == null ? "" : " &mdash; " + Media.html(course.name) + " [" + Media.html(course.key) + "]"));
        row(h, "Module", Media.html(module.name) + " [" + Media.html(module.key) + "], " + module.questions.size() + " questions");
        if (chosen != null) {
            Learning.Counts c = Learning.counts(chosen);
            row(h, "Assignment", Media.html(chosen.key) + ": " + Media.html(chosen.type) + ", " + Media.html(chosen.status)
                    + ", " + Learning.completed(chosen, c) + " of " + c.total + (Learning.isAssessment(chosen) ? " answered" : " mastered"));
        } else {
            row(h, "Assignment", "none on this module");
        }
        row(h, "Asked for", "assignment type " + Media.html(type) + ", application " + Media.html(f.get("Application"))
                + (f.containsKey("ShowResults") ? ", show results " + Media.html(f.get("ShowResults")) : ""));
        row(h, "Accounts", "home " + Media.html(f.get("HomeAccount")) + ", working " + Media.html(f.get("WorkingAccount")));
        row(h, "Date", Media.html(f.get("Date")) + (f.containsKey("Role") ? ", role " + Media.html(f.get("Role")) : ""));
        h.append("</table>\n</body></html>\n");
        return text(200, "text/html;charset=UTF-8", h.toString());
    }

    private static void row(StringBuilder h, String name, String valueHtml) {
        h.append("<tr><th align=\"left\">").append(name).append("</th><td>").append(valueHtml).append("</td></tr>\n");
    }
}
