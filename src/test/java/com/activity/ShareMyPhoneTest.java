/*
 * Tests sharing the phone's own audio. A tap on the story screen's phone icon opens the media
 * server, and the phone appears as a device named MyPhone. The media list shows only tracks whose
 * files exist, and a track's URL serves the file's bytes until the list screen is destroyed. A
 * second test counts the story tag's log entries to check that the device search runs once however
 * often the icon is tapped, and not after the screen goes. A third checks that DMSService reopens
 * sharing left on and closes it on destroy.
 */
package com.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.widget.ListView;

import com.bean.MediaItem;
import com.example.toys.R;
import com.geniusgithub.mediaplayer.proxy.AllShareProxy;
import com.main.BaseApplication;
import com.github.mediaserver.server.center.MediaServerProxy;
import com.server.DMSService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ShareMyPhoneTest extends ToyTestBase {
	@Test
	public void sharePhone_findsMyPhone_listsPlayableAudio_thenStops() throws Exception {
		// A real temporary file with known bytes lets the served URL be compared byte for byte.
		File song = File.createTempFile("star", ".mp3");
		song.deleteOnExit();
		Files.write(song.toPath(), "ID3 little star".getBytes("UTF-8"));
		// Two MediaStore rows: the second points at a path that does not exist, and the list must
		// drop it, leaving one entry.
		audio(new Object[] { Media._ID, 7, Media.TITLE, "小星星 & Co", Media.DATA, song.getPath(), Media.MIME_TYPE, "audio/mpeg" },
				new Object[] { Media._ID, 8, Media.TITLE, "Deleted song", Media.DATA, song + ".gone", Media.MIME_TYPE, "audio/mpeg" });

		Robolectric.buildActivity(MainActivity.class).setup();
		StoryActivity story = Robolectric.buildActivity(StoryActivity.class).setup().get();
		story.findViewById(R.id.iv_phone).performClick();
		assertTrue(BaseApplication.getInstance().isServerOpened());
		// isSDcard turns true asynchronously, so the looper is run until it does before the
		// selected device is read.
		until(() -> BaseApplication.getInstance().isSDcard);
		assertEquals("MyPhone", AllShareProxy.getInstance(story).getDMSSelectedDevice().getFriendlyName());

		ActivityController<MediaListActivity> list = Robolectric.buildActivity(MediaListActivity.class).setup();
		ListView view = list.get().findViewById(R.id.media_listview);
		until(() -> view.getAdapter() != null);
		// One row, not two: the deleted song is not listed.
		assertEquals(1, view.getAdapter().getCount());
		View row = view.getAdapter().getView(0, null, view);
		assertEquals("小星星 & Co", text(row.findViewById(R.id.media_summary)));
		row.performClick();
		// The click puts the played item in MainActivity.urls; its summary holds an HTTP URL to
		// the shared file.
		MediaItem item = MainActivity.urls.get(0);
		try (InputStream in = new URL(item.getMediaSummary()).openStream()) {
			assertEquals("ID3 little star", new String(in.readAllBytes(), "UTF-8"));
		}

		// Leaving the list stops sharing: the server no longer answers, and a new browse finds nothing.
		list.pause().stop().destroy();
		assertFalse(BaseApplication.getInstance().getDevInfo().status);
		// Opening the old URL must now throw an IOException; a successful open fails the test.
		try {
			new URL(item.getMediaSummary()).openStream().close();
			fail("still serving");
		} catch (java.io.IOException expected) {
		}
		Robolectric.buildActivity(MediaListActivity.class).setup();
		// A fresh list screen can no longer browse the phone, so it toasts that the folder cannot
		// be read.
		until(() -> "can't get folder...".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Each look for MyPhone after the tap (the story screen logs it): one a second however often tapped, none once the screen is gone. */
	@Test
	public void sharePhone_looksForMyPhoneOnce_andNotAfterTheScreenIsGone() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<StoryActivity> story = Robolectric.buildActivity(StoryActivity.class).setup();
		View phone = story.get().findViewById(R.id.iv_phone);
		phone.performClick();
		phone.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Two taps within the first second produce only one 进入handler entry under the story tag.
		assertEquals(1, ShadowLog.getLogsForTag("story").stream().filter(l -> l.msg.equals("进入handler")).count());
		phone.performClick();
		// The third tap is followed at once by destroying the screen; after three more seconds of
		// looper time the count must still be one.
		story.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, ShadowLog.getLogsForTag("story").stream().filter(l -> l.msg.equals("进入handler")).count());
		// Stops the media server engine this test started, so it does not keep running into the
		// next test.
		MediaServerProxy.getInstance().stopEngine();
	}

	@Test
	public void dmsService_reopensSharingLeftOn_andClosesItOnDestroy() {
		// Marks sharing as left on before the service starts; startCommand must then reopen it
		// under the name MyPhone.
		BaseApplication.getInstance().setServerStatus(true);
		ServiceController<DMSService> service = Robolectric.buildService(DMSService.class).create().startCommand(0, 1);
		assertTrue(BaseApplication.getInstance().getDevInfo().status);
		assertEquals("MyPhone", BaseApplication.getInstance().getDevInfo().dev_name);
		service.destroy();
		assertFalse(BaseApplication.getInstance().getDevInfo().status);
	}
}
