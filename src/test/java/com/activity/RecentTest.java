package com.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.bean.MediaItem;
import com.example.toys.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RecentTest extends ToyTestBase {
	/** What MainActivity played, newest first, and still so when the list is opened again. */
	@Test
	public void recentListShowsWhatWasPlayed() throws Exception {
		connect();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		for (String name : new String[] { "小星星", "两只老虎" }) {
			main.playMedia(new MediaItem(name, name, "http://app.vendor.example/" + name + ".mp3", "", "", ""));
			until(() -> shadowOf(main).peekNextStartedActivity() != null);
			shadowOf(main).getNextStartedActivity();
		}
		for (int i = 0; i < 2; i++) {
			RecentActivity a = Robolectric.setupActivity(RecentActivity.class);
			assertEquals("两只老虎|小星星|", rows(a.findViewById(R.id.recent_listview)));
		}
	}
}
