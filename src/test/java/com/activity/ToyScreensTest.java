package com.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.toys.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ToyScreensTest extends ToyTestBase {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void storyShowsTheToysAlbumsAndTracks() throws Exception {
		connect();
		Robolectric.buildActivity(MainActivity.class).setup();
		StoryActivity story = Robolectric.buildActivity(StoryActivity.class).setup().get();
		ListView list = story.findViewById(R.id.story_list);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		shadowOf(list).populateItems();
		assertEquals("english", text(list.getChildAt(0), R.id.txt_name));
		assertEquals("ABC Song", text(list.getChildAt(0), R.id.class_txt1));
		assertEquals("三只小猪", text(list.getChildAt(4), R.id.class_txt3));
		assertEquals(View.GONE, story.findViewById(R.id.layout_loading).getVisibility());
	}

	/** Its firmware update flow: ToySettingActivityTest; the toy's Wi-Fi list and connect: ToyConnWifiDialogTest. */
	@Test
	public void toySettingShowsTheToysWifi() throws Exception {
		connect();
		ToySettingActivity setting = Robolectric.buildActivity(ToySettingActivity.class).setup().get();
		until(() -> "HomeNet".equals(text(setting.getWindow().getDecorView(), R.id.wifi_name)));
	}
}
