package com.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.MediaItem;
import com.example.toys.R;
import com.geniusgithub.mediaplayer.proxy.AllShareProxy;
import com.main.BaseApplication;
import com.server.DMSService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareMyPhoneTest {

	/** The phone's MediaStore audio table: rows inserted through the ContentResolver. */
	public static class AudioStore extends ContentProvider {
		static final List<ContentValues> rows = new ArrayList<>();

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			for (ContentValues v : rows) {
				Object[] r = new Object[p.length];
				for (int i = 0; i < p.length; i++) r[i] = v.get(p[i]);
				c.addRow(r);
			}
			return c;
		}
		public Uri insert(Uri u, ContentValues v) { rows.add(v); return ContentUris.withAppendedId(u, rows.size()); }
		public String getType(Uri u) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean());
	}

	static void addAudio(long id, String title, String path) {
		ContentValues v = new ContentValues();
		v.put(Media._ID, id);
		v.put(Media.TITLE, title);
		v.put(Media.DATA, path);
		v.put(Media.MIME_TYPE, "audio/mpeg");
		BaseApplication.getInstance().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, v);
	}

	@Test
	public void sharePhone_findsMyPhone_listsPlayableAudio_thenStops() throws Exception {
		AudioStore.rows.clear();
		Robolectric.setupContentProvider(AudioStore.class, "media");
		File song = File.createTempFile("star", ".mp3");
		song.deleteOnExit();
		Files.write(song.toPath(), "ID3 little star".getBytes("UTF-8"));
		addAudio(7, "小星星 & Co", song.getPath());
		addAudio(8, "Deleted song", song.getPath() + ".gone");

		Robolectric.buildActivity(MainActivity.class).setup();
		// Robolectric's TabHost calls the listener on every setCurrentTabByTag, so MainActivity.tabChanged would loop
		MainActivity.tabhost.setOnTabChangedListener(null);
		StoryActivity story = Robolectric.buildActivity(StoryActivity.class).setup().get();
		story.findViewById(R.id.iv_phone).performClick();
		assertTrue(BaseApplication.getInstance().isServerOpened());
		waitFor(() -> BaseApplication.getInstance().isSDcard);
		assertEquals("MyPhone", AllShareProxy.getInstance(story).getDMSSelectedDevice().getFriendlyName());

		ActivityController<MediaListActivity> list = Robolectric.buildActivity(MediaListActivity.class).setup();
		ListView view = list.get().findViewById(R.id.media_listview);
		waitFor(() -> view.getAdapter() != null);
		assertEquals(1, view.getAdapter().getCount());
		View row = view.getAdapter().getView(0, null, view);
		assertEquals("小星星 & Co", ((TextView) row.findViewById(R.id.media_summary)).getText().toString());
		row.performClick();
		MediaItem item = MainActivity.urls.get(0);
		try (InputStream in = new URL(item.getMediaSummary()).openStream()) {
			assertEquals("ID3 little star", new String(in.readAllBytes(), "UTF-8"));
		}

		// Leaving the list stops sharing: the server no longer answers, and a new browse finds nothing.
		list.pause().stop().destroy();
		assertFalse(BaseApplication.getInstance().getDevInfo().status);
		try {
			new URL(item.getMediaSummary()).openStream().close();
			fail("still serving");
		} catch (java.io.IOException expected) {
		}
		Robolectric.buildActivity(MediaListActivity.class).setup();
		waitFor(() -> "can't get folder...".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void dmsService_reopensSharingLeftOn_andClosesItOnDestroy() {
		BaseApplication.getInstance().setServerStatus(true);
		ServiceController<DMSService> service = Robolectric.buildService(DMSService.class).create().startCommand(0, 1);
		assertTrue(BaseApplication.getInstance().getDevInfo().status);
		assertEquals("MyPhone", BaseApplication.getInstance().getDevInfo().dev_name);
		service.destroy();
		assertFalse(BaseApplication.getInstance().getDevInfo().status);
	}
}
