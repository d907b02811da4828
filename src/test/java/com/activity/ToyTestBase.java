/*
 * Shared base for the Robolectric tests. Every test runs with App as its application, which starts
 * Toy and WebService and resets the statics that BaseApplication and MainActivity keep between
 * tests, before BaseApplication.onCreate runs. Each test then gets the running Toy and WebService
 * in toy and web. Helpers run the main looper until a condition holds, pick the discovered toy as
 * the connected device, fill a MediaStore audio provider, and read text out of views and list
 * rows.
 */
package com.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.androidwiimusdk.library.utils.WiimuDeviceIPUtils;
import com.main.BaseApplication;
import com.util.WAUpnpDeviceManager;
import com.view.Wait;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Toy;
import standin.WebService;

/** The toy and web stand-ins running, and per test a BaseApplication that starts as on a fresh process. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ToyTestBase.App.class)
public abstract class ToyTestBase {
	/**
	 * Set before each test by standIns; its uuid, state, aps and tracks are what the tests inspect
	 * and change.
	 */
	protected Toy toy;
	protected WebService web;

	/**
	 * Robolectric creates a new application per test, so this onCreate runs before every test.
	 */
	public static class App extends BaseApplication {
		@Override
		public void onCreate() {
			try {
				Toy.start();
				WebService.start();
				// statics an earlier test's application left behind
				Field f = BaseApplication.class.getDeclaredField("instance");
				f.setAccessible(true);
				f.set(null, null);
			} catch (Exception e) {
				// A failure to start the servers or to reach the field fails application creation,
				// and with it the test.
				throw new RuntimeException(e);
			}
			// These statics outlive an application, so each is reset before super.onCreate; a
			// device or play list left by an earlier test would otherwise carry into the next.
			RemoteDevice = null;
			deviceIp = null;
			mDeviceList.clear();
			devicesMap.clear();
			uuidList.clear();
			MainActivity.urls.clear();
			MainActivity.isSendList = false;
			MainActivity.index = 0;
			super.onCreate();
			// its thread polls without pausing while idle, which starves the stand-ins' threads
			mCountDownTask.destroyTask();
		}
	}

	/** The phone's MediaStore audio table (see audio). */
	public static class AudioStore extends ContentProvider {
		static final List<ContentValues> rows = new ArrayList<>();

		public boolean onCreate() { return true; }
		/**
		 * Answers every query with all stored rows, projecting the requested columns in the given
		 * order. Selection and sort order are ignored, and a column a row lacks comes back null.
		 * The projection must not be null, since its length is used.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			for (ContentValues v : rows) {
				Object[] r = new Object[p.length];
				for (int i = 0; i < p.length; i++) r[i] = v.get(p[i]);
				c.addRow(r);
			}
			return c;
		}
		/**
		 * Writes are not supported: insert, delete and update change nothing.
		 */
		public Uri insert(Uri u, ContentValues v) { return null; }
		public String getType(Uri u) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void standIns() throws Exception {
		// App.onCreate also calls start; the fields take what this call returns.
		toy = Toy.start();
		web = WebService.start();
	}

	/** Runs the main looper (100 ms of its clock a turn) until done. */
	protected static void until(BooleanSupplier done) throws InterruptedException {
		Wait.until(100, done);
	}

	/** The toy found at start, chosen as the connected device. */
	protected void connect() throws InterruptedException {
		// Waits for discovery to list the toy's uuid, since only then can the device manager
		// return its renderer.
		until(() -> BaseApplication.uuidList.contains(toy.uuid));
		BaseApplication.RemoteDevice = WAUpnpDeviceManager.me().getMediaRenderByuuid(toy.uuid);
		BaseApplication.deviceIp = "http://" + WiimuDeviceIPUtils.getDeviceIP(BaseApplication.RemoteDevice);
	}

	/** The phone's audio: these MediaStore rows, each given as column, value, column, value... */
	protected static void audio(Object[]... rows) {
		// Replaces the previous rows rather than adding to them.
		AudioStore.rows.clear();
		for (Object[] kv : rows) {
			ContentValues v = new ContentValues();
			for (int i = 0; i < kv.length; i += 2)
				v.put((String) kv[i], String.valueOf(kv[i + 1]));
			AudioStore.rows.add(v);
		}
		// Registers the provider under the media authority, which the MediaStore URIs use.
		Robolectric.setupContentProvider(AudioStore.class, "media");
	}

	protected static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The texts of every row the list's adapter draws, each followed by '|'. */
	protected static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// A null adapter gives an empty string. Each row is built afresh with getView, whatever is
		// laid out on screen.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			texts(list.getAdapter().getView(i, null, list), sb);
		return sb.toString();
	}

	/**
	 * Depth-first: a TextView's own text comes before those of its children, so a row holding a
	 * name and then a title reads name|title|.
	 */
	private static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('|');
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			texts(((ViewGroup) v).getChildAt(i), sb);
	}
}
