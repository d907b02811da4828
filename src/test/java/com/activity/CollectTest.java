package com.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.bean.MediaItem;
import com.example.toys.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CollectTest extends ToyTestBase {
	/** Play screen: the heart collects the playing track, a second tap uncollects it. */
	@Test
	public void heartCollectsThenUncollects() throws Exception {
		connect();
		String url = "http://app.vendor.example/Themes/media/101.mp3";
		MainActivity.urls.add(new MediaItem("101", "小星星", url, "", "", ""));
		MainActivity.index = 0;
		MediaPlayActivity a = Robolectric.buildActivity(MediaPlayActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MediaPlayActivity.class).putExtra("storyname", "小星星"))
				.setup().get();
		Map<String, String> c = Map.of("UUID", toy.uuid, "file_id", "101", "file_url", url);
		a.findViewById(R.id.enjoy_btn).performClick();
		until(() -> web.collects.contains(c));
		assertEquals("已添加到收藏夹", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.enjoy_btn).performClick();
		until(() -> !web.collects.contains(c));
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
	}
}
