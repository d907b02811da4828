// Stands in for CyberLink's XML/HTTP plumbing: DOM helpers, XML escaping, SOAP envelope, HTTP head reading, direct (proxy-free) HTTP
// and daemon threads for the UPnP stand-ins.
package org.cybergarage.upnp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadFactory;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class UPnP {

	private UPnP() {
	}

	/** Refuses a URL whose host is not a loopback address (nothing off this machine). */
	public static void loopback(URL url) throws IOException {
		if (!InetAddress.getByName(url.getHost()).isLoopbackAddress()) {
			throw new IOException("not a loopback address: " + url);
		}
	}

	/** Opens a connection to a loopback URL only, never through the JVM's HTTP proxy. */
	public static HttpURLConnection open(URL url) throws IOException {
		loopback(url);
		HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
		c.setConnectTimeout(3000);
		c.setReadTimeout(10000);
		return c;
	}

	public static Element parse(InputStream in) throws IOException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			return f.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
	}

	public static Element get(URL url) throws IOException {
		HttpURLConnection c = open(url);
		if (c.getResponseCode() != 200) {
			throw new IOException(url + ": HTTP " + c.getResponseCode());
		}
		return parse(c.getInputStream());
	}

	static String name(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	/** Child elements, all of them when name is null. */
	public static List<Element> children(Element e, String name) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || name.equals(name(n)))) {
				list.add((Element) n);
			}
		}
		return list;
	}

	public static Element child(Element e, String name) {
		List<Element> list = children(e, name);
		return list.isEmpty() ? null : list.get(0);
	}

	public static String text(Element e, String name) {
		Element c = child(e, name);
		return c == null ? null : c.getTextContent().trim();
	}

	/** Threads that do not keep the process alive, all with this name. */
	public static ThreadFactory daemon(final String name) {
		return r -> {
			Thread t = new Thread(r, name);
			t.setDaemon(true);
			return t;
		};
	}

	public static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body + "</s:Body></s:Envelope>";
	}

	/** Reads a request or status line and the headers: keys upper case, the line's parts as " code", " message". */
	public static Map<String, String> head(InputStream in) throws IOException {
		Map<String, String> h = new HashMap<String, String>();
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		boolean first = true;
		for (int c; (c = in.read()) >= 0;) {
			if (c != '\n') {
				line.write(c);
				continue;
			}
			String l = line.toString("UTF-8").trim();
			line.reset();
			if (l.isEmpty()) {
				break;
			}
			if (first) {
				String[] p = l.split(" ", 3);
				h.put(" code", p.length > 1 ? p[1] : "");
				h.put(" message", p.length > 2 ? p[2] : "");
				first = false;
			} else if (l.indexOf(':') > 0) {
				h.put(l.substring(0, l.indexOf(':')).trim().toUpperCase(), l.substring(l.indexOf(':') + 1).trim());
			}
		}
		return h;
	}

	public static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
