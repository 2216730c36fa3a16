package com.weldania.fi.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's server, which cannot be had: the one JSON endpoint (body "param=" plus
 * raw JSON, dispatched on request_type), the multipart photo upload posted to the same URL, and
 * the media URLs it hands out (/paikka/...), all on 127.0.0.1. State lives in {@link MopsiStore}.
 * Start it with main(port [data.json]) or in-process with {@link #start(int)}.
 */
public class MopsiServer {
	public static final String SERVICE_PATH = "/mopsi/mobile/server.php";
	static final Gson GSON = new Gson();
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Pattern MEDIA = Pattern.compile("/paikka/(.+)/(thumb-)?([^/]+?)(\\.\\w+)?");

	private final HttpServer http;
	private final ExecutorService pool;
	private final MopsiStore store;
	private final File photoDir;
	private final String base;
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();

	private MopsiServer(int port, JsonObject data) throws IOException {
		photoDir = Files.createTempDirectory("mopsi-photos").toFile();
		store = new MopsiStore(data, photoDir);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		InetSocketAddress address = http.getAddress();
		base = "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
		store.setBase(base);
		pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "mopsi-server");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(pool);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (Exception e) {
					reply(exchange, 500, "application/json; charset=utf-8",
							GSON.toJson(MopsiStore.map("status", "FAIL", "message", String.valueOf(e))).getBytes(UTF8));
				} finally {
					exchange.close();
				}
			}
		});
		http.start();
	}

	/** Starts on the port (0 = a free one) with the data file found by {@link #loadData(String)}. */
	public static MopsiServer start(int port) throws IOException {
		return start(port, null);
	}

	public static MopsiServer start(int port, String dataPath) throws IOException {
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
		return new MopsiServer(port, loadData(dataPath));
	}

	/**
	 * Reads the starting data from the given path, else the path in the system property
	 * mopsi.server.data, else stubs/server/data.json under the working directory, else data.json on
	 * the classpath.
	 */
	static JsonObject loadData(String path) throws IOException {
		if (path == null) {
			path = System.getProperty("mopsi.server.data");
		}
		if (path == null && new File("stubs/server/data.json").isFile()) {
			path = "stubs/server/data.json";
		}
		InputStream in = path != null ? new FileInputStream(path) : MopsiServer.class.getResourceAsStream("/data.json");
		if (in == null) {
			throw new IOException("data.json not found: give its path or set mopsi.server.data");
		}
		Reader reader = new InputStreamReader(in, UTF8);
		try {
			return JsonParser.parseReader(reader).getAsJsonObject();
		} finally {
			reader.close();
		}
	}

	/** The URL of the JSON endpoint, to be given to the app as mopsi.service.url. */
	public String getUrl() {
		return base + SERVICE_PATH;
	}

	/** Scheme, host and port that every media URL starts with. */
	public String getBaseUrl() {
		return base;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public MopsiStore getStore() {
		return store;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		File[] files = photoDir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		photoDir.delete();
	}

	private void serve(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		if ("GET".equals(method) || "HEAD".equals(method)) {
			media(exchange, exchange.getRequestURI().getPath());
			return;
		}
		if (!"POST".equals(method)) {
			reply(exchange, 405, "text/plain", new byte[0]);
			return;
		}
		byte[] body = readAll(exchange.getRequestBody());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		Map<String, Object> result;
		if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
			Map<String, byte[]> parts = multipart(body, contentType);
			JsonObject meta = parts.containsKey("param") ? param(new String(parts.get("param"), UTF8)) : null;
			if (meta == null) {
				result = MopsiStore.map("status", "FAIL", "message", "param part missing or not JSON");
			} else if (!MopsiMedia.decodes(parts.get("Photo"))) {
				result = MopsiStore.map("status", "FAIL", "message", "Photo file is damaged");
			} else {
				result = store.uploadPhoto(meta, parts.get("Photo"));
			}
		} else {
			JsonObject request = param(new String(body, UTF8));
			result = request == null ? null : store.handle(MopsiStore.str(request, "request_type"), request);
			if (result == null) {
				byte[] fail = GSON.toJson(MopsiStore.map("status", "FAIL", "message",
						request == null ? "body is not param=<JSON>" : "unknown request_type")).getBytes(UTF8);
				reply(exchange, 400, "application/json; charset=utf-8", fail);
				return;
			}
		}
		reply(exchange, 200, "application/json; charset=utf-8", GSON.toJson(result).getBytes(UTF8));
	}

	/** The JSON after "param=", read raw; URL-decoded only when the raw text is not JSON. */
	private static JsonObject param(String text) {
		for (int attempt = 0; attempt < 2; attempt++) {
			String s = text.trim();
			if (s.startsWith("param=")) {
				s = s.substring("param=".length());
			}
			try {
				return JsonParser.parseString(s).getAsJsonObject();
			} catch (RuntimeException e) {
				try {
					text = URLDecoder.decode(text, "UTF-8");
				} catch (RuntimeException | IOException bad) {
					return null;
				}
			}
		}
		return null;
	}

	/** The parts of a multipart/form-data body by their form name. */
	private static Map<String, byte[]> multipart(byte[] body, String contentType) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		if (!m.find()) {
			return parts;
		}
		byte[] delimiter = ("--" + m.group(1).trim()).getBytes(UTF8);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
			if (headersEnd > 0 && headersEnd < next) {
				String headers = new String(body, start, headersEnd - start, UTF8);
				Matcher name = Pattern.compile("(?i)content-disposition:[^\r\n]*?\\bname=\"([^\"]*)\"").matcher(headers);
				int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
				if (name.find()) {
					byte[] content = new byte[Math.max(0, end - headersEnd - 4)];
					System.arraycopy(body, headersEnd + 4, content, 0, content.length);
					parts.put(name.group(1), content);
				}
			}
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/**
	 * Serves /paikka/web/usericon/[thumb-]ID.png (user icons), /paikka/local_service_photo/ID.png and
	 * service_thumbs/... (service photos), /paikka/mobile_photo/[thumb-]ID.jpg and photo_thumbs/...
	 * (uploaded photos; thumb-nophoto.jpg is the placeholder).
	 */
	private void media(HttpExchange exchange, String path) throws IOException {
		Matcher m = MEDIA.matcher(path);
		byte[] bytes = null;
		boolean photo = m.matches() && (m.group(1).contains("mobile_photo") || m.group(1).contains("photo_thumbs"));
		if (m.matches()) {
			String dir = m.group(1), name = m.group(3);
			boolean thumb = m.group(2) != null || dir.contains("_thumbs");
			int id = name.matches("\\d{1,9}") ? Integer.parseInt(name) : -1;
			synchronized (images) {
				String key = dir + (thumb ? "/thumb-" : "/") + name;
				if (images.containsKey(key)) {
					bytes = images.get(key);
				} else if (dir.contains("usericon") && store.hasUser(id)) {
					bytes = MopsiMedia.solid(id, 0, thumb ? 128 : 378, thumb ? 128 : 378, "png");
				} else if ((dir.contains("local_service_photo") || dir.contains("service_thumbs")) && store.hasService(id)) {
					bytes = MopsiMedia.solid(id, 1, thumb ? MopsiMedia.THUMB_WIDTH : 640,
							thumb ? MopsiMedia.THUMB_HEIGHT : 480, "png");
				} else if (photo) {
					File file = store.photoFile(id);
					if ("nophoto".equals(name)) {
						bytes = MopsiMedia.solid(-1, 0, MopsiMedia.THUMB_WIDTH, MopsiMedia.THUMB_HEIGHT, "jpg");
					} else if (file != null) {
						bytes = thumb ? MopsiMedia.thumb(file) : MopsiMedia.read(file);
					}
				}
				if (bytes != null) {
					images.put(key, bytes);
				}
			}
		}
		if (bytes == null) {
			reply(exchange, 404, "text/plain", "not found".getBytes(UTF8));
		} else {
			reply(exchange, 200, photo ? "image/jpeg" : "image/png", bytes);
		}
	}

	private static void reply(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(code, head ? -1 : bytes.length);
		if (!head) {
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Arguments: port (0 = a free one), then optionally the path of the data file. */
	public static void main(String[] args) throws Exception {
		MopsiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : null);
		System.out.println("MopsiServer listening on " + server.getBaseUrl());
		System.out.println("mopsi.service.url=" + server.getUrl());
		System.out.flush();
		Thread.currentThread().join();
	}
}
