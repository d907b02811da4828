/*
 * Plays the toy's story album from the phone and checks the toy's state after each control. The
 * @Before connects, waits for a media server device, loads the album list and sets MainActivity's
 * list tab to story. tap builds a fresh MediaListActivity, clicks a row and returns the activity
 * MainActivity starts; play opens that play screen and waits for its pause button. Rows 0 to 3 are
 * 小马过河, the guitusaipao file, 三只小猪 and 小红帽, and the toy's Track value counts from 0 in that order.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dialog.VolumeDialog;
import com.example.toys.R;
import com.geniusgithub.mediaplayer.proxy.AllShareProxy;
import com.main.BaseApplication;
import com.util.DownloadUtil;
import com.view.Wait;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The play screens driving the toy: MainActivity's receiver, the controller's SOAP calls, the toy's renderer. */
public class PlayerControlTest extends ToyTestBase {
	/**
	 * A tap's next screen is recorded on main rather than on the list screen.
	 */
	private MainActivity main;

	/** Connected to the toy, MainActivity created, and the toy's "story" album (4 tracks) on the list tab. */
	@Before
	public void openStoryAlbum() throws Exception {
		connect();
		// Waits until the proxy has found at least one media server to browse.
		until(() -> !AllShareProxy.getInstance(RuntimeEnvironment.getApplication()).getDMSPlayDeviceList().isEmpty());
		BaseApplication.localList = DownloadUtil.browseList();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.setTitleBar(1, "story");
	}

	/** Taps a track of the album; the screen the app opens next. */
	private Intent tap(int row) throws Exception {
		// A new list screen for every tap, so taps share no rows or state.
		ListView list = Robolectric.buildActivity(MediaListActivity.class).setup().get().findViewById(R.id.media_listview);
		shadowOf(list).populateItems();
		list.getChildAt(row).performClick();
		// The start comes asynchronously, after the toy answers, so it is awaited on main.
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	/** Taps a track and opens the play screen once it shows the toy playing. */
	private MediaPlayActivity play(int row) throws Exception {
		MediaPlayActivity play = Robolectric.buildActivity(MediaPlayActivity.class, tap(row)).setup().get();
		until(() -> play.findViewById(R.id.pause_btn).getVisibility() == View.VISIBLE);
		return play;
	}

	/**
	 * Waits until the toy fixture reports value under key.
	 */
	private void until(String key, String value) throws InterruptedException {
		until(() -> value.equals(toy.state.get(key)));
	}

	@Test
	public void tapTrackSendsQueueAndPlaysIt() throws Exception {
		MediaPlayActivity play = play(2);
		// Four queued tracks split into five pieces on <URL>, hence the minus one.
		assertEquals(4, toy.state.get("Queue").split("<URL>").length - 1);
		assertEquals("2", toy.state.get("Track"));
		assertEquals("PLAYING", toy.state.get("TransportState"));
		// A total of 266 s, the same length the seek test relies on.
		until(() -> text(play.findViewById(R.id.text_total)).equals("00:04:26"));
		assertEquals("三只小猪", text(play.findViewById(R.id.play_textView)));
		assertTrue(text(play.findViewById(R.id.text_current)).startsWith("00:00:"));
	}

	/** A track's heart collects it by its id and path, also when another heart is tapped before the answer. */
	@Test
	public void albumHeartsCollectTheirTracks() throws Exception {
		ListView list = Robolectric.buildActivity(MediaListActivity.class).setup().get().findViewById(R.id.media_listview);
		shadowOf(list).populateItems();
		// Two hearts are tapped without waiting; each collect must still carry its own row's id
		// (row + 1) and path.
		list.getChildAt(1).findViewById(R.id.media_collect_btn).performClick();
		list.getChildAt(2).findViewById(R.id.media_collect_btn).performClick();
		until(() -> web.collects.containsAll(List.of(
				Map.of("UUID", toy.uuid, "file_id", "2", "file_url", "/mnt/usb/story/guitusaipao.mp3"),
				Map.of("UUID", toy.uuid, "file_id", "3", "file_url", "/mnt/usb/story/sanzhixiaozhu.mp3"))));
	}

	/** Each tap waits for the toy afresh: the sixth tap in a row still plays. */
	@Test
	public void severalPlaysInARow() throws Exception {
		// i % 4 runs rows 0, 1, 2, 3, 0, 1, so the last taps repeat earlier tracks.
		for (int i = 0; i < 6; i++)
			assertEquals(MediaPlayActivity.class.getName(), tap(i % 4).getComponent().getClassName());
	}

	@Test
	public void pauseThenPlay() throws Exception {
		MediaPlayActivity play = play(0);
		play.findViewById(R.id.play_layout).performClick();
		until("TransportState", "PAUSED_PLAYBACK");
		play.findViewById(R.id.play_layout).performClick();
		until("TransportState", "PLAYING");
	}

	@Test
	public void nextAndPreviousWrapAtTheEnds() throws Exception {
		MediaPlayActivity play = play(3);
		play.findViewById(R.id.next_btn).performClick();
		// Next from the last track (3) wraps to 0, and previous from 0 wraps back to 3.
		until("Track", "0");
		until(() -> text(play.findViewById(R.id.play_textView)).equals("小马过河"));
		play.findViewById(R.id.pre_btn).performClick();
		until("Track", "3");
		until(() -> text(play.findViewById(R.id.play_textView)).equals("小红帽"));
	}

	@Test
	public void seekBarMovesTheToy() throws Exception {
		MediaPlayActivity play = play(0);
		SeekBar bar = play.findViewById(R.id.item_progress);
		// The bar's max is the track length 266 times 100.
		until(() -> bar.getMax() == 266 * 100);
		// 10000 of 26600 is the 100/266 point; the toy's Position must then fall in
		// 100000..109999, since integer division by 10000 must give 10.
		bar.setProgress(100 * 100);
		// setProgress alone does not seek; the listener's stop callback is what sends the
		// position.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		until(() -> Long.parseLong(toy.state.get("Position")) / 10000 == 10);
	}

	@Test
	public void playModeCyclesOnTheToy() throws Exception {
		MediaPlayActivity play = play(0);
		// Mode 0 is stored first; each tap then moves the toy to the next mode.
		until(() -> play.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("play_mode", -1) == 0);
		play.findViewById(R.id.model_layout).performClick();
		until("PlayMode", "SHUFFLE");
		play.findViewById(R.id.model_layout).performClick();
		until("PlayMode", "REPEAT_ONE");
		play.findViewById(R.id.model_layout).performClick();
		until("PlayMode", "REPEAT_ALL");
	}

	@Test
	public void volumeKeyShowsAndSetsTheToysVolume() throws Exception {
		toy.state.put("Volume", "95");
		// The volume key on main opens the dialog, which loads the toy's volume of 95 into the
		// bar.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		VolumeDialog dialog = (VolumeDialog) ShadowDialog.getLatestDialog();
		SeekBar bar = dialog.findViewById(R.id.seekbar_volume);
		until(() -> bar.getProgress() == 95);
		// One step up from 95 must bring the toy to 100.
		dialog.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		Wait.until(0, () -> "100".equals(toy.state.get("Volume"))); // the main clock stays put: the close is 3 s away
		// a drag keeps it open; it closes 3 s after the drag ends, and stops listening
		shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
		// Four seconds pass while the drag is held, more than the 3 s close delay, yet the dialog
		// must stay open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(dialog.isShowing());
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		until(() -> !dialog.isShowing());
		// The dialog's volume receiver must be gone once it has closed.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(r -> r.intentFilter.hasAction("get_media_volume_back")));
	}

	@Test
	public void musicListShowsQueueAndSwitchesTrack() throws Exception {
		MediaPlayActivity play = play(0);
		play.findViewById(R.id.list_btn).performClick();
		// The list is started for a result, and that result is handed back by hand below.
		Intent open = shadowOf(play).getNextStartedActivityForResult().intent;
		ActivityController<MusicListActivity> c = Robolectric.buildActivity(MusicListActivity.class, open).setup();
		MusicListActivity list = c.get();
		ListView view = list.findViewById(R.id.music_list);
		shadowOf(view).populateItems();
		// One row per queued track.
		assertEquals(4, view.getChildCount());
		assertEquals("小红帽", text(view.getChildAt(3).findViewById(R.id.tv_music_name)));
		shadowOf(view).performItemClick(2);
		until("Track", "2");
		shadowOf(play).receiveResult(open, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("三只小猪", text(play.findViewById(R.id.play_textView)));
		// the closed list no longer follows the player
		c.pause().stop().destroy();
		// No receiver of a class nested in MusicListActivity may outlive its destroy.
		assertTrue(shadowOf(list.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(r -> r.broadcastReceiver.getClass().getEnclosingClass() == MusicListActivity.class));
	}

	/** A play screen that is gone asks the toy nothing more. */
	@Test
	public void leftPlayScreenStopsAskingTheToy() throws Exception {
		ActivityController<MediaPlayActivity> c = Robolectric.buildActivity(MediaPlayActivity.class, tap(0)).setup();
		until(() -> c.get().findViewById(R.id.pause_btn).getVisibility() == View.VISIBLE);
		c.pause().stop().destroy();
		// Cleared after the destroy, so only broadcasts from the following 10 s of main-thread
		// time count.
		shadowOf(main.getApplication()).clearBroadcastIntents();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Any get_media broadcast here would mean a timer of the destroyed screen still runs.
		assertTrue(shadowOf(main.getApplication()).getBroadcastIntents().stream().noneMatch(i -> i.getAction().startsWith("get_media")));
	}

	@Test
	public void noToyConnected() throws Exception {
		BaseApplication.RemoteDevice = null;
		// Without a toy, the tap opens ConnectActivity instead and shows a toast.
		assertEquals(ConnectActivity.class.getName(), tap(0).getComponent().getClassName());
		assertEquals("未连接玩具", ShadowToast.getTextOfLatestToast());
		// Opening the play screen directly with no toy must report the failure.
		Robolectric.buildActivity(MediaPlayActivity.class, new Intent().putExtra("storyname", "小马过河")).setup();
		until(() -> "操作失败,请检查玩具连接".equals(ShadowToast.getTextOfLatestToast()));
		// the queue the first tap sent failed; once the toy is chosen, a tap plays
		until(() -> MainActivity.isSendError);
		// Once connected again, the same tap plays.
		connect();
		assertEquals(MediaPlayActivity.class.getName(), tap(0).getComponent().getClassName());
	}
}
