// Stands in for the media server's MediaServerProxy: UPnP media server "MyPhone" on 127.0.0.1 sharing the phone's audio (MediaStore) by HTTP, ContentDirectory Browse and unicast SSDP.
package com.github.mediaserver.server.center;

import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.github.mediaserver.util.CommonLog;
import com.github.mediaserver.util.LogFactory;
import com.main.BaseApplication;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.UPnP;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaServerProxy {

	public static final String NAME = "MyPhone";
	static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaServer:1";
	static final String CDS = "urn:schemas-upnp-org:service:ContentDirectory:1";
	private static final CommonLog log = LogFactory.createLog();
	private static final MediaServerProxy instance = new MediaServerProxy();

	private final String uuid = "uuid:" + UUID.randomUUID();
	private HttpServer mHttp;
	private DatagramSocket mSsdp;
	private String mBase;

	public static MediaServerProxy getInstance() {
		return instance;
	}

	public synchronized boolean startEngine() {
		if (mHttp != null) {
			return true;
		}
		try {
			mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			mHttp.createContext("/", this::handle);
			mHttp.setExecutor(Executors.newCachedThreadPool(UPnP.daemon("mediaserver-http")));
			mHttp.start();
			mBase = "http://127.0.0.1:" + mHttp.getAddress().getPort();
			// SSDP: no multicast here, so the server's unicast UDP address joins the process's search setting
			final DatagramSocket ssdp = mSsdp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
			UPnP.daemon("mediaserver-ssdp").newThread(() -> ssdp(ssdp, mBase)).start();
			searchSetting("127.0.0.1:" + ssdp.getLocalPort(), true);
			BaseApplication app = BaseApplication.getInstance();
			app.updateDevInfo(Environment.getExternalStorageDirectory().getPath(), NAME, uuid);
			app.setDevStatus(true);
			log.d("media server up at " + mBase);
			return true;
		} catch (Exception e) {
			log.e(e);
			stopEngine();
			return false;
		}
	}

	public synchronized boolean stopEngine() {
		if (mSsdp != null) {
			searchSetting("127.0.0.1:" + mSsdp.getLocalPort(), false);
			mSsdp.close();
			mSsdp = null;
		}
		if (mHttp != null) {
			mHttp.stop(0);
			mHttp = null;
			BaseApplication.getInstance().setDevStatus(false);
		}
		return true;
	}

	public synchronized boolean restartEngine() {
		stopEngine();
		return startEngine();
	}

	private static synchronized void searchSetting(String own, boolean add) {
		List<String> list = new ArrayList<String>(Arrays.asList(System.getProperty(ControlPoint.SEARCH_ADDRESSES, "").split(",")));
		list.removeIf(a -> a.isEmpty() || a.equals(own));
		if (add) {
			list.add(own);
		}
		System.setProperty(ControlPoint.SEARCH_ADDRESSES, String.join(",", list));
	}

	/** Answers the M-SEARCHes for this root device, its type or its ContentDirectory. */
	private void ssdp(DatagramSocket s, String base) {
		byte[] buf = new byte[2048];
		while (!s.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				s.receive(p);
				String m = new String(buf, 0, p.getLength(), StandardCharsets.UTF_8);
				Matcher st = Pattern.compile("(?mi)^ST:\\s*(\\S+)").matcher(m);
				if (m.startsWith("M-SEARCH") && st.find()
						&& Arrays.asList("ssdp:all", "upnp:rootdevice", uuid, DEVICE_TYPE, CDS).contains(st.group(1))) {
					String t = st.group(1);
					byte[] a = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + base + "/description.xml\r\n"
							+ "SERVER: Android UPnP/1.0 MediaServer/1.0\r\nST: " + t + "\r\nUSN: " + uuid + (t.equals(uuid) ? "" : "::" + t)
							+ "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
					s.send(new DatagramPacket(a, a.length, p.getSocketAddress()));
				}
			} catch (IOException e) {
				// closed by stopEngine, or one bad packet
			}
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.equals("/description.xml")) {
				send(ex, 200, "text/xml", description());
			} else if (path.equals("/cds/scpd.xml")) {
				send(ex, 200, "text/xml", scpd());
			} else if (path.equals("/cds/control")) {
				browse(ex);
			} else if (path.startsWith("/audio/")) {
				audio(ex, path.substring(7));
			} else {
				send(ex, 404, "text/plain", "not found");
			}
		} finally {
			ex.close();
		}
	}

	private String description() {
		return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
				+ "<URLBase>" + mBase + "</URLBase><device><deviceType>" + DEVICE_TYPE + "</deviceType><friendlyName>" + NAME
				+ "</friendlyName><manufacturer>toys</manufacturer><modelName>MediaServer</modelName><UDN>" + uuid + "</UDN>"
				+ "<serviceList><service><serviceType>" + CDS + "</serviceType><serviceId>urn:upnp-org:serviceId:ContentDirectory</serviceId>"
				+ "<SCPDURL>/cds/scpd.xml</SCPDURL><controlURL>/cds/control</controlURL><eventSubURL>/cds/event</eventSubURL></service></serviceList></device></root>";
	}

	private static String scpd() {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?><scpd xmlns=\"urn:schemas-upnp-org:service-1-0\"><specVersion><major>1</major>"
				+ "<minor>0</minor></specVersion><actionList><action><name>Browse</name><argumentList>");
		String[] args = "ObjectID BrowseFlag Filter StartingIndex RequestedCount SortCriteria Result NumberReturned TotalMatches UpdateID".split(" ");
		for (int i = 0; i < args.length; i++) {
			b.append("<argument><name>").append(args[i]).append("</name><direction>").append(i < 6 ? "in" : "out").append("</direction></argument>");
		}
		return b.append("</argumentList></action></actionList></scpd>").toString();
	}

	/** ContentDirectory Browse of the root "0": the audio files as DIDL-Lite items, paged by StartingIndex/RequestedCount. */
	private void browse(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (!"0".equals(arg(body, "ObjectID"))) {
			send(ex, 500, "text/xml; charset=\"utf-8\"", UPnP.envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
					+ "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>701</errorCode><errorDescription>No such object</errorDescription></UPnPError></detail></s:Fault>"));
			return;
		}
		List<String[]> rows = audioRows();
		int start = Math.min(parse(arg(body, "StartingIndex")), rows.size());
		int count = parse(arg(body, "RequestedCount"));
		int end = count > 0 ? Math.min(rows.size(), start + count) : rows.size();
		StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
		for (String[] r : rows.subList(start, end)) {
			didl.append("<item id=\"").append(UPnP.escape(r[0])).append("\" parentID=\"0\" restricted=\"1\"><dc:title>").append(UPnP.escape(r[1]))
					.append("</dc:title><upnp:class>object.item.audioItem.musicTrack</upnp:class><res protocolInfo=\"http-get:*:")
					.append(UPnP.escape(r[3])).append(":*\" size=\"").append(new File(r[2]).length()).append("\">")
					.append(UPnP.escape(mBase + "/audio/" + r[0])).append("</res></item>");
		}
		didl.append("</DIDL-Lite>");
		send(ex, 200, "text/xml; charset=\"utf-8\"", UPnP.envelope("<u:BrowseResponse xmlns:u=\"" + CDS + "\"><Result>" + UPnP.escape(didl.toString())
				+ "</Result><NumberReturned>" + (end - start) + "</NumberReturned><TotalMatches>" + rows.size()
				+ "</TotalMatches><UpdateID>1</UpdateID></u:BrowseResponse>"));
	}

	private void audio(HttpExchange ex, String id) throws IOException {
		for (String[] r : audioRows()) {
			if (r[0].equals(id)) {
				File f = new File(r[2]);
				ex.getResponseHeaders().set("Content-Type", r[3]);
				boolean head = "HEAD".equals(ex.getRequestMethod());
				ex.sendResponseHeaders(200, head ? -1 : f.length());
				if (!head) {
					try (InputStream in = new FileInputStream(f); OutputStream out = ex.getResponseBody()) {
						in.transferTo(out);
					}
				}
				return;
			}
		}
		send(ex, 404, "text/plain", "no such audio");
	}

	/** The phone's audio files still on disk: {id, title, path, mime}. */
	private List<String[]> audioRows() {
		List<String[]> rows = new ArrayList<String[]>();
		Cursor c = BaseApplication.getInstance().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
						MediaStore.Audio.Media.MIME_TYPE }, null, null, MediaStore.Audio.Media.TITLE);
		if (c == null) {
			return rows;
		}
		try {
			for (boolean ok = c.moveToFirst(); ok; ok = c.moveToNext()) {
				String[] r = { c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)),
						c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)),
						c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)),
						c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)) };
				if (r[2] != null && new File(r[2]).isFile()) {
					rows.add(r);
				}
			}
		} finally {
			c.close();
		}
		return rows;
	}

	private static String arg(String body, String name) {
		Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "(?:\\s[^>]*)?>([^<]*)<").matcher(body);
		return m.find() ? m.group(1).trim() : "";
	}

	private static int parse(String s) {
		try {
			return Math.max(0, Integer.parseInt(s));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
	}
}
