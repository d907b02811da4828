/*
 * Exercises the screens that talk to the toy itself, each after connect() picks the Toy as the
 * remote device. Tests cover the story list built from the toy's paged BrowseMedia answers and its
 * receiver going with the screen, the settings screen's firmware update ring, and back stopping
 * the update polling. They also cover the Wi-Fi join dialog's password handling, the HttpRequest
 * toy commands, and DownloadUtil.browseList with no device. Most waits go through until, which
 * advances the main looper while the toy answers on its own threads.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.toys.R;
import com.dialog.ToyConnWifiDialog;
import com.http.HttpRequest;
import com.main.BaseApplication;
import com.util.Consts;
import com.util.DownloadUtil;
import com.view.Wait;

import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The toy's own screens: its albums, its Wi-Fi list and its settings, fed by the toy stand-in. */
public class ToyScreensTest extends ToyTestBase {
	/** The toy's albums from every BrowseMedia page (12 tracks, 5 a page), each row with its first tracks. */
	@Test
	public void storyShowsTheToysAlbumsAndTracks() throws Exception {
		connect();
		Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<StoryActivity> c = Robolectric.buildActivity(StoryActivity.class).setup();
		StoryActivity story = c.get();
		ListView list = story.findViewById(R.id.story_list);
		// Waiting for exactly five rows makes sure the adapter holds every album, not only those
		// of the first page.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		// populateItems lays the rows out so getChildAt can reach them.
		shadowOf(list).populateItems();
		assertEquals("english", text(list.getChildAt(0).findViewById(R.id.txt_name)));
		assertEquals("ABC Song", text(list.getChildAt(0).findViewById(R.id.class_txt1)));
		assertEquals("三只小猪", text(list.getChildAt(4).findViewById(R.id.class_txt3)));
		assertEquals(View.GONE, story.findViewById(R.id.layout_loading).getVisibility());
		c.pause().stop().destroy();
		// After destroy, no receiver registered with the application may be an inner class of
		// StoryActivity, so the screen unregistered what it registered.
		assertTrue(shadowOf(story.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(r -> r.broadcastReceiver.getClass().getEnclosingClass() == StoryActivity.class));
	}

	/** The toy's Wi-Fi name shows; its firmware update runs with the ring showing progress. */
	@Test
	public void showsTheToysWifiAndUpdatesItsFirmware() throws Exception {
		connect();
		ToySettingActivity a = Robolectric.setupActivity(ToySettingActivity.class);
		// The toy's Wi-Fi name arrives asynchronously; HomeNet is the essid the toy reports.
		until(() -> "HomeNet".equals(text(a.findViewById(R.id.wifi_name))));
		a.findViewById(R.id.set_toys).performClick();
		Set<String> shown = new TreeSet<>();
		Wait.until(50, () -> { // fine steps: the ring shows 1% only until the first burn poll
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing()) {
				View ring = d.findViewById(R.id.progress_view);
				// The ring is laid out and drawn into a bitmap canvas so the percentage text it
				// draws can be read back; each distinct text is kept in the sorted set.
				ring.layout(0, 0, 200, 200);
				Canvas c = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
				ring.draw(c);
				shown.add(shadowOf(c).getDrawnTextEvent(0).text);
			}
			// The loop ends on the completion toast.
			return "升级完成，等待玩具重启".equals(ShadowToast.getTextOfLatestToast());
		});
		// The set must hold 1% and at least three values, proving progress moved between start and
		// end; the message shows what was seen.
		assertTrue(shown.toString(), shown.contains("1%") && shown.size() > 2);
		assertEquals("1.3.0", toy.state.get("firmware"));
	}

	/** Back during the update check: the screen polls the toy no more. */
	@Test
	public void backStopsTheUpdatePolling() throws Exception {
		connect();
		ToySettingActivity a = Robolectric.setupActivity(ToySettingActivity.class);
		a.findViewById(R.id.set_toys).performClick();
		// Back is pressed only once the toy's upd state reads check, so the update check has
		// reached the toy.
		until(() -> "check".equals(toy.state.get("upd")));
		a.findViewById(R.id.media_back).performClick();
		// A hundred rounds of 30 ms real sleep and 100 ms of looper time give any leftover polling
		// every chance to reach the toy.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// The state is still check, so no further update request reached the toy after back.
		assertEquals("check", toy.state.get("upd"));
	}

	/** The toy's Wi-Fi list: a locked network asks its password first; a wrong one fails, then the toy joins it. */
	@Test
	public void asksThePasswordThenConnectsTheToy() throws Exception {
		connect();
		ToyWifiActivity a = Robolectric.setupActivity(ToyWifiActivity.class);
		ListView list = a.findViewById(R.id.wifiap_lv_wifi);
		until(() -> list.getAdapter().getCount() == toy.aps.size());

		// Item 1 is a locked network; clicking it opens the password dialog.
		list.performItemClick(null, 1, 1);
		ToyConnWifiDialog d = (ToyConnWifiDialog) ShadowDialog.getLatestDialog();
		// Connecting with an empty password only shows the hint toast, and the toy stays on
		// HomeNet.
		d.findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertEquals(a.getString(R.string.wifiap_hint_connectap_pwd), ShadowToast.getTextOfLatestToast());
		assertEquals("HomeNet", toy.state.get("essid"));

		((EditText) d.findViewById(R.id.dialog_et_connectWifi)).setText("secret98");
		d.findViewById(R.id.dialog_generic_btn_button1).performClick();
		// A wrong password yields the error toast while the dialog stays open for another try.
		until(() -> a.getString(R.string.wifiap_toast_connectap_error).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(d.isShowing());

		((EditText) d.findViewById(R.id.dialog_et_connectWifi)).setText("secret99");
		d.findViewById(R.id.dialog_generic_btn_button1).performClick();
		// The right password closes the dialog once the toy has joined; the toy then reports the
		// network's ssid and the password.
		until(() -> !d.isShowing());
		assertEquals(toy.aps.get(1).get("ssid"), toy.state.get("essid"));
		assertEquals("secret99", toy.state.get("wifipwd"));
	}

	/** The toy's own commands carry names and passwords with spaces; a one-song local list is reported as loaded. */
	@Test
	public void toyCommandsCarryTheirTextAndReportTheLocalList() throws Exception {
		connect();
		assertTrue(HttpRequest.SetDeviceName("Kids Room"));
		assertEquals("Kids Room", toy.state.get("name"));
		HttpRequest.SetWifiPassword("open sesame");
		assertEquals("open sesame", toy.state.get("hotspotpwd"));
		// Keeping only one track makes the local list a single file name.
		toy.tracks.removeIf(t -> !t.get("Title").equals("小星星"));
		assertEquals(List.of("xiaoxingxing.mp3"), HttpRequest.getLocaList(RuntimeEnvironment.getApplication()));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// getLocaList also broadcasts an intent with action success.
		assertTrue(sent.stream().anyMatch(i -> "success".equals(i.getAction())));
	}

	/** No toy connected: the album browse fails and says so. */
	@Test
	public void browseListWithoutToyFails() {
		// With no remote device, browseList returns null and broadcasts Consts.FAILED.
		BaseApplication.RemoteDevice = null;
		assertNull(DownloadUtil.browseList());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertTrue(sent.stream().anyMatch(i -> Consts.FAILED.equals(i.getAction())));
	}
}
