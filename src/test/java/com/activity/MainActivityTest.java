/*
 * Checks MainActivity's message polling, its tab titles and its two-step exit on back. notifies
 * counts broadcasts with action notify, so the message test compares counts before and after a
 * resume instead of absolute numbers.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.example.toys.R;
import com.main.BaseApplication;

import java.security.Permission;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ToyTestBase {
	private static long notifies() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "notify".equals(i.getAction())).count();
	}

	/** Get_Message at resume: a new message is stored and notified once; polling again notifies only what is new. */
	@Test
	public void newMessageIsNotifiedOnce() throws Exception {
		// With a saved toy uuid, the first resume polls messages for that toy; the one
		// notification it raises is the baseline.
		BaseApplication.settingPreferences.edit().putString("device_uuid", toy.uuid).commit();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		NotificationManager nm = c.get().getSystemService(NotificationManager.class);
		until(() -> shadowOf(nm).size() == 1);
		long before = notifies();
		web.messages.add(new HashMap<>(Map.of("ID", "9", "TO", toy.uuid, "SENDER_ID", "小明", "MESSAGE_CONTENT", "晚安",
				"SENDTIME", "2015-06-03 20:00:00")));
		// Pausing and resuming polls again.
		c.pause().resume();
		until(() -> notifies() > before);
		// Exactly one more: the message seen before must not be notified a second time.
		assertEquals(before + 1, notifies());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification's custom view is inflated to read its text.
		assertEquals("晚安", text(n.contentView.apply(c.get(), null).findViewById(R.id.tv_custom_content)));
	}

	/** A tab change titles the bar with its screen's name; the bar's home button goes back to the home tab. */
	@Test
	public void tabsSetTheTitleBar() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		TextView title = main.findViewById(R.id.tab_title);
		// Only odd tabs are checked; the nulls at even indexes keep the array index equal to the
		// tab index.
		String[] titles = { null, "精品课堂", null, "玩具故事", null, "我的" };
		for (int tab = 1; tab < titles.length; tab += 2) {
			MainActivity.tabhost.setCurrentTab(tab);
			assertEquals(titles[tab], text(title));
		}
		main.findViewById(R.id.main_btn).performClick();
		assertEquals(0, MainActivity.tabhost.getCurrentTab());
		assertEquals(main.getString(R.string.app_name), text(title));
	}

	/** The first back only warns; the second stops the phone's media server and exits the process. */
	@Test
	public void secondBackExits() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back only shows a toast.
		main.dispatchKeyEvent(back);
		assertEquals(main.getString(R.string.exit_program), ShadowToast.getTextOfLatestToast());
		int[] status = { -1 };
		// checkPermission allows everything so the manager can be removed again; checkExit records
		// the status and throws, which stops System.exit from ending the test JVM.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int s) {
				status[0] = s;
				throw new SecurityException();
			}
		});
		try {
			main.dispatchKeyEvent(back);
		} catch (SecurityException expected) {
		} finally {
			// Restored even when the exit was never reached.
			System.setSecurityManager(null);
		}
		assertEquals(0, status[0]);
		// Exit also clears isopen; the default of true makes a missing key fail.
		assertFalse(BaseApplication.settingPreferences.getBoolean("isopen", true));
	}
}
