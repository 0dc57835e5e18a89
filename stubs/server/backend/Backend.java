/*
 * Backend stand-in: the app's server is not available, so this plain HTTP server (the JDK's
 * com.sun.net.httpserver with json-simple) answers the requests that the app makes, computing each
 * reply from the data it holds. It is seeded from data.json beside it and keeps its changes in
 * memory. Replies are JSON with jht_error_code (0 is success) and jht_error_msg. The caller is
 * known by the token header. SMS codes are not sent anywhere: they are printed to the log.
 *
 * On its own: mvn -q test-compile exec:java -Dexec.mainClass=backend.Backend -Dexec.classpathScope=test [-Dexec.args=PORT]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Backend {
	/** One endpoint: returns a JSONObject (sent as JSON), a String (HTML) or byte[] (an image). */
	public interface Api {
		Object handle(Request r) throws Exception;
	}

	/** One request: its parameters (query, form or multipart text parts), uploaded files and caller. */
	public static class Request {
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		public final Map<String, String> headers = new HashMap<String, String>();
		/** The user whose token came with the request, or null. */
		public JSONObject user;

		Request(String path) {
			this.path = path;
		}

		public String get(String name) {
			return params.get(name);
		}

		public int getInt(String name, int fallback) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (Exception e) {
				return fallback;
			}
		}
	}

	public final JSONObject data;
	private final Map<String, Api> routes = new HashMap<String, Api>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<Long, byte[]> pictures = new HashMap<Long, byte[]>();
	private long lastPictureId = 1000;
	private HttpServer server;

	public Backend() throws Exception {
		this(new File(System.getProperty("backend.data", "stubs/server/data.json")));
	}

	public Backend(File dataFile) throws Exception {
		Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8);
		data = (JSONObject) new JSONParser().parse(in);
		in.close();
		LoginApi.register(this);
		HomeApi.register(this);
		BookingApi.register(this);
		FamilyApi.register(this);
		ServiceChatApi.register(this);
		PersonalApi.register(this);
		ServiceSettingApi.register(this);
		LibraryApi.register(this);
		ForumApi.register(this);
		WalletApi.register(this);
	}

	public void route(String path, Api api) {
		routes.put(path, api);
	}

	/** Starts listening on 127.0.0.1 (port 0 takes a free one) and returns the base URL. */
	public String start(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		return url();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	// ---- data ----

	public JSONArray table(String name) {
		JSONArray t = (JSONArray) data.get(name);
		if (t == null) {
			t = new JSONArray();
			data.put(name, t);
		}
		return t;
	}

	/** A table kept in one module's section of the data ("family", "bookings"...). */
	public JSONArray table(String section, String name) {
		JSONObject sec = (JSONObject) data.get(section);
		if (sec == null) {
			sec = new JSONObject();
			data.put(section, sec);
		}
		JSONArray t = (JSONArray) sec.get(name);
		if (t == null) {
			t = new JSONArray();
			sec.put(name, t);
		}
		return t;
	}

	/** The first row of the table whose field equals the value (compared as text), or null. */
	public JSONObject find(String table, String field, Object value) {
		return find(table(table), field, value);
	}

	public static JSONObject find(JSONArray table, String field, Object value) {
		for (Object o : table) {
			JSONObject row = (JSONObject) o;
			if (value != null && String.valueOf(row.get(field)).equals(String.valueOf(value)))
				return row;
		}
		return null;
	}

	/** One more than the largest id in the table. */
	public long nextId(String table) {
		return nextId(table(table));
	}

	public static long nextId(JSONArray table) {
		return nextId(table, "id");
	}

	/** One more than the largest value of the id field in the table. */
	public static long nextId(JSONArray table, String idField) {
		long max = 0;
		for (Object o : table)
			max = Math.max(max, ((Number) ((JSONObject) o).get(idField)).longValue());
		return max + 1;
	}

	/** Issues a 6-digit code for the phone and purpose, and prints it as the SMS gateway would send it. */
	public synchronized String issueSmsCode(String phone, String forWhat) {
		String code = String.format("%06d", new java.util.Random().nextInt(1000000));
		smsCodes.put(phone + "#" + forWhat, code);
		System.out.println("[backend] SMS to " + phone + ": 验证码 " + code);
		return code;
	}

	/** The last code issued for the phone and purpose, or null. */
	public synchronized String smsCode(String phone, String forWhat) {
		return smsCodes.get(phone + "#" + forWhat);
	}

	/** Keeps uploaded picture bytes and returns their new id. */
	public synchronized long savePicture(byte[] bytes) {
		pictures.put(++lastPictureId, bytes);
		return lastPictureId;
	}

	/**
	 * The bytes of a picture: an uploaded one, or for an id that the seed data names, a solid PNG
	 * in a colour made from the id; null for no id.
	 */
	public synchronized byte[] picture(String id) throws Exception {
		long n;
		try {
			n = Long.parseLong(id.trim());
		} catch (Exception e) {
			return null;
		}
		byte[] bytes = pictures.get(n);
		return bytes != null ? bytes : n > 0 && n <= 1000 ? png((int) (n * 0x3F5A27) & 0xFFFFFF) : null;
	}

	/** A 64x64 PNG of one solid colour, for pictures that the data names but holds no bytes for. */
	public static byte[] png(int rgb) throws Exception {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 64; y++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- replies ----

	public static JSONObject ok(Object... keysAndValues) {
		JSONObject o = new JSONObject();
		o.put("jht_error_code", 0);
		o.put("jht_error_msg", "操作成功");
		for (int i = 0; i + 1 < keysAndValues.length; i += 2)
			o.put(keysAndValues[i], keysAndValues[i + 1]);
		return o;
	}

	public static JSONObject fail(String msg) {
		JSONObject o = new JSONObject();
		o.put("jht_error_code", 1);
		o.put("jht_error_msg", msg);
		return o;
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) {
		try {
			Request r = new Request(ex.getRequestURI().getPath());
			for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet())
				r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
			parseQuery(ex.getRequestURI().getRawQuery(), r.params);
			byte[] body = readAll(ex.getRequestBody());
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data"))
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""), r);
			else if (body.length > 0)
				parseQuery(new String(body, StandardCharsets.UTF_8), r.params);
			String token = r.headers.get("token");
			if (token == null || token.isEmpty())
				token = r.params.get("token");
			if (token != null && !token.isEmpty())
				r.user = find("users", "token", token);
			Api api = routes.get(r.path);
			Object reply;
			synchronized (this) {
				reply = api == null ? null : api.handle(r);
			}
			if (reply == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else if (reply instanceof byte[]) {
				send(ex, 200, "image/png", (byte[]) reply);
			} else if (reply instanceof String) {
				send(ex, 200, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void parseQuery(String q, Map<String, String> into) throws Exception {
		if (q == null || q.isEmpty())
			return;
		for (String pair : q.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Request r) throws Exception {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			if (next < 0 || start >= body.length)
				break;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			String name = between(head, "name=\"", "\"");
			if (head.contains("filename="))
				r.files.put(name, content);
			else
				r.params.put(name, new String(content, StandardCharsets.UTF_8));
			pos = next;
		}
	}

	private static String between(String s, String from, String to) {
		int a = s.indexOf(from) + from.length();
		return s.substring(a, s.indexOf(to, a));
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	public static void main(String[] args) throws Exception {
		Backend b = new Backend();
		System.out.println("[backend] listening on " + b.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
	}
}
