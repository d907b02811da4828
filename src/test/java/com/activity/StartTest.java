/*
 * Checks the start-up path through Robolectric. On a first run StartActivity starts GuideActivity,
 * whose pages flip on click and whose start button returns to StartActivity; a second start then
 * starts nothing. With the isFirstIn preference false, start-up shows the lock list's refusal
 * toast and a dialog offering WebService's newer version, whose positive button starts a service
 * with its APPURL. The last test follows the no-Wi-Fi prompt to ToyWifiActivity.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ViewFlipper;

import com.example.toys.R;
import com.util.LockUtil;
import com.view.Wait;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Start-up: the first-run guide, the version check and lock list, the no-Wi-Fi prompt. */
public class StartTest extends ToyTestBase {
	/** The guide shows once, page by page, and leads back to the start. */
	@Test
	public void firstStartShowsTheGuideAndTheSecondDoesNot() {
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		ViewFlipper pages = guide.findViewById(R.id.viewpager);
		pages.performClick();
		pages.performClick();
		// Two clicks from page 0 leave child index 2 displayed.
		assertEquals(2, pages.getDisplayedChild());
		guide.findViewById(R.id.start_btn).performClick();
		assertTrue(guide.isFinishing());
		assertEquals(StartActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		// The guide has marked the first run done, so a new StartActivity no longer starts it.
		assertNull(shadowOf(Robolectric.setupActivity(StartActivity.class)).getNextStartedActivity());
	}

	/** Start-up: the lock list refuses the app, and the server's newer version is offered for download. */
	@Test
	public void startOffersNewVersionAndLockRefuses() throws Exception {
		// Clearing the first-run flag skips the guide, so start-up goes straight to the version
		// check and the lock list.
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		StartActivity a = Robolectric.setupActivity(StartActivity.class);
		// the looper clock stays still: 2 s after the refusal the app exits
		Wait.until(0, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowToast.getLatestToast() != null);
		assertEquals("已过期，请联系管理员", ShadowToast.getTextOfLatestToast());
		assertTrue(LockUtil.getStatus("otherapp")); // the lock list names other apps that pass
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog message ends with WebService's version, 1.1.
		assertTrue(shadowOf(d).getMessage().toString().endsWith("Version:1.1"));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets work posted by the click run before the started service is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(web.version.get("APPURL"),
				shadowOf(a).getNextStartedService().getStringExtra("url"));
	}

	/** No Wi-Fi: the prompt opens the toy Wi-Fi screen. */
	@Test
	public void theNoWifiPromptOpensTheWifiScreen() {
		OpenWifiActivity a = Robolectric.setupActivity(OpenWifiActivity.class);
		a.findViewById(R.id.connect_btn).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ToyWifiActivity.class.getName(), next.getComponent().getClassName());
		// Setting up the Wi-Fi screen from that intent checks it starts without error.
		Robolectric.buildActivity(ToyWifiActivity.class, next).setup();
	}
}
