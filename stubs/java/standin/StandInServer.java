// Stand-in for the app's servers: every HTTP call the app makes (port 80) and the classroom WebSocket, answered from stubs/data.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

/**
 * Start with {@link #start()}, stop with {@link #stop()}; main() runs it until killed.
 * Data: stubs/data (or -Dstandin.data=DIR). Uploads and analytics posts go to a temp dir
 * (or -Dstandin.store=DIR) and are served back from there.
 */
public class StandInServer {

	public static final int HTTP_PORT = 80;
	public static final int WS_PORT = 8103;
	/** the address serverInfo.shtm names and the WebSocket server listens on */
	public static final String WS_ADDR = "127.0.0.1";

	// the same strings the app signs and encrypts with
	static final String SIGNIN_SALT = "SALT_PLACEHOLDER";
	static final String ROOM_SALT = "kcuf$%^gfw";
	static final String UPLOAD_SALT = "SIGN_SALT_PLACEHOLDER";
	static final String FMS_HASHKEY = "HASH_KEY_PLACEHOLDER";
	static final String PKEY_SALT = "PKEY_SALT";
	static final String DES_KEY = "DES_KEY_PLACEHOLDER";

	static final Gson gson = new Gson();

	/** the next this many picture/voice uploads are answered 503, as a busy upload server would */
	public static final AtomicInteger busyUploads = new AtomicInteger();

	private static StandInServer running;

	final Path dataDir;
	final Path storeDir;
	final JsonArray courses, rooms, courseware, questions;
	final JsonObject lines, update;
	private HttpServer http;
	private ExecutorService httpThreads;
	final Classroom classroom;

	public static synchronized StandInServer start() throws IOException {
		if (running == null) {
			StandInServer s = new StandInServer(Paths.get(System.getProperty("standin.data", "stubs/data")));
			s.listen();
			running = s;
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running.httpThreads.shutdown();
			running.classroom.shutdown();
			running = null;
		}
	}

	public static void main(String[] args) throws Exception {
		StandInServer s = start();
		System.out.println("stand-in: http://127.0.0.1:" + HTTP_PORT + "/ , ws://" + WS_ADDR + ":" + WS_PORT
				+ " , data " + s.dataDir.toAbsolutePath() + " , store " + s.storeDir);
		Runtime.getRuntime().addShutdownHook(new Thread(StandInServer::stop));
		Thread.currentThread().join();
	}

	StandInServer(Path dataDir) throws IOException {
		this.dataDir = dataDir;
		String store = System.getProperty("standin.store");
		storeDir = store != null ? Files.createDirectories(Paths.get(store)) : Files.createTempDirectory("standin");
		courses = readJson("courses.json").getAsJsonArray();
		rooms = readJson("rooms.json").getAsJsonArray();
		courseware = readJson("courseware.json").getAsJsonArray();
		questions = readJson("questions.json").getAsJsonArray();
		lines = readJson("lines.json").getAsJsonObject();
		update = readJson("update.json").getAsJsonObject();
		classroom = new Classroom(this, new InetSocketAddress(WS_ADDR, WS_PORT));
	}

	private JsonElement readJson(String name) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8));
	}

	private void listen() throws IOException {
		// Binds to the loopback address, so it can be reached only from this machine. The app's
		// HTTP calls land here only if their host names resolve to 127.0.0.1. This port must be
		// free, or create throws before the WebSocket server is started.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 50);
		http.createContext("/", this::handle);
		httpThreads = Executors.newCachedThreadPool();
		http.setExecutor(httpThreads);
		http.start();
		classroom.setReuseAddr(true);
		try {
			classroom.start();
		} catch (RuntimeException e) {
			http.stop(0);
			httpThreads.shutdown();
			throw e;
		}
	}

	/* ---------------- data look-ups ---------------- */

	static JsonObject find(JsonArray list, String field, String value) {
		for (JsonElement e : list) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(field) && o.get(field).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	JsonObject course(String courseCode) {
		return courseCode == null ? null : find(courses, "courseCode", courseCode);
	}

	/** the lecture a flip message carries (DocFragment's LectureInfo): id, name, url, page_num, page_count */
	JsonObject lecture(String docId, int page) {
		JsonObject doc = find(courseware, "id", docId);
		if (doc == null) {
			return null;
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", docId);
		o.addProperty("name", doc.get("name").getAsString());
		o.addProperty("url", doc.get("url").getAsString());
		o.addProperty("page_num", page);
		o.addProperty("page_count", doc.get("pages").getAsInt());
		return o;
	}

	/* ---------------- HTTP ---------------- */

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.equals("/") || path.equals("/index.html")) {
				signInPage(ex, q);
			} else if (path.equals("/signin")) {
				sendJson(ex, signIn(q));
			} else if (path.equals("/zbapi/api/mobile/room_init.shtm")) {
				sendJson(ex, roomInit(q));
			} else if (path.equals("/api/serverInfo.shtm")) {
				sendJson(ex, serverInfo());
			} else if (path.equals("/zbapi/api/live/getcurtime.shtm")) {
				send(ex, 200, "text/plain", String.valueOf(System.currentTimeMillis()));
			} else if (path.equals("/op/api/live/getZbCourseInfo.shtm")) {
				sendJson(ex, courseInfo(q));
			} else if (path.equals("/zbapi/api/fms/ippolicy_failoverlist_zbcdn.shtm")) {
				send(ex, 200, "text/plain", fmsLines(q) + "=");
			} else if (path.equals("/api/live/services/getPollUrlPath.shtm")) {
				send(ex, 200, "text/plain", pollUrlPath(q) + "=");
			} else if (path.equals("/live/question/questionSearch.shtm")) {
				sendJson(ex, questionSearch(q));
			} else if ((path.equals("/zbapi/expupload/uploadImage.jsp") || path.equals("/zbapi/api/upload/uploadMediaRtn.shtm"))
					&& busyUploads.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
				ex.getRequestBody().readAllBytes();
				send(ex, 503, "text/plain", "busy");
			} else if (path.equals("/zbapi/expupload/uploadImage.jsp")) {
				uploadImage(ex, q);
			} else if (path.equals("/zbapi/api/upload/uploadMediaRtn.shtm")) {
				uploadMedia(ex, q);
			} else if (path.startsWith("/pic/chat/") || path.startsWith("/chat/")) {
				sendStored(ex, path.startsWith("/chat/") ? "media" : "pic", path.substring(path.lastIndexOf('/') + 1));
			} else if (path.startsWith("/img/teacher/")) {
				teacherImage(ex, path);
			} else if (path.startsWith("/analysisApi/")) {
				analytics(ex, path, q);
			} else if (path.startsWith("/android/")) {
				sendFile(ex, dataDir.resolve("android").resolve(path.substring(path.lastIndexOf('/') + 1)));
			} else {
				docPage(ex, path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	/** sign-in stand-in: signs whichever user it is asked for (course, user, id, nick) the way StartActivity.setUserInfo checks */
	JsonObject signIn(Map<String, String> q) {
		String courseCode = q.getOrDefault("course", courses.get(0).getAsJsonObject().get("courseCode").getAsString());
		String userName = q.getOrDefault("user", "student");
		// No password or other credential is checked. When the query gives no id, it is derived
		// from the user name: for "student" the id is "student".hashCode() masked to a
		// non-negative int. So the same name always gets the same id.
		String userId = q.getOrDefault("id", String.valueOf(userName.hashCode() & 0x7fffffff));
		String userNick = q.getOrDefault("nick", userName);
		String time = String.valueOf(System.currentTimeMillis());
		String sid = q.getOrDefault("sid", UUID.randomUUID().toString().replace("-", ""));
		JsonObject o = new JsonObject();
		o.addProperty("courseCode", courseCode);
		o.addProperty("userName", userName);
		o.addProperty("userId", userId);
		o.addProperty("userNick", userNick);
		o.addProperty("time", time);
		o.addProperty("key", md5_16(courseCode + userId + time + userName + SIGNIN_SALT + sid));
		o.addProperty("sid", sid);
		return o;
	}

	/** the page WEB_URL shows: its script hands the signed values to the JS bridge "StartActivity" */
	private void signInPage(HttpExchange ex, Map<String, String> q) throws IOException {
		JsonObject u = signIn(q);
		StringBuilder args = new StringBuilder();
		for (String f : new String[] { "courseCode", "userName", "userId", "userNick", "time", "key", "sid" }) {
			args.append(args.length() == 0 ? "" : ", ").append(gson.toJson(u.get(f).getAsString()));
		}
		String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>登录</title>\n<script>\n"
				+ "function signIn() { window.StartActivity.setUserInfo(" + args + "); }\n"
				+ "function ifExit() { window.getExitValue.jsMethod(history.length > 1 ? \"0\" : \"1\"); }\n"
				+ "function wave() { document.getElementById(\"who\").style.color = \"red\"; }\n"
				+ "</script></head>\n<body>\n<p id=\"who\">" + escapeHtml(u.get("userNick").getAsString()) + "</p>\n"
				+ "<button onclick=\"signIn()\">进入教室</button>\n</body></html>\n";
		send(ex, 200, "text/html; charset=utf-8", html);
	}

	/** Welcome.getRoomInfo */
	JsonObject roomInit(Map<String, String> q) {
		JsonObject o = new JsonObject();
		JsonObject c = course(q.get("coursecode"));
		String key = md5_16(q.get("userId") + q.get("username") + q.get("coursecode") + q.get("t") + ROOM_SALT);
		if (c != null && key.equals(q.get("key"))) {
			o.addProperty("rtn", 1);
			o.addProperty("roomid", c.get("roomId").getAsInt());
		} else {
			o.addProperty("rtn", 0);
		}
		return o;
	}

	/** Welcome.getConnectSocketServer */
	JsonObject serverInfo() {
		JsonObject addr = new JsonObject();
		addr.addProperty("addr", WS_ADDR);
		addr.addProperty("port", classroom.getPort());
		addr.addProperty("weight", 1);
		JsonArray list = new JsonArray();
		list.add(addr);
		JsonObject o = new JsonObject();
		o.addProperty("code", "200");
		o.add("list", list);
		return o;
	}

	/** Welcome.getCourseInfo */
	JsonObject courseInfo(Map<String, String> q) {
		JsonObject o = new JsonObject();
		JsonObject c = course(q.get("coursecode"));
		if (c == null) {
			o.addProperty("code", "0");
			return o;
		}
		o.addProperty("code", "1");
		o.addProperty("teacherName", c.get("teacherName").getAsString());
		o.addProperty("intro", c.get("intro").getAsString());
		o.addProperty("roomName", c.get("roomName").getAsString());
		// This host is under the reserved .example domain, which resolves nowhere publicly. The
		// picture reaches teacherImage only when that name is mapped to this server.
		o.addProperty("teacherImgUrl", "http://www.liveapp.example/img/teacher/" + c.get("courseCode").getAsString() + ".jpg");
		return o;
	}

	/**
	 * MainScene.loadFmsConfig / NetLineInfoParser: {"ret":1,"msg":{type:[{ip,isDefault,resultType}]}};
	 * a line whose ip is not in stubs/hosts (fms-down) is one that is down: the player cannot open it
	 */
	String fmsLines(Map<String, String> q) {
		JsonObject o = new JsonObject();
		// A key that fails the check still gets a 200 answer, with ret 0 and no lines, rather than
		// an HTTP error.
		if (md5(q.get("nowtime") + FMS_HASHKEY).equals(q.get("key"))) {
			o.addProperty("ret", 1);
			o.add("msg", lines);
		} else {
			o.addProperty("ret", 0);
		}
		return o.toString();
	}

	/**
	 * MainScene.showDeskVideo/showClassVideo: {"desc": DES(stream name)}. The call names no room,
	 * so the stream is the one of the room a teacher last signed in to (else the first room), for
	 * the mode asked (2 desktop, 3 class).
	 */
	String pollUrlPath(Map<String, String> q) throws Exception {
		JsonObject room = classroom.liveRoom();
		// Until a teacher signs in to the classroom, every stream request is answered from the
		// first room in rooms.json, whatever room the caller is in.
		if (room == null) {
			room = rooms.get(0).getAsJsonObject();
		}
		JsonObject o = new JsonObject();
		JsonElement stream = room.getAsJsonObject("streams").get(q.getOrDefault("mode", "3"));
		if (stream != null) {
			o.addProperty("desc", des(stream.getAsString()));
		}
		return o.toString();
	}

	/** MainScene.getQuestion */
	JsonObject questionSearch(Map<String, String> q) {
		JsonObject o = new JsonObject();
		JsonArray list = new JsonArray();
		JsonObject question = q.get("_id") == null ? null : find(questions, "_id", q.get("_id"));
		if (question != null) {
			list.add(question);
		}
		o.addProperty("state", question != null ? 1 : 0);
		o.add("questions", list);
		return o;
	}

	/**
	 * ChatFragment picture upload: multipart "file", ?imagename=&imageWidth=&imageHeight=. Stores the
	 * picture and a thumbnail of the given size; answers "big,small" (names under CHATIMGLOAD).
	 */
	private void uploadImage(HttpExchange ex, Map<String, String> q) throws IOException {
		byte[] file = multipartFile(ex);
		if (file == null) {
			send(ex, 200, "text/plain", "null");
			return;
		}
		String ext = extension(q.getOrDefault("imagename", ""), ".jpg");
		String id = UUID.randomUUID().toString().replace("-", "");
		String big = id + ext;
		String small = big;
		Files.write(Files.createDirectories(storeDir.resolve("pic")).resolve(big), file);
		BufferedImage img = ImageIO.read(new java.io.ByteArrayInputStream(file));
		if (img != null) {
			int w = Math.max(1, Math.round(Float.parseFloat(q.getOrDefault("imageWidth", "100"))));
			int h = Math.max(1, Math.round(Float.parseFloat(q.getOrDefault("imageHeight", "80"))));
			BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = thumb.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(img, 0, 0, w, h, null);
			g.dispose();
			small = id + "_s.jpg";
			ImageIO.write(thumb, "jpg", storeDir.resolve("pic").resolve(small).toFile());
		}
		send(ex, 200, "text/plain", big + "," + small);
	}

	/**
	 * ChatFragment voice/video upload: multipart "file", ?csid=&username=&nickname=&msgtype=&key=
	 * with key = Md5(csid+username+msgtype+salt,16). Answers {"path": name under PLAY_MEDIA}.
	 */
	private void uploadMedia(HttpExchange ex, Map<String, String> q) throws IOException {
		String key = md5_16(q.get("csid") + q.get("username") + q.get("msgtype") + UPLOAD_SALT);
		byte[] file = multipartFile(ex);
		JsonObject o = new JsonObject();
		if (!key.equals(q.get("key")) || file == null) {
			o.addProperty("error", file == null ? "no file" : "bad key");
			send(ex, 403, "application/json; charset=utf-8", o.toString());
			return;
		}
		String name = UUID.randomUUID().toString().replace("-", "") + ".mp4";
		Files.write(Files.createDirectories(storeDir.resolve("media")).resolve(name), file);
		o.addProperty("path", name);
		sendJson(ex, o);
	}

	private void sendStored(HttpExchange ex, String dir, String name) throws IOException {
		sendFile(ex, storeDir.resolve(dir).resolve(name));
	}

	/**
	 * courseware pages: <doc url>/<n>.jpg for the doc urls of courseware.json, n from 1 to its
	 * pages, also with "upload" in place of "mobile" (DocFragment's retry); anything else is 404
	 */
	private void docPage(HttpExchange ex, String path) throws IOException {
		for (JsonElement e : courseware) {
			JsonObject doc = e.getAsJsonObject();
			String base = java.net.URI.create(doc.get("url").getAsString()).getPath() + "/";
			String upload = base.replace("mobile", "upload"); // same length
			String name = path.startsWith(base) || path.startsWith(upload) ? path.substring(base.length()) : "";
			int pages = doc.get("pages").getAsInt();
			// Pages are drawn on each request as 800×600 pictures showing the doc id and the page,
			// not read from files. For example, ".../3.jpg" of a 10-page doc gives "Page 3 / 10",
			// while "11.jpg", "0.jpg" or "03.jpg" fall through to 404.
			if (name.matches("[1-9]\\d{0,5}\\.jpg") && Integer.parseInt(name.replace(".jpg", "")) <= pages) {
				send(ex, 200, "image/jpeg", picture(800, 600, new Color(250, 250, 240), doc.get("id").getAsString(),
						"Page " + name.replace(".jpg", "") + " / " + pages));
				return;
			}
		}
		send(ex, 404, "text/plain", "not found");
	}

	/** the teacher's picture named by getZbCourseInfo's teacherImgUrl */
	private void teacherImage(HttpExchange ex, String path) throws IOException {
		String code = path.substring("/img/teacher/".length()).replace(".jpg", "");
		if (course(code) == null) {
			send(ex, 404, "text/plain", "no such teacher");
			return;
		}
		// The teacher picture is drawn, not loaded. It is 120×120 and shows "Teacher" and the
		// course code, so any known course code gets a picture.
		send(ex, 200, "image/jpeg", picture(120, 120, new Color(200, 220, 240), "Teacher", code));
	}

	/**
	 * analytics (APhoneInfo batchUploadBaseInfo, AUseTime uploadUseTime, and any other
	 * /analysisApi/ post) and Updater's update/checkUpdate.shtm: checks pkey = MD5(time+salt),
	 * stores the parameters, answers {"code":1,...}; the update check adds update.json's
	 * vercode, vername, url, info.
	 */
	private void analytics(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		boolean form = body.contains("=") && !body.trim().startsWith("{");
		if (form) {
			q.putAll(query(body));
		}
		JsonObject o = new JsonObject();
		// The pkey is checked only when the request sends one. A post without pkey is stored and
		// answered code 1 like a signed one.
		if (q.containsKey("pkey") && !md5(q.get("time") + PKEY_SALT).equalsIgnoreCase(q.get("pkey"))) {
			o.addProperty("code", 0);
			o.addProperty("msg", "bad pkey");
			send(ex, 403, "application/json; charset=utf-8", o.toString());
			return;
		}
		JsonObject record = new JsonObject();
		record.addProperty("api", path);
		record.addProperty("at", System.currentTimeMillis());
		record.add("params", gson.toJsonTree(q));
		if (!form && !body.isEmpty()) {
			record.addProperty("body", body);
		}
		Files.write(storeDir.resolve("analytics.log"), (record + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		// An update check is answered from update.json, whatever version the request reports, so
		// the app sees the same update on every check.
		if (path.endsWith("/update/checkUpdate.shtm")) {
			o = update.deepCopy();
		} else {
			o.addProperty("msg", "success");
		}
		o.addProperty("code", 1);
		sendJson(ex, o);
	}

	/* ---------------- helpers ---------------- */

	/** query string or form body to a map; bytes the server read as ISO-8859-1 are taken as UTF-8 */
	static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw == null || raw.isEmpty()) {
			return m;
		}
		raw = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				m.put(k, v);
			}
		}
		return m;
	}

	/** the bytes of the multipart part named "file" (loopj's RequestParams.put("file", File)) */
	static byte[] multipartFile(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			return null;
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, boundary, 0);
		while (at >= 0) {
			int headStart = at + boundary.length + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			int next = indexOf(body, boundary, headStart);
			if (headEnd < 0 || next < 0) {
				return null;
			}
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.ISO_8859_1);
			if (head.contains("name=\"file\"")) {
				byte[] data = new byte[next - 2 - (headEnd + 4)];
				System.arraycopy(body, headEnd + 4, data, 0, data.length);
				return data;
			}
			at = next;
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String extension(String name, String dflt) {
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot).toLowerCase();
		return ext.matches("\\.(jpg|jpeg|png)") ? ext : dflt;
	}

	/** a plain placeholder picture with two lines of text */
	static byte[] picture(int w, int h, Color bg, String line1, String line2) throws IOException {
		System.setProperty("java.awt.headless", "true");
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(bg);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.DARK_GRAY);
		g.drawRect(2, 2, w - 5, h - 5);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(10, h / 12)));
		g.drawString(line1, w / 10, h / 3);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(12, h / 6)));
		g.drawString(line2, w / 10, h * 2 / 3);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** lowercase 32-char MD5 of the UTF-8 bytes (com.obdera.analysis.util.MD5.getMD5) */
	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : d) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** com.md5.MD5.Md5(s, 16): the middle 16 chars of the 32-char MD5 */
	static String md5_16(String s) {
		return md5(s).substring(8, 24);
	}

	/** DES/CBC/PKCS5Padding, IV 1..8, Base64: what com.utils.DES.decryptDES undoes */
	static String des(String plain) throws Exception {
		Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))),
				new IvParameterSpec(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }));
		return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	private static String escapeHtml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void sendJson(HttpExchange ex, JsonObject o) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", o.toString());
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void sendFile(HttpExchange ex, Path file) throws IOException {
		if (!Files.isRegularFile(file)) {
			send(ex, 404, "text/plain", "not found");
			return;
		}
		String name = file.getFileName().toString();
		String type = name.endsWith(".xml") ? "text/xml; charset=utf-8"
				: name.endsWith(".html") ? "text/html; charset=utf-8"
				: name.endsWith(".png") ? "image/png"
				: name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
				: name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(file));
	}
}
