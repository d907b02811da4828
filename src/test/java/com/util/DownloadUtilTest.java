package com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.activity.ToyTestBase;
import com.bean.MediaItem;
import com.main.BaseApplication;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class DownloadUtilTest extends ToyTestBase {

	@Test
	public void browseListReadsEveryPageGroupedByAlbum() throws Exception {
		connect();
		until(() -> !com.geniusgithub.mediaplayer.proxy.AllShareProxy.getInstance(RuntimeEnvironment.getApplication())
				.getDMSPlayDeviceList().isEmpty());
		HashMap<String, List<MediaItem>> albums = DownloadUtil.browseList();
		// 12 tracks on 3 pages of 5
		assertEquals(5, albums.size());
		List<MediaItem> story = albums.get("story");
		assertEquals(4, story.size());
		assertEquals("小马过河", story.get(0).getMediaName());
		assertEquals("/mnt/usb/story/xiaohongmao.mp3", story.get(3).getMediaSummary());
		assertEquals("守株待兔", albums.get("idiom").get(0).getMediaName());
		assertEquals("12", albums.get("idiom").get(0).getMediaId());
	}

	@Test
	public void browseListWithoutToyFails() {
		BaseApplication.RemoteDevice = null;
		assertNull(DownloadUtil.browseList());
		List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertTrue(sent.stream().anyMatch(i -> Consts.FAILED.equals(i.getAction())));
	}
}
