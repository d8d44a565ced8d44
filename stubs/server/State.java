// Part of the stand-in for the app's server (see StandInServer): the app's side of its state (users,
// sessions, posts, comments, opinions, follows, bookmarks, blocks, notifications and their settings,
// SMS codes, tags, competition entries, places, stored pictures) and the answers to the app's API
// paths under /api/, built from that state. Every change goes through a request or a public method.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class State {

	/** A user made by createUser: what a test needs to sign in as that user. */
	public static final class Account {
		public final String id, token, username, email, password, phone;

		Account(String id, String token, String username, String email, String password, String phone) {
			this.id = id;
			this.token = token;
			this.username = username;
			this.email = email;
			this.password = password;
			this.phone = phone;
		}
	}

	static final class User {
		int id;
		String username, email, password, name, phone, tip, level;
		String about = "", webUrl = "", gender = "", birthday = "", city = "", country = "";
		String photo, fbId = "", fbPhotoUrl = "";
		boolean smsVerified;
		String smsCode;
		Date created, lastLogin;
		final Set<Integer> following = new LinkedHashSet<>();
		final Set<Integer> blocked = new LinkedHashSet<>();
		final Set<Integer> muted = new LinkedHashSet<>();
		final List<Integer> bookmarks = new ArrayList<>();
		final Map<String, Integer> notificationSettings = new LinkedHashMap<>();
	}

	static final class Post {
		int id, userId;
		String description = "", photo;
		Date created, timerFinish;
		Place place;
		final List<Integer> tags = new ArrayList<>();
		boolean competition, awaitingComment, commentsOpen = true, deleted;
		final Map<Integer, String> opinions = new LinkedHashMap<>();
		final List<Integer> reports = new ArrayList<>();
	}

	static final class Comment {
		int id, postId, userId, parentId;
		String text = "", image = "";
		Date created;
		boolean deleted, hidden;
	}

	static final class Notice {
		int id, toUserId, fromUserId, postId, commentId;
		String type, message;
		Date created;
		boolean read;
	}

	static final class Place {
		String id, name, address;
		double lat, lng;
	}

	static final class Reset {
		int userId;
		String code;
	}

	static final String API_USER = "<API_USERNAME>";
	static final String API_PASSWORD = "<API_PASSWORD>";
	static final Pattern TAG = Pattern.compile("#([\\p{L}\\p{N}_]+)");

	final String base;
	private final Random random = new Random();
	private int nextUser = 1, nextPost = 1, nextComment = 1, nextNotice = 1, nextPlace = 1;
	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, Integer> tokens = new HashMap<>();
	final Map<Integer, Post> posts = new LinkedHashMap<>();
	final Map<Integer, Comment> comments = new LinkedHashMap<>();
	final List<Notice> notices = new ArrayList<>();
	final List<Place> places = new ArrayList<>();
	final Map<Integer, String> tagNames = new LinkedHashMap<>();
	final Map<String, Reset> resets = new HashMap<>();
	final Map<String, String> fbTokens = new HashMap<>();
	final List<String> timings = new ArrayList<>();
	final Map<String, String> notificationSettingTexts = new LinkedHashMap<>();
	final List<String[]> smsLog = new ArrayList<>();
	final List<JSONObject> pushes = new ArrayList<>();
	final Map<String, byte[]> files = new HashMap<>();

	State(String base) {
		this.base = base;
	}

	// region helpers

	static Date now() {
		return new Date();
	}

	static String date(Date d) {
		if (d == null)
			return "";
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		return f.format(d);
	}

	/** post_timer_finish is read by the app as UTC+3 (Etc/GMT-3). */
	static String dateUtc3(Date d) {
		if (d == null)
			return "";
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("Etc/GMT-3"));
		return f.format(d);
	}

	static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2)
				j.put((String) kv[i], kv[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return j;
	}

	static void put(JSONObject j, String key, Object value) {
		try {
			j.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static JSONObject ok(Object response) {
		return o("success", true, "response", response);
	}

	static JSONObject fail(Object response) {
		return o("success", false, "response", response);
	}

	/** A failure whose text the caller reads from response.message. */
	static JSONObject failMessage(String message) {
		return fail(o("message", message));
	}

	static String nz(String s) {
		return s == null || s.equals("null") ? "" : s;
	}

	static int num(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	String fileUrl(String name) {
		return base + "/files/" + name;
	}

	/** A picture URL with the size slot the app fills in ("__W__x__H__"). */
	String sizedUrl(String name) {
		return base + "/files/__W__x__H__/" + name;
	}

	String newToken(User u) {
		String t;
		do {
			t = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		} while (tokens.containsKey(t));
		tokens.put(t, u.id);
		return t;
	}

	User byToken(String token) {
		if (token == null)
			return null;
		Integer id = tokens.get(token);
		return id == null ? null : users.get(id);
	}

	User byId(String id) {
		int n = num(nz(id), -1);
		return users.get(n);
	}

	User byUsername(String name) {
		if (name == null)
			return null;
		String n = name.startsWith("@") ? name.substring(1) : name;
		for (User u : users.values())
			if (u.username.equalsIgnoreCase(n))
				return u;
		return null;
	}

	User byEmail(String email) {
		if (email == null)
			return null;
		for (User u : users.values())
			if (u.email.equalsIgnoreCase(email.trim()))
				return u;
		return null;
	}

	static String digits(String s) {
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}

	/** The number as typed may lack the country code or carry a leading 0. */
	User byPhone(String phone) {
		String d = digits(phone);
		if (d.startsWith("0"))
			d = d.substring(1);
		if (d.length() < 7)
			return null;
		for (User u : users.values())
			if (u.phone.equals(d) || u.phone.endsWith(d))
				return u;
		return null;
	}

	Post post(String id) {
		Post p = posts.get(num(nz(id), -1));
		return p == null || p.deleted ? null : p;
	}

	String code() {
		return String.format(Locale.US, "%06d", random.nextInt(1000000));
	}

	/** The stand-in's SMS gateway: the code goes to its log (and System.out), where a run reads it. */
	void sendSms(String phone, String text) {
		smsLog.add(new String[]{phone, text});
		System.out.println("[SMS to " + phone + "] " + text);
	}

	String storeFile(String name, byte[] bytes) {
		files.put(name, bytes);
		return name;
	}

	static String extension(byte[] b) {
		String type = Images.contentType(b, "image/jpeg");
		return type.equals("image/png") ? "png" : type.equals("image/gif") ? "gif" : type.equals("image/webp") ? "webp" : "jpg";
	}

	boolean hidden(User viewer, int authorId) {
		if (viewer == null)
			return false;
		User author = users.get(authorId);
		return author == null || viewer.blocked.contains(authorId) || author.blocked.contains(viewer.id);
	}

	boolean isAuthority(User u) {
		return u != null && !u.tip.equals("user");
	}

	// endregion

	// region making state (also used by tests and runs)

	User addUser(String username, String email, String password, String name, String phone, String tip, boolean smsVerified) {
		User u = new User();
		u.id = nextUser++;
		u.username = username;
		u.email = email;
		u.password = password;
		u.name = name;
		u.phone = digits(phone);
		u.tip = tip == null || tip.isEmpty() ? "user" : tip;
		u.level = u.tip;
		u.smsVerified = smsVerified;
		u.created = now();
		u.photo = storeFile("u" + u.id + "-1.png", Images.png(96, Images.colour(u.id), true));
		for (String key : notificationSettingTexts.keySet())
			u.notificationSettings.put(key, 1);
		users.put(u.id, u);
		return u;
	}

	Place place(String name, double lat, double lng, String address) {
		for (Place p : places)
			if (p.name.equalsIgnoreCase(name) && Math.abs(p.lat - lat) < 0.01 && Math.abs(p.lng - lng) < 0.01)
				return p;
		Place p = new Place();
		p.id = String.valueOf(nextPlace++);
		p.name = name;
		p.lat = lat;
		p.lng = lng;
		p.address = address == null ? "" : address;
		places.add(p);
		return p;
	}

	void setTags(Post p) {
		p.tags.clear();
		Matcher m = TAG.matcher(p.description);
		while (m.find()) {
			String name = m.group(1).toLowerCase(Locale.ROOT);
			int id = -1;
			for (Map.Entry<Integer, String> e : tagNames.entrySet())
				if (e.getValue().equals(name))
					id = e.getKey();
			if (id < 0) {
				id = tagNames.size() + 1;
				tagNames.put(id, name);
			}
			if (!p.tags.contains(id))
				p.tags.add(id);
		}
	}

	Post addPost(User u, String description, byte[] photo, Place place, String timingMinutes, boolean awaitingComment, boolean competition, Date created) {
		Post p = new Post();
		p.id = nextPost++;
		p.userId = u.id;
		p.description = nz(description);
		p.created = created == null ? now() : created;
		if (photo == null)
			photo = Images.png(320, Images.colour(p.id + 3), false);
		p.photo = storeFile("p" + p.id + "." + extension(photo), photo);
		p.place = place;
		p.competition = competition;
		p.awaitingComment = awaitingComment;
		if (awaitingComment) {
			String minutes = timingMinutes != null && !timingMinutes.isEmpty() ? timingMinutes : timings.isEmpty() ? null : timings.get(0);
			if (minutes != null)
				p.timerFinish = new Date(p.created.getTime() + num(minutes, 0) * 60000L);
		}
		setTags(p);
		posts.put(p.id, p);
		for (User f : users.values())
			if (f.following.contains(u.id) && !f.muted.contains(u.id))
				notify(f, u, "post", p.id, 0, u.username + " shared a new post.").created = p.created;
		return p;
	}

	Comment addComment(User u, Post p, String text, byte[] image, Comment parent) {
		Comment c = new Comment();
		c.id = nextComment++;
		c.postId = p.id;
		c.userId = u.id;
		c.text = nz(text);
		c.created = now();
		c.parentId = parent == null ? 0 : parent.id;
		if (image != null && image.length > 0)
			c.image = storeFile("c" + c.id + "." + extension(image), image);
		comments.put(c.id, c);
		User owner = users.get(p.userId);
		if (owner != null && owner.id != u.id)
			notify(owner, u, "comment", p.id, c.id, u.username + " commented on your post: " + c.text);
		if (parent != null) {
			User parentAuthor = users.get(parent.userId);
			if (parentAuthor != null && parentAuthor.id != u.id && parentAuthor.id != p.userId)
				notify(parentAuthor, u, "comment", p.id, c.id, u.username + " replied to your comment: " + c.text);
		}
		return c;
	}

	/** type "1" = like, "0" = dislike; one opinion per user and post, changeable. */
	void setOpinion(User u, Post p, String type) {
		String before = p.opinions.put(u.id, type);
		User owner = users.get(p.userId);
		if (before == null && owner != null && owner.id != u.id)
			notify(owner, u, "opinion", p.id, 0, u.username + (type.equals("1") ? " says your post is OK." : " says your post is not OK."));
	}

	boolean follow(User u, User target) {
		if (u.id == target.id || !u.following.add(target.id))
			return false;
		notify(target, u, "follow", 0, 0, u.username + " started following you.");
		return true;
	}

	/** A notification for to, unless to turned that kind off; also the push the app would get. */
	Notice notify(User to, User from, String type, int postId, int commentId, String message) {
		Notice n = new Notice();
		Integer on = to.notificationSettings.get(type);
		if (on != null && on == 0)
			return n;
		n.id = nextNotice++;
		n.toUserId = to.id;
		n.fromUserId = from.id;
		n.type = type;
		n.postId = postId;
		n.commentId = commentId;
		n.message = message;
		n.created = now();
		notices.add(n);
		int unread = 0;
		for (Notice x : notices)
			if (x.toUserId == to.id && !x.read)
				unread++;
		JSONObject push = o("to", String.valueOf(to.id), "message", message, "title", "isitok", "badge", String.valueOf(unread),
				"notificationId", String.valueOf(n.id));
		switch (type) {
			case "comment":
				put(push, "notificationType", "Comment");
				put(push, "postId", String.valueOf(postId));
				put(push, "commentId", String.valueOf(commentId));
				break;
			case "follow":
				put(push, "notificationType", "Profile");
				put(push, "profileId", String.valueOf(from.id));
				break;
			default:
				put(push, "notificationType", "Post");
				put(push, "postId", String.valueOf(postId));
		}
		pushes.add(push);
		return n;
	}

	void deleteUser(User u) {
		users.remove(u.id);
		tokens.values().removeIf(id -> id == u.id);
		for (Post p : posts.values())
			if (p.userId == u.id)
				p.deleted = true;
		for (User other : users.values()) {
			other.following.remove(u.id);
			other.blocked.remove(u.id);
			other.muted.remove(u.id);
		}
	}

	// endregion

	// region JSON shapes

	JSONArray ids(Iterable<Integer> list) {
		JSONArray a = new JSONArray();
		for (Integer i : list)
			a.put(String.valueOf(i));
		return a;
	}

	int points(User u) {
		int sum = 0;
		for (Post p : posts.values())
			if (p.userId == u.id && !p.deleted)
				sum += score(p);
		return sum;
	}

	/** The user object of user/info, login and fb_login; private fields only for oneself. */
	JSONObject userObject(User u, User viewer, String token) {
		boolean self = viewer != null && viewer.id == u.id;
		JSONObject j = o("id", String.valueOf(u.id), "username", u.username, "email", self ? u.email : "",
				"ad_soyad", u.name, "dogum_tarihi", u.birthday, "cinsiyet", u.gender, "hakkinda", u.about,
				"aktif", "1", "ulke", u.country, "sehir", u.city, "ilce", "", "adres", "",
				"foto", sizedUrl(u.photo), "header_foto", "", "fb_id", self ? u.fbId : "", "tip", u.tip,
				"sms_code", "", "sms_verify", u.smsVerified ? "1" : "0",
				"son_giris_tarihi", date(u.lastLogin), "kayit_tarihi", date(u.created),
				"phone", self ? u.phone : "", "web_url", u.webUrl, "user_list_level", u.level,
				"point", points(u), "following", ids(u.following),
				"isBlock", viewer != null && viewer.blocked.contains(u.id));
		if (self) {
			put(j, "token", token);
			put(j, "bookmarkPosts", ids(u.bookmarks));
			put(j, "blockedUsers", ids(u.blocked));
		}
		return j;
	}

	JSONObject brief(User u) {
		return o("id", String.valueOf(u.id), "username", u.username, "ad_soyad", u.name, "tip", u.tip,
				"foto", sizedUrl(u.photo));
	}

	static int score(Post p) {
		int s = 0;
		for (String t : p.opinions.values())
			s += t.equals("1") ? 1 : -1;
		return s;
	}

	int count(Post p, String type) {
		int n = 0;
		for (String t : p.opinions.values())
			if (t.equals(type))
				n++;
		return n;
	}

	List<Comment> commentsOf(Post p) {
		List<Comment> list = new ArrayList<>();
		for (Comment c : comments.values())
			if (c.postId == p.id && !c.deleted)
				list.add(c);
		return list;
	}

	JSONObject commentJson(Comment c) {
		User a = users.get(c.userId);
		String name = a == null ? "" : a.username, tip = a == null ? "user" : a.tip;
		String photo = a == null ? "" : sizedUrl(a.photo);
		return o("yorum_id", String.valueOf(c.id), "id", String.valueOf(c.userId), "username", name,
				"user_type", tip, "foto", photo, "yorum", c.text,
				"yorum_resim", c.image.isEmpty() ? "" : fileUrl(c.image),
				"eklenme_tarihi", date(c.created), "durum", c.hidden ? "0" : "1", "ust_id", String.valueOf(c.parentId));
	}

	int rootOf(Comment c) {
		Comment x = c;
		while (x.parentId != 0 && comments.containsKey(x.parentId))
			x = comments.get(x.parentId);
		return x.id;
	}

	JSONArray replies(Comment top) {
		JSONArray a = new JSONArray();
		for (Comment c : comments.values())
			if (!c.deleted && c.parentId != 0 && c.id != top.id && rootOf(c) == top.id)
				a.put(commentJson(c));
		return a;
	}

	boolean authorityCommented(Post p) {
		for (Comment c : commentsOf(p))
			if (c.userId != p.userId && isAuthority(users.get(c.userId)))
				return true;
		return false;
	}

	/** The feed item the feeds, grids, search and detail read. */
	JSONObject feedItem(Post p, User viewer) {
		User a = users.get(p.userId);
		JSONObject j = o("id", String.valueOf(p.id), "user_id", String.valueOf(p.userId),
				"username", a.username, "user_type", a.tip, "user_foto", sizedUrl(a.photo),
				"user_list_level", a.level, "aciklama", p.description, "foto", sizedUrl(p.photo),
				"bigphoto", fileUrl(p.photo), "score", String.valueOf(score(p)),
				"kayit_tarihi", date(p.created), "post_timer_finish", dateUtc3(p.timerFinish),
				"yorum_sayisi", String.valueOf(commentsOf(p).size()),
				"opinion", o("like", count(p, "1"), "unlike", count(p, "0")),
				"comment_status", p.commentsOpen ? "1" : "0",
				"block_user_notification", viewer != null && viewer.muted.contains(p.userId),
				"verified_user_comment", authorityCommented(p) ? "1" : "0",
				"join_competition", p.competition ? "1" : "0");
		if (p.place == null)
			put(j, "lokasyon", "false");
		else
			put(j, "lokasyon", new JSONArray().put(o("id", p.place.id, "lat", String.valueOf(p.place.lat),
					"long", String.valueOf(p.place.lng), "location_name", p.place.name)));
		if (p.tags.isEmpty())
			put(j, "etiket", "false");
		else {
			JSONArray t = new JSONArray();
			for (int id : p.tags)
				t.put(o("id", String.valueOf(id), "tag_name", "#" + tagNames.get(id)));
			put(j, "etiket", t);
		}
		put(j, "me_bookmark", viewer != null && viewer.bookmarks.contains(p.id) ? o("post_id", String.valueOf(p.id)) : "false");
		if (viewer != null && p.opinions.containsKey(viewer.id))
			put(j, "me_opinion", o("type", p.opinions.get(viewer.id)));
		JSONArray latest = new JSONArray();
		List<Comment> top = new ArrayList<>();
		for (Comment c : commentsOf(p))
			if (c.parentId == 0)
				top.add(c);
		for (int i = Math.max(0, top.size() - 3); i < top.size(); i++)
			latest.put(commentJson(top.get(i)));
		put(j, "yorumlar", latest);
		return j;
	}

	interface Shape<T> {
		JSONObject json(T item);
	}

	/**
	 * One page of a list: objects plus meta{next_page, prev_page, total_rows, page}, where the page
	 * links are this path with the request's other parameters and page last ("...?page=2").
	 */
	<T> JSONObject page(String path, Req r, List<T> all, int size, Shape<T> shape) {
		int page = Math.max(1, num(nz(r.query.get("page")), 1));
		int from = (page - 1) * size, to = Math.min(all.size(), from + size);
		JSONArray objects = new JSONArray();
		for (int i = from; i < to; i++)
			objects.put(shape.json(all.get(i)));
		StringBuilder link = new StringBuilder(base + "/api/" + path + "?");
		for (Map.Entry<String, String> e : r.query.entrySet())
			if (!e.getKey().equals("page") && !e.getKey().equals("token"))
				link.append(e.getKey()).append('=').append(e.getValue()).append('&');
		String next = to < all.size() ? link + "page=" + (page + 1) : "";
		String prev = page > 1 ? link + "page=" + (page - 1) : "";
		return o("meta", o("next_page", next, "prev_page", prev, "total_rows", all.size(), "page", page),
				"objects", objects);
	}

	List<Post> visiblePosts(User viewer) {
		List<Post> list = new ArrayList<>();
		for (Post p : posts.values())
			if (!p.deleted && !hidden(viewer, p.userId))
				list.add(p);
		return list;
	}

	static void newestFirst(List<Post> list) {
		list.sort(new Comparator<Post>() {
			@Override
			public int compare(Post a, Post b) {
				int c = b.created.compareTo(a.created);
				return c != 0 ? c : b.id - a.id;
			}
		});
	}

	static void bestFirst(List<Post> list) {
		list.sort(new Comparator<Post>() {
			@Override
			public int compare(Post a, Post b) {
				int c = score(b) - score(a);
				return c != 0 ? c : b.id - a.id;
			}
		});
	}

	// endregion

	// region the app's API

	static final Set<String> OPEN = new LinkedHashSet<>(java.util.Arrays.asList("user/login", "user/fb_login",
			"user/register", "user/password_reset", "user/password_reset_change", "user/sms_verify", "user/re_send_sms"));

	/** Answers one request of the app's API (path without "/api/"), or null for an unknown path. */
	synchronized JSONObject api(String path, Req r) {
		if (path.startsWith("places/"))
			return places(path, r);
		String token = r.query.get("token");
		User me = byToken(token);
		if (me == null && !OPEN.contains(path))
			return fail("Your session has ended. Please sign in again.");
		switch (path) {
			case "user/login":
				return login(r);
			case "user/fb_login":
				return fbLogin(r);
			case "user/register":
				return register(r);
			case "user/sms_verify":
				return smsVerify(me, r);
			case "user/re_send_sms":
				return resendSms(me, r);
			case "user/password_reset":
				return passwordReset(r);
			case "user/password_reset_change":
				return passwordResetChange(r);
			case "user/info":
				return info(me, token, r);
			case "user/update":
				return update(me, token, r);
			case "user/delete":
				deleteUser(me);
				return o("success", 1, "response", "Your account has been deleted. We are sorry to see you go.");
			case "user/photo-update":
				return photoUpdate(me, r);
			case "user/block":
				return block(me, r, true);
			case "user/unblock":
				return block(me, r, false);
			case "user/block-list":
				return blockList(me, r);
			case "user/post-bookmark-add":
			case "user/post-bookmark-remove":
				return bookmark(me, r, path.endsWith("add"));
			case "user/post-list":
				return postList(me, r);
			case "user/post-bookmark-list":
				return bookmarkList(me, r);
			case "user/authorities_list":
				return authorities(me, r);
			case "user/recommended":
				return recommended(me);
			case "user/search":
				return search(me, r);
			case "follower/follow":
			case "follower/unfollow":
				return follow(me, r, path.endsWith("/follow"));
			case "follower/follower-list":
			case "follower/followee-list":
				return followList(me, r, path.endsWith("follower-list"), path);
			case "post/teamok_list":
			case "post/dashboard":
			case "post/list":
			case "post/popular_list":
				return feed(me, r, path);
			case "post/detail":
				return detail(me, r);
			case "post/opinion":
				return opinion(me, r);
			case "post/report":
				return report(me, r);
			case "post/delete":
				return deletePost(me, r);
			case "post/update":
				return updatePost(me, r);
			case "post/create":
				return createPost(me, r);
			case "post/timing":
				return timing();
			case "post/tag_list":
				return tagList();
			case "post/hashtag":
				return hashtag(me, r);
			case "post/search-list":
				return explore(me);
			case "comment/list":
				return commentList(me, r);
			case "comment/create":
				return createComment(me, r);
			case "comment/close":
			case "comment/open":
				return commentsOpen(me, r, path.endsWith("open"));
			case "competition/weekly-list":
				return competition(me, r, path, 7);
			case "competition/monthly-list":
				return competition(me, r, path, 30);
			case "notifications/list":
			case "notifications/me_list":
				return notificationList(me, r, path);
			case "notifications/read":
				return readNotification(me, r);
			case "notifications/block":
			case "notifications/unblock":
				return mute(me, r, path.endsWith("/block"));
			case "notifications/settings":
				return notificationSettings(me);
			case "notifications/settings_update":
				return notificationSettingsUpdate(me, r);
		}
		if (path.startsWith("comment/delete/"))
			return deleteComment(me, path.substring("comment/delete/".length()));
		return null;
	}

	JSONObject login(Req r) {
		User u = byEmail(r.p("email"));
		if (u == null || !u.password.equals(nz(r.p("parola"))))
			return failMessage("The e-mail address or the password is wrong.");
		return signedIn(u);
	}

	JSONObject signedIn(User u) {
		String token = newToken(u);
		if (!u.smsVerified) {
			u.smsCode = code();
			sendSms(u.phone, "Your isitok confirmation code: " + u.smsCode);
			JSONObject j = userObject(u, u, token);
			put(j, "message", "Your phone number is not confirmed yet. Enter the code we sent to your phone.");
			return fail(j);
		}
		u.lastLogin = now();
		return ok(userObject(u, u, token));
	}

	JSONObject fbLogin(Req r) {
		String fbToken = nz(r.p("fb_token")), fbId = nz(r.p("fb_id"));
		if (fbToken.isEmpty() || fbId.isEmpty())
			return failMessage("Facebook sign-in did not finish. Please try again.");
		fbTokens.put(fbToken, fbId);
		for (User u : users.values())
			if (u.fbId.equals(fbId))
				return signedIn(u);
		return failMessage("No account is linked to this Facebook profile yet. Please sign up first.");
	}

	JSONObject register(Req r) {
		String username = nz(r.p("username")).trim(), name = nz(r.p("ad_soyad")).trim(), email = nz(r.p("email")).trim(),
				password = nz(r.p("parola")), phone = digits(r.p("telefon"));
		JSONObject errors = new JSONObject();
		if (username.isEmpty())
			put(errors, "username", new JSONArray().put("Please choose a username."));
		else if (!username.matches("[A-Za-z0-9_.]{3,30}"))
			put(errors, "username", new JSONArray().put("A username has 3 to 30 letters, digits, dots or underscores."));
		else if (byUsername(username) != null)
			put(errors, "username", new JSONArray().put("This username is already taken."));
		if (name.isEmpty())
			put(errors, "ad_soyad", new JSONArray().put("Please enter your name and surname."));
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			put(errors, "email", new JSONArray().put("Please enter a valid e-mail address."));
		else if (byEmail(email) != null)
			put(errors, "email", new JSONArray().put("An account with this e-mail address already exists."));
		if (password.length() < 6)
			put(errors, "parola", new JSONArray().put("The password needs at least 6 characters."));
		if (phone.length() < 10)
			put(errors, "telefon", new JSONArray().put("Please enter a valid mobile phone number."));
		else
			for (User u : users.values())
				if (u.phone.equals(phone))
					put(errors, "telefon", new JSONArray().put("An account with this phone number already exists."));
		if (errors.length() > 0)
			return fail(errors);
		User u = addUser(username, email, password, name, phone, "user", false);
		String fbToken = nz(r.p("fb_token"));
		u.fbPhotoUrl = nz(r.p("foto"));
		Matcher fb = Pattern.compile("facebook\\.com/([^/?]+)/picture").matcher(u.fbPhotoUrl);
		if (!fbToken.isEmpty() && fbTokens.containsKey(fbToken))
			u.fbId = fbTokens.get(fbToken);
		else if (!fbToken.isEmpty() && fb.find())
			u.fbId = fb.group(1);
		u.smsCode = code();
		sendSms(u.phone, "Your isitok confirmation code: " + u.smsCode);
		return ok(o("token", newToken(u), "id", String.valueOf(u.id)));
	}

	JSONObject smsVerify(User me, Req r) {
		if (me == null)
			return fail("Your session has ended. Please sign in again.");
		if (me.smsCode == null || !me.smsCode.equals(nz(r.p("sms_code")).trim()))
			return fail("The confirmation code is wrong.");
		me.smsVerified = true;
		me.smsCode = null;
		me.lastLogin = now();
		return ok("Your phone number is confirmed.");
	}

	JSONObject resendSms(User me, Req r) {
		Reset reset = resets.get(nz(r.form.get("token")));
		if (reset != null) {
			User u = users.get(reset.userId);
			reset.code = code();
			sendSms(u.phone, "Your isitok password reset code: " + reset.code);
			return ok("A new code has been sent to your phone.");
		}
		if (me == null)
			return fail("Your session has ended. Please sign in again.");
		if (me.smsVerified)
			return fail("Your phone number is already confirmed.");
		me.smsCode = code();
		sendSms(me.phone, "Your isitok confirmation code: " + me.smsCode);
		return ok("A new code has been sent to your phone.");
	}

	JSONObject passwordReset(Req r) {
		User u = byPhone(r.p("phone"));
		if (u == null)
			return fail("No account was found with this phone number.");
		Reset reset = new Reset();
		reset.userId = u.id;
		reset.code = code();
		String token;
		do {
			token = "reset" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		} while (resets.containsKey(token));
		resets.put(token, reset);
		sendSms(u.phone, "Your isitok password reset code: " + reset.code);
		return ok(o("token", token));
	}

	JSONObject passwordResetChange(Req r) {
		Reset reset = resets.get(nz(r.form.get("token")));
		if (reset == null || !users.containsKey(reset.userId))
			return fail("This password reset has expired. Please ask for a new code.");
		if (!reset.code.equals(nz(r.p("verify_code")).trim()))
			return fail("The verification code is wrong.");
		String password = nz(r.p("password"));
		if (!password.equals(nz(r.p("new_password"))))
			return fail("The two passwords are not the same.");
		if (password.length() < 6)
			return fail("The password needs at least 6 characters.");
		users.get(reset.userId).password = password;
		resets.values().removeIf(x -> x.userId == reset.userId);
		return ok("Your password has been changed. You can sign in with your new password.");
	}

	JSONObject info(User me, String token, Req r) {
		User u = r.query.containsKey("username") && !r.query.containsKey("id") ? byUsername(r.query.get("username")) : byId(r.query.get("id"));
		if (u == null)
			return fail("This user was not found.");
		return ok(userObject(u, me, token));
	}

	JSONObject update(User me, String token, Req r) {
		if (!String.valueOf(me.id).equals(nz(r.p("id"))))
			return fail("You can only change your own profile.");
		if (r.form.containsKey("current_password")) {
			if (!me.password.equals(nz(r.p("current_password"))))
				return fail("Your current password is wrong.");
			if (nz(r.p("parola")).length() < 6)
				return fail("The new password needs at least 6 characters.");
			me.password = r.p("parola");
		}
		if (r.form.containsKey("ad_soyad") && !nz(r.p("ad_soyad")).trim().isEmpty())
			me.name = r.p("ad_soyad").trim();
		if (r.form.containsKey("cinsiyet"))
			me.gender = nz(r.p("cinsiyet"));
		if (digits(r.p("telefon")).length() >= 10)
			me.phone = digits(r.p("telefon"));
		if (r.form.containsKey("hakkinda"))
			me.about = nz(r.p("hakkinda"));
		if (r.form.containsKey("web_url"))
			me.webUrl = nz(r.p("web_url"));
		return ok(o("ad_soyad", me.name, "email", me.email, "hakkinda", me.about, "web_url", me.webUrl, "token", token));
	}

	JSONObject photoUpdate(User me, Req r) {
		byte[] photo = r.files.get("foto");
		if (photo == null || photo.length == 0)
			return fail("Please choose a picture.");
		me.photo = storeFile("u" + me.id + "-" + (files.size() + 1) + "." + extension(photo), photo);
		return ok(o("foto", sizedUrl(me.photo)));
	}

	JSONObject block(User me, Req r, boolean block) {
		User u = byId(r.p("user_id"));
		if (u == null)
			return fail("This user was not found.");
		if (u.id == me.id)
			return fail("You cannot block yourself.");
		if (block) {
			me.blocked.add(u.id);
			me.following.remove(u.id);
			return ok(u.username + " is blocked. You will not see their posts any more.");
		}
		me.blocked.remove(u.id);
		return ok(u.username + " is unblocked.");
	}

	JSONObject blockList(User me, Req r) {
		List<User> list = new ArrayList<>();
		for (int id : me.blocked)
			if (users.containsKey(id))
				list.add(users.get(id));
		if (list.isEmpty())
			return fail("You have not blocked anyone.");
		return ok(page("user/block-list", r, list, 20, this::brief));
	}

	JSONObject bookmark(User me, Req r, boolean add) {
		Post p = post(r.p("post_id"));
		if (p == null)
			return fail("This post was not found.");
		Integer id = p.id;
		if (add && !me.bookmarks.contains(id))
			me.bookmarks.add(id);
		if (!add)
			me.bookmarks.remove(id);
		return ok(add ? "The post is in your collection." : "The post is no longer in your collection.");
	}

	JSONObject postList(User me, Req r) {
		User u = byId(r.query.get("user_id"));
		if (u == null)
			return fail("This user was not found.");
		boolean commented = "verified_user_comment".equals(r.query.get("listing_type"));
		List<Post> list = new ArrayList<>();
		for (Post p : visiblePosts(me))
			if (p.userId == u.id && (!commented || authorityCommented(p)))
				list.add(p);
		newestFirst(list);
		JSONObject page = page("user/post-list", r, list, 18, p -> feedItem(p, me));
		JSONArray verify = new JSONArray();
		if (isAuthority(u)) {
			List<Post> mine = new ArrayList<>();
			for (Post p : visiblePosts(me))
				for (Comment c : commentsOf(p))
					if (c.userId == u.id && p.userId != u.id && !mine.contains(p))
						mine.add(p);
			newestFirst(mine);
			for (Post p : mine)
				verify.put(feedItem(p, me));
		}
		put(page, "verifyObjects", verify);
		return ok(page);
	}

	JSONObject bookmarkList(User me, Req r) {
		User u = byId(r.query.get("user_id"));
		if (u == null)
			return fail("This user was not found.");
		List<Post> list = new ArrayList<>();
		for (int i = u.bookmarks.size() - 1; i >= 0; i--) {
			Post p = posts.get(u.bookmarks.get(i));
			if (p != null && !p.deleted && !hidden(me, p.userId))
				list.add(p);
		}
		return ok(page("user/post-bookmark-list", r, list, 18, p -> feedItem(p, me)));
	}

	JSONObject authorities(User me, Req r) {
		List<User> list = new ArrayList<>();
		for (User u : users.values())
			if (isAuthority(u) && !hidden(me, u.id))
				list.add(u);
		return ok(page("user/authorities_list", r, list, 5, this::brief));
	}

	JSONObject recommended(User me) {
		List<User> list = new ArrayList<>();
		for (User u : users.values())
			if (u.id != me.id && !me.following.contains(u.id) && !hidden(me, u.id))
				list.add(u);
		list.sort(new Comparator<User>() {
			@Override
			public int compare(User a, User b) {
				return followers(b) - followers(a);
			}
		});
		JSONArray a = new JSONArray();
		for (int i = 0; i < Math.min(20, list.size()); i++)
			a.put(brief(list.get(i)));
		return ok(o("objects", a));
	}

	int followers(User u) {
		int n = 0;
		for (User x : users.values())
			if (x.following.contains(u.id))
				n++;
		return n;
	}

	JSONObject search(User me, Req r) {
		String term = nz(r.query.get("searchTerm")).trim().toLowerCase(Locale.ROOT);
		if (term.startsWith("@"))
			term = term.substring(1);
		JSONArray a = new JSONArray();
		if (!term.isEmpty())
			for (User u : users.values())
				if (!hidden(me, u.id) && (u.username.toLowerCase(Locale.ROOT).contains(term) || u.name.toLowerCase(Locale.ROOT).contains(term)))
					a.put(brief(u));
		return ok(o("objects", a));
	}

	JSONObject follow(User me, Req r, boolean follow) {
		if (!String.valueOf(me.id).equals(nz(r.p("takip_eden"))))
			return fail("You can only follow others as yourself.");
		User u = byId(r.p("takip_edilen"));
		if (u == null)
			return fail("This user was not found.");
		if (follow) {
			if (u.id == me.id)
				return fail("You cannot follow yourself.");
			if (hidden(me, u.id))
				return fail("You cannot follow this user.");
			follow(me, u);
			return ok("You are following " + u.username + ".");
		}
		me.following.remove(u.id);
		return ok("You are no longer following " + u.username + ".");
	}

	JSONObject followList(User me, Req r, boolean followersOf, String path) {
		User u = byId(r.query.get("id"));
		if (u == null)
			return fail("This user was not found.");
		List<User> list = new ArrayList<>();
		if (followersOf) {
			for (User x : users.values())
				if (x.following.contains(u.id))
					list.add(x);
		} else
			for (int id : u.following)
				if (users.containsKey(id))
					list.add(users.get(id));
		return ok(page(path, r, list, 20, x -> {
			JSONObject j = brief(x);
			put(j, "following", me.following.contains(x.id) ? "1" : "0");
			return j;
		}));
	}

	JSONObject feed(User me, Req r, String path) {
		List<Post> list = new ArrayList<>();
		for (Post p : visiblePosts(me))
			if (!path.equals("post/teamok_list") || p.userId == me.id || me.following.contains(p.userId))
				list.add(p);
		if (path.equals("post/popular_list"))
			bestFirst(list);
		else
			newestFirst(list);
		return ok(page(path, r, list, 10, p -> feedItem(p, me)));
	}

	JSONObject detail(User me, Req r) {
		Post p = post(r.query.get("id"));
		if (p == null || hidden(me, p.userId))
			return fail("This post was not found. It may have been deleted.");
		JSONObject j = feedItem(p, me);
		JSONArray plain = new JSONArray(), approved = new JSONArray();
		for (Comment c : commentsOf(p))
			if (c.parentId == 0)
				(isAuthority(users.get(c.userId)) ? approved : plain).put(commentJson(c));
		put(j, "yorumlar", plain);
		put(j, "onayli_yorumlar", approved);
		return ok(new JSONArray().put(j));
	}

	JSONObject opinion(User me, Req r) {
		Post p = post(r.p("post_id"));
		if (p == null)
			return fail("This post was not found.");
		String type = nz(r.p("type"));
		if (!type.equals("1") && !type.equals("0"))
			return fail("Please choose OK or not OK.");
		setOpinion(me, p, type);
		return ok(o("score", String.valueOf(score(p)), "opinion", o("like", count(p, "1"), "unlike", count(p, "0"))));
	}

	JSONObject report(User me, Req r) {
		Post p = post(r.p("post_id"));
		if (p == null)
			return fail("This post was not found.");
		if (!p.reports.contains(me.id))
			p.reports.add(me.id);
		return ok("Thank you. The post has been reported and will be reviewed.");
	}

	JSONObject deletePost(User me, Req r) {
		Post p = post(r.p("id"));
		if (p == null)
			return fail("This post was not found.");
		if (p.userId != me.id)
			return fail("You can only delete your own posts.");
		p.deleted = true;
		return ok("Your post has been deleted.");
	}

	JSONObject updatePost(User me, Req r) {
		Post p = post(r.p("id"));
		if (p == null)
			return fail("This post was not found.");
		if (p.userId != me.id)
			return fail("You can only edit your own posts.");
		p.description = nz(r.p("aciklama"));
		setTags(p);
		return ok(o("id", String.valueOf(p.id), "aciklama", p.description));
	}

	JSONObject createPost(User me, Req r) {
		if (!String.valueOf(me.id).equals(nz(r.p("uye_id"))))
			return fail("You can only share as yourself.");
		byte[] photo = r.files.get("foto");
		if (photo == null || photo.length == 0)
			return fail("Please choose a photo to share.");
		Place place = null;
		String lat = r.p("lat"), lng = r.p("long");
		if (lat != null && lng != null) {
			try {
				String name = nz(r.p("lokasyon_adi"));
				double la = Double.parseDouble(lat), lo = Double.parseDouble(lng);
				place = place(name.isEmpty() ? String.format(Locale.US, "%.4f, %.4f", la, lo) : name, la, lo, "");
			} catch (NumberFormatException e) {
				return fail("The place of the post could not be read.");
			}
		}
		String timing = r.p("post_timing");
		if (timing != null && !timings.contains(timing))
			return fail("Please choose one of the offered times.");
		Post p = addPost(me, r.p("aciklama"), photo, place, timing, "1".equals(r.p("awaiting_comment")),
				"1".equals(r.p("join_competition")), null);
		return ok(o("id", p.id));
	}

	JSONObject timing() {
		if (timings.isEmpty())
			return fail("Timers are not offered at the moment.");
		JSONArray a = new JSONArray();
		for (String t : timings)
			a.put(o("time", t));
		return ok(a);
	}

	/** Trending tags: by the number of posts of the last 30 days carrying them. */
	JSONObject tagList() {
		final Map<Integer, Integer> counts = new HashMap<>();
		long since = now().getTime() - 30L * 24 * 3600 * 1000;
		for (Post p : posts.values())
			if (!p.deleted && p.created.getTime() >= since)
				for (int id : p.tags)
					counts.put(id, counts.containsKey(id) ? counts.get(id) + 1 : 1);
		List<Integer> ids = new ArrayList<>(counts.keySet());
		ids.sort(new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				int c = counts.get(b) - counts.get(a);
				return c != 0 ? c : a - b;
			}
		});
		JSONArray a = new JSONArray();
		for (int i = 0; i < Math.min(20, ids.size()); i++)
			a.put(o("id", String.valueOf(ids.get(i)), "tag_name", "#" + tagNames.get(ids.get(i))));
		return ok(a);
	}

	JSONObject hashtag(User me, Req r) {
		String tag = nz(r.query.get("hashtag")).trim().toLowerCase(Locale.ROOT);
		if (tag.startsWith("#"))
			tag = tag.substring(1);
		List<Post> list = new ArrayList<>();
		for (Post p : visiblePosts(me))
			for (int id : p.tags)
				if (tagNames.get(id).equals(tag))
					list.add(p);
		newestFirst(list);
		return ok(page("post/hashtag", r, list, 30, p -> feedItem(p, me)));
	}

	JSONObject explore(User me) {
		List<Post> list = new ArrayList<>();
		for (Post p : visiblePosts(me))
			if (p.userId != me.id)
				list.add(p);
		bestFirst(list);
		JSONArray a = new JSONArray();
		for (int i = 0; i < Math.min(30, list.size()); i++)
			a.put(feedItem(list.get(i), me));
		return ok(o("objects", a));
	}

	JSONObject commentList(User me, Req r) {
		Post p = post(r.query.get("id"));
		if (p == null)
			return fail("This post was not found.");
		List<Comment> top = new ArrayList<>();
		for (Comment c : commentsOf(p))
			if (c.parentId == 0 && !hidden(me, c.userId))
				top.add(c);
		int pageNo = Math.max(1, num(nz(r.query.get("page")), 1));
		if (top.isEmpty() && pageNo == 1)
			return fail("No comments yet. Be the first to comment.");
		return ok(page("comment/list", r, top, 20, c -> {
			JSONObject j = commentJson(c);
			put(j, "replies", replies(c));
			return j;
		}));
	}

	/** The writer is the token's user: opened from a post, the app sends the post owner's id as uye_id. */
	JSONObject createComment(User me, Req r) {
		Post p = post(r.p("id"));
		if (p == null)
			return fail("This post was not found.");
		if (!p.commentsOpen)
			return fail("Comments are closed for this post.");
		if (hidden(me, p.userId))
			return fail("You cannot comment on this post.");
		byte[] image = r.files.get("resim");
		String text = nz(r.p("yorum")).trim();
		if (text.isEmpty() && (image == null || image.length == 0))
			return fail("Please write a comment first.");
		Comment parent = null;
		String replyTo = r.p("reply_comment_id");
		if (replyTo != null && !nz(replyTo).isEmpty()) {
			parent = comments.get(num(replyTo, -1));
			if (parent == null || parent.deleted || parent.postId != p.id)
				return fail("The comment you reply to was deleted.");
		}
		Comment c = addComment(me, p, text, image, parent);
		JSONObject j = commentJson(c);
		put(j, "action_id", nz(r.p("action_id")));
		put(j, "replies", new JSONArray());
		return ok(j);
	}

	JSONObject deleteComment(User me, String id) {
		Comment c = comments.get(num(id, -1));
		if (c == null || c.deleted)
			return fail("This comment was not found.");
		if (c.userId != me.id)
			return fail("You can only delete your own comments.");
		c.deleted = true;
		for (Comment x : comments.values())
			if (!x.deleted && x.parentId != 0 && rootOf(x) == c.id)
				x.deleted = true;
		return ok("Your comment has been deleted.");
	}

	JSONObject commentsOpen(User me, Req r, boolean open) {
		Post p = post(r.p("post_id"));
		if (p == null)
			return fail("This post was not found.");
		if (p.userId != me.id)
			return fail("You can only change comments on your own posts.");
		p.commentsOpen = open;
		return ok(o("message", open ? "Comments on this post are open again." : "Comments on this post are closed."));
	}

	JSONObject competition(User me, Req r, String path, int days) {
		long since = now().getTime() - days * 24L * 3600 * 1000;
		List<Post> list = new ArrayList<>();
		for (Post p : visiblePosts(me))
			if (p.competition && p.created.getTime() >= since)
				list.add(p);
		bestFirst(list);
		return ok(page(path, r, list, 10, p -> {
			User a = users.get(p.userId);
			return o("user_id", String.valueOf(a.id), "username", a.username, "tip", a.tip, "id", String.valueOf(p.id),
					"foto", sizedUrl(a.photo), "post_foto", sizedUrl(p.photo), "score", String.valueOf(score(p)));
		}));
	}

	JSONObject notificationList(User me, Req r, String path) {
		// notifications/list: others' actions toward me; notifications/me_list: my own actions.
		boolean mine = path.equals("notifications/me_list");
		List<Notice> list = new ArrayList<>();
		for (int i = notices.size() - 1; i >= 0; i--) {
			Notice n = notices.get(i);
			int other = mine ? n.toUserId : n.fromUserId;
			if ((mine ? n.fromUserId : n.toUserId) == me.id && users.containsKey(other) && !hidden(me, other))
				list.add(n);
		}
		list.sort(new Comparator<Notice>() {
			@Override
			public int compare(Notice a, Notice b) {
				int c = b.created.compareTo(a.created);
				return c != 0 ? c : b.id - a.id;
			}
		});
		int unread = 0;
		for (Notice n : list)
			if (n.toUserId == me.id && !n.read)
				unread++;
		JSONObject page = page(path, r, list, 20, n -> {
			User from = users.get(n.fromUserId), to = users.get(n.toUserId);
			JSONObject j = o("id", String.valueOf(n.id), "type", n.type, "message", n.message, "created_at", date(n.created),
					"post_id", String.valueOf(n.postId), "toUserId", String.valueOf(to.id), "toUsername", to.username,
					"toUserType", to.tip, "toUserPhoto", sizedUrl(to.photo), "fromUserId", String.valueOf(from.id),
					"fromUsername", from.username, "fromUserType", from.tip, "fromUserPhoto", sizedUrl(from.photo),
					"read", n.read ? "1" : "0");
			Post p = posts.get(n.postId);
			if (p != null)
				put(j, "post_photo", sizedUrl(p.photo));
			if (n.commentId != 0)
				put(j, "comment_id", String.valueOf(n.commentId));
			return j;
		});
		try {
			put(page.getJSONObject("meta"), "total_unread", unread);
			if (page.getJSONArray("objects").length() == 0)
				put(page, "objects", "false");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return ok(page);
	}

	JSONObject readNotification(User me, Req r) {
		int id = num(nz(r.p("id")), 0);
		for (Notice n : notices)
			if (n.id == id && n.toUserId == me.id) {
				n.read = true;
				return ok("The notification is read.");
			}
		return fail("This notification was not found.");
	}

	JSONObject mute(User me, Req r, boolean mute) {
		User u = byId(r.p("user_id"));
		if (u == null)
			return fail("This user was not found.");
		if (mute) {
			me.muted.add(u.id);
			return ok("You will no longer get notifications about " + u.username + "'s posts.");
		}
		me.muted.remove(u.id);
		return ok("You will get notifications about " + u.username + "'s posts again.");
	}

	JSONObject notificationSettings(User me) {
		JSONObject j = new JSONObject();
		for (Map.Entry<String, String> e : notificationSettingTexts.entrySet()) {
			Integer v = me.notificationSettings.get(e.getKey());
			put(j, e.getKey(), o("text", e.getValue(), "value", v == null ? 1 : v));
		}
		return ok(j);
	}

	JSONObject notificationSettingsUpdate(User me, Req r) {
		int changed = 0;
		for (Map.Entry<String, String> e : r.form.entrySet())
			if (notificationSettingTexts.containsKey(e.getKey())) {
				me.notificationSettings.put(e.getKey(), "1".equals(e.getValue()) ? 1 : 0);
				changed++;
			}
		return changed > 0 ? ok("Your notification settings are saved.") : fail("This notification setting was not found.");
	}

	/** The Places stand-in's source: {"places":[{id,name,lat,lng,address}]}. */
	JSONObject places(String path, Req r) {
		List<Place> list = new ArrayList<>(places);
		if (path.equals("places/nearby")) {
			final double lat = parse(r.query.get("lat")), lng = parse(r.query.get("lng"));
			list.sort(new Comparator<Place>() {
				@Override
				public int compare(Place a, Place b) {
					return Double.compare(distance(a, lat, lng), distance(b, lat, lng));
				}
			});
			if (list.size() > 20)
				list = list.subList(0, 20);
		} else if (path.equals("places/search")) {
			String q = nz(r.query.get("query")).trim().toLowerCase(Locale.ROOT);
			List<Place> found = new ArrayList<>();
			if (!q.isEmpty())
				for (Place p : list)
					if (p.name.toLowerCase(Locale.ROOT).contains(q) || p.address.toLowerCase(Locale.ROOT).contains(q))
						found.add(p);
			list = found;
		} else
			return null;
		JSONArray a = new JSONArray();
		for (Place p : list)
			a.put(o("id", p.id, "name", p.name, "lat", p.lat, "lng", p.lng, "address", p.address));
		return o("places", a);
	}

	static double parse(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	static double distance(Place p, double lat, double lng) {
		double dLat = Math.toRadians(p.lat - lat), dLng = Math.toRadians(p.lng - lng);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(p.lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	// endregion

	// region seed data

	/** Reads the seed file: users, follows, places, posts, comments, opinions, timings, settings. */
	synchronized void seed(JSONObject s) throws JSONException {
		JSONArray a = s.optJSONArray("notification_settings");
		for (int i = 0; a != null && i < a.length(); i++)
			notificationSettingTexts.put(a.getJSONObject(i).getString("key"), a.getJSONObject(i).getString("text"));
		a = s.optJSONArray("timings");
		for (int i = 0; a != null && i < a.length(); i++)
			timings.add(a.getString(i));
		a = s.optJSONArray("places");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject p = a.getJSONObject(i);
			place(p.getString("name"), p.getDouble("lat"), p.getDouble("lng"), p.optString("address"));
		}
		Map<String, User> byName = new HashMap<>();
		a = s.optJSONArray("users");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			User u = addUser(j.getString("username"), j.getString("email"), j.getString("password"), j.getString("name"),
					j.getString("phone"), j.optString("tip", "user"), j.optBoolean("sms_verified", true));
			u.level = j.optString("level", u.tip);
			u.about = j.optString("about", "");
			u.webUrl = j.optString("web_url", "");
			u.city = j.optString("city", "");
			u.country = j.optString("country", "");
			u.fbId = j.optString("fb_id", "");
			u.created = new Date(now().getTime() - j.optLong("days_ago", 60) * 24 * 3600 * 1000);
			byName.put(u.username, u);
		}
		a = s.optJSONArray("follows");
		for (int i = 0; a != null && i < a.length(); i++)
			follow(byName.get(a.getJSONArray(i).getString(0)), byName.get(a.getJSONArray(i).getString(1)));
		a = s.optJSONArray("posts");
		List<Post> made = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			Place place = null;
			if (j.has("place"))
				for (Place p : places)
					if (p.name.equals(j.getString("place")))
						place = p;
			Date created = new Date(now().getTime() - (long) (j.optDouble("hours_ago", 1) * 3600 * 1000));
			made.add(addPost(byName.get(j.getString("user")), j.getString("description"), null, place,
					j.optString("timing", null), j.has("timing"), j.optBoolean("competition", false), created));
		}
		a = s.optJSONArray("comments");
		List<Comment> madeComments = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			Comment parent = j.has("reply_to") ? madeComments.get(j.getInt("reply_to")) : null;
			madeComments.add(addComment(byName.get(j.getString("user")), made.get(j.getInt("post")), j.getString("text"), null, parent));
		}
		a = s.optJSONArray("opinions");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			setOpinion(byName.get(j.getString("user")), made.get(j.getInt("post")), j.getString("type"));
		}
		a = s.optJSONArray("bookmarks");
		for (int i = 0; a != null && i < a.length(); i++)
			byName.get(a.getJSONArray(i).getString(0)).bookmarks.add(made.get(a.getJSONArray(i).getInt(1)).id);
	}

	// endregion
}
