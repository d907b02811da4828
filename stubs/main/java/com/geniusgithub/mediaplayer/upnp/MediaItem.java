// Stands in for the media player's upnp.MediaItem: one DIDL-Lite item of a media server (title, res URL).
package com.geniusgithub.mediaplayer.upnp;

public class MediaItem {
	private final String title;
	private final String res;

	public MediaItem(String title, String res) {
		this.title = title;
		this.res = res;
	}

	public String getTitle() {
		return title;
	}

	public String getRes() {
		return res;
	}
}
