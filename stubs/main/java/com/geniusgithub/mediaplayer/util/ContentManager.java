// Stands in for the media player's ContentManager: the stack of folder listings browsed so far.
package com.geniusgithub.mediaplayer.util;

import com.geniusgithub.mediaplayer.upnp.MediaItem;

import java.util.List;
import java.util.Stack;

public class ContentManager {
	private static final ContentManager instance = new ContentManager();
	private final Stack<List<MediaItem>> mStack = new Stack<List<MediaItem>>();

	public static ContentManager getInstance() {
		return instance;
	}

	public synchronized void pushListItem(List<MediaItem> list) {
		mStack.push(list);
	}

	public synchronized void clear() {
		mStack.clear();
	}
}
