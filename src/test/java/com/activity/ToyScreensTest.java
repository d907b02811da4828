package com.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.toys.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ToyScreensTest extends ToyTestBase {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void storyShowsTheToysAlbumsAndTracks() throws Exception {
		connect();
		Robolectric.buildActivity(MainActivity.class).setup();
		StoryActivity story = Robolectric.buildActivity(StoryActivity.class).setup().get();
		ListView list = story.findViewById(R.id.story_list);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		shadowOf(list).populateItems();
		assertEquals("english", text(list.getChildAt(0), R.id.txt_name));
		assertEquals("ABC Song", text(list.getChildAt(0), R.id.class_txt1));
		assertEquals("三只小猪", text(list.getChildAt(4), R.id.class_txt3));
		assertEquals(View.GONE, story.findViewById(R.id.layout_loading).getVisibility());
	}

	@Test
	public void toySettingShowsItsWifiAndUpdatesFirmware() throws Exception {
		connect();
		ToySettingActivity setting = Robolectric.buildActivity(ToySettingActivity.class).setup().get();
		until(() -> "HomeNet".equals(text(setting.getWindow().getDecorView(), R.id.wifi_name)));
		setting.findViewById(R.id.set_toys).performClick();
		until(() -> ShadowToast.showedToast("升级完成，等待玩具重启"));
		assertEquals("1.3.0", toy.state.get("firmware"));
	}

	@Test
	public void toyWifiListsNetworksAndConnectsOne() throws Exception {
		connect();
		ToyWifiActivity wifi = Robolectric.buildActivity(ToyWifiActivity.class).setup().get();
		ListView list = wifi.findViewById(R.id.wifiap_lv_wifi);
		until(() -> list.getCount() == 3);
		shadowOf(list).populateItems();
		assertEquals("邻居家", text(list.getChildAt(1), R.id.wifiap_item_tv_ssid));
		shadowOf(list).performItemClick(1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_et_connectWifi)).setText("secret99");
		dialog.findViewById(R.id.dialog_generic_btn_button1).performClick();
		until(() -> !dialog.isShowing());
		assertEquals("邻居家", toy.state.get("essid"));
	}
}
