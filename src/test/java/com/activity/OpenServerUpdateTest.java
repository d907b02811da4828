package com.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.example.toys.R;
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
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(a).getNextStartedService();
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		until(() -> a.getString(R.string.download_success).equals(ShadowToast.getTextOfLatestToast()));
		File apk = new File(Environment.getExternalStorageDirectory(), DownloadService.FILENAME);
		assertArrayEquals(web.files.get("/Themes/apk/toys.apk"), Files.readAllBytes(apk.toPath()));
		assertEquals("application/vnd.android.package-archive",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
	}
}
