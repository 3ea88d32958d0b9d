package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vallenix.frog.v2.protobuf.Frog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the game's server, which is not part of this project: one small server on
 * 127.0.0.1 that lets the app's network code run. It keeps its state in memory and computes its
 * answers from what it is sent. Two listeners on free ports:
 * <ul>
 * <li>HTTPS (self-signed certificate for IP 127.0.0.1 in stubs/standin/standin.p12, password
 * "standin"): the hosts "ape" (verifier, accounts, push devices, promotions), "planet" (ping,
 * latest app version), "zebritz" (profiles, keypoint stats, PK, feedback under
 * /ape-zebritz/android/) and the PK match WebSocket (random: /ape-zebritz/android/pk/match, room:
 * /ape-zebritz/android/pk/room?roomNumber=..., see {@link MatchMaker}).</li>
 * <li>HTTP: the host "gallery" (image and resource upload and download under /android/ape/) and
 * the analytics POST /statV2.</li>
 * </ul>
 * {@link #start()} sets the system properties {@code zebritz.server} (the HTTPS 127.0.0.1:port)
 * and {@code zebritz.server.http} (the HTTP one), which the app's host table reads.
 *
 * <p>Accounts: it cannot decrypt the RSA-encrypted form fields (it has no private key, and the
 * padding is random, so one phone number never looks the same twice); it only requires them to
 * be present. A login is keyed by its UDID query parameter: the device's phone account, made on
 * its first login and returned on every later one. A trial registration makes a new trial
 * account, unless the request already belongs to a trial account (identified as below), which
 * is then returned. Both answer the account and set the session cookie "sess"; later calls and the
 * match socket are identified by that cookie, else by the device id (query "_deviceId" or
 * "deviceId") that an identified request of the same device carried before.
 */
public class StandInServer {

    private static final char[] PASSWORD = "standin".toCharArray();
    private static final String ZEBRITZ = "/ape-zebritz/android/";
    private static final String GALLERY = "/android/ape/";
    private static final long ONLINE_WINDOW = 5 * 60 * 1000L;

    private ServerSocket httpsListener;
    private ServerSocket httpListener;
    private final ExecutorService pool;
    private final Set<Socket> sockets = Collections.newSetFromMap(new ConcurrentHashMap<Socket, Boolean>());
    private final SecureRandom random = new SecureRandom();
    private final MatchMaker matchMaker = new MatchMaker(this);

    // accounts and sessions
    private final Map<Integer, JsonObject> accounts = new HashMap<Integer, JsonObject>();
    private final Map<String, Integer> accountByUdid = new HashMap<String, Integer>();
    private final Map<String, Integer> sessions = new HashMap<String, Integer>();
    private final Map<String, Integer> userByDevice = new HashMap<String, Integer>();
    private final Map<Integer, Long> lastSeen = new HashMap<Integer, Long>();
    private int accountSeq = 10000;
    private int pingCount;

    // what the app stored
    private final Map<Integer, JsonObject> profiles = new HashMap<Integer, JsonObject>();
    private final Map<Integer, Map<Integer, Integer>> keypointStats = new HashMap<Integer, Map<Integer, Integer>>();
    private final List<JsonObject> feedbacks = new ArrayList<JsonObject>();
    private final List<JsonObject> pushDevices = new ArrayList<JsonObject>();
    private final List<JsonObject> promotions = new ArrayList<JsonObject>();
    private final Map<String, Object[]> uploads = new LinkedHashMap<String, Object[]>();
    private final List<Frog.PostData> statsPosts = new ArrayList<Frog.PostData>();

    // settings a test may change; the versions also from the system properties
    // standin.latestVersion and standin.minVersion
    private String latestVersion = System.getProperty("standin.latestVersion");
    private String minVersion = System.getProperty("standin.minVersion", "1.0.0");
    private double openStart = 0;
    private double openEnd = 24;
    private long profileEditInterval;
    private String pinnedQuestions;
    private final Map<String, Integer> failNext = new HashMap<String, Integer>();

    private StandInServer() {
        final AtomicInteger threads = new AtomicInteger();
        pool = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "standin-" + threads.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Binds both listeners on 127.0.0.1 (free ports), sets {@code zebritz.server} and
     * {@code zebritz.server.http} and returns the running server.
     */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        try {
            server.httpsListener = sslContext().getServerSocketFactory().createServerSocket(0, 50, loopback);
        } catch (Exception e) {
            throw new IOException("cannot start the HTTPS listener", e);
        }
        server.httpListener = new ServerSocket(0, 50, loopback);
        server.listen(server.httpsListener, true);
        server.listen(server.httpListener, false);
        System.setProperty("zebritz.server", "127.0.0.1:" + server.getHttpsPort());
        System.setProperty("zebritz.server.http", "127.0.0.1:" + server.getHttpPort());
        return server;
    }

    /** Closes the listeners and every open connection, and clears the two properties. */
    public void stop() {
        closeQuietly(httpsListener);
        closeQuietly(httpListener);
        for (Socket socket : sockets) {
            closeQuietly(socket);
        }
        pool.shutdownNow();
        if (("127.0.0.1:" + getHttpsPort()).equals(System.getProperty("zebritz.server"))) {
            System.clearProperty("zebritz.server");
        }
        if (("127.0.0.1:" + getHttpPort()).equals(System.getProperty("zebritz.server.http"))) {
            System.clearProperty("zebritz.server.http");
        }
    }

    /** Starts the server, prints its ports and runs until the process is ended. */
    public static void main(String[] args) throws Exception {
        StandInServer server = start();
        System.out.println("stand-in server: https 127.0.0.1:" + server.getHttpsPort()
                + " (ape, planet, zebritz, match socket), http 127.0.0.1:" + server.getHttpPort()
                + " (gallery, /statV2)");
        new CountDownLatch(1).await();
    }

    public int getHttpsPort() {
        return httpsListener.getLocalPort();
    }

    public int getHttpPort() {
        return httpListener.getLocalPort();
    }

    /////////settings and readings for tests////////

    /** The version /apps/latest names as current (default none: the client's own). */
    public synchronized void setLatestVersion(String version) {
        latestVersion = version;
    }

    /** The lowest version /apps/latest still supports (default "1.0.0"). */
    public synchronized void setMinVersion(String version) {
        minVersion = version;
    }

    /** The daily PK hours, local, fractional (19.5 = 19:30); default 0 to 24: always open. */
    public synchronized void setOpenHours(double start, double end) {
        openStart = start;
        openEnd = end;
    }

    /** A profile may change again only this long after its last change (default 0: any time). */
    public synchronized void setProfileEditInterval(long millis) {
        profileEditInterval = millis;
    }

    /**
     * The questions of the matches paired from now on: a JSON array of {id, type, content,
     * answer}; null (the default) makes each match's questions from its pkId.
     */
    public synchronized void setQuestions(String json) {
        pinnedQuestions = json;
    }

    /** The next request to this path (as sent, without the query) is answered with this status. */
    public synchronized void failNext(String path, int status) {
        failNext.put(path, status);
    }

    /** Adds a promotion that the promotions list answers from now on; returns its id. */
    public synchronized int addPromotion(String switchKey, String title, String description, String webUrl) {
        JsonObject promotion = new JsonObject();
        promotion.addProperty("id", promotions.size() + 1);
        promotion.addProperty("createdTime", now());
        promotion.addProperty("updatedTime", now());
        promotion.addProperty("sectionOrdinal", 0);
        promotion.addProperty("promotionOrdinalInSection", promotions.size());
        promotion.addProperty("title", title);
        promotion.addProperty("description", description);
        promotion.addProperty("webUrl", webUrl);
        promotion.addProperty("promotionType", 0);
        promotion.addProperty("switchKey", switchKey);
        promotions.add(promotion);
        return promotions.size();
    }

    /** The stats posts decoded from the gzip bodies POSTed to /statV2 (header and entries), in order. */
    public synchronized List<Frog.PostData> getStatsPosts() {
        return new ArrayList<Frog.PostData>(statsPosts);
    }

    /** The profile this user last PUT, as JSON, or null. */
    public synchronized String getProfile(int userId) {
        return profiles.containsKey(userId) ? profiles.get(userId).toString() : null;
    }

    /** The user's best score per keypoint id, from the keypoint stats the app sent. */
    public synchronized Map<Integer, Integer> getKeypointStats(int userId) {
        Map<Integer, Integer> stats = keypointStats.get(userId);
        return stats == null ? new HashMap<Integer, Integer>() : new HashMap<Integer, Integer>(stats);
    }

    /** The feedbacks received, as JSON, with the id and userId the server gave them. */
    public synchronized List<String> getFeedbacks() {
        return texts(feedbacks);
    }

    /** The push devices registered, as JSON, with their id and userId. */
    public synchronized List<String> getPushDevices() {
        return texts(pushDevices);
    }

    /** The bytes of an uploaded image or resource, or null. */
    public synchronized byte[] getUpload(String id) {
        return uploads.containsKey(id) ? ((byte[]) uploads.get(id)[1]).clone() : null;
    }

    /** How many POST /ping the server got. */
    public synchronized int getPingCount() {
        return pingCount;
    }

    /////////shared with MatchMaker////////

    /** The wall clock, in one place for every answer. */
    static long now() {
        return Clock.systemUTC().millis();
    }

    synchronized void seen(int userId) {
        if (userId != 0) {
            lastSeen.put(userId, now());
        }
    }

    synchronized JsonObject profileOf(int userId) {
        return profiles.get(userId);
    }

    synchronized String pinnedQuestions() {
        return pinnedQuestions;
    }

    synchronized double openStart() {
        return openStart;
    }

    /////////connections////////

    private void listen(final ServerSocket listener, final boolean https) {
        pool.execute(() -> {
            while (!listener.isClosed()) {
                try {
                    final Socket socket = listener.accept();
                    sockets.add(socket);
                    pool.execute(() -> serve(socket, https));
                } catch (Exception e) {
                    // closed by stop(), or one failed accept
                }
            }
        });
    }

    private void serve(Socket socket, boolean https) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            Http.Request request;
            while ((request = Http.read(in)) != null) {
                boolean room = request.path.equals(ZEBRITZ + "pk/room");
                if (https && request.isWebSocketUpgrade() && (room || request.path.equals(ZEBRITZ + "pk/match"))) {
                    String roomNumber = room ? request.param("roomNumber") : null;
                    if (room && !present(roomNumber)) {
                        Http.write(out, Http.Response.status(400));
                        break;
                    }
                    int userId = identify(request);
                    Http.WebSocket webSocket = new Http.WebSocket(in, out);
                    webSocket.accept(request);
                    matchMaker.serve(webSocket, userId, request.param("deviceId"), roomNumber);
                    break;
                }
                Http.Response response;
                try {
                    response = route(request, https);
                } catch (RuntimeException e) {
                    response = Http.Response.status(400); // a body the endpoint does not take
                }
                Http.write(out, response);
                if ("close".equalsIgnoreCase(request.header("connection"))) {
                    break;
                }
            }
        } catch (IOException e) {
            // the peer went away
        } finally {
            sockets.remove(socket);
            closeQuietly(socket);
        }
    }

    /** Paths under /ape-zebritz/android/ are keyed "z:" + the rest; gallery ones "g:" + the rest. */
    private synchronized Http.Response route(Http.Request r, boolean https) {
        String path = r.path;
        if (https && path.startsWith(ZEBRITZ)) {
            path = "z:" + path.substring(ZEBRITZ.length());
        } else if (!https && path.startsWith(GALLERY)) {
            path = "g:" + path.substring(GALLERY.length());
        } else if (https == path.equals("/statV2")) {
            return Http.Response.status(404);
        }
        Integer failure = failNext.remove(r.path);
        if (failure != null) {
            return Http.Response.status(failure);
        }
        int user = identify(r);
        if (user == 0 && (path.startsWith("z:profiles") || path.startsWith("z:users/") || path.equals("z:pk/users/stats"))) {
            return Http.Response.status(401);
        }
        switch (r.method + " " + path) {
            case "POST /verifier/android/sms":
                return Http.Response.status(present(r.form().get("phone")) ? 200 : 400);
            case "POST /accounts/android/login":
                return login(r);
            case "POST /accounts/android/trial/register":
                return trialRegister(r, user);
            case "POST /accounts/android/logout":
                sessions.remove(String.valueOf(r.cookie("sess")));
                return Http.Response.status(200).header("Set-Cookie", "sess=; Path=/; Max-Age=0");
            case "POST /android/push/devices":
                return pushDevice(r, user);
            case "GET /ape-promotion/android/promotions":
                return Http.Response.json(array(promotions).toString());
            case "POST /ping":
                pingCount++;
                return Http.Response.status(200);
            case "GET /apps/latest":
                return latestVersion(r);
            case "GET z:profiles":
                return profiles.containsKey(user) ? Http.Response.json(profiles.get(user).toString())
                        : Http.Response.status(404);
            case "PUT z:profiles":
                return putProfile(r, user);
            case "PUT z:users/keypoint-stats":
                return putKeypointStats(r, user);
            case "GET z:users/keypoint-stats":
                return getKeypointStats(r, user);
            case "POST z:users/keypoint-test-infos":
                return postKeypointTestInfo(r, user);
            case "POST z:feedbacks":
                return feedback(r, user);
            case "GET z:pk/online-stats":
                return onlineStat();
            case "GET z:pk/users/stats":
                return Http.Response.json(matchMaker.userStat(user).toString());
            case "GET z:pk/leaderboards/daily":
            case "GET z:pk/leaderboards":
                int limit = r.param("limit") == null ? 100 : Integer.parseInt(r.param("limit"));
                return Http.Response.json(matchMaker.leaderBoard(path.endsWith("daily"), limit, user).toString());
            case "GET z:pk/questions":
                return present(r.param("pkId"))
                        ? Http.Response.json(matchMaker.questions(r.param("pkId")).toString()) : Http.Response.status(400);
            case "POST /statV2":
                // The body is a gzip'ed Frog.PostData; one that does not decode is refused.
                try {
                    statsPosts.add(Frog.PostData.parseFrom(new GZIPInputStream(new ByteArrayInputStream(r.body))));
                } catch (IOException e) {
                    return Http.Response.status(400);
                }
                return Http.Response.status(200);
            case "POST g:images":
                return upload(r, "image");
            case "POST g:resources":
                return upload(r, "resource");
            default:
                if (r.method.equals("GET") && (path.startsWith("g:images/") || path.startsWith("g:resources/"))) {
                    return download(path.substring(path.indexOf('/') + 1));
                }
                return Http.Response.status(404);
        }
    }

    /////////accounts////////

    /** The user of a request: its session cookie, else its device's last identified user; or 0. */
    synchronized int identify(Http.Request r) {
        String device = r.param("_deviceId") != null ? r.param("_deviceId") : r.param("deviceId");
        String token = r.cookie("sess");
        Integer userId = token == null ? null : sessions.get(token);
        if (userId != null && device != null) {
            userByDevice.put(device, userId);
        } else if (userId == null && device != null) {
            userId = userByDevice.get(device);
        }
        seen(userId == null ? 0 : userId);
        return userId == null ? 0 : userId;
    }

    private Http.Response login(Http.Request r) {
        String udid = r.param("UDID");
        if (!present(udid) || !present(r.form().get("phone")) || !present(r.form().get("verification"))) {
            return Http.Response.status(400);
        }
        return withSession(r, accountByUdid.computeIfAbsent(udid.trim(), k -> newAccount(false, "udid-" + k)));
    }

    private Http.Response trialRegister(Http.Request r, int user) {
        if (!present(r.form().get("deviceToken"))) {
            return Http.Response.status(400);
        }
        boolean trial = user != 0 && accounts.get(user).get("trial").getAsBoolean();
        return withSession(r, trial ? user : newAccount(true, "trial-" + (accountSeq + 1)));
    }

    private int newAccount(boolean trial, String identity) {
        JsonObject user = new JsonObject();
        user.addProperty("id", ++accountSeq);
        user.addProperty("trial", trial);
        user.addProperty("identity", identity);
        user.addProperty("createdTime", now());
        // "phone" stays absent: the number arrives RSA-encrypted and cannot be read here.
        accounts.put(accountSeq, user);
        return accountSeq;
    }

    private Http.Response withSession(Http.Request r, int userId) {
        String token = hex(16);
        sessions.put(token, userId);
        if (r.param("_deviceId") != null) {
            userByDevice.put(r.param("_deviceId"), userId);
        }
        seen(userId);
        return Http.Response.json(accounts.get(userId).toString()).header("Set-Cookie", "sess=" + token + "; Path=/");
    }

    /** Registers a push device (the same body from the same user keeps its id); answers it with its id. */
    private Http.Response pushDevice(Http.Request r, int user) {
        JsonObject device = object(r);
        device.addProperty("userId", user);
        for (JsonObject known : pushDevices) {
            JsonObject sent = object(known.toString());
            sent.remove("id");
            if (sent.equals(device)) {
                return Http.Response.json(known.toString());
            }
        }
        device.addProperty("id", pushDevices.size() + 1);
        pushDevices.add(device);
        return Http.Response.json(device.toString());
    }

    /////////planet////////

    /**
     * VersionInfo of the latest release. hasNewVersion and isSupported compare the client's
     * version (the "version" query parameter, when sent) with the latest and minimum versions.
     * Without a latest version set, the client's own is the latest: nothing newer is offered.
     */
    private Http.Response latestVersion(Http.Request r) {
        String client = r.param("version");
        String latest = latestVersion != null ? latestVersion : client != null ? client : minVersion;
        String product = r.param("productId") != null ? r.param("productId") : r.param("produtId");
        JsonObject info = new JsonObject();
        info.addProperty("currentVersion", latest);
        info.addProperty("minVersion", minVersion);
        info.addProperty("isSupported", client == null || compareVersions(client, minVersion) >= 0);
        info.addProperty("hasNewVersion", client == null ? latestVersion != null : compareVersions(client, latest) < 0);
        info.addProperty("changeLog", "版本 " + latest);
        info.addProperty("desc", "0");
        info.addProperty("url", "http://127.0.0.1:" + getHttpPort() + "/apps/" + r.param("projectId") + "/"
                + product + "/" + latest);
        return Http.Response.json(info.toString());
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /////////zebritz////////

    private Http.Response putProfile(Http.Request r, int user) {
        JsonObject profile = object(r);
        JsonObject old = profiles.get(user);
        long now = now();
        if (old != null && now - old.get("updatedTime").getAsLong() < profileEditInterval) {
            return Http.Response.status(403);
        }
        profile.addProperty("userId", user);
        profile.addProperty("createdTime", old != null ? old.get("createdTime").getAsLong() : now);
        profile.addProperty("updatedTime", now);
        profiles.put(user, profile);
        return Http.Response.status(200);
    }

    private Http.Response putKeypointStats(Http.Request r, int user) {
        for (JsonElement element : new JsonParser().parse(r.text()).getAsJsonArray()) {
            JsonObject stat = element.getAsJsonObject();
            keepBest(user, stat.get("keypointId").getAsInt(), stat.get("maxScore").getAsInt());
        }
        return Http.Response.status(200);
    }

    private void keepBest(int userId, int keypointId, int score) {
        if (!keypointStats.containsKey(userId)) {
            keypointStats.put(userId, new HashMap<Integer, Integer>());
        }
        Map<Integer, Integer> stats = keypointStats.get(userId);
        stats.put(keypointId, stats.containsKey(keypointId) ? Math.max(stats.get(keypointId), score) : score);
    }

    /** {keypointId: UserKeypointStat} for the asked ids the user has a score on. */
    private Http.Response getKeypointStats(Http.Request r, int user) {
        Map<Integer, Integer> stats = getKeypointStats(user);
        JsonObject result = new JsonObject();
        for (String id : String.valueOf(r.param("keypointIds")).split(",")) {
            Integer keypointId = id.trim().matches("-?\\d+") ? Integer.valueOf(id.trim()) : null;
            if (keypointId != null && stats.containsKey(keypointId)) {
                JsonObject stat = new JsonObject();
                stat.addProperty("userId", user);
                stat.addProperty("keypointId", keypointId);
                stat.addProperty("maxScore", stats.get(keypointId));
                result.add(String.valueOf(keypointId), stat);
            }
        }
        return Http.Response.json(result.toString());
    }

    /** A keypoint test's score counts toward the keypoint's best score. */
    private Http.Response postKeypointTestInfo(Http.Request r, int user) {
        JsonObject info = object(r);
        keepBest(user, info.getAsJsonObject("keypoint").get("id").getAsInt(), info.get("score").getAsInt());
        return Http.Response.status(200);
    }

    private Http.Response feedback(Http.Request r, int user) {
        JsonObject feedback = object(r);
        feedback.addProperty("id", feedbacks.size() + 1);
        feedback.addProperty("userId", user);
        if (!feedback.has("createdTime") || feedback.get("createdTime").getAsLong() <= 0) {
            feedback.addProperty("createdTime", now());
        }
        feedbacks.add(feedback);
        return Http.Response.json(feedback.toString());
    }

    /**
     * OnlineStat: the day's PK hours as one range, startTime/endTime that window today, open when
     * the current time falls inside it, and userCount the players seen in the last five minutes.
     */
    private Http.Response onlineStat() {
        long now = now();
        long midnight = LocalDate.now(ZoneId.systemDefault()).atStartOfDay(ZoneId.systemDefault())
                .toInstant().toEpochMilli();
        long start = midnight + (long) (openStart * 3600000L);
        long end = midnight + (long) (openEnd * 3600000L);
        int online = 0;
        for (long seen : lastSeen.values()) {
            online += now - seen <= ONLINE_WINDOW ? 1 : 0;
        }
        JsonObject range = new JsonObject();
        range.addProperty("start", openStart);
        range.addProperty("end", openEnd);
        JsonObject stat = new JsonObject();
        stat.addProperty("open", now >= start && now <= end);
        stat.addProperty("userCount", online);
        stat.addProperty("startTime", start);
        stat.addProperty("endTime", end);
        stat.add("ranges", array(Collections.singletonList(range)));
        return Http.Response.json(stat.toString());
    }

    /////////gallery////////

    /** Stores the multipart part "image" (or "resource") and answers its id as imageId (resourceId). */
    private Http.Response upload(Http.Request r, String partName) {
        Object[] part = r.part(partName);
        if (part == null) {
            return Http.Response.status(400);
        }
        String id = hex(8);
        uploads.put(id, part);
        JsonObject meta = new JsonObject();
        meta.addProperty(partName + "Id", id);
        meta.addProperty("size", ((byte[]) part[1]).length);
        return Http.Response.json(meta.toString());
    }

    /** Serves an upload as stored; an image URL's size parameters are accepted, the original is served. */
    private Http.Response download(String id) {
        Object[] upload = uploads.get(id);
        if (upload == null) {
            return Http.Response.status(404);
        }
        byte[] data = (byte[]) upload[1];
        String type = (String) upload[0];
        if (type == null || type.equals("application/octet-stream") || type.endsWith("/*")) {
            boolean png = data.length > 3 && data[0] == (byte) 0x89 && data[1] == 'P';
            boolean jpeg = data.length > 1 && data[0] == (byte) 0xff && data[1] == (byte) 0xd8;
            type = png ? "image/png" : jpeg ? "image/jpeg" : "application/octet-stream";
        }
        return new Http.Response(200, type, data);
    }

    /////////helpers////////

    private static JsonObject object(Http.Request r) {
        return object(r.text());
    }

    private static JsonObject object(String json) {
        return new JsonParser().parse(json).getAsJsonObject();
    }

    private static JsonArray array(List<JsonObject> objects) {
        JsonArray array = new JsonArray();
        for (JsonObject object : objects) {
            array.add(object);
        }
        return array;
    }

    private String hex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return String.format("%0" + (2 * bytes) + "x", new BigInteger(1, data));
    }

    private static boolean present(String value) {
        return value != null && !value.trim().isEmpty();
    }

    private static List<String> texts(List<JsonObject> objects) {
        return objects.stream().map(JsonObject::toString).collect(Collectors.toList());
    }

    /** TLS from stubs/standin/standin.p12 (or the trust store property, when it is that file). */
    private static SSLContext sslContext() throws Exception {
        File file = new File("stubs/standin/standin.p12");
        String trustStore = System.getProperty("javax.net.ssl.trustStore");
        if (!file.isFile() && trustStore != null && trustStore.endsWith("standin.p12")) {
            file = new File(trustStore);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, PASSWORD);
        }
        // The first TLS provider of the JVM: SunJSSE on a plain JVM, Conscrypt in a Robolectric
        // sandbox (there SunJSSE fails to start once Conscrypt provides "EC" parameters).
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        SSLContext context = SSLContext.getInstance("TLS");
        keys.init(keyStore, PASSWORD);
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
