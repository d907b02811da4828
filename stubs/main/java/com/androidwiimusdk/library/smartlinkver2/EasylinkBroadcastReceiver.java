// Stands in for the toy SDK's Easylink one-key Wi-Fi setup: the phone's Wi-Fi name and the typed password are sent
// as UDP datagrams to the loopback host:port list of "upnp.search.addresses" (standing in for the LAN broadcast)
// until a toy answers with its address and uuid (read by the search executor) or the caller stops it.
package com.androidwiimusdk.library.smartlinkver2;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.cybergarage.upnp.ControlPoint;

public class EasylinkBroadcastReceiver {
	private static final int FREQUENCY = 200;
	private Context context;
	private SearchExecutor executor = new SampleEasylinkSearchImpl();
	private volatile Thread sender;

	/** Reads a toy's answer from the socket: {ip, uuid}, or null when none came before the socket's timeout. */
	public interface SearchExecutor {
		String[] receive(DatagramSocket socket) throws IOException;
	}

	public void onCreate(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setEasylinkSearchExecutor(SearchExecutor executor) {
		this.executor = executor;
	}

	public void onStartEasylink(Context context, final String password, final OnLinkingListener listener) {
		WifiManager wm = (WifiManager) (this.context != null ? this.context : context.getApplicationContext())
				.getSystemService(Context.WIFI_SERVICE);
		final String ssid = wm.getConnectionInfo().getSSID().replaceAll("^\"|\"$", "");
		sender = new Thread("easylink") {
			@Override
			public void run() {
				send(this, ssid, password, listener);
			}
		};
		sender.start();
	}

	public void onStopEasylink() {
		sender = null;
	}

	private void send(Thread me, String ssid, String password, OnLinkingListener listener) {
		listener.onStart();
		DatagramSocket s = null;
		try {
			s = new DatagramSocket(0, InetAddress.getLoopbackAddress());
			s.setSoTimeout(FREQUENCY);
			byte[] m = ("EASYLINK\nssid=" + hex(ssid) + "\npwd=" + hex(password) + "\n").getBytes("UTF-8");
			for (int counter = 0; sender == me; counter += FREQUENCY) {
				listener.onSending(counter, FREQUENCY);
				for (InetSocketAddress a : ControlPoint.searchAddresses()) {
					s.send(new DatagramPacket(m, m.length, a));
				}
				String[] found = executor.receive(s);
				if (found != null && sender == me) {
					sender = null;
					listener.onLinkCompleted(found[0], found[1]);
					return;
				}
			}
		} catch (IOException e) {
			listener.onSendFailure(e);
		} finally {
			if (s != null) {
				s.close();
			}
		}
		listener.onStop();
	}

	private static String hex(String s) throws IOException {
		StringBuilder b = new StringBuilder();
		for (byte c : s.getBytes("UTF-8")) {
			b.append(String.format("%02X", c & 0xff));
		}
		return b.toString();
	}
}
