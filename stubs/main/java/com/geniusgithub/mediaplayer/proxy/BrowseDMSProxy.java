// Stands in for the media player's BrowseDMSProxy: a ContentDirectory Browse (SOAP) of the selected media server's root, on a worker thread.
package com.geniusgithub.mediaplayer.proxy;

import android.content.Context;
import android.util.Xml;

import com.geniusgithub.mediaplayer.upnp.MediaItem;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.xmlpull.v1.XmlPullParser;

public class BrowseDMSProxy {

	public static interface BrowseRequestCallback {
		public void onGetItems(final List<MediaItem> list);
	}

	/** Browses the root of AllShareProxy's selected media server; the callback gets its items, or null on failure. */
	public static void syncGetDirectory(final Context context, final BrowseRequestCallback callback) {
		new Thread("browse-dms") {
			@Override
			public void run() {
				callback.onGetItems(browse(AllShareProxy.getInstance(context).getDMSSelectedDevice()));
			}
		}.start();
	}

	private static List<MediaItem> browse(Device device) {
		try {
			Action action = device.getService("urn:schemas-upnp-org:service:ContentDirectory:1").getAction("Browse");
			action.setArgumentValue("ObjectID", "0");
			action.setArgumentValue("BrowseFlag", "BrowseDirectChildren");
			action.setArgumentValue("Filter", "*");
			action.setArgumentValue("StartingIndex", "0");
			action.setArgumentValue("RequestedCount", "0");
			action.setArgumentValue("SortCriteria", "");
			if (!action.postControlAction()) {
				return null;
			}
			XmlPullParser p = Xml.newPullParser();
			p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			p.setInput(new StringReader(action.getOutputArgumentList().getArgument("Result").getValue()));
			List<MediaItem> items = new ArrayList<MediaItem>();
			String title = null, res = null;
			for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
				if (ev == XmlPullParser.START_TAG && p.getName().equals("title")) {
					title = p.nextText();
				} else if (ev == XmlPullParser.START_TAG && p.getName().equals("res") && res == null) {
					res = p.nextText();
				} else if (ev == XmlPullParser.END_TAG && p.getName().equals("item")) {
					items.add(new MediaItem(title, res));
					title = res = null;
				}
			}
			return items;
		} catch (Exception e) {
			return null;
		}
	}
}
