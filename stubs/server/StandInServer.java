// A stand-in for the app's server and for the SDK's server (no such server is reachable here): a
// small HTTP server of this project on 127.0.0.1 that keeps its own state (State, SdkState) and
// answers ../shared/SERVER.md's paths from it: /settings.json at the root, the app's API under
// /api/, the Places stand-in's places under /api/places/, the SDK's paths under /sdk/, pictures
// and uploads under /files/, and its pages (FAQ, privacy policy, post links). Its data files
// (settings.json, seed.json, campaigns.json, pages/) are read from stubs/server/ under the project
// directory (user.dir), or from the directory the property isitok.server.data names.
// Run: java -cp <classes>:<android-all or org.json> server.StandInServer [port]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

	private HttpServer http;
	private ExecutorService pool;
	private final int port;
	private final File dataDir;
	final State state;
	final SdkState sdk;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final boolean verbose = Boolean.getBoolean("isitok.server.verbose");

	private StandInServer(int port) throws IOException {
		http = bind(port);
		this.port = http.getAddress().getPort();
		dataDir = dataDir();
		state = new State(url());
		sdk = new SdkState(state);
		try {
			state.seed(readJson("seed.json"));
			sdk.seed(readJson("campaigns.json"));
		} catch (JSONException e) {
			throw new IOException("The stand-in's data files could not be read: " + e.getMessage(), e);
		}
		state.storeFile("push.png", Images.png(400, 200, Images.colour(0), true));
		state.storeFile("push.gif", Images.gif(64, 6, Images.colour(1), 20));
		state.storeFile("infobox.png", Images.png(600, 300, Images.colour(2), false));
		state.storeFile("experiment.png", Images.png(120, Images.colour(4), true));
		serve();
	}

	/** Starts the stand-in on 127.0.0.1 (port 0: a free port). */
	public static StandInServer start(int port) {
		try {
			return new StandInServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("The stand-in server could not start: " + e.getMessage(), e);
		}
	}

	public int port() {
		return port;
	}

	public String url() {
		return "http://127.0.0.1:" + port;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Closes the port (requests then fail to connect), keeping the state; up() opens it again. */
	public void down() {
		stop();
	}

	public void up() {
		try {
			http = bind(port);
		} catch (IOException e) {
			throw new IllegalStateException("The stand-in server could not start again: " + e.getMessage(), e);
		}
		serve();
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("isitok.server.verbose", "true");
		StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in server at " + server.url() + " (data: " + server.dataDir + ")");
		new CountDownLatch(1).await();
	}

	private static HttpServer bind(int port) throws IOException {
		return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
	}

	private void serve() {
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stand-in-server");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	private static File dataDir() {
		String dir = System.getProperty("isitok.server.data");
		File f = dir != null ? new File(dir) : new File(System.getProperty("user.dir"), "stubs/server");
		if (!new File(f, "settings.json").isFile())
			throw new IllegalStateException("The stand-in's data files are not in " + f.getAbsolutePath()
					+ "; run from the project directory or set -Disitok.server.data=<dir>.");
		return f;
	}

	private String readText(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8).replace("{server}", url());
	}

	private JSONObject readJson(String name) throws IOException, JSONException {
		File f = new File(dataDir, name);
		return f.isFile() ? new JSONObject(readText(name)) : new JSONObject();
	}

	// region HTTP

	private void handle(HttpExchange ex) {
		try {
			String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath(), rawQuery = ex.getRequestURI().getRawQuery();
			byte[] body = Req.readAll(ex.getRequestBody());
			String line = method + " " + path + (rawQuery == null ? "" : "?" + rawQuery);
			requests.add(line);
			if (verbose)
				System.out.println("[stand-in] " + line);
			Req r = new Req(method, path, rawQuery, ex.getRequestHeaders().getFirst("Content-Type"), body);
			if (path.equals("/settings.json")) {
				send(ex, 200, "application/json; charset=UTF-8", readText("settings.json").getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/api/")) {
				String apiPath = path.substring(5);
				if (!apiPath.startsWith("places/") && !authorized(ex)) {
					ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"api\"");
					sendJson(ex, 401, State.fail("The API needs its user name and password."));
					return;
				}
				JSONObject answer = state.api(apiPath, r);
				if (answer == null)
					sendJson(ex, 404, State.fail("Unknown request: " + apiPath));
				else
					sendJson(ex, 200, answer);
			} else if (path.startsWith("/sdk/")) {
				Map<String, String> params = new java.util.LinkedHashMap<>(r.query);
				params.putAll(r.form);
				String contentType = r.contentType.toLowerCase();
				String answer = sdk.handle(path.substring(5), method, contentType.startsWith("application/x-www-form-urlencoded") ? "" : r.bodyText(), params);
				if (answer == null)
					send(ex, 404, "text/plain; charset=UTF-8", ("Unknown SDK request: " + path).getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, answer.startsWith("{") || answer.startsWith("[") ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8",
							answer.getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/files/")) {
				file(ex, path.substring(7));
			} else if (path.startsWith("/post/")) {
				postPage(ex, path.substring(6));
			} else {
				page(ex, path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				sendJson(ex, 500, State.fail("The stand-in server failed: " + e));
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static boolean authorized(HttpExchange ex) {
		String expected = "Basic " + Base64.getEncoder().encodeToString((State.API_USER + ":" + State.API_PASSWORD).getBytes(StandardCharsets.UTF_8));
		return expected.equals(ex.getRequestHeaders().getFirst("Authorization"));
	}

	private static void sendJson(HttpExchange ex, int status, JSONObject json) throws IOException {
		send(ex, status, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		}
	}

	private static final Pattern SIZE = Pattern.compile("^(__W__x__H__|\\d+x\\d+)$");

	/** /files/[size/]name: the size segment the app fills in is not needed to find the file. */
	private void file(HttpExchange ex, String rest) throws IOException {
		String name = rest;
		int slash = rest.indexOf('/');
		if (slash > 0 && SIZE.matcher(rest.substring(0, slash)).matches())
			name = rest.substring(slash + 1);
		byte[] bytes;
		synchronized (state) {
			bytes = state.files.get(name);
		}
		if (bytes == null) {
			send(ex, 404, "text/plain; charset=UTF-8", ("No such file: " + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, Images.contentType(bytes, "application/octet-stream"), bytes);
	}

	/** The pages in the data directory's pages/ (the FAQ page, the privacy policy, ...). */
	private void page(HttpExchange ex, String path) throws IOException {
		String name = path.equals("/") ? "index.html" : path.substring(1);
		File pages = new File(dataDir, "pages");
		File f = new File(pages, name);
		if (name.contains("..") || !f.isFile()) {
			send(ex, 404, "text/html; charset=UTF-8", "<html><body><h1>Not found</h1></body></html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "text/html; charset=UTF-8", readText("pages/" + name).getBytes(StandardCharsets.UTF_8));
	}

	/** The page a shared post link (.../post/<id>) opens in a browser. */
	private void postPage(HttpExchange ex, String id) throws IOException {
		String html;
		synchronized (state) {
			State.Post p = state.post(id);
			if (p == null) {
				send(ex, 404, "text/html; charset=UTF-8", "<html><body><h1>This post was not found.</h1></body></html>".getBytes(StandardCharsets.UTF_8));
				return;
			}
			State.User u = state.users.get(p.userId);
			html = "<html><head><meta charset=\"utf-8\"><title>isitok</title></head><body><h1>@" + escape(u.username) + "</h1>"
					+ "<img src=\"" + state.fileUrl(p.photo) + "\" width=\"320\"><p>" + escape(p.description) + "</p>"
					+ "<p>Score: " + State.score(p) + "</p></body></html>";
		}
		send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// endregion

	// region for tests and runs: the app's state

	/** Every request so far as "METHOD path?query", in order. */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	/** A user whose phone is confirmed, signed in: its id and a valid token. */
	public State.Account createUser(String username, String email, String password, String name, String phone, String tip) {
		return createUser(username, email, password, name, phone, tip, true);
	}

	public State.Account createUser(String username, String email, String password, String name, String phone, String tip, boolean smsVerified) {
		synchronized (state) {
			State.User u = state.addUser(username, email, password, name, phone, tip, smsVerified);
			return new State.Account(String.valueOf(u.id), state.newToken(u), u.username, u.email, u.password, u.phone);
		}
	}

	/** A confirmed "user" with e-mail <username>@example.com, password "secret123" and a made-up phone. */
	public State.Account createUser(String username) {
		String phone;
		synchronized (state) {
			int n = state.users.size();
			do
				phone = "90556" + String.format("%07d", n++);
			while (state.byPhone(phone) != null);
		}
		String name = Character.toUpperCase(username.charAt(0)) + username.substring(1) + " Tester";
		return createUser(username, username + "@example.com", "secret123", name, phone, "user");
	}

	/**
	 * Signs in the user with this username (made as by createUser(username) when there is none):
	 * {token, userId}, as the app stores them after logging in.
	 */
	public String[] signIn(String username) {
		String id = userIdOf(username);
		if (id == null)
			id = createUser(username).id;
		synchronized (state) {
			return new String[]{state.newToken(user(id)), id};
		}
	}

	private State.User user(String id) {
		State.User u = state.byId(id);
		if (u == null)
			throw new IllegalArgumentException("No user " + id);
		return u;
	}

	private State.Post post(String id) {
		State.Post p = state.post(id);
		if (p == null)
			throw new IllegalArgumentException("No post " + id);
		return p;
	}

	public String userIdOf(String username) {
		synchronized (state) {
			State.User u = state.byUsername(username);
			return u == null ? null : String.valueOf(u.id);
		}
	}

	/** A post with a generated picture; returns its id. */
	public String createPost(String userId, String description) {
		return createPost(userId, description, null, false, null);
	}

	/**
	 * placeName: one of the stand-in's places (or null); competition: entered in the competition;
	 * timerMinutes: a fast-comment timer (or null).
	 */
	public String createPost(String userId, String description, String placeName, boolean competition, String timerMinutes) {
		synchronized (state) {
			State.Place place = null;
			if (placeName != null)
				for (State.Place p : state.places)
					if (p.name.equalsIgnoreCase(placeName))
						place = p;
			if (placeName != null && place == null)
				throw new IllegalArgumentException("No place " + placeName);
			return String.valueOf(state.addPost(user(userId), description, null, place, timerMinutes, timerMinutes != null, competition, null).id);
		}
	}

	/** A comment (parentCommentId null) or a reply; returns its id. */
	public String comment(String userId, String postId, String text, String parentCommentId) {
		synchronized (state) {
			State.Comment parent = parentCommentId == null ? null : state.comments.get(State.num(parentCommentId, -1));
			return String.valueOf(state.addComment(user(userId), post(postId), text, null, parent).id);
		}
	}

	public String comment(String userId, String postId, String text) {
		return comment(userId, postId, text, null);
	}

	/** Hides a comment from others, as one awaiting approval: listed with "durum" "0". */
	public void hideComment(String commentId) {
		synchronized (state) {
			state.comments.get(State.num(commentId, -1)).hidden = true;
		}
	}

	/** ok: "it is OK" (like), else "not OK" (dislike). */
	public void rate(String userId, String postId, boolean ok) {
		synchronized (state) {
			state.setOpinion(user(userId), post(postId), ok ? "1" : "0");
		}
	}

	public void follow(String followerId, String followeeId) {
		synchronized (state) {
			state.follow(user(followerId), user(followeeId));
		}
	}

	public void block(String userId, String blockedId) {
		synchronized (state) {
			user(userId).blocked.add(user(blockedId).id);
			user(userId).following.remove(user(blockedId).id);
		}
	}

	public void bookmark(String userId, String postId) {
		synchronized (state) {
			State.User u = user(userId);
			if (!u.bookmarks.contains(post(postId).id))
				u.bookmarks.add(post(postId).id);
		}
	}

	/** Links a Facebook profile id to the user, as a sign-up through Facebook does. */
	public void linkFacebook(String userId, String fbId) {
		synchronized (state) {
			user(userId).fbId = fbId;
		}
	}

	public void setCommentsOpen(String postId, boolean open) {
		synchronized (state) {
			post(postId).commentsOpen = open;
		}
	}

	/** The code in the last SMS sent to this phone (the number as registered or its end), or null. */
	public String lastSmsCode(String phone) {
		String d = State.digits(phone);
		synchronized (state) {
			for (int i = state.smsLog.size() - 1; i >= 0; i--) {
				String[] sms = state.smsLog.get(i);
				if (!d.isEmpty() && (sms[0].equals(d) || sms[0].endsWith(d) || d.endsWith(sms[0]))) {
					Matcher m = Pattern.compile("(\\d{6})").matcher(sms[1]);
					if (m.find())
						return m.group(1);
				}
			}
		}
		return null;
	}

	/** The SMS gateway's log: "<phone>: <text>". */
	public List<String> smsLog() {
		List<String> list = new ArrayList<>();
		synchronized (state) {
			for (String[] sms : state.smsLog)
				list.add(sms[0] + ": " + sms[1]);
		}
		return list;
	}

	/** The user as user/info shows it to the user itself (JSON), or null. */
	public String userJson(String id) {
		synchronized (state) {
			State.User u = state.byId(id);
			return u == null ? null : state.userObject(u, u, "").toString();
		}
	}

	public boolean userExists(String id) {
		synchronized (state) {
			return state.byId(id) != null;
		}
	}

	public boolean checkPassword(String userId, String password) {
		synchronized (state) {
			return user(userId).password.equals(password);
		}
	}

	/** The post as the feeds show it to the given viewer (null: nobody), as JSON; null when deleted. */
	public String postJson(String postId, String viewerId) {
		synchronized (state) {
			State.Post p = state.post(postId);
			return p == null ? null : state.feedItem(p, viewerId == null ? null : state.byId(viewerId)).toString();
		}
	}

	/** The ids of a user's posts, newest first. */
	public List<String> postIdsOf(String userId) {
		List<String> ids = new ArrayList<>();
		synchronized (state) {
			List<State.Post> list = state.visiblePosts(null);
			State.newestFirst(list);
			for (State.Post p : list)
				if (String.valueOf(p.userId).equals(userId))
					ids.add(String.valueOf(p.id));
		}
		return ids;
	}

	/** A post's comments (replies included), oldest first, as a JSON array. */
	public String commentsJson(String postId) {
		synchronized (state) {
			JSONArray a = new JSONArray();
			for (State.Comment c : state.commentsOf(post(postId)))
				a.put(state.commentJson(c));
			return a.toString();
		}
	}

	/** A user's notifications, newest first, as a JSON array of {id,type,message,from,post_id,comment_id,read}. */
	public String notificationsJson(String userId) {
		synchronized (state) {
			JSONArray a = new JSONArray();
			for (int i = state.notices.size() - 1; i >= 0; i--) {
				State.Notice n = state.notices.get(i);
				if (String.valueOf(n.toUserId).equals(userId))
					a.put(State.o("id", String.valueOf(n.id), "type", n.type, "message", n.message, "from", String.valueOf(n.fromUserId),
							"post_id", String.valueOf(n.postId), "comment_id", String.valueOf(n.commentId), "read", n.read));
			}
			return a.toString();
		}
	}

	/** The pushes (GCM data, strings) the stand-in would send to a user, oldest first, as a JSON array. */
	public String pushesJson(String userId) {
		synchronized (state) {
			JSONArray a = new JSONArray();
			for (JSONObject p : state.pushes)
				if (p.optString("to").equals(userId))
					a.put(p);
			return a.toString();
		}
	}

	public int notificationSetting(String userId, String key) {
		synchronized (state) {
			Integer v = user(userId).notificationSettings.get(key);
			return v == null ? 1 : v;
		}
	}

	/** Stores bytes as a file the stand-in serves; returns its URL. */
	public String putFile(String name, byte[] bytes) {
		synchronized (state) {
			state.storeFile(name, bytes);
		}
		return fileUrl(name);
	}

	/** The URL of a stored file, e.g. "push.png", "push.gif", "infobox.png", "experiment.png". */
	public String fileUrl(String name) {
		return state.fileUrl(name);
	}

	public byte[] file(String name) {
		synchronized (state) {
			return state.files.get(name);
		}
	}

	// endregion

	// region for tests and runs: the SDK's side

	private static List<String> strings(List<JSONObject> list) {
		List<String> out = new ArrayList<>();
		for (JSONObject j : list)
			out.add(j.toString());
		return out;
	}

	/** The session-start bodies ({udid, first_run?, partner_name}) as JSON. */
	public List<String> sdkSessionStarts() {
		synchronized (sdk) {
			return strings(sdk.sessionStarts);
		}
	}

	/** The session payloads (session stop, replayed queue entries) as JSON. */
	public List<String> sdkSessionStops() {
		synchronized (sdk) {
			return strings(sdk.sessionStops);
		}
	}

	public List<String> sdkErrorLogs() {
		synchronized (sdk) {
			return strings(sdk.errorLogs);
		}
	}

	/** The analytics hits, each as a JSON object of its parameters. */
	public List<String> sdkAnalyticsHits() {
		synchronized (sdk) {
			return strings(sdk.analyticsHits);
		}
	}

	public List<String> sdkGeofenceRequests() {
		synchronized (sdk) {
			return strings(sdk.geofenceRequests);
		}
	}

	public List<String> sdkGeofenceNotices() {
		synchronized (sdk) {
			return strings(sdk.geofenceNotices);
		}
	}

	public List<String> sdkSocialViews() {
		synchronized (sdk) {
			return strings(sdk.socialViews);
		}
	}

	public List<String> sdkRecommendationRequests() {
		synchronized (sdk) {
			return new ArrayList<>(sdk.recommendationRequests);
		}
	}

	/** Every SDK request as "METHOD /sdk/path". */
	public List<String> sdkRequests() {
		synchronized (sdk) {
			return new ArrayList<>(sdk.requests);
		}
	}

	/** Adds an in-app (JSON as SERVER.md's S7 describes) to the campaign store. */
	public void addInapp(String json) {
		synchronized (sdk) {
			try {
				sdk.inapps.put(new JSONObject(json));
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	/** Adds an experiment to the campaign store. */
	public void addExperiment(String json) {
		synchronized (sdk) {
			try {
				sdk.experiments.put(new JSONObject(json));
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	public void clearCampaigns() {
		synchronized (sdk) {
			sdk.inapps = new JSONArray();
			sdk.experiments = new JSONArray();
		}
	}

	public void setAnalyticsStatus(boolean on) {
		synchronized (sdk) {
			sdk.analyticsStatus = on;
		}
	}

	public void setSdkDisabled(boolean disabled) {
		synchronized (sdk) {
			sdk.sdkDisabled = disabled;
		}
	}

	public void setApps(String... packages) {
		synchronized (sdk) {
			sdk.apps = new JSONArray();
			for (String p : packages)
				sdk.apps.put(p);
		}
	}

	public void addGeofence(String identifier, double latitude, double longitude, int radiusMeters) {
		synchronized (sdk) {
			sdk.geofences.put(State.o("identifier", identifier, "radius", radiusMeters, "latitude", latitude, "longitude", longitude));
		}
	}

	public void clearGeofences() {
		synchronized (sdk) {
			sdk.geofences = new JSONArray();
		}
	}

	// endregion
}
