/*
 * Converts a list of media items into a playlist XML string with numbered track elements, and
 * parses such a string back into items. Each track carries the URL, an id and an entity-escaped
 * DIDL-Lite metadata block whose title and artist are escaped twice by escape and recovered by
 * unescape. Parsing finds every field with indexOf and substring rather than an XML parser, so it
 * depends on the exact tag text this class writes.
 */
package com.util;

import android.content.Intent;

import com.activity.MainActivity;
import com.bean.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class AppendListUtils {

	public static String ListToString(List<MediaItem> urls) {
		String queuecontent;

		// Walks backward so a removal doesn't shift indices not yet visited. Entries whose summary
		// is the text null are dropped from both the given list and MainActivity.appendUrls at the
		// same index, which requires the two lists to stay index-aligned.
		for (int i = urls.size() - 1; i >= 0; i--) {
			if (urls.get(i).getMediaSummary().equals("null")) {
				urls.remove(i);
				MainActivity.appendUrls.remove(i);
			}
		}

		if (urls.size() != 0) {
			queuecontent = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ "<PlayList><ListName>MyfavoriteQueue</ListName><ListInfo><SourceName>MyfavoriteQueue</SourceName><TrackNumber>"
					+ urls.size()
					+ "</TrackNumber><SearchUrl>"
					+ "</SearchUrl></ListInfo>" + "<Tracks>";
			for (int i = 0; i < urls.size(); i++) {

				// Track tags carry their 1-based position in the name, Track1, Track2 and so on,
				// which is how StringToList finds them.
				queuecontent += "<Track"
						+ (i + 1)
						+ "><Source>MyfavoriteQueue</Source>"
						+ "<URL>"
						+ urls.get(i).getMediaSummary()
						+ "</URL>"
						+ "<Metadata>&lt;DIDL-Lite xmlns:dc=&quot;http://purl.org/dc/elements/1.1/&quot; xmlns:upnp=&quot;urn:schemas-upnp-org:metadata-1-0/upnp/&quot; xmlns:song=&quot;www.wiimu.com/song/&quot; xmlns=&quot;urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/&quot;>"
						+ "&lt;upnp:class&gt;object.item.audioItem.musicTrack&lt;/upnp:class&gt;&lt;item&gt;"
						+ "&lt;song:bitrate&gt;320&lt;/song:bitrate&gt;&lt;song:id&gt;&lt;/song:id&gt;"
						+ "&lt;song: singerid&gt;1022413&lt;/song: singerid&gt;"
						+ "&lt;song: albumid&gt;1187606&lt;/song: albumid&gt;"
						+ "&lt;resprotocolInfo=&quot;http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;&quot; duration=&quot;266000&quot;&gt;"
						+ urls.get(i).getMediaSummary()
						+ "&lt;/resprotocolInfo&gt;"
						+ "&lt;dc:title&gt;"
						+ escape(urls.get(i).getMediaName())
						+ "&lt;/dc:title&gt;"
						+ "&lt;upnp:artist&gt;"
						+ escape(urls.get(i).getMediaLrc())
						+ "&lt;/upnp:artist&gt;"
						+ "&lt;upnp: album&gt;&lt;/upnp: album&gt;"
						+ "&lt;upnp: albumArtURI&gt;&lt;/upnp: albumArtURI&gt;"
						+ "&lt;/item&gt;&lt;/DIDL-Lite&gt;</Metadata>"
						+ "<Id>"
						+ urls.get(i).getMediaId()
						+ "</Id>"
						+ "</Track"
						+ (i + 1) + ">";
			}

			queuecontent += "</Tracks></PlayList>";
			LogUtils.e("test", queuecontent);

		} else {
			// With no tracks left, the result stops after the opening Tracks tag with TrackNumber
			// 0; StringToList reads only that count, so it yields an empty list.
			queuecontent = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ "<PlayList><ListName>MyfavoriteQueue</ListName><ListInfo><SourceName>MyfavoriteQueue</SourceName><TrackNumber>0"
					+ "</TrackNumber><SearchUrl>"
					+ "</SearchUrl></ListInfo>" + "<Tracks>";

		}

		return queuecontent;
	}

	public static List<MediaItem> StringToList(String string) {
		LogUtils.e("stringtolist", string);
		List<MediaItem> items = new ArrayList<MediaItem>();
		String track;

		String tracknumber = string.substring(string.indexOf("<TrackNumber>")
				+ "<TrackNumber>".length(),
				string.indexOf("</TrackNumber>"));
		for (int i = 0; i < Integer.parseInt(tracknumber); i++) {
			// The closing bracket in the searched tag keeps Track1 from matching inside Track10;
			// the cut includes the opening tag and ends before the closing one.
			track = string.substring(string.indexOf("<Track" + (i + 1) + ">"),
					string.indexOf("</Track" + (i + 1) + ">"));
			if (stringToMediaItem(track) != null)
				items.add(stringToMediaItem(track));
		}
		return items;
	}

	public static MediaItem stringToMediaItem(String string) {
		LogUtils.e("utils", string);

		MediaItem item = new MediaItem();
		// The URL is cut outside the try, so a track without URL tags throws out of this method
		// instead of returning null.
		String url = string.substring(string.indexOf("<URL>") + "<URL>".length(),
				string.indexOf("</URL>"));
		String name;
		String lrc;
		String id = "0";
		try {

			// The first match of dc:title&gt; is the opening tag, since the closing one reads
			// /dc:title. A missing title or artist makes substring throw, which broadcasts
			// media_list_append and skips the track.
			name = string.substring(string.indexOf("dc:title&gt;")
					+ "dc:title&gt;".length(),
					string.indexOf("&lt;/dc:title"));
			lrc = string.substring(string.indexOf("&lt;upnp:artist&gt;")
					+ "&lt;upnp:artist&gt;".length(),
					string.indexOf("&lt;/upnp:artist"));
			if (string.contains("<Id>")) {
				id = string.substring(string.indexOf("<Id>") + "<Id>".length(),
						string.indexOf("</Id>"));
			}
		} catch (Exception e) {
			MainActivity.getinstence().sendBroadcast(
					new Intent("media_list_append"));
			return null;
		}
		item.setMediaId(id);
		item.setMediaSummary(url);
		item.setMediaName(unescape(name));
		item.setMediaLrc(unescape(lrc));
		return item;

	}

	/** Text of the metadata, which is XML escaped inside the play list's XML: escaped twice. */
	private static String escape(String text) {
		// Ampersands are replaced first so the ones added here aren't escaped again: A&B becomes
		// A&amp;amp;B, which reads as A&B after both XML decodings. A null text becomes the word
		// null.
		return String.valueOf(text).replace("&", "&amp;amp;").replace("<", "&amp;lt;").replace(">", "&amp;gt;");
	}

	private static String unescape(String text) {
		// Ampersand is restored last for the same reason: a title containing &lt; is stored as
		// &amp;amp;lt;, which holds no &amp;lt; match, so it comes back as &lt;.
		return text.replace("&amp;lt;", "<").replace("&amp;gt;", ">").replace("&amp;amp;", "&");
	}
}
