// Stands in for CyberLink's XML/HTTP plumbing: DOM helpers, XML escaping and direct (proxy-free) HTTP for the UPnP stand-ins.
package org.cybergarage.upnp;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class UPnP {

	private UPnP() {
	}

	/** Opens a connection to a loopback URL only, never through the JVM's HTTP proxy. */
	public static HttpURLConnection open(URL url) throws IOException {
		if (!InetAddress.getByName(url.getHost()).isLoopbackAddress()) {
			throw new IOException("not a loopback address: " + url);
		}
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

	public static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
