// Stands in for the toy SDK's sample Easylink search: reads a toy's answer ("ip=host[:port]", "uuid=…" lines).
package com.androidwiimusdk.library.smartlinkver2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

public class SampleEasylinkSearchImpl implements EasylinkBroadcastReceiver.SearchExecutor {

	@Override
	public String[] receive(DatagramSocket socket) throws IOException {
		byte[] b = new byte[512];
		DatagramPacket p = new DatagramPacket(b, b.length);
		try {
			socket.receive(p);
		} catch (SocketTimeoutException e) {
			return null;
		}
		String ip = null, uuid = null;
		for (String line : new String(b, 0, p.getLength(), "UTF-8").split("\n")) {
			if (line.startsWith("ip=")) {
				ip = line.substring(3).trim();
			} else if (line.startsWith("uuid=")) {
				uuid = line.substring(5).trim();
			}
		}
		return ip != null && uuid != null ? new String[] { ip, uuid } : null;
	}
}
