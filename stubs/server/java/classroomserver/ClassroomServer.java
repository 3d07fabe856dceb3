// Replacement for the app's classroom backend (REST, config files, recorded lessons, media), used by the tests and the start command.
package classroomserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * One loopback port serving every host of the app by path: HTTP (also absolute-URI requests that
 * arrive through the JVM proxy setting) and the WebSockets (see {@link Rooms}). State lives in
 * memory, loaded from {@code seed.json} in the directory named by the system property
 * {@code classroom.seed.dir} (default {@code stubs/server}); media come from its {@code files/}.
 */
public final class ClassroomServer implements Closeable {
    /**
     * One shared instance, used for the seed POJOs, for reply bodies and by obj().
     */
    static final Gson GSON = new Gson();
    /**
     * Prefix for the URLs that upload() returns; such a request comes back through route(), which
     * drops the scheme and host, and file() then serves it from uploads or from files/.
     */
    static final String FILES_URL = "http://file.classroom.edu-platform.example/files/";
    /**
     * Host written into the served properties templates; route() strips any scheme and host, so
     * these URLs are answered here by path alone.
     */
    private static final String API = "https://api.edu-platform.example/";
    /**
     * Set to WARNING in the constructor so MockWebServer's INFO-level line for each request is not
     * logged.
     */
    private static final Logger QUIET = Logger.getLogger(MockWebServer.class.getName());
    private static final Pattern ABSOLUTE = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/?]*");
    /**
     * Only a single range with either bound optional; since file() calls matches(), a list such as
     * "bytes=0-9,20-29" does not match and the whole body is sent.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    /**
     * The lookbehind stops this from matching inside filename="..."; a header carrying only a
     * filename gives no name, so that part is skipped.
     */
    private static final Pattern PART_NAME = Pattern.compile("(?<![a-zA-Z])name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    /**
     * A user's role in one school; userRoleId is what sessionList() compares against the id in a
     * teachers path.
     */
    static final class Role {
        String role, userRoleId;
    }

    static final class User {
        /**
         * Back reference to the owning account, set after parsing; transient, so Gson neither
         * reads it from the seed nor writes it out.
         */
        transient Account acc;
        String schoolId, userId, nickName;
        List<String> tags = new ArrayList<>();
        List<Role> roles = new ArrayList<>();
    }

    static final class Account {
        String account, password, tel, avatarUrl;
        /**
         * Issued by register() and cleared by setPassword(); transient, so it never comes from the
         * seed.
         */
        transient String token;
        long createTime;
        List<User> users = new ArrayList<>();

        /**
         * The account's first user whose schoolId equals the argument, or null when there is none.
         */
        User in(String schoolId) {
            for (User u : users) if (u.schoolId.equals(schoolId)) return u;
            return null;
        }
    }

    /**
     * A scheduled lesson; seed times are minute offsets from server start, so the seed stays valid
     * whenever the server runs.
     */
    static final class Session {
        String schoolId, roomNo, password, roomType, courseName, sessionName, className, group, teacherId;
        List<String> students = new ArrayList<>();
        boolean open;
        int startMin, endMin, recording;
        /**
         * Set to startedAt while loading; not read from the seed.
         */
        transient long base;

        long startTime() {
            // Example: startMin -30 gives base - 1,800,000 ms, a lesson that began half an hour
            // before the server started.
            return base + startMin * 60000L;
        }

        long endTime() {
            return base + endMin * 60000L;
        }
    }

    private final MockWebServer web = new MockWebServer();
    final Path dir;
    final JsonObject seed;
    /**
     * Truncated to a whole minute, e.g. 125,000 ms becomes 120,000, so derived start and end times
     * fall on minute boundaries.
     */
    final long startedAt = System.currentTimeMillis() / 60000 * 60000;
    final List<Account> accounts = new ArrayList<>();
    final List<Session> sessions = new ArrayList<>();
    /**
     * Recorded lessons keyed by roomNo; event() reads them.
     */
    final Map<String, JsonObject> recordings = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();        // tel -> last verification code
    final Map<String, byte[]> uploads = new HashMap<>();      // chat images by path under files/
    final List<JsonObject> deviceReports = new ArrayList<>();
    final Rooms rooms;
    private final SecureRandom random = new SecureRandom();
    /**
     * Ids handed to accounts created by register(), counting up from 3001.
     */
    private int nextUserId = 3001;

    private ClassroomServer() throws IOException {
        QUIET.setLevel(Level.WARNING);
        dir = Paths.get(System.getProperty("classroom.seed.dir", "stubs/server"));
        // A missing or unreadable seed.json throws here; start() rethrows it as
        // UncheckedIOException.
        seed = JsonParser.parseString(new String(Files.readAllBytes(dir.resolve("seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Account a : GSON.fromJson(seed.get("accounts"), Account[].class)) {
            // Links each user back to its account; schoolUserId(), info() and teacherInfo() reach
            // account fields through it.
            for (User u : a.users) u.acc = a;
            accounts.add(a);
        }
        for (JsonElement e : seed.getAsJsonArray("sessions")) {
            Session x = GSON.fromJson(e, Session.class);
            x.base = startedAt;
            sessions.add(x);
        }
        // When two recordings share a roomNo, the later one in the seed replaces the earlier.
        for (JsonElement e : seed.getAsJsonArray("recordings")) recordings.put(str(e.getAsJsonObject(), "roomNo"), e.getAsJsonObject());
        // Rooms is handed this only after accounts, sessions and recordings are filled.
        rooms = new Rooms(this);
        // Every request is routed while holding the lock on this server, the same monitor that
        // verifyCode() synchronizes on, so shared lists and maps are changed by one request at a
        // time. Any exception becomes an HTTP 500 whose returncode is ERROR and whose message is
        // the exception text.
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    synchronized (ClassroomServer.this) {
                        return route(request);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return json(500, base("ERROR", e.toString(), null));
                }
            }
        });
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static ClassroomServer start(int port) {
        try {
            ClassroomServer server = new ClassroomServer();
            // Bound to the loopback address only, so nothing off this machine can reach it.
            server.web.start(InetAddress.getByName("127.0.0.1"), port);
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return web.getPort();
    }

    /** "127.0.0.1:port", the value for the {@code classroom.server} property. */
    public String address() {
        return "127.0.0.1:" + port();
    }

    /** The last verification code sent to this phone number, or null. */
    public synchronized String verifyCode(String tel) {
        // Codes persist until register() consumes them and are replaced by each new sendCode() for
        // the same number.
        return codes.get(tel);
    }

    @Override
    public void close() {
        // Rooms is closed before the HTTP server shuts down.
        rooms.close();
        try {
            web.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * An optional first argument sets the port; 0 or no argument takes a free one. The printed
     * address is the value to pass as classroom.server, and the join on the current thread never
     * returns, so the process serves until it is killed.
     */
    public static void main(String[] args) throws InterruptedException {
        ClassroomServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.address());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- routing

    private MockResponse route(RecordedRequest r) throws IOException {
        // A request line such as "GET /schools HTTP/1.1" splits into method, target and version;
        // the raw target keeps the absolute form that getPath() loses.
        String[] line = r.getRequestLine().split(" ");
        String target = line.length > 1 ? line[1] : "/";  // getPath() gives "/" for absolute-URI requests
        Matcher abs = ABSOLUTE.matcher(target);
        if (abs.lookingAt()) target = target.substring(abs.end());
        // A placeholder host lets HttpUrl parse the path and query, with "/" added when the target
        // lacks one; an unparseable target yields null and a 400 reply.
        HttpUrl url = HttpUrl.parse("http://localhost" + (target.startsWith("/") ? "" : "/") + target);
        if (url == null) return json(400, base("BAD_REQUEST", "bad request", null));
        // Segments come back decoded and without the leading slash, so "/users/42/info" is matched
        // as "users/42/info".
        String path = String.join("/", url.pathSegments());
        String[] s = path.split("/");
        // Fixed paths are matched here first; paths carrying ids fall through to the segment
        // checks below.
        switch (path) {
            case "websocket/echo":
                return new MockResponse().withWebSocketUpgrade(rooms.echo());
            case "websocket/apps":
                return new MockResponse().withWebSocketUpgrade(rooms.connect(q(url, "roomid"), q(url, "userid"), q(url, "username")));
            case "ouna-servers.properties":
                return text(serversProperties());
            case "ouna-android.properties":
                return text(androidProperties());
            case "user/login":
                return login(q(url, "account"), q(url, "password"));
            case "schools":
                return ok(seed.get("schools"));
            case "all-sessions":
                return roomInfo(q(url, "password"));
            case "api/admin/manager/room/join":
                return join(q(url, "roomId"), q(url, "password"), q(url, "userId"), q(url, "fullName"), q(url, "avatarURL"));
            case "api/user/login/statistics":
                // The device report is kept as sent; an empty or non-object body is stored as an
                // empty object.
                deviceReports.add(body(r));
                return ok(null);
            case "upload/chat-image":
                return upload(r);
            case "api/verify-code":
                return sendCode(body(r));
            case "api/register":
                return register(body(r));
            case "api/password":
                return setPassword(body(r));
            default:
                break;
        }
        // Segment rules, tried in order; the first match answers and anything left over is a 404.
        if (s.length == 3 && s[0].equals("schools") && s[2].equals("user-ids")) return schoolUserId(s[1], q(url, "old-user-id"));
        if (s.length == 3 && s[0].equals("users") && s[2].equals("roles")) return roles(s[1]);
        if (s.length == 3 && s[0].equals("users") && s[2].equals("info")) return info(s[1]);
        if (s.length == 3 && s[0].equals("teachers") && s[2].equals("info")) return teacherInfo(s[1]);
        // Form v1/schools/{schoolId}/{role}/{roleId}, with an optional seventh segment "history"
        // asking for lessons that have already ended.
        if ((s.length == 6 || s.length == 7 && s[6].equals("history")) && s[0].equals("v1") && s[1].equals("schools")) {
            return sessionList(s[2], s[3], s[4], s.length == 7, q(url, "offset"), q(url, "limits"));
        }
        if (s.length == 5 && s[0].equals("token") && s[1].equals("room") && s[4].equals("token")) return token(s[2]);
        // Form record/data/event/{roomNo}/{name}; s[3] and s[4] carry the room and the file name.
        if (s.length == 5 && path.startsWith("record/data/event/")) return event(s[3], s[4], q(url, "date"));
        // Only the last segment names the file, which is looked up under files/.
        if (s.length == 5 && path.startsWith("record/data/media/")) return file(s[4], r);
        // Any depth is accepted; only the last segment is used as the file name.
        if (s.length >= 4 && path.startsWith("record/data/video/")) return file(s[s.length - 1], r);
        // The rest of the path may include subfolders; file() keeps the resolved path inside
        // files/.
        if (s.length >= 2 && s[0].equals("files")) return file(path.substring("files/".length()), r);
        return notFound();
    }

    // ---------------------------------------------------------------- configuration

    private String serversProperties() {
        StringBuilder b = new StringBuilder();
        List<String> nodes = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("nodes")) nodes.add(e.getAsString());
        b.append("node.ispList=").append(String.join("|", nodes)).append('\n');
        for (String n : nodes) b.append("classroom.servers.").append(n).append('=').append(address()).append('\n');
        b.append("user.login=" + API + "user/login\n");
        b.append("school.user.id=" + API + "schools/{schoolId}/user-ids?old-user-id={oldUserId}\n");
        b.append("user.roles=" + API + "users/{userId}/roles\n");
        b.append("user.info=" + API + "users/{userId}/info\n");
        b.append("schools=" + API + "schools\n");
        b.append("session.teacher.info=" + API + "teachers/{teacherId}/info\n");
        b.append("user.room.info=" + API + "all-sessions?password={password}\n");
        return b.toString();
    }

    private String androidProperties() {
        // A key missing from the seed's update object shows up as the text "null", because str()
        // returns null and string concatenation prints it.
        JsonObject u = seed.getAsJsonObject("update");
        return "android.update.version.code=" + str(u, "versionCode") + "\n"
                + "android.update.version=" + escape(str(u, "version")) + "\n"
                + "android.update.message=" + escape(str(u, "message")) + "\n"
                + "android.update.forced.tag=" + str(u, "forcedTag") + "\n"
                + "android.update.server.url=" + str(u, "url") + "\n";
    }

    /** Properties text stays ASCII: other characters as \\uXXXX, which both load() forms read. */
    private static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) b.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        return b.toString();
    }

    // ---------------------------------------------------------------- accounts

    Account account(String login) {
        // Matches either the account name or the phone number; the first account that matches
        // wins, and a null login matches nothing.
        for (Account a : accounts) if (login != null && (login.equals(a.account) || login.equals(a.tel))) return a;
        return null;
    }

    User user(String userId) {
        // Searches the users of every account; the first user with that id wins.
        for (Account a : accounts) for (User u : a.users) if (u.userId.equals(userId)) return u;
        return null;
    }

    private MockResponse login(String login, String password) {
        Account a = account(login);
        if (a == null) return ok("ACCOUNT_NOT_FOUND", "账号不存在", null);
        // Accounts created by register() have no password until setPassword() runs, so logging
        // into one fails here.
        if (a.password == null || !a.password.equals(password)) return ok("PASSWORD_ERROR", "密码错误", null);
        // The reply names the first user of the account; an account whose users list is empty
        // throws and becomes a 500.
        User u = a.users.get(0);
        JsonObject d = new JsonObject();
        d.addProperty("userId", u.userId);
        d.addProperty("schoolId", u.schoolId);
        return ok("SUCCESS", "登录成功", d);
    }

    /**
     * Maps a user id to the id of the same account's user in another school, e.g. a person
     * enrolled in two schools.
     */
    private MockResponse schoolUserId(String schoolId, String oldUserId) {
        User old = user(oldUserId);
        User u = old == null ? null : old.acc.in(schoolId);
        if (u == null) return ok("USER_NOT_IN_SCHOOL", "该用户不属于此学校", null);
        JsonObject d = new JsonObject();
        d.addProperty("userId", u.userId);
        return ok("SUCCESS", "", d);
    }

    private MockResponse roles(String userId) {
        User u = user(userId);
        return u == null ? ok("USER_NOT_FOUND", "用户不存在", null) : ok("SUCCESS", "", GSON.toJsonTree(u.roles));
    }

    private MockResponse info(String userId) {
        User u = user(userId);
        if (u == null) return ok("USER_NOT_FOUND", "用户不存在", null);
        JsonObject d = new JsonObject();
        d.addProperty("userId", u.userId);
        // userName is the account's login name, not the nickname.
        d.addProperty("userName", u.acc.account);
        d.addProperty("nickName", u.nickName);
        d.addProperty("avatarUrl", u.acc.avatarUrl);
        d.addProperty("createTime", u.acc.createTime);
        return ok("SUCCESS", "", d);
    }

    private MockResponse teacherInfo(String teacherId) {
        User u = user(teacherId);
        if (u == null) return ok("TEACHER_NOT_FOUND", "老师不存在", null);
        JsonObject d = new JsonObject();
        d.addProperty("teacherId", u.userId);
        d.addProperty("teacherName", u.nickName);
        d.addProperty("avatarUrl", u.acc.avatarUrl);
        d.add("tags", GSON.toJsonTree(u.tags));
        return ok("SUCCESS", "", d);
    }

    private MockResponse sendCode(JsonObject b) {
        String tel = str(b, "tel");
        // The phone number must be 5 to 15 digits.
        if (tel == null || !tel.matches("\\d{5,15}")) return sso(0, "手机号格式不正确", null);
        Account a = account(tel);
        // A number is refused only once its account has a password, so a registration left without
        // one can ask for a fresh code.
        if (a != null && a.password != null) return sso(0, "该手机号已注册", null);
        // Four digits, zero-padded, e.g. 42 gives "0042"; it replaces any earlier code for the
        // number.
        codes.put(tel, String.format("%04d", random.nextInt(10000)));
        return sso(1, "验证码已发送", null);
    }

    private MockResponse register(JsonObject b) {
        String tel = str(b, "tel"), schoolId = str(b, "schoolId");
        // A missing code, or a body whose verifyCode differs from the one stored, fails the same
        // way.
        if (tel == null || codes.get(tel) == null || !codes.get(tel).equals(str(b, "verifyCode"))) {
            return sso(0, "验证码错误", null);
        }
        // The code is single-use: removed before anything else, so a second register with it
        // fails.
        codes.remove(tel);
        Account a = account(tel);
        // An existing account for this number gets only a new token; the schoolId in the body is
        // then ignored.
        if (a == null) {
            a = new Account();
            a.account = a.tel = tel;
            a.avatarUrl = str(seed, "defaultAvatarUrl");
            a.createTime = System.currentTimeMillis();
            User u = new User();
            u.acc = a;
            u.schoolId = schoolId;
            u.userId = String.valueOf(nextUserId++);
            Role role = new Role();
            role.role = "USER";
            // The role id is "9" followed by the user id, e.g. user 3001 gets "93001".
            role.userRoleId = "9" + u.userId;
            u.roles.add(role);
            a.users.add(u);
            accounts.add(a);
        }
        // A fresh 32-character token that setPassword() must present; it replaces any earlier one.
        a.token = hex();
        return sso(1, "注册成功", a);
    }

    private MockResponse setPassword(JsonObject b) {
        String token = str(b, "token"), password = str(b, "password");
        Account a = null;
        // A body with no token matches nothing, because the loop skips accounts whose token is
        // null.
        for (Account x : accounts) if (x.token != null && x.token.equals(token)) a = x;
        if (a == null) return sso(0, "注册信息已失效, 请重新注册", null);
        // A short password leaves the token in place, so the client can retry with the same token.
        if (password == null || password.length() < 6) return sso(0, "密码至少6位", null);
        a.password = password;
        // The nickname goes to the account's first user and is null when the body omits it.
        a.users.get(0).nickName = str(b, "nickName");
        // Clearing the token makes it one-shot: a second call with it is refused.
        a.token = null;
        return sso(1, "密码设置成功", null);
    }

    // ---------------------------------------------------------------- sessions and rooms

    Session session(String roomNo) {
        // First session with the room number, or null.
        for (Session x : sessions) if (x.roomNo.equals(roomNo)) return x;
        return null;
    }

    /**
     * Keeps the school's sessions on the requested side of now, then those belonging to the
     * caller: for "teachers", sessions whose teacher has a role with that id; for "students",
     * those listing the id; for any other role, the open ones. Current lessons are sorted by start
     * time ascending and history newest first, then paged.
     */
    private MockResponse sessionList(String schoolId, String userRole, String userRoleId, boolean history, String offset, String limits) {
        long now = System.currentTimeMillis();
        List<Session> list = new ArrayList<>();
        for (Session x : sessions) {
            // A session counts as history once its end time is at or before now, so one ending
            // this very millisecond is already history.
            if (!x.schoolId.equals(schoolId) || (x.endTime() <= now) != history) continue;
            User t = user(x.teacherId);
            boolean mine = userRole.equals("teachers") ? t != null && t.roles.stream().anyMatch(ro -> ro.userRoleId.equals(userRoleId))
                    : userRole.equals("students") ? x.students.contains(userRoleId) : x.open;
            if (mine) list.add(x);
        }
        list.sort(Comparator.comparingLong(Session::startTime));
        if (history) java.util.Collections.reverse(list);
        // offset defaults to 0 and limits to 20, both clamped to the list, e.g. 25 sessions with
        // offset 20 and limits 10 give items 20 to 24; a non-numeric value throws and becomes a
        // 500.
        int from = Math.min(list.size(), offset == null ? 0 : Integer.parseInt(offset));
        int to = Math.min(list.size(), from + (limits == null ? 20 : Integer.parseInt(limits)));
        JsonArray a = new JsonArray();
        for (Session x : list.subList(from, to)) a.add(sessionJson(x));
        // A bare array, without the returncode envelope that most other replies use.
        return json(200, a);
    }

    /**
     * Teacher name and avatar are null when the teacher id is unknown; group and recording status
     * are each wrapped in a one-field object.
     */
    private JsonObject sessionJson(Session x) {
        User t = user(x.teacherId);
        JsonObject o = new JsonObject();
        o.addProperty("roomNo", x.roomNo);
        o.addProperty("password", x.password);
        o.addProperty("courseName", x.courseName);
        o.addProperty("sessionName", x.sessionName);
        o.addProperty("className", x.className);
        o.addProperty("teacherId", x.teacherId);
        o.addProperty("teacherName", t == null ? null : t.nickName);
        o.addProperty("teacherAvatar", t == null ? null : t.acc.avatarUrl);
        o.addProperty("startTime", x.startTime());
        o.addProperty("endTime", x.endTime());
        o.add("sessionGroup", obj("name", x.group));
        o.add("recordingStatus", obj("value", x.recording));
        return o;
    }

    /**
     * The password alone finds the room; when several sessions share it, the last one in the list
     * wins.
     */
    private MockResponse roomInfo(String password) {
        Session x = null;
        for (Session s : sessions) if (s.password != null && s.password.equals(password)) x = s;
        if (x == null) return ok("ROOM_NOT_FOUND", "房间不存在或密码错误", null);
        User t = user(x.teacherId);
        JsonObject room = obj("roomNo", x.roomNo);
        room.addProperty("password", x.password);
        JsonObject d = obj("schoolId", x.schoolId);
        d.addProperty("teacherId", x.teacherId);
        d.addProperty("teacherName", t == null ? null : t.nickName);
        d.addProperty("startTime", x.startTime());
        d.add("room", room);
        return ok("SUCCESS", "", d);
    }

    private MockResponse join(String roomNo, String password, String userId, String fullName, String avatarUrl) {
        Session x = session(roomNo);
        // A session without a password cannot be joined and is reported as not found.
        if (x == null || x.password == null) return ok("ROOM_NOT_FOUND", "房间不存在", null);
        if (!x.password.equals(password)) return ok("PASSWORD_ERROR", "房间密码错误", null);
        // Only the session's own teacher gets TEACHER; any other id, including a missing one,
        // joins as STUDENT.
        String role = x.teacherId.equals(userId) ? "TEACHER" : "STUDENT";
        String token = hex();
        // Rooms learns of the join before the reply is sent.
        rooms.joined(roomNo, userId, fullName, avatarUrl, role);
        JsonObject d = obj("roomId", x.roomNo);
        d.addProperty("roleCode", role);
        d.addProperty("token", token);
        d.addProperty("roomType", x.roomType);
        return ok("SUCCESS", "", d);
    }

    /**
     * Uses resultCode 40400 or 20000 instead of the returncode envelope; every call for a known
     * room gets a new random channelKey.
     */
    private MockResponse token(String roomNo) {
        Session x = session(roomNo);
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", x == null ? 40400 : 20000);
        o.addProperty("message", x == null ? "房间不存在" : "OK");
        if (x != null) {
            o.addProperty("channelKey", hex());
            o.addProperty("appId", str(seed, "agoraAppId"));
        }
        return json(200, o);
    }

    private MockResponse upload(RecordedRequest r) {
        Map<String, byte[]> parts = new HashMap<>();
        // The extension comes from the last dot of the uploaded file name and is png when there is
        // none, so "photo.JPG" is stored as "chat/1.JPG".
        String fileName = multipart(r, parts);
        byte[] image = parts.get("file");
        if (image == null) return ok("NO_FILE", "未收到图片", null);
        String ext = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1) : "png";
        // Entries in uploads are never removed, so size + 1 gives each upload a new number.
        String name = "chat/" + (uploads.size() + 1) + "." + ext;
        uploads.put(name, image);
        String roomId = parts.containsKey("roomId") ? new String(parts.get("roomId"), StandardCharsets.UTF_8) : null;
        String userId = parts.containsKey("userId") ? new String(parts.get("userId"), StandardCharsets.UTF_8) : null;
        JsonObject urls = obj("mediumUrl", FILES_URL + name);
        urls.addProperty("normalUrl", FILES_URL + name);
        // All three sizes point at the same stored bytes.
        urls.addProperty("slideUrl", FILES_URL + name);
        // The room's users are told of the image; roomId and userId are null when those parts are
        // missing.
        rooms.imageConverted(roomId, userId, urls);
        return ok("SUCCESS", "上传成功", urls);
    }

    /** Fills parts (name to bytes) from a multipart/form-data body; returns the file name of the "file" part. */
    private static String multipart(RecordedRequest r, Map<String, byte[]> parts) {
        String type = r.getHeader("Content-Type");
        if (type == null || !type.contains("boundary=")) return null;
        // From "multipart/form-data; boundary=\"abc\"; x=y" this yields abc: the text after
        // "boundary=", with quotes dropped, cut at the next semicolon and trimmed.
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        // Reading a clone leaves the recorded body intact for later reads.
        byte[] body = r.getBody().clone().readByteArray();
        // ISO-8859-1 maps each char to one byte, so the delimiter matches the raw body bytes.
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        String fileName = null;
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            // Each part's header starts after the delimiter and its CRLF, which is 2 bytes.
            int headStart = at + delimiter.length + 2;
            int next = indexOf(body, delimiter, headStart);
            // The closing delimiter has no later delimiter, so the loop ends there.
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            // A part with no blank line before the next delimiter stops parsing; parts read so far
            // are kept.
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            Matcher n = PART_NAME.matcher(head);
            if (n.find()) {
                // Content runs from after the blank line to just before the CRLF that precedes the
                // next delimiter; a later part with the same name overwrites an earlier one.
                parts.put(n.group(1), Arrays.copyOfRange(body, headEnd + 4, next - 2));
                Matcher f = FILE_NAME.matcher(head);
                if (n.group(1).equals("file") && f.find()) fileName = f.group(1);
            }
            at = next;
        }
        return fileName;
    }

    /**
     * Naive byte search from the given offset; -1 when there is no match or the pattern is longer
     * than the data.
     */
    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- recorded lessons

    private MockResponse event(String roomNo, String name, String date) {
        // Times are measured from the session's start, or from server start when no session has
        // this room number; length is the lesson's length in seconds.
        JsonObject rec = recordings.get(roomNo);
        if (rec == null) return notFound();
        Session x = session(roomNo);
        long start = x == null ? startedAt : x.startTime();
        int length = rec.get("length").getAsInt();
        switch (name) {
            case "presentation.json":
            case "audio.json":
            case "video.json":
            case "whiteboard.json":
            case "chat.json": {
                // one group per second of the lesson; events before "date" (seconds) are left out
                long from = date == null ? 0 : Long.parseLong(date);
                JsonArray groups = new JsonArray();
                for (int i = 0; i < length; i++) groups.add(new JsonArray());
                // The seed array is named after the file without ".json", e.g. "chat.json" reads
                // "chat".
                for (JsonElement e : rec.getAsJsonArray(name.substring(0, name.length() - 5))) {
                    // Chat and whiteboard events are copied and get timestamps; the other kinds
                    // are added as stored in the seed.
                    JsonObject ev = name.equals("chat.json") || name.equals("whiteboard.json")
                            ? timed(e.getAsJsonObject(), start, "timestamp") : e.getAsJsonObject();
                    int second = ev.get("second").getAsInt();
                    // A second at or past the end goes into the last group, e.g. length 60 and
                    // second 75 land in group 59.
                    if (second >= from) groups.get(Math.min(second, length - 1)).getAsJsonArray().add(ev);
                }
                return json(200, groups);
            }
            case "record.json": {
                JsonObject o = obj("roomNo", roomNo);
                o.addProperty("length", length);
                o.addProperty("startTime", start);
                // The event kinds listed here are fixed, whatever the recording holds.
                o.add("events", GSON.toJsonTree(Arrays.asList("presentation", "audio", "video", "whiteboard", "chat", "mark")));
                return json(200, o);
            }
            case "done.json":
                return json(200, obj("done", true));
            case "status.json":
                return json(200, obj("status", "finished"));
            case "user.json": {
                JsonObject o = obj("roomNo", roomNo);
                // The only user listed is the session's teacher, or none when there is no session.
                o.add("users", GSON.toJsonTree(x == null ? new ArrayList<>() : Arrays.asList(x.teacherId)));
                return json(200, o);
            }
            default:
                break;
        }
        if (!name.startsWith("mark_") || !name.endsWith(".json")) return notFound();
        // "mark_1001.json" gives user id "1001".
        String userId = name.substring(5, name.length() - 5);
        // the user's marks: from the seed, then those made in a live room of the same number
        List<JsonObject> marks = new ArrayList<>();
        for (JsonElement e : rec.getAsJsonArray("marks")) {
            // Seed marks count only when their source is this user; they get a markTimestamp when
            // absent.
            if (userId.equals(str(e.getAsJsonObject(), "source"))) marks.add(timed(e.getAsJsonObject(), start, "markTimestamp"));
        }
        for (JsonObject m : rooms.marksOf(roomNo, userId)) {
            JsonObject ev = obj("type", 168);
            ev.addProperty("source", userId);
            ev.addProperty("dest", userId);
            // A live mark without a timestamp counts as being at the start; otherwise its second
            // is clamped to the lesson, e.g. start + 90,500 ms with length 60 gives 90, clamped to
            // 59.
            long ts = m.has("markTimestamp") ? m.get("markTimestamp").getAsLong() : start;
            ev.addProperty("second", Math.max(0, Math.min(length - 1, (ts - start) / 1000)));
            ev.add("data", m);
            marks.add(ev);
        }
        // A user with no marks gets a 404 rather than an empty array.
        if (marks.isEmpty()) return notFound();
        // The sort is stable, so marks in the same second keep their order; each mark then forms
        // its own group, unlike the one-group-per-second files above.
        marks.sort(Comparator.comparingInt(m -> m.get("second").getAsInt()));
        JsonArray groups = new JsonArray();
        for (JsonObject m : marks) {
            JsonArray g = new JsonArray();
            g.add(m);
            groups.add(g);
        }
        return json(200, groups);
    }

    /** A copy of a recorded event whose data gets field = lesson start + second, when absent. */
    private static JsonObject timed(JsonObject event, long start, String field) {
        // A deep copy keeps the seed unchanged; for second 12 the field becomes start + 12,000 ms.
        JsonObject ev = event.deepCopy();
        JsonObject data = ev.has("data") ? ev.getAsJsonObject("data") : null;
        if (data != null && !data.has(field)) data.addProperty(field, start + ev.get("second").getAsLong() * 1000);
        return ev;
    }

    private MockResponse file(String name, RecordedRequest r) throws IOException {
        // Uploaded images shadow files on disk with the same name.
        byte[] b = uploads.get(name);
        if (b == null) {
            Path p = dir.resolve("files").resolve(name).normalize();
            // Normalizing first means a name such as "../seed.json" resolves outside files/ and
            // gets a 404, as does a folder or a missing file.
            if (!p.startsWith(dir.resolve("files").normalize()) || !Files.isRegularFile(p)) return notFound();
            b = Files.readAllBytes(p);
        }
        // The extension is lowercased; a name without a dot uses the whole name, which maps to
        // application/octet-stream.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                : ext.equals("mp3") ? "audio/mpeg" : ext.equals("mp4") ? "video/mp4"
                : ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        MockResponse m = new MockResponse().setHeader("Content-Type", type).setHeader("Accept-Ranges", "bytes");
        Matcher range = r.getHeader("Range") == null ? null : RANGE.matcher(r.getHeader("Range").trim());
        // No Range header, one that does not match, or "bytes=-" sends the whole file with 200.
        if (range == null || !range.matches() || range.group(1).isEmpty() && range.group(2).isEmpty()) {
            return m.setBody(new Buffer().write(b));
        }
        long len = b.length, from, to;
        if (range.group(1).isEmpty()) {
            // A suffix range takes the last N bytes, e.g. "bytes=-500" on 1,000 bytes gives 500 to
            // 999; N beyond the length starts at 0.
            from = Math.max(0, len - Long.parseLong(range.group(2)));
            to = len - 1;
        } else {
            from = Long.parseLong(range.group(1));
            // An open end, or one past the file, stops at the last byte, e.g. "bytes=100-" on
            // 1,000 bytes gives 100 to 999.
            to = range.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(range.group(2)));
        }
        // A start at or past the end, e.g. "bytes=1000-" on 1,000 bytes, or a reversed range such
        // as "bytes=5-2" gives 416 with the total length.
        if (from >= len || from > to) {
            return new MockResponse().setStatus("HTTP/1.1 416 Range Not Satisfiable").setHeader("Content-Range", "bytes */" + len);
        }
        return m.setStatus("HTTP/1.1 206 Partial Content")
                .setHeader("Content-Range", "bytes " + from + "-" + to + "/" + len)
                .setBody(new Buffer().write(b, (int) from, (int) (to - from + 1)));
    }

    // ---------------------------------------------------------------- helpers

    /** The last value of a query parameter that is not an unfilled {placeholder}. */
    private static String q(HttpUrl url, String name) {
        String v = null;
        // When a parameter repeats, the last usable value wins; a template value such as
        // "{password}" counts as missing.
        for (String x : url.queryParameterValues(name)) if (x != null && !(x.startsWith("{") && x.endsWith("}"))) v = x;
        return v;
    }

    static String str(JsonObject o, String key) {
        // A missing key or JSON null gives null; an object or array value makes getAsString throw.
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        // The value goes through Gson, so a String gives a JSON string and a number a JSON number.
        o.add(key, GSON.toJsonTree(value));
        return o;
    }

    private static JsonObject body(RecordedRequest r) {
        // Cloned so the recorded body can be read again; an empty body or a non-object gives an
        // empty object, while malformed JSON throws and becomes a 500.
        String s = r.getBody().clone().readUtf8();
        JsonElement e = s.isEmpty() ? null : JsonParser.parseString(s);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private String hex() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        // 16 random bytes give 32 lowercase hex characters.
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /**
     * The common envelope: returncode carries the outcome, so errors still travel with HTTP 200
     * through ok().
     */
    private static JsonObject base(String code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("returncode", code);
        o.addProperty("message", message);
        o.add("data", data);
        return o;
    }

    private static MockResponse ok(String code, String message, JsonElement data) {
        return json(200, base(code, message, data));
    }

    private static MockResponse ok(JsonElement data) {
        return ok("SUCCESS", "", data);
    }

    /** The SSO reply: {message:{key,value}, userId, token}. */
    private static MockResponse sso(int key, String value, Account a) {
        JsonObject message = obj("key", key);
        message.addProperty("value", value);
        JsonObject o = new JsonObject();
        o.add("message", message);
        if (a != null) {
            o.addProperty("userId", a.users.get(0).userId);
            o.addProperty("token", a.token);
        }
        return json(200, o);
    }

    private static MockResponse notFound() {
        return json(404, base("NOT_FOUND", "not found", null));
    }

    /**
     * Serializes the element as UTF-8 JSON with the given status.
     */
    private static MockResponse json(int code, JsonElement e) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(new Buffer().writeUtf8(GSON.toJson(e)));
    }

    private static MockResponse text(String s) {
        // Status stays MockResponse's default of 200.
        return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(new Buffer().writeUtf8(s));
    }
}
