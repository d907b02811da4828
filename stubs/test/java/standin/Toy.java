// Stands in for the Wi-Fi toy: SSDP and Easylink answers on a loopback UDP port; on a loopback HTTP port its UPnP
// description, SCPDs, SOAP control (one table: service type -> action -> handler, see actions()), GENA events and the
// /httpapi.asp commands. State in memory, seeded from standin/toy.txt.
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.UPnP;
import org.w3c.dom.Element;

public class Toy implements HttpHandler {
	public static final String MEDIA_MANAGER = "urn:schemas-wiimu-com:service:MediaManager:1",
			RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1",
			AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1",
			DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
	/** Tracks on a BrowseMedia page when PerPage is 0. */
	public static final int PAGE = 5;

	/** One SOAP action: its in-arguments by name give its out-arguments by name. */
	public interface Handler {
		Map<String, String> call(Map<String, String> in) throws Fault;
	}

	/** A UPnP error answered as a SOAP fault. */
	public static class Fault extends Exception {
		final int code;

		public Fault(int code, String description) {
			super(description);
			this.code = code;
		}
	}

	private static class Act {
		final String[] in, out;
		final Handler handler;

		Act(String in, String out, Handler handler) {
			this.in = in.isEmpty() ? new String[0] : in.split(",");
			this.out = out.isEmpty() ? new String[0] : out.split(",");
			this.handler = handler;
		}
	}

	private static class Sub {
		final String callback, sid = "uuid:" + UUID.randomUUID();
		int seq;

		Sub(String callback) {
			this.callback = callback;
		}
	}

	private static Toy running;
	/** The toy's bare uuid, and the host:port of its HTTP server (what the app calls its IP). */
	public final String uuid, address;
	/** name, mac, firmware, update (a newer firmware, or empty), essid, wifipwd, TransportState, Volume, ... */
	public final Map<String, String> state = new ConcurrentHashMap<>();
	public final List<Map<String, String>> aps = new CopyOnWriteArrayList<>(), tracks = new CopyOnWriteArrayList<>();
	private final Map<String, Map<String, Act>> services = new LinkedHashMap<>();
	private final Map<String, List<Sub>> subscribers = new ConcurrentHashMap<>();
	private final DatagramSocket udp;
	private int polls, burn;

	/**
	 * Starts the toy once per class loader, reloads its seed data and adds its UDP address to the app's search
	 * setting (ControlPoint.SEARCH_ADDRESSES).
	 */
	public static synchronized Toy start() throws IOException {
		if (running == null) {
			running = new Toy();
		}
		running.load();
		String own = "127.0.0.1:" + running.udp.getLocalPort(), all = System.getProperty(ControlPoint.SEARCH_ADDRESSES, "");
		if (!(("," + all + ",").contains("," + own + ","))) {
			System.setProperty(ControlPoint.SEARCH_ADDRESSES, all.isEmpty() ? own : all + "," + own);
		}
		return running;
	}

	private Toy() throws IOException {
		load();
		uuid = state.get("uuid");
		address = "127.0.0.1:" + WebService.serve(this, "toy-http").getAddress().getPort();
		udp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::udp, "toy-udp");
		t.setDaemon(true);
		t.start();
		actions();
	}

	private void load() throws IOException {
		aps.clear();
		tracks.clear();
		polls = burn = 0;
		for (Map<String, String> rec : WebService.seed("toy.txt")) {
			String kind = rec.remove("");
			if (kind.equals("toy")) {
				state.clear();
				state.putAll(rec);
			} else
				(kind.equals("ap") ? aps : tracks).add(rec);
		}
	}

	/** The one table of SOAP actions (the description and the SCPDs follow it): add a service's actions here. */
	private void actions() {
		action(MEDIA_MANAGER, "BrowseMedia", "ObjectID,BrowseFlag,MediaType,Filter,PerPage,Page", "Result",
				this::browseMedia);
		action(RENDERING_CONTROL, "GetControlDeviceInfo", "InstanceID", "DeviceName,Ssid,CurrentVolume",
				in -> Map.of("DeviceName", state.get("name"), "Ssid", state.get("essid"), "CurrentVolume",
						state.get("Volume")));
		// the renderer part: AVTransport (evented: the app subscribes), volume, the play queue
		new ToyRenderer(this);
	}

	/** in, out: comma-separated argument names. */
	public void action(String service, String name, String in, String out, Handler handler) {
		services.computeIfAbsent(service, k -> new LinkedHashMap<>()).put(name, new Act(in, out, handler));
	}

	/** The LastChange a new subscriber is sent first. */
	private String lastChange(String service) {
		return AV_TRANSPORT.equals(service) ? "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/AVT/\"><InstanceID val=\"0\">"
				+ "<TransportState val=\"" + state.get("TransportState") + "\"/></InstanceID></Event>" : "";
	}

	private Map<String, String> browseMedia(Map<String, String> in) throws Fault {
		if (!"USBDISK".equals(in.get("ObjectID")))
			throw new Fault(701, "No such object");
		StringBuilder r = new StringBuilder("<Result>");
		if (!"BrowseMedia".equals(in.get("BrowseFlag"))) {
			throw new Fault(402, "Invalid Args");
		} else if ("TotalAlbum".equals(in.get("MediaType"))) {
			Set<String> albums = new LinkedHashSet<>();
			for (Map<String, String> t : tracks)
				albums.add(t.get("Album"));
			r.append("<TotalPages>1</TotalPages><CurrentPage>1</CurrentPage><Items>");
			for (String a : albums)
				r.append("<AlbumItem><Name>").append(UPnP.escape(a)).append("</Name></AlbumItem>");
		} else if ("TotalMusic".equals(in.get("MediaType"))) {
			int per = number(in.get("PerPage")), page = number(in.get("Page"));
			per = per > 0 ? per : PAGE;
			int pages = Math.max(1, (tracks.size() + per - 1) / per);
			if (page < 1 || page > pages)
				throw new Fault(402, "Invalid Args");
			r.append("<TotalPages>").append(pages).append("</TotalPages><CurrentPage>").append(page)
					.append("</CurrentPage><Items>");
			for (int i = (page - 1) * per; i < Math.min(tracks.size(), page * per); i++) {
				Map<String, String> t = tracks.get(i);
				r.append("<MusicItem><FileID>").append(i + 1).append("</FileID><Title>").append(UPnP.escape(t.get("Title")))
						.append("</Title><Path>").append(UPnP.escape(t.get("Path"))).append("</Path><AlbumURL></AlbumURL><Album>")
						.append(UPnP.escape(t.get("Album"))).append("</Album></MusicItem>");
			}
		} else {
			throw new Fault(402, "Invalid Args");
		}
		return Map.of("Result", r.append("</Items></Result>").toString());
	}

	private static int number(String s) throws Fault {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			throw new Fault(402, "Invalid Args");
		}
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			String[] p = path.split("/");
			String type = p.length == 4 && p[1].equals("upnp") ? type(p[2]) : null;
			if (path.equals("/description.xml"))
				reply(x, 200, description());
			else if (path.equals("/httpapi.asp"))
				reply(x, 200, command(x.getRequestURI().getQuery()));
			else if (type != null && p[3].equals("scpd.xml"))
				reply(x, 200, scpd(type));
			else if (type != null && p[3].equals("control"))
				control(x, type);
			else if (type != null && p[3].equals("event"))
				subscribe(x, type);
			else
				reply(x, 404, "not found");
		} catch (RuntimeException e) {
			reply(x, 500, e.toString());
		} finally {
			x.close();
		}
	}

	private static void reply(HttpExchange x, int code, String body) throws IOException {
		WebService.reply(x, code, body.startsWith("<") ? "text/xml; charset=\"utf-8\"" : "text/plain",
				body.getBytes(StandardCharsets.UTF_8));
	}

	/** The service type whose id (its name part) is given. */
	private String type(String id) {
		for (String t : services.keySet())
			if (t.split(":")[3].equals(id))
				return t;
		return null;
	}

	private String description() {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion><device><deviceType>" + DEVICE_TYPE
				+ "</deviceType><friendlyName>" + UPnP.escape(state.get("name")) + "</friendlyName>"
				+ "<manufacturer>Toy maker</manufacturer><modelName>Toy</modelName><UDN>uuid:" + uuid + "</UDN><serviceList>");
		for (String t : services.keySet()) {
			String id = t.split(":")[3];
			b.append("<service><serviceType>").append(t).append("</serviceType><serviceId>urn:upnp-org:serviceId:")
					.append(id).append("</serviceId><SCPDURL>/upnp/").append(id).append("/scpd.xml</SCPDURL><controlURL>/upnp/")
					.append(id).append("/control</controlURL><eventSubURL>/upnp/").append(id)
					.append("/event</eventSubURL></service>");
		}
		return b.append("</serviceList></device></root>").toString();
	}

	/**
	 * The SCPD built here has no serviceStateTable, though each argument names an A_ARG_TYPE_
	 * variable as its related state variable; a UPnP SCPD defines those variables in that table.
	 */
	private String scpd(String type) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?><scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion><actionList>");
		for (Map.Entry<String, Act> e : services.get(type).entrySet()) {
			b.append("<action><name>").append(e.getKey()).append("</name><argumentList>");
			for (String[] dir : new String[][] { e.getValue().in, e.getValue().out })
				for (String a : dir)
					b.append("<argument><name>").append(a).append("</name><direction>")
							.append(dir == e.getValue().in ? "in" : "out").append("</direction><relatedStateVariable>A_ARG_TYPE_")
							.append(a).append("</relatedStateVariable></argument>");
			b.append("</argumentList></action>");
		}
		return b.append("</actionList></scpd>").toString();
	}

	private void control(HttpExchange x, String type) throws IOException {
		// The action is taken from the first element under Body; the SOAPACTION header, which UPnP
		// control requests carry, is never read here.
		Element call = UPnP.child(UPnP.child(UPnP.parse(x.getRequestBody()), "Body"), null);
		String name = call == null ? "" : call.getLocalName();
		Act a = services.get(type).get(name);
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>");
		try {
			if (a == null)
				throw new Fault(401, "Invalid Action");
			Map<String, String> in = new HashMap<>();
			for (Element e : UPnP.children(call, null))
				in.put(e.getLocalName(), e.getTextContent());
			if (!in.keySet().containsAll(List.of(a.in)))
				throw new Fault(402, "Invalid Args");
			Map<String, String> out = a.handler.call(in);
			b.append("<u:").append(name).append("Response xmlns:u=\"").append(type).append("\">");
			for (String o : a.out)
				b.append('<').append(o).append('>').append(UPnP.escape(out.get(o))).append("</").append(o).append('>');
			reply(x, 200, b.append("</u:").append(name).append("Response></s:Body></s:Envelope>").toString());
		} catch (Fault f) {
			reply(x, 500, b.append("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
					+ "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>").append(f.code)
					.append("</errorCode><errorDescription>").append(UPnP.escape(f.getMessage()))
					.append("</errorDescription></UPnPError></detail></s:Fault></s:Body></s:Envelope>").toString());
		}
	}

	/** GENA: SUBSCRIBE (then the first event) and UNSUBSCRIBE. */
	private void subscribe(HttpExchange x, String type) throws IOException {
		Headers h = x.getRequestHeaders();
		// Subscriptions never expire here despite the TIMEOUT sent. A renewal (SUBSCRIBE with SID
		// and no CALLBACK) falls to the 412 branch, whereas UPnP eventing answers a renewal with
		// 200 and the same SID.
		List<Sub> subs = subscribers.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>());
		if ("SUBSCRIBE".equals(x.getRequestMethod()) && h.getFirst("CALLBACK") != null) {
			Sub s = new Sub(h.getFirst("CALLBACK").replaceAll("[<>]", "").trim());
			subs.add(s);
			x.getResponseHeaders().set("SID", s.sid);
			x.getResponseHeaders().set("TIMEOUT", "Second-1800");
			x.sendResponseHeaders(200, -1);
			x.close();
			notify(type, s, lastChange(type));
		} else if ("UNSUBSCRIBE".equals(x.getRequestMethod())) {
			// An unknown SID still gets 200 here; UPnP eventing answers it with 412.
			subs.removeIf(s -> s.sid.equals(h.getFirst("SID")));
			x.sendResponseHeaders(200, -1);
		} else {
			x.sendResponseHeaders(412, -1);
		}
	}

	/** A NOTIFY sent by hand; a subscriber that cannot be reached is dropped. */
	private void notify(String type, Sub s, String lastChange) {
		byte[] body = ("<?xml version=\"1.0\"?><e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\"><e:property>"
				+ "<LastChange>" + UPnP.escape(lastChange) + "</LastChange></e:property></e:propertyset>")
				.getBytes(StandardCharsets.UTF_8);
		try {
			URL u = new URL(s.callback);
			synchronized (s) {
				try (Socket k = new Socket(u.getHost(), u.getPort())) {
					k.getOutputStream().write(("NOTIFY " + u.getFile() + " HTTP/1.1\r\nHOST: " + u.getHost() + ":" + u.getPort()
							+ "\r\nCONTENT-TYPE: text/xml; charset=\"utf-8\"\r\nCONTENT-LENGTH: " + body.length
							+ "\r\nNT: upnp:event\r\nNTS: upnp:propchange\r\nSID: " + s.sid + "\r\nSEQ: " + s.seq++
							+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
					k.getOutputStream().write(body);
					k.getInputStream().read();
				}
			}
		} catch (IOException e) {
			subscribers.get(type).remove(s);
		}
	}

	/** SSDP M-SEARCH answers and the Easylink setup answer. */
	private void udp() {
		byte[] buf = new byte[2048];
		while (true) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				String m = new String(buf, 0, p.getLength(), StandardCharsets.UTF_8), answer = null;
				Matcher st = Pattern.compile("(?mi)^ST:\\s*(\\S+)").matcher(m);
				Matcher link = Pattern.compile("(?s)^EASYLINK\nssid=(\\w*)\npwd=(\\w*)\n").matcher(m);
				if (m.startsWith("M-SEARCH") && st.find() && List.of("ssdp:all", "upnp:rootdevice", "uuid:" + uuid,
						DEVICE_TYPE).contains(st.group(1))) {
					answer = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: http://" + address
							+ "/description.xml\r\nSERVER: Linux UPnP/1.0 Toy/1.0\r\nST: " + st.group(1) + "\r\nUSN: uuid:" + uuid
							+ (st.group(1).startsWith("uuid:") ? "" : "::" + st.group(1)) + "\r\n\r\n";
				} else if (link.find()) {
					state.put("essid", text(link.group(1)));
					state.put("wifipwd", text(link.group(2)));
					answer = "ip=" + address + "\nuuid=" + uuid + "\n";
				}
				if (answer != null) {
					byte[] a = answer.getBytes(StandardCharsets.UTF_8);
					udp.send(new DatagramPacket(a, a.length, p.getSocketAddress()));
				}
			} catch (IOException e) {
				if (udp.isClosed())
					return;
			}
		}
	}

	/** One /httpapi.asp command ("name:args"), answered as its callers read it. */
	private String command(String query) {
		String c = query == null ? "" : query.replaceFirst("^command=", "");
		String name = c.contains(":") ? c.substring(0, c.indexOf(':')) : c, arg = c.substring(name.length()).replaceFirst("^:", "");
		switch (name) {
		case "getStatusEx":
			return json("uuid", uuid, "DeviceName", state.get("name"), "MAC", state.get("mac"), "essid",
					hex(state.get("essid")), "firmware", state.get("firmware"));
		case "getStatus":
			return "{\"data\":" + json("ssid", hex(state.get("essid")), "internet", "1") + "}";
		case "wlanGetApListEx": {
			List<String> list = new ArrayList<>();
			for (Map<String, String> a : aps)
				list.add(json("ssid", hex(a.get("ssid")), "channel", a.get("channel"), "rssi", a.get("rssi"), "auth",
						a.get("auth"), "encry", a.get("encry")));
			return counted("res", "aplist", list);
		}
		case "getLocalPlayList": {
			List<String> list = new ArrayList<>();
			for (Map<String, String> t : tracks)
				list.add(json("file", hex(t.get("Path").substring(t.get("Path").lastIndexOf('/') + 1))));
			return counted("num", "locallist", list);
		}
		case "wlanConnectApEx": {
			Matcher m = Pattern.compile("ssid:(\\w*)channel:.*pwd:(\\w*)chext:.*").matcher(arg);
			Map<String, String> ap = null;
			for (Map<String, String> a : aps)
				if (m.matches() && a.get("ssid").equals(text(m.group(1))))
					ap = a;
			boolean ok = ap != null && ("OPEN".equals(ap.get("auth")) || ap.get("pwd").equals(text(m.group(2))));
			if (ok) {
				state.put("essid", ap.get("ssid"));
				state.put("wifipwd", text(m.group(2)));
			}
			state.put("connect", ok ? "OK" : "FAIL");
			return m.matches() ? "OK" : "FAIL";
		}
		case "wlanGetConnectState":
			return state.getOrDefault("connect", "OK");
		case "setDeviceName":
			state.put("name", arg);
			return "OK";
		case "setNetwork":
			state.put("hotspotpwd", arg.substring(arg.indexOf(':') + 1));
			return "OK";
		case "getMvRemoteUpdateStartCheck":
			state.put("upd", "check");
			polls = 0;
			return "OK";
		case "getMvRemoteUpdateStart":
			if (!"found".equals(state.get("upd")))
				return "FAIL";
			state.put("upd", "download");
			polls = 0;
			return "OK";
		case "getMvRemoteUpdateStatus":
			return updateStatus();
		case "getMvRomBurnPrecent":
			if (!"burn".equals(state.get("upd")))
				return json("status", "-1", "progress", "0");
			burn = Math.min(100, burn + 25);
			if (burn == 100) {
				state.put("firmware", state.get("update"));
				state.put("update", "");
				state.remove("upd");
			}
			return json("status", "0", "progress", String.valueOf(burn));
		default:
			return "unknown command";
		}
	}

	/** 10: busy; after a check 40: update found, 20: none; after the download 30: done, burning next. */
	private String updateStatus() {
		switch (state.getOrDefault("upd", "")) {
		case "check":
			if (polls++ < 1)
				return "10";
			boolean found = !state.get("update").isEmpty();
			state.put("upd", found ? "found" : "");
			return found ? "40" : "20";
		case "found":
			return "40";
		case "download":
			if (polls++ < 2)
				return "10";
			state.put("upd", "burn");
			burn = 0;
			return "30";
		case "burn":
			return "30";
		default:
			return "0";
		}
	}

	/** One entry: 0 and the object itself; else the count and an array. */
	private static String counted(String count, String key, List<String> list) {
		return "{\"" + count + "\":\"" + (list.size() == 1 ? 0 : list.size()) + "\",\"" + key + "\":"
				+ (list.size() == 1 ? list.get(0) : "[" + String.join(",", list) + "]") + "}";
	}

	private static String json(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return WebService.json(m);
	}

	/** Text as the toy sends it: the hex of its UTF-8 bytes. */
	public static String hex(String s) {
		StringBuilder b = new StringBuilder();
		for (byte c : s.getBytes(StandardCharsets.UTF_8))
			b.append(String.format("%02X", c & 0xff));
		return b.toString();
	}

	private static String text(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return new String(b, StandardCharsets.UTF_8);
	}
}
