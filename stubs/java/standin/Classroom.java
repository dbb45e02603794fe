// The stand-in's classroom WebSocket server: LZString-compressed JSON as CDELWebSocketClient speaks it, rooms kept in memory.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritaren.websocketclient.util.LZString;
import com.pritaren.websocketclient.websocket.enums.Reason;
import com.pritaren.websocketclient.websocket.enums.UserRole;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A client sends one JSON object: the login (LoginReq: cmd "login", username, nickname, room, sid,
 * client, role), then {"cmd": cmd, "content": "<json>"}. The server sends JSON arrays of objects:
 * "login" (LoginResp: code, 0 = signed in, message), "logout" (LogoutNotice: reason, message), and
 * group messages (GroupMsg: cmd, content, username, nickname, role, cnum, md5, time, client).
 */
class Classroom extends WebSocketServer {

	static final int ROLE_TEACHER = UserRole.ROLE_TEACHER.getRole();
	/** what a teacher sends that goes to the whole room */
	static final List<String> TEACHER_CMDS = Arrays.asList("question", "flip", "draw", "drawtext", "cleardraw",
			"notice", "switch", "rest", "gag", "state");

	/** one signed-in connection */
	static class Member {
		WebSocket conn;
		Room room;
		String username, nickname, md5;
		Integer role, client;
	}

	/** a room and its state, first from rooms.json, then as its teacher changes it */
	static class Room {
		JsonObject data;
		int mode, rest, gag;
		JsonObject doc;
		final Map<String, Member> members = new LinkedHashMap<String, Member>();

		Member teacher() {
			Member t = null;
			for (Member m : members.values()) {
				if (m.role != null && m.role == ROLE_TEACHER) {
					t = m;
				}
			}
			return t;
		}
	}

	private final StandInServer server;
	private final Map<Integer, Room> rooms = new HashMap<Integer, Room>();
	private Room liveRoom;
	private final CountDownLatch started = new CountDownLatch(1);
	private Exception startError;

	Classroom(StandInServer server, InetSocketAddress address) {
		super(address);
		this.server = server;
		for (JsonElement e : server.rooms) {
			JsonObject d = e.getAsJsonObject();
			Room r = new Room();
			r.data = d;
			r.mode = d.get("mode").getAsInt();
			r.rest = d.get("is_rest").getAsInt();
			r.gag = d.get("is_gag").getAsInt();
			r.doc = server.lecture(d.get("doc").getAsString(), d.get("page").getAsInt());
			rooms.put(d.get("roomId").getAsInt(), r);
		}
	}

	/** starts and waits until the port is bound */
	@Override
	public void start() {
		super.start();
		try {
			if (!started.await(10, TimeUnit.SECONDS) || startError != null) {
				throw new IllegalStateException("WebSocket server did not start", startError);
			}
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Set before stopping: a client that reconnects while the server stops would be opened and
	 * then closed only if its close frame went out before the server's thread ended, else it
	 * would wait for good; refused, it is reset when the port closes.
	 */
	private volatile boolean stopping;

	@Override
	protected boolean onConnect(SelectionKey key) {
		return !stopping;
	}

	void shutdown() {
		stopping = true;
		try {
			stop(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** the data of the room a teacher last signed in to (its stream is the live one), or null */
	synchronized JsonObject liveRoom() {
		return liveRoom == null ? null : liveRoom.data;
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		if (conn == null) {
			startError = ex;
			started.countDown();
		}
	}

	@Override
	public synchronized void onMessage(WebSocket conn, String text) {
		JsonObject msg;
		try {
			msg = JsonParser.parseString(LZString.decompressFromUTF16(text)).getAsJsonObject();
		} catch (Exception e) {
			return;
		}
		Member me = conn.getAttachment();
		String cmd = msg.has("cmd") ? msg.get("cmd").getAsString() : "";
		if ("login".equals(cmd)) {
			login(conn, msg);
			return;
		} else if (me == null) {
			send(conn, logoutNotice(Reason.NOTLOGIN));
			return;
		}
		String content = msg.has("content") ? msg.get("content").getAsString() : "{}";
		boolean teacher = me.role != null && me.role == ROLE_TEACHER;
		if ("chat".equals(cmd) || "answer".equals(cmd)) {
			toRoom(me.room, groupMsg(me.room, cmd, content, me));
		} else if (teacher && "kick".equals(cmd)) {
			Member who = me.room.members.get(field(content, "username"));
			if (who != null) {
				logout(who, Reason.KICK);
				leave(who);
			}
		} else if (teacher && TEACHER_CMDS.contains(cmd)) {
			keepState(me.room, cmd, JsonParser.parseString(content).getAsJsonObject());
			toRoom(me.room, groupMsg(me.room, cmd, content, me));
		}
	}

	@Override
	public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
		Member me = conn.getAttachment();
		if (me != null && me.room.members.get(me.username) == me) {
			leave(me);
		}
	}

	private void login(WebSocket conn, JsonObject req) {
		Member me = new Member();
		me.conn = conn;
		me.username = str(req, "username");
		me.nickname = req.has("nickname") ? str(req, "nickname") : me.username;
		me.role = req.has("role") ? req.get("role").getAsInt() : null;
		me.client = req.has("client") ? req.get("client").getAsInt() : null;
		me.md5 = StandInServer.md5(me.username + ":" + UUID.randomUUID());
		String roomId = str(req, "room");
		Room room = roomId != null && roomId.trim().matches("\\d+") ? rooms.get(Integer.valueOf(roomId.trim())) : null;
		JsonObject resp = new JsonObject();
		resp.addProperty("cmd", "login");
		if (room == null || me.username == null) {
			resp.addProperty("code", 1);
			resp.addProperty("message", room == null ? "no such room" : "no user name");
			send(conn, resp);
			return;
		}
		// the same user name signed in again: the earlier connection is pushed out
		for (Room r : rooms.values()) {
			Member old = r.members.get(me.username);
			if (old != null) {
				logout(old, Reason.FORCED_OUT);
				r.members.remove(me.username);
				if (r != room) {
					toRoom(r, groupMsg(r, "leave", "{}", old));
				}
			}
		}
		me.room = room;
		conn.setAttachment(me);
		room.members.put(me.username, me);
		if (me.role != null && me.role == ROLE_TEACHER) {
			liveRoom = room;
		}
		resp.addProperty("code", 0);
		resp.addProperty("message", "ok");
		send(conn, resp, groupMsg(room, "state", stateContent(room).toString(), room.teacher()));
		toRoom(room, groupMsg(room, "join", "{}", me));
	}

	private void leave(Member m) {
		m.room.members.remove(m.username);
		toRoom(m.room, groupMsg(m.room, "leave", "{}", m));
	}

	/**
	 * tells a member why it is signed out, then closes its connection on another thread: closing
	 * takes the connection's lock, which a closing connection holds while it waits for this room's
	 */
	private void logout(Member m, Reason reason) {
		send(m.conn, logoutNotice(reason));
		m.conn.setAttachment(null);
		CompletableFuture.runAsync(m.conn::close);
	}

	private static JsonObject logoutNotice(Reason reason) {
		JsonObject notice = new JsonObject();
		notice.addProperty("cmd", "logout");
		notice.addProperty("reason", reason.getReason());
		notice.addProperty("message", reason.getMsg());
		return notice;
	}

	/** MainScene.processRoomState: state (teacher online 1/0), is_rest, mode, is_gag, doc, md5 */
	private JsonObject stateContent(Room room) {
		Member t = room.teacher();
		JsonObject s = new JsonObject();
		s.addProperty("state", t != null ? 1 : 0);
		s.addProperty("is_rest", room.rest);
		s.addProperty("mode", room.mode);
		s.addProperty("is_gag", room.gag);
		if (t != null && room.doc != null) {
			s.add("doc", room.doc);
		}
		s.addProperty("md5", t != null ? t.md5 : "");
		return s;
	}

	/** the room state follows what its teacher sends */
	private void keepState(Room room, String cmd, JsonObject c) {
		if ("flip".equals(cmd)) {
			room.doc = c;
		} else if ("switch".equals(cmd) && c.has("mode")) {
			room.mode = c.get("mode").getAsInt();
		} else if ("rest".equals(cmd)) {
			room.rest = c.has("tag") ? c.get("tag").getAsInt() : room.rest;
			room.mode = c.has("mode") ? c.get("mode").getAsInt() : room.mode;
		} else if ("gag".equals(cmd) && c.has("tag")) {
			room.gag = c.get("tag").getAsInt();
		} else if ("state".equals(cmd)) {
			room.rest = c.has("is_rest") ? c.get("is_rest").getAsInt() : room.rest;
			room.mode = c.has("mode") ? c.get("mode").getAsInt() : room.mode;
			room.gag = c.has("is_gag") ? c.get("is_gag").getAsInt() : room.gag;
			room.doc = c.has("doc") ? c.getAsJsonObject("doc") : room.doc;
		}
	}

	/** a GroupMsg to a room from a member (or from nobody: null), with the room's online count */
	private JsonObject groupMsg(Room room, String cmd, String content, Member from) {
		JsonObject g = new JsonObject();
		g.addProperty("cmd", cmd);
		g.addProperty("content", content);
		if (from != null) {
			g.addProperty("username", from.username);
			g.addProperty("nickname", from.nickname);
			g.addProperty("role", from.role);
			g.addProperty("md5", from.md5);
			g.addProperty("client", from.client);
		}
		g.addProperty("cnum", room.members.size());
		g.addProperty("time", System.currentTimeMillis());
		return g;
	}

	private void toRoom(Room room, JsonObject msg) {
		for (Member m : new ArrayList<Member>(room.members.values())) {
			send(m.conn, msg);
		}
	}

	private static void send(WebSocket conn, JsonObject... msgs) {
		JsonArray a = new JsonArray();
		for (JsonObject m : msgs) {
			a.add(m);
		}
		if (conn.isOpen()) {
			conn.send(LZString.compressToUTF16(a.toString()));
		}
	}

	private static String field(String json, String name) {
		try {
			return str(JsonParser.parseString(json).getAsJsonObject(), name);
		} catch (Exception e) {
			return null;
		}
	}

	private static String str(JsonObject o, String name) {
		return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
	}
}
