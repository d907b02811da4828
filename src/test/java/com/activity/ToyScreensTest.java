package com.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.example.toys.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ToyScreensTest extends ToyTestBase {
	/** The toy's albums from every BrowseMedia page (12 tracks, 5 a page), each row with its first tracks. */
	@Test
	public void storyShowsTheToysAlbumsAndTracks() throws Exception {
		connect();
		Robolectric.buildActivity(MainActivity.class).setup();
		StoryActivity story = Robolectric.buildActivity(StoryActivity.class).setup().get();
		ListView list = story.findViewById(R.id.story_list);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		shadowOf(list).populateItems();
		assertEquals("english", text(list.getChildAt(0).findViewById(R.id.txt_name)));
		assertEquals("ABC Song", text(list.getChildAt(0).findViewById(R.id.class_txt1)));
		assertEquals("三只小猪", text(list.getChildAt(4).findViewById(R.id.class_txt3)));
		assertEquals(View.GONE, story.findViewById(R.id.layout_loading).getVisibility());
	}
}
