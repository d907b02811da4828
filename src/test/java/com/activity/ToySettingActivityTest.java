package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.example.toys.R;
import com.view.Wait;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ToySettingActivityTest extends ToyTestBase {
	/** The toy's Wi-Fi name shows; its firmware update runs with the ring showing progress. */
	@Test
	public void showsTheToysWifiAndUpdatesItsFirmware() throws Exception {
		connect();
		ToySettingActivity a = Robolectric.setupActivity(ToySettingActivity.class);
		until(() -> "HomeNet".equals(text(a.findViewById(R.id.wifi_name))));
		a.findViewById(R.id.set_toys).performClick();
		Set<String> shown = new TreeSet<>();
		Wait.until(50, () -> { // fine steps: the ring shows 1% only until the first burn poll
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing()) {
				View ring = d.findViewById(R.id.progress_view);
				ring.layout(0, 0, 200, 200);
				Canvas c = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
				ring.draw(c);
				shown.add(shadowOf(c).getDrawnTextEvent(0).text);
			}
			return "升级完成，等待玩具重启".equals(ShadowToast.getTextOfLatestToast());
		});
		assertTrue(shown.toString(), shown.contains("1%") && shown.size() > 2);
		assertEquals("1.3.0", toy.state.get("firmware"));
	}
}
