package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.util.LockUtil;
import com.view.Wait;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartVersionTest extends ToyTestBase {
	/** Start-up: the lock list refuses the app, and the server's newer version is offered for download. */
	@Test
	public void startOffersNewVersionAndLockRefuses() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putBoolean("isFirstIn", false).commit();
		StartActivity a = Robolectric.setupActivity(StartActivity.class);
		// the looper clock stays still: 2 s after the refusal the app exits
		Wait.until(0, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowToast.getLatestToast() != null);
		assertEquals("已过期，请联系管理员", ShadowToast.getTextOfLatestToast());
		assertTrue(LockUtil.getStatus("otherapp")); // the lock list names other apps that pass
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().endsWith("Version:1.1"));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(web.version.get("APPURL"),
				shadowOf(a).getNextStartedService().getStringExtra("url"));
	}
}
