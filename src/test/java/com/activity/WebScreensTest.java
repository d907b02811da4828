/*
 * Tests the screens that load lists from WebService: home, categories, a category's media, the
 * community with search and pull-to-refresh, a user's uploads, collections, messages, feedback,
 * the account and the recent list. Each test sets up its activity, runs the main looper through
 * until while the network answers, and reads the rows with rows(), so assertions match the
 * '|'-joined texts. Several tests change web's data first. The unreachable-server cases point
 * http.proxyPort at a port closed just before use, so requests cannot connect.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import com.bean.MediaItem;
import com.db.DatabaseHelper;
import com.example.toys.R;
import com.geniusgithub.mediaplayer.proxy.AllShareProxy;
import com.main.BaseApplication;
import com.util.Consts;
import com.util.DownloadUtil;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens fed by the web-service stand-in: what their lists show and what their taps send. */
public class WebScreensTest extends ToyTestBase {
	/** Home_function fills the home list's rows of three tiles, the last row with what is left; the toy's first album, two tracks here, fills the story row. */
	@Test
	public void homeShowsTheServersList() throws Exception {
		// Adds four copies of the first media entry with new ids and names, so the home list ends
		// in a row holding what is left, which must include 歌8.
		for (int i = 5; i <= 8; i++) {
			Map<String, String> m = new LinkedHashMap<>(web.media.get(0));
			m.put("MEDIA_ID", "10" + i);
			m.put("MEDIA_NAME", "歌" + i);
			web.media.add(m);
		}
		connect();
		// Waits for the play device list before browseAlbum and browseList ask the toy.
		until(() -> !AllShareProxy.getInstance(RuntimeEnvironment.getApplication()).getDMSPlayDeviceList().isEmpty());
		// The album and local lists are stored in BaseApplication before the home screen is
		// created.
		BaseApplication.albumsList = DownloadUtil.browseAlbum();
		BaseApplication.localList = DownloadUtil.browseList();
		HomeActivity a = Robolectric.setupActivity(HomeActivity.class);
		ListView list = a.findViewById(R.id.home_list);
		until(() -> rows(list).contains("小星星|两只老虎|龟兔赛跑|"));
		// The story row holds the first album's two tracks, with 空 in the third tile.
		assertTrue(rows(list).contains("ABC Song|Hello Song|空|") && rows(list).contains("歌8|"));
	}

	/** A server that cannot be reached ends in onFailure: "internet_failed", which MainActivity toasts. */
	@Test
	public void unreachableServerIsReported() throws Exception {
		// Binding port 0 gets a free loopback port; closing it at once leaves a port nothing
		// listens on, so requests sent through that proxy port cannot connect.
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		s.close();
		System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Robolectric.setupActivity(HomeActivity.class);
		until(() -> main.getString(R.string.internet_failed).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** ATestFun 1: one row per category, with its first media. */
	@Test
	public void classShowsCategories() throws Exception {
		ClassActivity a = Robolectric.setupActivity(ClassActivity.class);
		ListView list = a.findViewById(R.id.class_list);
		until(() -> rows(list).contains("儿歌") && rows(list).contains("故事") && rows(list).contains("小红帽"));
	}

	/** Media_list of the chosen category; an "&nbsp;" summary shows empty. */
	@Test
	public void classItemShowsTheCategorysMedia() throws Exception {
		// The category id is a MainActivity static set before the screen starts; category 11's
		// media include 小星星 and 两只老虎 but not 龟兔赛跑.
		MainActivity.classId = "11";
		ClassItemActivity a = Robolectric.setupActivity(ClassItemActivity.class);
		ListView list = a.findViewById(R.id.classitem_list);
		until(() -> rows(list).contains("小星星") && rows(list).contains("两只老虎"));
		// The nbsp summary must not appear as text.
		assertFalse(rows(list).contains("龟兔赛跑") || rows(list).contains("nbsp"));
	}

	/** ATestFun 2 lists the users; searching a name keeps only that user. */
	@Test
	public void communityListsUsersAndSearches() throws Exception {
		CommunityActivity a = Robolectric.setupActivity(CommunityActivity.class);
		ListView list = a.findViewById(R.id.community_list);
		until(() -> rows(list).contains("小明") && rows(list).contains("丽丽"));

		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN on the search field is enough to start SearchActivity for a result.
		a.findViewById(R.id.search_editText).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Intent search = shadowOf(a).getNextStartedActivityForResult().intent;
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
		((SearchView) s.findViewById(R.id.sv_search)).setQuery("丽", true);
		shadowOf(a).receiveResult(search, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(rows(list).contains("丽丽|"));
	}

	/**
	 * Sends a down, moves in 20-pixel steps, then an up, all at x 50. The step's sign follows the
	 * direction, and the loop stops only on y equal to to, so to minus from must be a multiple of
	 * 20: 40 to 400 is 360, eighteen steps.
	 */
	private static void drag(View v, int from, int to) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		for (int y = from; y != to; y += Integer.signum(to - from) * 20)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, to, 0));
	}

	/** Pulling the community list down asks ATestFun again: a new user shows. */
	@Test
	public void pullingDownReloadsTheCommunity() throws Exception {
		CommunityActivity a = Robolectric.setupActivity(CommunityActivity.class);
		ListView list = a.findViewById(R.id.community_list);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == web.users.size());

		// The new user copies an existing one under a fresh UUID, so the reloaded count grows by
		// one.
		Map<String, String> u = new LinkedHashMap<>(web.users.values().iterator().next());
		u.put("UUID", "new-user");
		web.users.put("new-user", u);
		// Dragging the pull view down from y 40 to 400 triggers the reload.
		drag(a.findViewById(R.id.main_pull_refresh_view), 40, 400);
		until(() -> list.getAdapter().getCount() == web.users.size());
	}

	/** Media_list type 2: what one community user uploaded; a row's heart collects it, another's uncollects it. */
	@Test
	public void radioShowsTheUsersUploadsAndCollects() throws Exception {
		connect();
		// The extras name the community user whose uploads are listed; the head picture URL is
		// taken from that user's record.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RadioActivity.class).putExtra("userid", "toy-0001-uuid")
				.putExtra("username", "小明").putExtra("age", "5").putExtra("sex", "1")
				.putExtra("userhead", web.users.get("toy-0001-uuid").get("HEAD_PORTRAIT"));
		RadioActivity a = Robolectric.buildActivity(RadioActivity.class, i).setup().get();
		ListView list = a.findViewById(R.id.radio_list);
		until(() -> rows(list).contains("龟兔赛跑|坚持就是胜利|") && rows(list).contains("小红帽|"));
		// both hearts tapped before either answer arrives: 104 is collected, 103 (already collected) is not any more
		list.getAdapter().getView(1, null, list).findViewById(R.id.classitem_love).performClick();
		list.getAdapter().getView(0, null, list).findViewById(R.id.classitem_love).performClick();
		// The wait needs both a collect of 104 under the toy's uuid and no collect left for 103.
		until(() -> web.collects.stream().anyMatch(c -> c.get("UUID").equals(toy.uuid) && c.get("file_id").equals("104"))
				&& web.collects.stream().noneMatch(c -> c.get("file_id").equals("103")));
	}

	/** Play screen: the heart collects the playing track, a second tap uncollects it. */
	@Test
	public void heartCollectsThenUncollects() throws Exception {
		connect();
		String url = "http://app.vendor.example/Themes/media/101.mp3";
		// The track is put in MainActivity.urls before the play screen is created, under the same
		// name passed in storyname.
		MainActivity.urls.add(new MediaItem("101", "小星星", url, "", "", ""));
		MediaPlayActivity a = Robolectric.buildActivity(MediaPlayActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MediaPlayActivity.class).putExtra("storyname", "小星星"))
				.setup().get();
		// The collect record expected in WebService: the toy's uuid, the media id and its URL.
		Map<String, String> c = Map.of("UUID", toy.uuid, "file_id", "101", "file_url", url);
		a.findViewById(R.id.enjoy_btn).performClick();
		until(() -> web.collects.contains(c));
		assertEquals("已添加到收藏夹", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.enjoy_btn).performClick();
		until(() -> !web.collects.contains(c));
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
	}

	/** Collect_list of the connected toy's user; confirming a row's cancel uncollects it. */
	@Test
	public void collectionShowsAndUncollects() throws Exception {
		connect();
		CollectionActivity a = Robolectric.setupActivity(CollectionActivity.class);
		ListView list = a.findViewById(R.id.collection_listview);
		until(() -> rows(list).contains("龟兔赛跑"));
		// onCreate and onResume each load the list, so a later answer may replace the adapter tapped here
		ListAdapter shown = list.getAdapter();
		shown.getView(0, null, list).findViewById(R.id.collection_play).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait checks the adapter kept from before the tap, which must be empty once the
		// server holds no collects.
		until(() -> web.collects.isEmpty() && shown.getCount() == 0);
	}

	/** Get_Message: the messages to everyone and to this user, cached and shown. */
	@Test
	public void messagesAreShown() throws Exception {
		connect();
		MessageActivity a = Robolectric.setupActivity(MessageActivity.class);
		ListView list = a.findViewById(R.id.message_listview);
		until(() -> rows(list).contains("欢迎使用玩具遥控") && rows(list).contains("你的儿歌真好听"));
	}

	/** Empty text is refused on the phone; a failed send closes the waiting; a text is sent, thanked for, and the
	 * screen closes; back closes it too. */
	@Test
	public void feedbackIsCheckedAndSent() throws Exception {
		connect();
		FeedbackActivity a = Robolectric.setupActivity(FeedbackActivity.class);
		a.findViewById(R.id.send_feedback).performClick();
		assertEquals(a.getString(R.string.feedback_null), ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.feedback_edit)).setText("声音太小");
		// The previous proxy port is saved so it can be restored after the failed send.
		String port = System.getProperty("http.proxyPort");
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		s.close();
		System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		a.findViewById(R.id.send_feedback).performClick();
		// The waiting dialog must close even though the send failed.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		// With the port restored, the same text is sent again and succeeds.
		System.setProperty("http.proxyPort", port);
		a.findViewById(R.id.send_feedback).performClick();
		until(a::isFinishing);
		assertEquals(a.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
		// WebService records the feedback under the toy's uuid.
		assertTrue(web.feedback.contains(Map.of("UUID", toy.uuid, "Content", "声音太小")));
		FeedbackActivity b = Robolectric.setupActivity(FeedbackActivity.class);
		// A second screen with nothing typed closes on back.
		b.findViewById(R.id.media_back).performClick();
		assertTrue(b.isFinishing());
	}

	/** The cached account shows first, then Get_Userinfo refreshes it. */
	@Test
	public void accountIsRefreshedFromTheServer() throws Exception {
		connect();
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), null, null, Consts.DB_VERSION);
		// The cached nickname differs from the server's name, so the wait ends only once the
		// server's USER_NAME replaces it.
		db.insert("user_table", new HashMap<>(Map.of("uuid", toy.uuid, "nickname", "旧名字")));
		db.close();
		AccountActivity a = Robolectric.setupActivity(AccountActivity.class);
		until(() -> text(a.findViewById(R.id.account_name)).equals(web.users.get(toy.uuid).get("USER_NAME")));
	}

	/** What MainActivity played, newest first, and still so when the list is opened again. */
	@Test
	public void recentListShowsWhatWasPlayed() throws Exception {
		connect();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		for (String name : new String[] { "小星星", "两只老虎" }) {
			main.playMedia(new MediaItem(name, name, "http://app.vendor.example/" + name + ".mp3", "", "", ""));
			// Each play starts an activity; it is taken off the queue so the next wait sees only
			// the next start.
			until(() -> shadowOf(main).peekNextStartedActivity() != null);
			shadowOf(main).getNextStartedActivity();
		}
		for (int i = 0; i < 2; i++) {
			RecentActivity a = Robolectric.setupActivity(RecentActivity.class);
			// Newest first, and opening the screen a second time must not duplicate or reorder the
			// list.
			assertEquals("两只老虎|小星星|", rows(a.findViewById(R.id.recent_listview)));
		}
		// a row plays again: the toy gets the list with its paths
		until(() -> !AllShareProxy.getInstance(main).getDMSPlayDeviceList().isEmpty());
		ListView list = Robolectric.setupActivity(RecentActivity.class).findViewById(R.id.recent_listview);
		// Row 1 is 小星星, the older entry; playing it starts an activity with its URL in path, and
		// the toy's Queue holds the list's file names, 两只老虎.mp3 among them.
		list.getAdapter().getView(1, null, list).performClick();
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals("http://app.vendor.example/小星星.mp3", shadowOf(main).getNextStartedActivity().getStringExtra("path"));
		assertTrue(toy.state.get("Queue").contains("两只老虎.mp3"));
	}
}
