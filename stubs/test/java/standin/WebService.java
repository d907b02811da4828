// Stands in for the app's web service hosts (RM_Interface.asmx, upload port, files, lock list): an HTTP proxy target on 127.0.0.1.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Every host name the app calls resolves here through the JVM proxy settings (requests arrive with
 * absolute URIs). The store is seeded from standin/webservice.txt and changed by the requests.
 */
public class WebService implements HttpHandler {
	private static WebService running;
	public final int port;
	public final Map<String, Map<String, String>> users = new LinkedHashMap<>();
	public final List<Map<String, String>> categories = new ArrayList<>(), media = new ArrayList<>(),
			messages = new ArrayList<>(), collects = new ArrayList<>(), feedback = new ArrayList<>(),
			locks = new ArrayList<>();
	public final Map<String, byte[]> files = new LinkedHashMap<>();
	public Map<String, String> version;

	/** Starts the server once per class loader, reloads the seed data, and points http.proxyHost/Port at it. */
	public static synchronized WebService start() throws Exception {
		if (running == null)
			running = new WebService();
		running.load();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(running.port));
		return running;
	}

	private WebService() throws Exception {
		port = serve(this, "webservice").getAddress().getPort();
	}

	/** An HTTP server on 127.0.0.1 whose requests the handler answers on daemon threads. */
	static HttpServer serve(HttpHandler h, String thread) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", h);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, thread);
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	/** The records of a seed file (one a line, kind|field=value|..., "\\n" a line break), each kind under "". */
	static List<Map<String, String>> seed(String name) throws IOException {
		List<Map<String, String>> all = new ArrayList<>();
		BufferedReader r = new BufferedReader(new InputStreamReader(WebService.class.getResourceAsStream("/standin/" + name),
				StandardCharsets.UTF_8));
		for (String line; (line = r.readLine()) != null;) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|");
			Map<String, String> rec = new LinkedHashMap<>();
			rec.put("", f[0]);
			for (int i = 1; i < f.length; i++)
				rec.put(f[i].substring(0, f[i].indexOf('=')), f[i].substring(f[i].indexOf('=') + 1).replace("\\n", "\n"));
			all.add(rec);
		}
		r.close();
		return all;
	}

	private synchronized void load() throws Exception {
		for (List<?> l : List.of(categories, media, messages, collects, feedback, locks))
			l.clear();
		users.clear();
		files.clear();
		for (Map<String, String> rec : seed("webservice.txt")) {
			switch (rec.remove("")) {
			case "version": version = rec; break;
			case "user": users.put(rec.get("UUID"), rec); break;
			case "category": categories.add(rec); break;
			case "media": media.add(rec); break;
			case "message": messages.add(rec); break;
			case "collect": collects.add(rec); break;
			case "lock": locks.add(rec); break;
			case "file": files.put(rec.get("path"), content(rec)); break;
			}
		}
	}

	/** A seeded file: LRC text, a generated PNG of one colour, or a generated APK (zip). */
	private static byte[] content(Map<String, String> rec) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (rec.containsKey("png")) {
			BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = img.getGraphics();
			g.setColor(new Color(Integer.parseInt(rec.get("png"), 16)));
			g.fillRect(0, 0, 300, 300);
			ImageIO.write(img, "png", out);
		} else if (rec.containsKey("apk")) {
			ZipOutputStream z = new ZipOutputStream(out);
			z.putNextEntry(new ZipEntry("version.txt"));
			z.write(rec.get("apk").getBytes(StandardCharsets.UTF_8));
			z.close();
		} else {
			out.write(rec.get("text").getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}

	@Override
	public void handle(HttpExchange ex) {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			int at = path.indexOf("/RM_Interface.asmx/");
			synchronized (this) {
				if (at >= 0) {
					String answer = call(path.substring(at + 19), form(new String(body, StandardCharsets.UTF_8)));
					if (answer == null)
						reply(ex, 500, "text/plain", "unknown method".getBytes());
					else
						reply(ex, 200, "text/xml; charset=utf-8",
								("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">"
										+ answer.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
										+ "</string>").getBytes(StandardCharsets.UTF_8));
				} else if (path.endsWith("/uploadport.ashx")) {
					reply(ex, 200, "text/plain", upload(host, body, type).getBytes(StandardCharsets.UTF_8));
				} else if (path.equals("/applications.xml")) {
					reply(ex, 200, "text/xml", lockList().getBytes(StandardCharsets.UTF_8));
				} else if (files.containsKey(path)) {
					reply(ex, 200, "application/octet-stream", files.get(path));
				} else {
					reply(ex, 404, "text/plain", "not found".getBytes());
				}
			}
		} catch (Exception e) {
			try {
				reply(ex, 500, "text/plain", e.toString().getBytes());
			} catch (Exception ignored) {
			}
		}
	}

	static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		ex.getResponseBody().write(data);
		ex.close();
	}

	private static Map<String, String> form(String body) throws Exception {
		Map<String, String> m = new LinkedHashMap<>();
		for (String kv : body.split("&"))
			if (kv.contains("="))
				m.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), "UTF-8"),
						URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
		return m;
	}

	/** The answer text of one RM_Interface.asmx method, or null for a method the service lacks. */
	private String call(String method, Map<String, String> p) {
		String uuid = p.getOrDefault("UUID", "");
		Map<String, String> user = users.get(uuid);
		switch (method) {
		case "APPVersion":
			return json(pick(version, "APPVersion", "APPURL"));
		case "Test_User":
			return user == null ? "0" : user.getOrDefault("PSW", "").isEmpty() ? "1" : "2";
		case "UserLogin":
			return user != null && user.getOrDefault("PSW", "").equals(p.get("psw")) ? "1" : "0";
		case "Add_User":
			if (uuid.isEmpty() || user != null)
				return "0";
			users.put(uuid, new LinkedHashMap<>(Map.of("UUID", uuid)));
			setUser(users.get(uuid), p.get("User_Name"), p.get("head_portraitURL"), p);
			return "1";
		case "Set_Userinfo":
			if (user == null)
				return "False";
			setUser(user, p.get("UserName"), p.get("head_portrait"), p);
			return "True";
		case "Get_Userinfo":
			return "{\"Userinfo\":" + json(user == null ? List.of()
					: List.of(pick(user, "USER_NAME", "USER_SEX", "MOBILE", "BIRTHDAY", "HEAD_PORTRAIT", "TITLE"))) + "}";
		case "Home_function": {
			List<Map<String, String>> home = new ArrayList<>();
			for (Map<String, String> m : media)
				if ("1".equals(m.get("HOME")))
					home.add(mediaOut(m));
			int page = Integer.parseInt(p.getOrDefault("index", "1")), size = 12;
			return json(home.subList(Math.min(home.size(), (page - 1) * size), Math.min(home.size(), page * size)));
		}
		case "ATestFun": {
			List<Map<String, ?>> out = new ArrayList<>();
			if ("1".equals(p.get("caregoryID"))) {
				for (Map<String, String> c : categories) {
					Map<String, Object> o = new LinkedHashMap<>(pick(c, "category_ID", "category_name"));
					o.put("category_media_list", mediaOf("CATEGORY", c.get("category_ID")));
					out.add(o);
				}
			} else {
				for (Map<String, String> u : users.values()) {
					Map<String, String> o = new LinkedHashMap<>();
					o.put("uploadUserID", u.get("UUID"));
					o.put("category_ID", p.get("caregoryID"));
					o.put("User_Name", u.get("USER_NAME"));
					o.put("head_portrait", u.get("HEAD_PORTRAIT"));
					o.put("Title", u.get("TITLE"));
					o.put("sex", u.get("USER_SEX"));
					o.put("birthday", u.get("BIRTHDAY"));
					out.add(o);
				}
			}
			return json(out);
		}
		case "Media_list": {
			String t = p.getOrDefault("caregoryType", "");
			List<Map<String, String>> l;
			if (t.equals("3")) { // newest first
				l = mediaOf(null, null);
				Collections.reverse(l);
			} else {
				l = mediaOf(t.equals("1") ? "CATEGORY" : "UPLOADER", p.get("caregoryID"));
			}
			return "{\"Media_list\":" + json(l) + "}";
		}
		case "Get_MediaInfo":
			return "{\"MediaInfo\":" + json(mediaOf("MEDIA_ID", p.get("media_id"))) + "}";
		case "Get_Message": {
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> m : messages)
				if ("*".equals(m.get("TO")) || uuid.equals(m.get("TO")))
					l.add(pick(m, "ID", "SENDER_ID", "MESSAGE_CONTENT", "SENDTIME"));
			return "{\"Message_list\":" + json(l) + "}";
		}
		case "Feedback":
			if (user == null || p.getOrDefault("Content", "").isBlank())
				return "0";
			feedback.add(Map.of("UUID", uuid, "Content", p.get("Content")));
			return "1";
		case "Collect_list": {
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> c : collects)
				if (c.get("UUID").equals(uuid)) {
					List<Map<String, String>> m = mediaOf("MEDIA_ID", c.get("file_id"));
					Map<String, String> o = new LinkedHashMap<>();
					o.put("FILE_ID", c.get("file_id"));
					o.put("FILE_URL", c.get("file_url"));
					o.put("MEDIA_NAME", m.isEmpty() ? c.get("file_url").replaceAll(".*/", "") : m.get(0).get("MEDIA_NAME"));
					o.put("IMAGEFILE", m.isEmpty() ? "" : m.get(0).get("IMAGEFILE"));
					o.put("LRC_FILE", m.isEmpty() ? "&nbsp;" : m.get(0).get("LRC_FILE"));
					l.add(o);
				}
			return "{\"Collect_list\":" + json(l) + "}";
		}
		case "Collect_check":
		case "Collect_add":
		case "Collect_del": {
			if (user == null)
				return "2";
			Map<String, String> found = null;
			for (Map<String, String> c : collects)
				if (c.get("UUID").equals(uuid) && c.get("file_id").equals(p.get("file_id")))
					found = c;
			if (method.equals("Collect_add") && found == null)
				collects.add(Map.of("UUID", uuid, "file_id", p.getOrDefault("file_id", ""), "file_url",
						p.getOrDefault("file_url", "")));
			else if (method.equals("Collect_del") && found != null)
				collects.remove(found);
			else if (!method.equals("Collect_check"))
				return "False";
			return method.equals("Collect_check") ? (found != null ? "True" : "False") : "True";
		}
		}
		return null;
	}

	private static void setUser(Map<String, String> u, String name, String head, Map<String, String> p) {
		u.put("USER_NAME", name == null ? "" : name);
		if (head != null && !head.isEmpty() || !u.containsKey("HEAD_PORTRAIT"))
			u.put("HEAD_PORTRAIT", head == null ? "" : head);
		u.put("PSW", p.getOrDefault("psw", ""));
		u.put("MOBILE", p.getOrDefault("mobile", ""));
		u.put("USER_SEX", p.getOrDefault("sex", ""));
		u.put("BIRTHDAY", p.getOrDefault("birthday", ""));
		u.put("TITLE", p.getOrDefault("user_intro", ""));
	}

	/** The media whose field key equals value (all media when key is null), in the form the app reads. */
	private List<Map<String, String>> mediaOf(String key, String value) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> m : media)
			if (key == null || Objects.equals(m.get(key), value))
				l.add(mediaOut(m));
		return l;
	}

	private static Map<String, String> mediaOut(Map<String, String> m) {
		return pick(m, "MEDIA_ID", "MEDIA_NAME", "FILEPATH", "IMAGEFILE", "LRC_FILE", "BZ");
	}

	private static Map<String, String> pick(Map<String, String> m, String... keys) {
		Map<String, String> o = new LinkedHashMap<>();
		for (String k : keys)
			o.put(k, m.getOrDefault(k, ""));
		return o;
	}

	static String json(Object v) {
		if (v instanceof Map) {
			StringBuilder sb = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
				sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return sb.append('}').toString();
		}
		if (v instanceof List) {
			StringBuilder sb = new StringBuilder("[");
			for (Object o : (List<?>) v)
				sb.append(sb.length() > 1 ? "," : "").append(json(o));
			return sb.append(']').toString();
		}
		return "\"" + String.valueOf(v).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
				.replace("\r", "\\r") + "\"";
	}

	/** Stores each file part of a multipart body and answers the URL of the (last) stored file. */
	private String upload(String host, byte[] body, String type) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		String url = "";
		if (!b.find())
			return url;
		String s = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : s.split(Pattern.quote("--" + b.group(1)))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (!fn.find())
				continue;
			String data = part.substring(h + 4);
			if (data.endsWith("\r\n"))
				data = data.substring(0, data.length() - 2);
			String path = "/Themes/upload/files/" + (files.size() + 1) + "_"
					+ fn.group(1).replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
			files.put(path, data.getBytes(StandardCharsets.ISO_8859_1));
			url = "http://" + host + path;
		}
		return url;
	}

	/** The lock list in the form com.util.LockUtil reads; "maiditoys" is always refused. */
	private String lockList() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<applications>\n");
		int id = 0;
		for (Map<String, String> l : locks)
			if (!l.get("name").equals("maiditoys"))
				sb.append(app(++id, l.get("name"), l.get("status")));
		sb.append(app(++id, "maiditoys", "false"));
		return sb.append("</applications>\n").toString();
	}

	private static String app(int id, String name, String status) {
		return "<application id=\"" + id + "\"><name>" + name + "</name><status>" + status + "</status></application>\n";
	}
}
