package com.weldania.fi.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weldania.fi.server.MopsiPlaces.Place;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stands in for the data side of the app's server: users, friendships, shared locations, friend
 * events, messages, photos, ratings and tracking routes, plus the search over services and photos
 * (places, services and buses are in {@link MopsiPlaces}). It is kept in memory, seeded from
 * data.json, and every reply is computed from that data and from what the app sent. Writes the app
 * may retry (messages, ratings, points, flags, uploads) are idempotent.
 */
public class MopsiStore {
	private static final double NEAR_METERS = 30000, MEETING_METERS = 200;
	private static final int MAX_ITEMS = 20;

	static class User {
		int id;
		String username, password, email, fbId, fbName;
		double lat, lon, alt, accuracy;
		boolean located, loggedOut;
		long locationTime, loginTime, lastSeen;
	}

	static class Message {
		int id, from, to;
		String text;
		long time;
		boolean delivered;
	}

	static class Photo {
		int id, owner;
		double lat, lon, alt, direction;
		String description;
		long time;
		boolean publish;
		File file;
		Map<Integer, Integer> votes = new HashMap<Integer, Integer>();
	}

	static class Point {
		double lat, lon;
	}

	static class Flag {
		boolean stop, publish;
		long time;
	}

	static class Route {
		long start, end;
		boolean publish;
		List<Point> points = new ArrayList<Point>();
		double meters;
	}

	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<Integer, TreeSet<Integer>> friends = new HashMap<Integer, TreeSet<Integer>>();
	private final List<Integer> newUserFriends = new ArrayList<Integer>();
	private final List<Message> messages = new ArrayList<Message>();
	private final Map<Integer, Photo> photos = new LinkedHashMap<Integer, Photo>();
	private final Map<Integer, TreeMap<Long, Point>> points = new HashMap<Integer, TreeMap<Long, Point>>();
	private final Map<Integer, List<Flag>> flags = new HashMap<Integer, List<Flag>>();
	private final MopsiPlaces places;
	private final long onlineSeconds;
	private final double defaultLat, defaultLon;
	private final File photoDir;
	private String base = "";
	private int nextUserId = 1, nextPhotoId = 1, nextMessageId = 1;

	public MopsiStore(JsonObject data, File photoDir) {
		this.photoDir = photoDir;
		places = new MopsiPlaces(data);
		long now = now();
		onlineSeconds = 60L * lng(data, "onlineMinutes", 10);
		JsonObject def = data.getAsJsonObject("defaultLocation");
		defaultLat = num(def, "lat", 0);
		defaultLon = num(def, "lon", 0);
		for (JsonElement e : array(data, "users")) {
			JsonObject o = e.getAsJsonObject();
			User u = new User();
			u.id = integer(o, "id", 0);
			u.username = str(o, "username");
			u.password = str(o, "password");
			u.email = str(o, "email");
			u.fbId = str(o, "fbId");
			if (o.has("lat")) {
				u.located = true;
				u.lat = num(o, "lat", 0);
				u.lon = num(o, "lon", 0);
			}
			u.lastSeen = u.locationTime = u.loginTime = now - 60L * lng(o, "lastSeenMinutesAgo", 0);
			users.put(u.id, u);
			nextUserId = Math.max(nextUserId, u.id + 1);
		}
		for (JsonElement e : array(data, "friendships")) {
			JsonArray pair = e.getAsJsonArray();
			befriend(pair.get(0).getAsInt(), pair.get(1).getAsInt());
		}
		for (JsonElement e : array(data, "newUserFriends")) {
			newUserFriends.add(e.getAsInt());
		}
	}

	/** Sets the base URL (scheme, host, port) that every media URL handed out starts with. */
	void setBase(String base) {
		this.base = base;
	}

	/** Runs one JSON operation; null means the request_type is unknown. */
	public synchronized Map<String, Object> handle(String type, JsonObject q) {
		if (type == null) {
			return null;
		}
		switch (type) {
			case "login": return login(q);
			case "register": return register(q);
			case "fb_login": return fbLogin(q);
			case "logout": return logout(q);
			case "get_friends_list": return getFriends(q);
			case "share_location": return shareLocation(q);
			case "get_address": return map("address", places.address(num(q, "lat", 0), num(q, "lon", 0)));
			case "receive_msg": return receiveMessages(q);
			case "get_history_msg": return historyMessages(q);
			case "send_msg": return sendMessage(q);
			case "get_photos": return getPhotos(q);
			case "get_routes": return getRoutes(q);
			case "get_recommendation": return recommend(q);
			case "search_service": return search(q);
			case "get_bus": return places.bus(q);
			case "rate_photo": return ratePhoto(q);
			case "rate_service": return places.rateService(q, users.containsKey(integer(q, "user_id", -1)));
			case "track_point_array": return trackPoints(q);
			case "track_flag": return trackFlag(q);
			default: return null;
		}
	}

	// ---- users

	private Map<String, Object> login(JsonObject q) {
		User u = byName(str(q, "username"));
		String password = str(q, "password");
		if (u == null || password == null || password.length() == 0 || !password.equals(u.password)) {
			return map("status", "OK", "message", "wrong username or password");
		}
		return signIn(u, "login");
	}

	private Map<String, Object> register(JsonObject q) {
		String name = str(q, "username") == null ? "" : str(q, "username").trim();
		String password = str(q, "password"), email = str(q, "email");
		if (name.length() == 0 || password == null || password.length() == 0) {
			return map("status", "OK", "message", "username and password are required");
		}
		User u = byName(name);
		if (u != null) {
			// A retried registration of the same account signs in instead of failing.
			if (password.equals(u.password) && same(email, u.email)) {
				return signIn(u, "register");
			}
			return map("status", "OK", "message", "username already exists");
		}
		u = newUser(name, password, email);
		return signIn(u, "register");
	}

	private Map<String, Object> fbLogin(JsonObject q) {
		String fbId = str(q, "fbId");
		if (fbId == null || fbId.length() == 0) {
			return map("status", "OK", "message", "facebook id is required");
		}
		String fullname = str(q, "fullname");
		User u = null;
		for (User candidate : users.values()) {
			if (fbId.equals(candidate.fbId)) {
				u = candidate;
			}
		}
		if (u == null) {
			String name = firstOf(str(q, "fbUsername"), fullname, "fb" + fbId);
			if (byName(name) != null) {
				name = name + "_" + fbId;
			}
			u = newUser(name, "", str(q, "email"));
			u.fbId = fbId;
		}
		u.fbName = firstOf(fullname, u.fbName, u.username);
		return signIn(u, "fb_login");
	}

	private Map<String, Object> logout(JsonObject q) {
		User u = users.get(integer(q, "user_id", -1));
		if (u != null) {
			u.loggedOut = true;
		}
		return map("status", "OK");
	}

	private User newUser(String name, String password, String email) {
		User u = new User();
		u.id = nextUserId++;
		u.username = name;
		u.password = password;
		u.email = email;
		users.put(u.id, u);
		for (int friend : newUserFriends) {
			befriend(u.id, friend);
		}
		return u;
	}

	private Map<String, Object> signIn(User u, String type) {
		u.loggedOut = false;
		u.loginTime = u.lastSeen = now();
		Map<String, Object> m = map("status", "OK", "id", "" + u.id, "username", u.username, "password", u.password,
				"iconlink", iconUrl(u), "photoNumber", "" + photosOf(u.id).size(),
				"routePhotoNumber", "" + routesOf(u.id).size(), "routeNumber", "" + routesOf(u.id).size(),
				"request_type", type);
		if (u.fbName != null) {
			m.put("fbName", u.fbName);
		}
		return m;
	}

	private User byName(String name) {
		for (User u : users.values()) {
			if (name != null && u.username.equalsIgnoreCase(name.trim())) {
				return u;
			}
		}
		return null;
	}

	private void befriend(int a, int b) {
		if (a != b && users.containsKey(a) && users.containsKey(b)) {
			friendsOf(a).add(b);
			friendsOf(b).add(a);
		}
	}

	private TreeSet<Integer> friendsOf(int id) {
		if (!friends.containsKey(id)) {
			friends.put(id, new TreeSet<Integer>());
		}
		return friends.get(id);
	}

	private boolean online(User u) {
		return !u.loggedOut && now() - u.lastSeen <= onlineSeconds;
	}

	private String iconUrl(User u) {
		return base + "/paikka/web/usericon/" + u.id + ".png";
	}

	// ---- locations, friends and events

	private void locate(User u, double lat, double lon, double alt, double accuracy, long time) {
		u.located = true;
		u.lat = lat;
		u.lon = lon;
		u.alt = alt;
		u.accuracy = accuracy;
		u.locationTime = time > 100000000000L ? time / 1000 : (time > 0 ? time : now());
		u.lastSeen = now();
	}

	private Map<String, Object> shareLocation(JsonObject q) {
		User u = users.get(integer(q, "userid", -1));
		if (u == null) {
			return map("status", "FAIL", "message", "unknown user");
		}
		locate(u, num(q, "lat", 0), num(q, "lon", 0), num(q, "alt", 0), num(q, "accuracy", 0), lng(q, "timestamp", 0));
		return map("status", "OK");
	}

	private Map<String, Object> getFriends(JsonObject q) {
		long now = now();
		User u = users.get(integer(q, "userid", -1));
		List<Object> list = new ArrayList<Object>(), events = new ArrayList<Object>();
		Map<String, Object> me = map("message", "0", "photoNumber", "0", "routeNumber", "0");
		if (u != null) {
			if (q.has("lat") && q.has("lon")) {
				locate(u, num(q, "lat", 0), num(q, "lon", 0), num(q, "alt", 0), num(q, "accuracy", 0),
						lng(q, "timestamp", now));
			}
			u.lastSeen = now;
			for (int id : friendsOf(u.id)) {
				list.add(friend(users.get(id)));
			}
			me = map("message", "" + unread(u.id).size(), "photoNumber", "" + photosOf(u.id).size(),
					"routeNumber", "" + routesOf(u.id).size());
			events = events(u, lng(q, "recent", now - 7200));
		}
		return map("server_time", now, "me", me, "eventInfo", map("result", map("events", events)), "friends", list);
	}

	private Map<String, Object> friend(User f) {
		List<Photo> ps = photosOf(f.id);
		List<Route> rs = routesOf(f.id);
		double lat = f.located ? f.lat : defaultLat, lon = f.located ? f.lon : defaultLon;
		return map("id", "" + f.id, "name", f.username, "iconlink", iconUrl(f), "latitude", "" + lat,
				"longitude", "" + lon, "address", places.address(lat, lon), "loginTime", "" + f.loginTime,
				"locationTime", "" + (f.located ? f.locationTime : 0), "online", online(f),
				"photoNumber", "" + ps.size(), "routeNumber", "" + rs.size(),
				"latestPhoto", "" + (ps.isEmpty() ? 0 : ps.get(0).time),
				"latestRoute", "" + (rs.isEmpty() ? 0 : rs.get(0).end / 1000), "accuracy", "" + f.accuracy);
	}

	/** Published photos and routes of the user and friends since recent, and friends met nearby. */
	private List<Object> events(User u, long recent) {
		List<User> circle = new ArrayList<User>();
		circle.add(u);
		for (int id : friendsOf(u.id)) {
			circle.add(users.get(id));
		}
		List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();
		for (User c : circle) {
			for (Photo p : photosOf(c.id)) {
				if (p.publish && p.time >= recent) {
					events.add(map("type", "take_photo", "user_id", c.id, "user_name", c.username, "timestamp", p.time));
				}
			}
			for (Route r : routesOf(c.id)) {
				if (r.publish && r.end / 1000 >= recent) {
					String activity = String.format(Locale.US, "tracked %.2f km in %d min", r.meters / 1000,
							(r.end - r.start) / 60000);
					if (!r.points.isEmpty()) {
						activity += " from " + routeAddress(r, true) + " to " + routeAddress(r, false);
					}
					events.add(map("type", "stop_tracking", "user_id", c.id, "user_name", c.username,
							"timestamp", r.end / 1000, "activity", activity));
				}
			}
		}
		for (int i = 0; i < circle.size(); i++) {
			for (int j = i + 1; j < circle.size(); j++) {
				User a = circle.get(i), b = circle.get(j);
				if (a.located && b.located && a.locationTime >= recent && b.locationTime >= recent
						&& distance(a.lat, a.lon, b.lat, b.lon) <= MEETING_METERS) {
					List<Object> pair = new ArrayList<Object>();
					pair.add(map("userid", a.id, "username", a.username));
					pair.add(map("userid", b.id, "username", b.username));
					events.add(map("type", "meeting", "user_id", a.id, "user_name", a.username, "timestamp",
							Math.max(a.locationTime, b.locationTime), "representative", true, "users", pair));
				}
			}
		}
		Collections.sort(events, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> x, Map<String, Object> y) {
				return Long.compare((Long) y.get("timestamp"), (Long) x.get("timestamp"));
			}
		});
		return new ArrayList<Object>(events);
	}

	// ---- messages

	private Map<String, Object> sendMessage(JsonObject q) {
		int from = integer(q, "senderId", -1), to = integer(q, "receiverId", -1);
		String text = str(q, "message");
		if (!users.containsKey(from) || !users.containsKey(to) || text == null || text.trim().length() == 0) {
			return map("status", "FAIL", "message", "unknown user or empty message");
		}
		long now = now();
		for (Message m : messages) {
			// A retry repeats the same message within seconds; it is stored once.
			if (m.from == from && m.to == to && m.text.equals(text) && now - m.time <= 10) {
				return map("status", "OK");
			}
		}
		Message m = new Message();
		m.id = nextMessageId++;
		m.from = from;
		m.to = to;
		m.text = text;
		m.time = now;
		messages.add(m);
		return map("status", "OK");
	}

	private List<Message> unread(int userid) {
		List<Message> list = new ArrayList<Message>();
		for (Message m : messages) {
			if (m.to == userid && !m.delivered) {
				list.add(m);
			}
		}
		return list;
	}

	private Map<String, Object> receiveMessages(JsonObject q) {
		return messageList(unread(integer(q, "userid", -1)), integer(q, "userid", -1));
	}

	/** The last limit messages between the two users up to the given time (ms), oldest first. */
	private Map<String, Object> historyMessages(JsonObject q) {
		int userid = integer(q, "userid", -1), other = integer(q, "receiverid", -1);
		long until = lng(q, "timestamp", now() * 1000) / 1000;
		int limit = integer(q, "limit", 10) > 0 ? integer(q, "limit", 10) : 10;
		List<Message> list = new ArrayList<Message>();
		for (Message m : messages) {
			if (m.time <= until && ((m.from == userid && m.to == other) || (m.from == other && m.to == userid))) {
				list.add(m);
			}
		}
		return messageList(list.subList(Math.max(0, list.size() - limit), list.size()), userid);
	}

	/** Lists the messages; those addressed to the reader count as delivered from now on. */
	private Map<String, Object> messageList(List<Message> list, int reader) {
		List<Object> out = new ArrayList<Object>();
		for (Message m : list) {
			if (m.to == reader) {
				m.delivered = true;
			}
			out.add(map("id", "" + m.id, "senderId", "" + m.from, "senderName", users.get(m.from).username,
					"receiverId", "" + m.to, "receiverName", users.get(m.to).username, "message", m.text,
					"timestamp", "" + m.time));
		}
		return map("messages", out);
	}

	// ---- photos and ratings

	/** Stores an uploaded photo once per (user, timestamp); the caller has checked the image decodes. */
	public synchronized Map<String, Object> uploadPhoto(JsonObject q, byte[] jpeg) throws IOException {
		User u = users.get(integer(q, "UserId", -1));
		if (u == null) {
			return map("status", "FAIL", "message", "unknown user");
		}
		long time = lng(q, "Timestamp", now());
		time = time > 100000000000L ? time / 1000 : time;
		for (Photo p : photos.values()) {
			if (p.owner == u.id && p.time == time) {
				return map("status", "OK");
			}
		}
		Photo p = new Photo();
		p.id = nextPhotoId++;
		p.owner = u.id;
		p.lat = num(q, "Latitude", 0);
		p.lon = num(q, "Longitude", 0);
		p.alt = num(q, "Altitude", 0);
		p.direction = num(q, "Direction", 0);
		p.description = str(q, "Description") == null ? "" : str(q, "Description");
		p.time = time;
		String publish = str(q, "Publish");
		p.publish = "true".equalsIgnoreCase(publish) || "1".equals(publish) || "yes".equalsIgnoreCase(publish);
		p.file = new File(photoDir, p.id + ".jpg");
		FileOutputStream out = new FileOutputStream(p.file);
		try {
			out.write(jpeg);
		} finally {
			out.close();
		}
		p.file.deleteOnExit();
		photos.put(p.id, p);
		return map("status", "OK");
	}

	synchronized File photoFile(int id) {
		Photo p = photos.get(id);
		return p == null ? null : p.file;
	}

	synchronized boolean hasUser(int id) {
		return users.containsKey(id);
	}

	boolean hasService(int id) {
		return places.services.containsKey(id);
	}

	/** The user's photos, newest first. */
	private List<Photo> photosOf(int userid) {
		List<Photo> list = new ArrayList<Photo>();
		for (Photo p : photos.values()) {
			if (p.owner == userid) {
				list.add(p);
			}
		}
		Collections.sort(list, new Comparator<Photo>() {
			public int compare(Photo a, Photo b) {
				return a.time != b.time ? Long.compare(b.time, a.time) : b.id - a.id;
			}
		});
		return list;
	}

	/** Photos startid..endid (inclusive) of the user's collection. */
	private Map<String, Object> getPhotos(JsonObject q) {
		List<Photo> all = photosOf(integer(q, "userid", -1));
		List<Object> out = new ArrayList<Object>();
		for (int i = Math.max(0, integer(q, "startid", 0)); i <= integer(q, "endid", -1) && i < all.size(); i++) {
			Photo p = all.get(i);
			out.add(map("id", p.id, "thumburl", base + "/paikka/mobile_photo/thumb-" + p.id + ".jpg",
					"url", photoUrl(p), "timestamp", p.time, "description", p.description,
					"address", places.address(p.lat, p.lon), "rating", (double) score(p), "latitude", p.lat,
					"longitude", p.lon));
		}
		return map("photos", out);
	}

	private String photoUrl(Photo p) {
		return base + "/paikka/mobile_photo/" + p.id + ".jpg";
	}

	/** Likes minus dislikes. */
	private int score(Photo p) {
		int score = 0;
		for (int vote : p.votes.values()) {
			score += vote;
		}
		return score;
	}

	private Map<String, Object> ratePhoto(JsonObject q) {
		Photo p = photos.get(integer(q, "photo_id", -1));
		if (p == null || !users.containsKey(integer(q, "user_id", -1))) {
			return map("status", "FAIL");
		}
		p.votes.put(integer(q, "user_id", -1), integer(q, "rating", 0) > 0 ? 1 : -1);
		return map("status", "OK", "rating", (double) score(p));
	}

	// ---- services and photo search

	private Map<String, Object> recommend(JsonObject q) {
		List<Object[]> found = new ArrayList<Object[]>();
		for (Place s : places.services.values()) {
			found.add(new Object[] {s, null});
		}
		for (Photo p : photos.values()) {
			if (p.publish) {
				found.add(new Object[] {null, p});
			}
		}
		return nearest(found, num(q, "lat", 0), num(q, "lon", 0));
	}

	/** db: services; own: the user's own photos; photo: other users' published photos. */
	private Map<String, Object> search(JsonObject q) {
		String option = str(q, "option");
		String keyword = str(q, "keyword") == null ? "" : str(q, "keyword").toLowerCase(Locale.US);
		int userid = integer(q, "userid", -1);
		List<Object[]> found = new ArrayList<Object[]>();
		if ("db".equals(option)) {
			for (Place s : places.services.values()) {
				if (matches(keyword, s.name + " " + s.description + " " + s.address)) {
					found.add(new Object[] {s, null});
				}
			}
		} else {
			for (Photo p : photos.values()) {
				boolean own = p.owner == userid;
				if ((("own".equals(option) && own) || ("photo".equals(option) && !own && p.publish))
						&& matches(keyword, p.description)) {
					found.add(new Object[] {null, p});
				}
			}
		}
		return nearest(found, num(q, "lat", 0), num(q, "lon", 0));
	}

	private static boolean matches(String keyword, String text) {
		for (String word : keyword.trim().split("\\s+")) {
			if (!text.toLowerCase(Locale.US).contains(word)) {
				return false;
			}
		}
		return true;
	}

	/** Services ([0]) and photos ([1]) within reach of the point, nearest first. */
	private Map<String, Object> nearest(List<Object[]> found, final double lat, final double lon) {
		final Map<Object[], Double> dist = new HashMap<Object[], Double>();
		List<Object[]> near = new ArrayList<Object[]>();
		for (Object[] item : found) {
			double d = item[0] != null ? distance(lat, lon, ((Place) item[0]).lat, ((Place) item[0]).lon)
					: distance(lat, lon, ((Photo) item[1]).lat, ((Photo) item[1]).lon);
			if (d <= NEAR_METERS) {
				dist.put(item, d);
				near.add(item);
			}
		}
		Collections.sort(near, new Comparator<Object[]>() {
			public int compare(Object[] a, Object[] b) {
				return Double.compare(dist.get(a), dist.get(b));
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (Object[] item : near.subList(0, Math.min(MAX_ITEMS, near.size()))) {
			if (item[0] != null) {
				out.add(places.serviceItem((Place) item[0], base));
			} else {
				Photo p = (Photo) item[1];
				String name = p.description.length() > 0 ? p.description : "Photo by " + users.get(p.owner).username;
				out.add(map("id", p.id, "name", name, "address", places.address(p.lat, p.lon), "latitude", p.lat,
						"longitude", p.lon, "photourl", photoUrl(p), "rating", (double) score(p), "type", "photo"));
			}
		}
		return map("recommendations", out);
	}

	// ---- tracking

	/** Stores each point once per (user, Timestamp) and echoes every Timestamp exactly as sent. */
	private Map<String, Object> trackPoints(JsonObject q) {
		int userid = integer(q, "userid", -1);
		List<Object> echo = new ArrayList<Object>();
		for (JsonElement e : array(q, "locations")) {
			JsonObject o = e.getAsJsonObject();
			long time = lng(o, "Timestamp", 0);
			if (users.containsKey(userid)) {
				if (!points.containsKey(userid)) {
					points.put(userid, new TreeMap<Long, Point>());
				}
				if (!points.get(userid).containsKey(time)) {
					Point p = new Point();
					p.lat = num(o, "Latitude", 0);
					p.lon = num(o, "Longitude", 0);
					points.get(userid).put(time, p);
				}
			}
			echo.add(map("message", o.get("Timestamp")));
		}
		return map("message", echo, "flag", 0);
	}

	/** Stores a start or stop flag once and echoes its time (start for start flags, end for stop). */
	private Map<String, Object> trackFlag(JsonObject q) {
		int userid = integer(q, "userid", -1);
		boolean stop = "stop".equals(str(q, "flag"));
		String key = (stop && lng(q, "end", 0) != 0) || lng(q, "start", 0) == 0 ? "end" : "start";
		Flag f = new Flag();
		f.stop = stop;
		f.time = lng(q, key, 0);
		f.publish = "true".equalsIgnoreCase(str(q, "publish"));
		if (users.containsKey(userid)) {
			if (!flags.containsKey(userid)) {
				flags.put(userid, new ArrayList<Flag>());
			}
			boolean known = false;
			for (Flag g : flags.get(userid)) {
				known |= g.stop == f.stop && g.time == f.time;
			}
			if (!known) {
				flags.get(userid).add(f);
			}
		}
		Map<String, Object> m = map("message", Collections.singletonList(map("message", q.get(key))), "flag", 1);
		if (stop && f.publish) {
			m.put("fbstatus", "OK");
		}
		return m;
	}

	/**
	 * Completed routes: each stop flag closes the latest start flag before it; newest first. Flag
	 * times come in whole seconds, so a route keeps the points of its stop flag's whole second.
	 */
	private List<Route> routesOf(int userid) {
		List<Flag> fs = flags.containsKey(userid) ? new ArrayList<Flag>(flags.get(userid)) : new ArrayList<Flag>();
		Collections.sort(fs, new Comparator<Flag>() {
			public int compare(Flag a, Flag b) {
				return Long.compare(a.time, b.time);
			}
		});
		List<Route> routes = new ArrayList<Route>();
		Long start = null;
		for (Flag f : fs) {
			if (!f.stop) {
				start = f.time;
			} else if (start != null) {
				Route r = new Route();
				r.start = start;
				r.end = f.time;
				r.publish = f.publish;
				if (points.containsKey(userid)) {
					r.points.addAll(points.get(userid).subMap(start, true, f.time + 999, true).values());
				}
				for (int i = 1; i < r.points.size(); i++) {
					Point a = r.points.get(i - 1), b = r.points.get(i);
					r.meters += distance(a.lat, a.lon, b.lat, b.lon);
				}
				routes.add(0, r);
				start = null;
			}
		}
		return routes;
	}

	private String routeAddress(Route r, boolean first) {
		if (r.points.isEmpty()) {
			return "";
		}
		Point p = r.points.get(first ? 0 : r.points.size() - 1);
		return places.address(p.lat, p.lon);
	}

	/** Routes startid..endid-1 (endid exclusive) of the user's collection. */
	private Map<String, Object> getRoutes(JsonObject q) {
		List<Route> all = routesOf(integer(q, "userid", -1));
		List<Object> out = new ArrayList<Object>();
		for (int i = Math.max(0, integer(q, "startid", 0)); i < integer(q, "endid", 0) && i < all.size(); i++) {
			Route r = all.get(i);
			List<Object> pts = new ArrayList<Object>();
			for (Point p : r.points) {
				pts.add(map("latitude", "" + p.lat, "longitude", "" + p.lon));
			}
			out.add(map("start_time", r.start / 1000, "end_time", r.end / 1000, "from", routeAddress(r, true),
					"to", routeAddress(r, false), "meters", r.meters, "seconds", (r.end - r.start) / 1000, "points", pts));
		}
		return map("routes", out);
	}

	// ---- state for tests

	/** A summary of the state: per user its counts, position and online state; photos; messages. */
	public synchronized JsonObject snapshot() {
		JsonObject root = new JsonObject();
		JsonArray us = new JsonArray(), ps = new JsonArray(), ms = new JsonArray();
		for (User u : users.values()) {
			us.add(MopsiServer.GSON.toJsonTree(map("id", u.id, "username", u.username, "online", online(u),
					"located", u.located, "lat", u.lat, "lon", u.lon, "friends", friendsOf(u.id),
					"photoNumber", photosOf(u.id).size(), "routeNumber", routesOf(u.id).size(),
					"unread", unread(u.id).size())));
		}
		for (Photo p : photos.values()) {
			ps.add(MopsiServer.GSON.toJsonTree(map("id", p.id, "owner", p.owner, "description", p.description,
					"timestamp", p.time, "publish", p.publish, "rating", score(p))));
		}
		for (Message m : messages) {
			ms.add(MopsiServer.GSON.toJsonTree(map("from", m.from, "to", m.to, "message", m.text,
					"delivered", m.delivered)));
		}
		root.add("users", us);
		root.add("photos", ps);
		root.add("messages", ms);
		return root;
	}

	// ---- helpers

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** Great-circle distance in meters. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	private static String firstOf(String... values) {
		for (String v : values) {
			if (v != null && v.trim().length() > 0) {
				return v.trim();
			}
		}
		return null;
	}

	static JsonArray array(JsonObject o, String key) {
		return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
	}

	/** A string member, or null when absent or JSON null. */
	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** A numeric member sent as a number or a numeric string. */
	static double num(JsonObject o, String key, double def) {
		String s = str(o, key);
		try {
			return s == null ? def : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static long lng(JsonObject o, String key, long def) {
		String s = str(o, key);
		try {
			return s == null ? def : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return (long) num(o, key, def);
		}
	}

	static int integer(JsonObject o, String key, int def) {
		return (int) lng(o, key, def);
	}
}
