// Stands in for CyberLink's ControlPoint: SSDP M-SEARCH sent by unicast UDP to the loopback host:port list of the
// "upnp.search.addresses" setting (no multicast), descriptions read over HTTP; one stack per process (shared()).
package org.cybergarage.upnp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.cybergarage.upnp.device.DeviceChangeListener;

import android.util.Log;

public class ControlPoint {
	/** System property: comma-separated host:port list, loopback hosts only, that M-SEARCH is sent to. */
	public static final String SEARCH_ADDRESSES = "upnp.search.addresses";
	/** Seconds between the searches that stand in for the devices' periodic alive messages. */
	private static final int INTERVAL = 5;
	private static ControlPoint shared;

	private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	private final Map<String, Long> seen = new HashMap<String, Long>();
	private final List<DeviceChangeListener> listeners = new CopyOnWriteArrayList<DeviceChangeListener>();
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(UPnP.daemon("upnp-control-point"));
	private boolean started;
	private volatile int expiry = 30;

	public static synchronized ControlPoint shared() {
		if (shared == null) {
			shared = new ControlPoint();
		}
		return shared;
	}

	/** The loopback addresses of the setting; other hosts are left out (nothing off this machine). */
	public static List<InetSocketAddress> searchAddresses() {
		List<InetSocketAddress> list = new ArrayList<InetSocketAddress>();
		for (String a : System.getProperty(SEARCH_ADDRESSES, "").split(",")) {
			int c = a.lastIndexOf(':');
			try {
				InetAddress host = InetAddress.getByName(a.substring(0, c).trim());
				if (host.isLoopbackAddress()) {
					list.add(new InetSocketAddress(host, Integer.parseInt(a.substring(c + 1).trim())));
				}
			} catch (Exception e) {
				// not host:port
			}
		}
		return list;
	}

	/** A device unanswered for this many seconds is dropped. */
	public void setExpiry(int seconds) {
		expiry = seconds;
	}

	/** Searches now and then every few seconds; once started, a further call only searches. */
	public synchronized void start() {
		if (started) {
			search();
		} else {
			started = true;
			executor.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					round();
				}
			}, 0, INTERVAL, TimeUnit.SECONDS);
		}
	}

	public void search() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				round();
			}
		});
	}

	public List<Device> getDeviceList() {
		synchronized (devices) {
			return new ArrayList<Device>(devices.values());
		}
	}

	/** The listener is then told of every device already known, on the control point's thread. */
	public void addDeviceChangeListener(final DeviceChangeListener l) {
		// CyberLink's addDeviceChangeListener only adds the listener, without replaying the
		// devices already known.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				listeners.add(l);
				for (Device d : getDeviceList()) {
					tell(l, d, true);
				}
			}
		});
	}

	public void removeDeviceChangeListener(DeviceChangeListener l) {
		listeners.remove(l);
	}

	/** Forgets every device (each listener is told), so that the next search finds them as new. */
	public void removeAllDevices() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				for (Device d : getDeviceList()) {
					remove(d.getUDN());
				}
			}
		});
	}

	private void round() {
		long now = System.currentTimeMillis();
		List<InetSocketAddress> to = searchAddresses();
		DatagramSocket s = null;
		try {
			s = new DatagramSocket(0, InetAddress.getLoopbackAddress());
			for (InetSocketAddress a : to) {
				byte[] m = ("M-SEARCH * HTTP/1.1\r\nHOST: " + a.getHostString() + ":" + a.getPort()
						+ "\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: upnp:rootdevice\r\n\r\n").getBytes("UTF-8");
				s.send(new DatagramPacket(m, m.length, a));
			}
			s.setSoTimeout(1000);
			byte[] buf = new byte[2048];
			for (int answered = 0; answered < to.size(); answered++) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				s.receive(p);
				answer(UPnP.head(new ByteArrayInputStream(buf, 0, p.getLength())));
			}
		} catch (SocketTimeoutException e) {
			// an address did not answer
		} catch (Exception e) {
			Log.w("ControlPoint", "search: " + e);
		} finally {
			if (s != null) {
				s.close();
			}
		}
		for (Device d : getDeviceList()) {
			Long t = seen.get(d.getUDN());
			if (t == null || t < now - expiry * 1000L) {
				remove(d.getUDN());
			}
		}
	}

	private void answer(Map<String, String> response) {
		String usn = response.get("USN"), location = response.get("LOCATION");
		if (!"200".equals(response.get(" code")) || usn == null || location == null) {
			return;
		}
		String udn = usn.split("::")[0];
		if (devices.containsKey(udn)) {
			seen.put(udn, System.currentTimeMillis());
			return;
		}
		try {
			Device d = new Device(new URL(location));
			synchronized (devices) {
				devices.put(d.getUDN(), d);
			}
			seen.put(d.getUDN(), System.currentTimeMillis());
			for (DeviceChangeListener l : listeners) {
				tell(l, d, true);
			}
		} catch (IOException e) {
			Log.w("ControlPoint", location + ": " + e);
		}
	}

	private void remove(String udn) {
		Device d;
		synchronized (devices) {
			d = devices.remove(udn);
		}
		seen.remove(udn);
		if (d != null) {
			for (DeviceChangeListener l : listeners) {
				tell(l, d, false);
			}
		}
	}

	private static void tell(DeviceChangeListener l, Device d, boolean added) {
		try {
			if (added) {
				l.deviceAdded(d);
			} else {
				l.deviceRemoved(d);
			}
		} catch (RuntimeException e) {
			Log.e("ControlPoint", "listener", e);
		}
	}
}
