// Replacement for the app's classroom backend: its WebSockets (node probe echo, live rooms), used by the tests and the start command.
package classroomserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import static classroomserver.ClassroomServer.GSON;
import static classroomserver.ClassroomServer.obj;
import static classroomserver.ClassroomServer.str;

/**
 * Room state per room id: users online with their privileges, courseware and its shared page,
 * whiteboards with shapes and redo stacks, chat history, marks per user and likes per liked user.
 * Messages are envelopes {type, source, dest, data}; all state is guarded by the server's lock.
 */
final class Rooms {
    private static final int MIC = 1, CAMERA = 4, CHAT = 16, WHITEBOARD = 128;

    private static final class Member {
        WebSocket ws;
        JsonObject info;
        long lastBeat;
    }

    private static final class Room {
        final String id;
        final Map<String, Member> online = new LinkedHashMap<>();
        final Map<String, JsonObject> joined = new HashMap<>();
        final JsonArray presentations;
        String share;
        final Map<String, List<JsonObject>> boards = new LinkedHashMap<>();
        final Map<String, Deque<JsonObject>> redo = new HashMap<>();
        final List<JsonObject> chat = new ArrayList<>();
        final Map<String, List<JsonObject>> marks = new HashMap<>();
        final Map<String, Set<String>> likes = new HashMap<>();

        Room(String id, JsonArray courseware) {
            this.id = id;
            presentations = courseware.deepCopy();
            for (JsonElement p : presentations) board(str(p.getAsJsonObject(), "whiteboardId"));
            share = presentations.size() > 0 ? str(presentations.get(0).getAsJsonObject(), "presentationId") : null;
        }

        List<JsonObject> board(String whiteboardId) {
            return boards.computeIfAbsent(whiteboardId, k -> new ArrayList<>());
        }

        Deque<JsonObject> redo(String whiteboardId) {
            return redo.computeIfAbsent(whiteboardId, k -> new ArrayDeque<>());
        }
    }

    private final ClassroomServer server;
    private final Map<String, Room> rooms = new HashMap<>();
    private final ScheduledExecutorService heartbeat = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "classroom-heartbeat");
        t.setDaemon(true);
        return t;
    });

    Rooms(ClassroomServer server) {
        this.server = server;
        heartbeat.scheduleAtFixedRate(() -> {
            synchronized (server) {
                for (Room room : rooms.values()) for (Member m : room.online.values()) beat(room, m);
            }
        }, 30, 30, TimeUnit.SECONDS);
    }

    void close() {
        heartbeat.shutdownNow();
    }

    private Room room(String id) {
        return rooms.computeIfAbsent(id, k -> new Room(k, server.seed.getAsJsonArray("courseware")));
    }

    /** Kept from the HTTP room join: the name, avatar and role the user's 129 will carry. */
    void joined(String roomId, String userId, String fullName, String avatarUrl, String role) {
        JsonObject j = obj("fullName", fullName);
        j.addProperty("avatarUrl", avatarUrl);
        j.addProperty("role", role);
        room(roomId).joined.put(userId, j);
    }

    /** Marks that userId made in room roomId. */
    List<JsonObject> marksOf(String roomId, String userId) {
        Room room = rooms.get(roomId);
        List<JsonObject> list = room == null ? null : room.marks.get(userId);
        return list == null ? Collections.emptyList() : list;
    }

    /** After a chat image upload: progress 420, then 421 with the stored image's URLs, to the uploader. */
    void imageConverted(String roomId, String userId, JsonObject urls) {
        Room room = roomId == null ? null : rooms.get(roomId);
        Member m = room == null || userId == null ? null : room.online.get(userId);
        if (m == null) return;
        m.ws.send(envelope(420, room.id, userId, obj("progress", 100)));
        m.ws.send(envelope(421, room.id, userId, urls.deepCopy()));
    }

    /** /websocket/echo: every type-97 probe goes back as it came, with its data.ip and data.timestamp. */
    WebSocketListener echo() {
        return new WebSocketListener() {
            @Override
            public void onMessage(WebSocket ws, String text) {
                try {
                    JsonObject m = JsonParser.parseString(text).getAsJsonObject();
                    if (m.has("type") && m.get("type").getAsInt() == 97) ws.send(text);
                } catch (RuntimeException e) {
                    // not JSON: ignored
                }
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(1000, null);
            }
        };
    }

    /** /websocket/apps?userid&roomid&username&token: one connection of one user in one room. */
    WebSocketListener connect(String roomId, String userId, String userName) {
        return new WebSocketListener() {
            @Override
            public void onMessage(WebSocket ws, String text) {
                synchronized (server) {
                    try {
                        handle(ws, room(roomId), userId, userName, JsonParser.parseString(text).getAsJsonObject());
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(1000, null);
                left(ws, roomId, userId, "normalLogout");
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                left(ws, roomId, userId, "normalLogout");
            }
        };
    }

    private void left(WebSocket ws, String roomId, String userId, String type) {
        synchronized (server) {
            Room room = rooms.get(roomId);
            Member m = room == null ? null : room.online.get(userId);
            if (m == null || m.ws != ws) return;
            room.online.remove(userId);
            JsonObject d = obj("userId", userId);
            d.addProperty("roomId", roomId);
            d.addProperty("timestamp", System.currentTimeMillis());
            d.addProperty("type", type);
            broadcast(room, envelope(130, userId, roomId, d));
        }
    }

    private void handle(WebSocket ws, Room room, String userId, String userName, JsonObject m) {
        int type = m.get("type").getAsInt();
        JsonObject d = new JsonObject();
        if (m.has("data") && m.get("data").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : m.getAsJsonObject("data").entrySet()) {
                if (!e.getValue().isJsonNull()) d.add(e.getKey(), e.getValue());
            }
        }
        m.add("data", d);
        long now = System.currentTimeMillis();
        Member me = room.online.get(userId);
        String wb = str(d, "whiteboardId");
        switch (type) {
            case 129:
                login(ws, room, userId, userName);
                return;
            case 130:
                left(ws, room.id, userId, str(d, "type") == null ? "normalLogout" : str(d, "type"));
                return;
            case 96:
                if (me != null) me.lastBeat = now;
                return;
            case 161: {
                JsonArray users = new JsonArray();
                for (Member x : room.online.values()) users.add(x.info);
                reply(ws, room, userId, 161, obj("userList", users));
                return;
            }
            case 288: {
                JsonObject o = obj("presentations", room.presentations);
                o.addProperty("presentationShare", room.share);
                reply(ws, room, userId, 288, o);
                return;
            }
            case 352: {
                JsonArray boards = new JsonArray();
                for (Map.Entry<String, List<JsonObject>> b : room.boards.entrySet()) {
                    JsonObject o = obj("whiteboardId", b.getKey());
                    o.add("shapeList", GSON.toJsonTree(b.getValue()));
                    boards.add(o);
                }
                reply(ws, room, userId, 352, obj("whiteboards", boards));
                return;
            }
            case 417:
                reply(ws, room, userId, 417, obj("chatHistory", room.chat));
                return;
            case 167: {
                JsonObject o = obj("markList", room.marks.getOrDefault(userId, new ArrayList<>()));
                o.addProperty("userId", userId);
                o.addProperty("roomId", room.id);
                reply(ws, room, userId, 167, o);
                return;
            }
            case 168: {
                List<JsonObject> marks = room.marks.computeIfAbsent(userId, k -> new ArrayList<>());
                String uuid = str(d, "uuid");
                boolean result = uuid != null && marks.stream().noneMatch(x -> uuid.equals(str(x, "uuid")));
                JsonObject mark = d.deepCopy();
                mark.addProperty("userId", userId);
                mark.addProperty("roomId", room.id);
                if (result) marks.add(mark);
                JsonObject o = mark.deepCopy();
                o.addProperty("result", result);
                reply(ws, room, userId, 168, o);
                return;
            }
            case 169: {
                String uuid = str(d, "uuid");
                boolean result = room.marks.getOrDefault(userId, new ArrayList<>()).removeIf(x -> uuid != null && uuid.equals(str(x, "uuid")));
                JsonObject o = obj("result", result);
                o.addProperty("uuid", uuid);
                o.addProperty("userId", userId);
                reply(ws, room, userId, 169, o);
                return;
            }
            case 98: {
                String liked = str(d, "likedUserId");
                Set<String> by = room.likes.getOrDefault(liked, new HashSet<>());
                JsonObject o = obj("likedUserId", liked);
                o.addProperty("likedCount", by.size());
                o.addProperty("liked", by.contains(userId));
                reply(ws, room, userId, 98, o);
                return;
            }
            case 99: {
                // one like per user for each liked user in a room; 65 tells the room, 99 the refusal
                if (!room.likes.computeIfAbsent(str(d, "likedUserId"), k -> new HashSet<>()).add(userId)) {
                    reply(ws, room, userId, 99, obj("operatorResultMessage", "您已经点过赞了"));
                    return;
                }
                broadcast(room, envelope(65, userId, room.id, d));
                return;
            }
            case 385:
            case 386: {
                d.addProperty("timestamp", now);  // server time (the app's bean may send 0)
                JsonObject h = obj("messageType", type);
                for (String k : new String[]{"sourceId", "operatorUserName", "content", "timestamp"}) if (d.has(k)) h.add(k, d.get(k));
                room.chat.add(h);
                break;
            }
            case 321:
                if (wb == null) return;
                d.addProperty("timestamp", now);
                room.board(wb).add(d.deepCopy());
                room.redo(wb).clear();
                break;
            case 323: {
                if (wb == null) return;
                List<JsonObject> b = room.board(wb);
                if (!b.isEmpty()) {
                    JsonObject last = b.remove(b.size() - 1);
                    room.redo(wb).push(last);
                    d.add("shapeId", last.get("shapeId"));
                }
                break;
            }
            case 324:
                if (wb == null) return;
                if (!room.redo(wb).isEmpty()) {
                    JsonObject shape = room.redo(wb).pop();
                    room.board(wb).add(shape);
                    d.add("shapeId", shape.get("shapeId"));
                }
                break;
            case 325:
                if (wb == null) return;
                room.board(wb).clear();
                room.redo(wb).clear();
                d.addProperty("shapeId", "_blank");
                break;
            case 326: {
                if (wb == null || !d.has("shapesId")) return;
                Set<String> ids = new HashSet<>();
                for (JsonElement e : d.getAsJsonArray("shapesId")) ids.add(e.getAsString());
                room.board(wb).removeIf(x -> ids.contains(str(x, "shapeId")));
                break;
            }
            case 327:
                if (wb == null || !d.has("shapes")) return;
                for (JsonElement e : d.getAsJsonArray("shapes")) {
                    List<JsonObject> b = room.board(wb);
                    for (int i = 0; i < b.size(); i++) {
                        if (str(b.get(i), "shapeId") != null && str(b.get(i), "shapeId").equals(str(e.getAsJsonObject(), "shapeId"))) {
                            b.set(i, e.getAsJsonObject().deepCopy());
                        }
                    }
                }
                break;
            case 258:
                if (str(d, "presentationId") != null) room.share = str(d, "presentationId");
                break;
            case 193: {
                Member target = room.online.get(str(d, "userId"));
                String privilege = str(d, "privilege");
                int bit = "chat".equals(privilege) ? CHAT : "microphone".equals(privilege) ? MIC
                        : "camera".equals(privilege) ? CAMERA : "whiteboard".equals(privilege) ? WHITEBOARD : 0;
                if (target != null && bit != 0) {
                    int p = target.info.get("privilege").getAsInt();
                    boolean enabled = d.has("enabled") && d.get("enabled").getAsBoolean();
                    target.info.addProperty("privilege", enabled ? p | bit : p & ~bit);
                }
                break;
            }
            case 194: {
                Member target = room.online.get(str(d, "operatorId") == null ? userId : str(d, "operatorId"));
                if (target != null && "camera".equals(str(d, "name"))) target.info.addProperty("camera", "open".equals(str(d, "value")));
                break;
            }
            case 195: {
                Member target = room.online.get(str(d, "speakerUserId") == null ? userId : str(d, "speakerUserId"));
                if (target != null) target.info.addProperty("microphone", d.has("alive") && d.get("alive").getAsBoolean());
                break;
            }
            default: {
                // other types (224, 261, and what a teacher's client sends: 160, 257, 259, 260 ...): by dest
                Member to = room.online.get(str(m, "dest"));
                if (to != null && !room.id.equals(str(m, "dest"))) {
                    to.ws.send(GSON.toJson(m));
                    return;
                }
                if (!room.id.equals(str(m, "dest"))) return;
                break;
            }
        }
        broadcast(room, GSON.toJson(m));
    }

    private void login(WebSocket ws, Room room, String userId, String userName) {
        Member m = room.online.get(userId);
        if (m == null) {
            m = new Member();
            JsonObject joined = room.joined.get(userId);
            ClassroomServer.User u = server.user(userId);
            ClassroomServer.Session s = server.session(room.id);
            String role = joined != null ? str(joined, "role") : s != null && userId.equals(s.teacherId) ? "TEACHER" : "STUDENT";
            String name = joined != null && str(joined, "fullName") != null ? str(joined, "fullName")
                    : userName != null ? userName : u != null && u.nickName != null ? u.nickName : userId;
            m.info = obj("userId", userId);
            m.info.addProperty("userName", name);
            m.info.addProperty("avatarUrl", joined != null && str(joined, "avatarUrl") != null ? str(joined, "avatarUrl") : u == null ? null : u.acc.avatarUrl);
            m.info.addProperty("role", role);
            m.info.addProperty("privilege", server.seed.get(role.equals("TEACHER") ? "teacherPrivilege" : "studentPrivilege").getAsInt());
            m.info.addProperty("camera", false);
            m.info.addProperty("microphone", false);
            room.online.put(userId, m);
        }
        m.ws = ws;
        m.lastBeat = System.currentTimeMillis();
        broadcast(room, envelope(129, userId, room.id, m.info));
        beat(room, m);
    }

    private void beat(Room room, Member m) {
        JsonObject d = obj("userId", str(m.info, "userId"));
        d.addProperty("timestamp", System.currentTimeMillis());
        m.ws.send(envelope(96, "-1", str(m.info, "userId"), d));
    }

    private void reply(WebSocket ws, Room room, String userId, int type, JsonObject data) {
        ws.send(envelope(type, room.id, userId, data));
    }

    private void broadcast(Room room, String message) {
        for (Member x : room.online.values()) x.ws.send(message);
    }

    private static String envelope(int type, String source, String dest, JsonElement data) {
        JsonObject o = obj("type", type);
        o.addProperty("source", source);
        o.addProperty("dest", dest);
        o.add("data", data);
        return GSON.toJson(o);
    }
}
