// Stands in for the toy SDK's action caller: RenderingControl GetControlDeviceInfo as a SOAP call, and GENA
// subscription to AVTransport events (SUBSCRIBE, NOTIFY received on a loopback listener); work runs off the caller's thread.
package com.androidwiimusdk.library.upnp.impl;

import com.androidwiimusdk.library.upnp.IWiimuActionCallback;
import com.androidwiimusdk.library.upnp.IWiimuSubscriptionEventCallback;
import com.androidwiimusdk.library.upnp.WiimuUpnpTemplate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Argument;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.UPnP;
import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.RemoteDevice;
import org.w3c.dom.Element;

public class WiimuUpnpActionCaller {
	static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1",
			AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
	private static final ExecutorService worker = Executors.newSingleThreadExecutor(UPnP.daemon("upnp-actions"));
	/** SID → {subscription, callback, UDN}. */
	private static final Map<String, Object[]> subscriptions = new HashMap<String, Object[]>();
	private static ServerSocket events;

	public static RenderingControlHelper getRenderingControlHelper() {
		return new RenderingControlHelper();
	}

	public static SubscriptEventHelper getSubscriptEventHelper() {
		return new SubscriptEventHelper();
	}

	public static class RenderingControlHelper {
		public void getControlDeviceInfo(final RemoteDevice device, final IWiimuActionCallback callback) {
			worker.execute(new Runnable() {
				@Override
				public void run() {
					Device d = WiimuUpnpTemplate.getDevice(device);
					Service s = d == null ? null : d.getService(RENDERING_CONTROL);
					Action a = s == null ? null : s.getAction("GetControlDeviceInfo");
					if (a == null) {
						callback.failure(new IOException("no GetControlDeviceInfo on " + device.getDisplayString()));
						return;
					}
					Map<String, String> out = new HashMap<String, String>();
					synchronized (a) {
						a.setArgumentValue("InstanceID", "0");
						if (!a.postControlAction()) {
							callback.failure(new IOException(a.getErrorCode() + " " + a.getErrorDescription()));
							return;
						}
						for (Argument g : a.getOutputArgumentList()) {
							out.put(g.getName(), g.getValue());
						}
					}
					callback.success(out);
				}
			});
		}
	}

	public static class SubscriptEventHelper {
		public void subscriptEventAVTransport(final RemoteDevice device, final IWiimuSubscriptionEventCallback callback) {
			worker.execute(new Runnable() {
				@Override
				public void run() {
					subscribe(device, AV_TRANSPORT, callback);
				}
			});
		}
	}

	/** Ends the subscriptions to a device that is gone. */
	public static void deviceRemoved(RemoteDevice device) {
		synchronized (subscriptions) {
			for (Iterator<Object[]> i = subscriptions.values().iterator(); i.hasNext();) {
				Object[] s = i.next();
				if (s[2].equals(device.getIdentity().getUdn())) {
					i.remove();
					((IWiimuSubscriptionEventCallback) s[1]).ended((GENASubscription) s[0],
							CancelReason.DEVICE_WAS_REMOVED, null);
				}
			}
		}
	}

	private static void subscribe(RemoteDevice device, String type, IWiimuSubscriptionEventCallback callback) {
		GENASubscription sub = new GENASubscription();
		Device d = WiimuUpnpTemplate.getDevice(device);
		Service s = d == null ? null : d.getService(type);
		if (s == null) {
			callback.failed(sub, null, null, "no " + type + " on " + device.getDisplayString());
			return;
		}
		// Held until the SID is stored, so that the first NOTIFY waits for it.
		synchronized (subscriptions) {
			try {
				int port = listen();
				URL u = new URL(s.getEventSubURL());
				Map<String, String> h = exchange(u, "SUBSCRIBE", "CALLBACK: <http://127.0.0.1:" + port
						+ "/>\r\nNT: upnp:event\r\nTIMEOUT: Second-1800\r\n");
				String sid = h.get("SID");
				if (!"200".equals(h.get(" code")) || sid == null) {
					callback.failed(sub, new UpnpResponse(Integer.parseInt(h.get(" code")), h.get(" message")),
							null, "SUBSCRIBE " + h.get(" code"));
					return;
				}
				subscriptions.put(sid, new Object[] { sub, callback, device.getIdentity().getUdn() });
			} catch (Exception e) {
				callback.failed(sub, null, e, e.toString());
				return;
			}
		}
		callback.established(sub);
	}

	/** Sends a body-less request by hand (HttpURLConnection knows no SUBSCRIBE); the answer's headers, upper case. */
	private static Map<String, String> exchange(URL u, String method, String headers) throws IOException {
		UPnP.loopback(u);
		Socket k = new Socket(Proxy.NO_PROXY);
		try {
			k.connect(new InetSocketAddress(u.getHost(), u.getPort() < 0 ? 80 : u.getPort()), 3000);
			k.setSoTimeout(10000);
			k.getOutputStream().write((method + " " + u.getFile() + " HTTP/1.1\r\nHOST: " + u.getHost() + ":"
					+ u.getPort() + "\r\n" + headers + "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
			return UPnP.head(k.getInputStream());
		} finally {
			k.close();
		}
	}

	/** The loopback port that receives NOTIFY, opened once. */
	private static synchronized int listen() throws IOException {
		if (events == null) {
			events = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			UPnP.daemon("upnp-events").newThread(() -> {
				while (true) {
					try (Socket k = events.accept()) {
						k.setSoTimeout(10000);
						notified(k.getInputStream(), k.getOutputStream());
					} catch (Exception e) {
						// a broken NOTIFY
					}
				}
			}).start();
		}
		return events.getLocalPort();
	}

	private static void notified(InputStream in, OutputStream out) throws Exception {
		Map<String, String> h = UPnP.head(in);
		byte[] body = in.readNBytes(Integer.parseInt(h.get("CONTENT-LENGTH")));
		Object[] s;
		synchronized (subscriptions) {
			s = subscriptions.get(h.get("SID"));
		}
		out.write((s == null ? "HTTP/1.1 412 Precondition Failed\r\n" : "HTTP/1.1 200 OK\r\n")
				.concat("Content-Length: 0\r\n\r\n").getBytes("UTF-8"));
		out.flush();
		if (s == null) {
			return;
		}
		GENASubscription sub = (GENASubscription) s[0];
		IWiimuSubscriptionEventCallback callback = (IWiimuSubscriptionEventCallback) s[1];
		for (Element p : UPnP.children(UPnP.parse(new ByteArrayInputStream(body)), "property")) {
			for (Element v : UPnP.children(p, null)) {
				sub.getCurrentValues().put(v.getLocalName(), v.getTextContent());
			}
		}
		long seq = Long.parseLong(h.get("SEQ"));
		if (seq > sub.getCurrentSequence()) {
			callback.eventsMissed(sub, (int) (seq - sub.getCurrentSequence()));
		}
		sub.setCurrentSequence(seq + 1);
		callback.eventReceived(sub);
	}
}
