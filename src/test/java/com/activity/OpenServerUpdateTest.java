/*
 * Runs the update path of OpenServerActivity end to end. It covers the update dialog,
 * DownloadService fetching the package from the web fixture, the install intent and the
 * notification, then the same install step through DataReceiver.
 */
package com.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.example.toys.R;
import com.ixranix.DataReceiver;
import com.server.DownloadService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OpenServerUpdateTest extends ToyTestBase {
	/** About screen: "update" asks the server, offers the new version, and the service downloads the APK. */
	@Test
	public void updateDownloadsTheNewApk() throws Exception {
		OpenServerActivity a = Robolectric.setupActivity(OpenServerActivity.class);
		a.findViewById(R.id.layout_update).performClick();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the queued main-thread work so the service start is recorded.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(a).getNextStartedService();
		// The service is built from the recorded intent and given one start command with startId
		// 1.
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		until(() -> a.getString(R.string.download_success).equals(ShadowToast.getTextOfLatestToast()));
		// the package stays in the app's own folder; the installer gets a read grant on it, not a shared file
		File apk = new File(a.getFilesDir(), DownloadService.FILENAME);
		// The bytes on disk must equal what the web fixture serves at the APK path.
		assertArrayEquals(web.files.get("/Themes/apk/toys.apk"), Files.readAllBytes(apk.toPath()));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer gets a content URI with a read grant, not a file URI.
		assertEquals("content", install.getData().getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// only the app itself reaches the service's receiver; the finished download's notification has its icon
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().anyMatch(
				w -> w.intentFilter.hasAction("com.toys.doService") && (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
		NotificationManager nm = a.getSystemService(NotificationManager.class);
		assertEquals(R.drawable.image002, shadowOf(nm).getNotification(0).icon);
		// the same from the app's stand-alone receiver of that broadcast
		new DataReceiver().onReceive(a, new Intent("com.toys.doService").putExtra("msg", 2));
		assertEquals("content", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getScheme());
		assertEquals(R.drawable.image002, shadowOf(nm).getNotification(0).icon);
	}
}
