/*
 * Drives ConnectActivity against the toy and web fixtures of ToyTestBase. The tests cover picking
 * the listed toy and logging in with its password, the route to registration, a failed user check,
 * refreshing the search, and sending the phone's Wi-Fi to the toy. Each test opens the activity
 * with open(), which waits for the start-up search to list exactly one device. It then clicks and
 * uses until to wait for the asynchronous result.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.db.DatabaseHelper;
import com.example.toys.R;
import com.main.BaseApplication;
import com.util.Consts;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

public class ConnectActivityTest extends ToyTestBase {
	private ConnectActivity activity;
	private ListView list;

	/** ConnectActivity once the search at start has listed the toy. */
	private void open() throws Exception {
		activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
		list = activity.findViewById(R.id.search_devices_list);
		until(() -> list.getCount() == 1);
	}

	/**
	 * Waits for a password dialog newer than not. The caller passes the dialog it already handled,
	 * so a second prompt is not confused with the first, and the EditText view tells it apart from
	 * other alert dialogs.
	 */
	private AlertDialog passwordDialog(AlertDialog not) throws Exception {
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != not
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof EditText);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The drawable of the heart on the row that shows this name. */
	private static int heart(ListView list, String name) {
		// Builds each row afresh from the adapter instead of reading on-screen children; returns 0
		// while the name is not listed yet, so until keeps polling.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row.findViewById(R.id.classitem_name)).equals(name))
				return shadowOf(row.findViewById(R.id.classitem_love).getBackground()).getCreatedFromResId();
		}
		return 0;
	}

	@Test
	public void pickToyLogsInAndReconnectsAtNextStart() throws Exception {
		open();
		shadowOf(list).performItemClick(0);
		// First a confirm with no password: the activity must refuse it with a toast.
		AlertDialog empty = passwordDialog(null);
		empty.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> ShadowToast.showedToast("请输入密码"));

		shadowOf(list).performItemClick(0);
		AlertDialog dialog = passwordDialog(empty);
		((EditText) shadowOf(dialog).getView()).setText("1234");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Polls the app's own database until the login has stored the password for the toy's uuid
		// and the activity has finished.
		DatabaseHelper db = new DatabaseHelper(activity, null, null, Consts.DB_VERSION);
		until(() -> {
			Cursor c = db.select("user_table", null, "uuid = ?", new String[] { toy.uuid }, null, null, null, null);
			boolean saved = c.moveToNext() && "1234".equals(c.getString(c.getColumnIndex("password")));
			c.close();
			return saved && activity.isFinishing();
		});
		db.close();
		// The chosen toy is remembered under device_uuid for the next start.
		assertEquals(toy.uuid, BaseApplication.settingPreferences.getString("device_uuid", ""));
		// the toy's user collected 龟兔赛跑: a full heart on the uploads of its uploader and in its class
		MainActivity.classId = "12";
		ListView radio = Robolectric.buildActivity(RadioActivity.class, new Intent().putExtra("userid", "toy-0001-uuid")
				.putExtra("username", "小明").putExtra("age", "5").putExtra("sex", "1")).setup().get().findViewById(R.id.radio_list);
		ListView lessons = Robolectric.setupActivity(ClassItemActivity.class).findViewById(R.id.classitem_list);
		// Both lists must show the filled heart (collect1) for the collected story and the empty
		// one (collect) for another story.
		for (ListView media : new ListView[] { radio, lessons }) {
			until(() -> heart(media, "龟兔赛跑") == R.drawable.collect1);
			assertEquals(R.drawable.collect, heart(media, "小红帽"));
		}

		// Running the application's onCreate again stands for the next app start, which must
		// reconnect to the saved toy by itself.
		RuntimeEnvironment.getApplication().onCreate();
		until(() -> BaseApplication.RemoteDevice != null);
		assertEquals(toy.uuid, BaseApplication.RemoteDevice.getDetails().getUuid());
		assertEquals("http://" + toy.address, BaseApplication.deviceIp);
	}

	@Test
	public void pickUnregisteredToyOpensRegister() throws Exception {
		// Without a user record for the toy, picking it must start RegisterActivity for a result
		// instead of asking for a password.
		web.users.remove(toy.uuid);
		open();
		shadowOf(list).performItemClick(0);
		until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		assertEquals(RegisterActivity.class.getName(),
				shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/** Test_User cannot reach the server: the loading dialogs close. */
	@Test
	public void failedUserCheckClosesTheLoading() throws Exception {
		open();
		// Binding port 0 gets a free loopback port; closing it leaves a port where nothing
		// listens, so requests sent through that proxy port are refused.
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		s.close();
		System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		shadowOf(list).performItemClick(0);
		// Passes once no dialog shown during the test is still showing.
		until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	/** The search at start lists the toy by its name; refresh finds it again. */
	@Test
	public void findsTheToyAndRefreshFindsItAgain() throws Exception {
		open();
		shadowOf(list).populateItems();
		assertEquals("Toy", text(list.getChildAt(0).findViewById(R.id.listName)));
		// The entry held before the refresh; the wait below demands a different object, so the
		// refresh must really find the toy again.
		Object before = BaseApplication.devicesMap.get(toy.uuid);
		activity.findViewById(R.id.refresh_button).performClick();
		until(() -> BaseApplication.devicesMap.get(toy.uuid) != null && BaseApplication.devicesMap.get(toy.uuid) != before
				&& list.getCount() == 1);
		// the toy drops out of the registry (gone off line) and a later search finds it again: held once
		BaseApplication.getInstance().getWiimuUpnpTemplate().getRegistryListener().removeAllRemoteDevices();
		// Removing every remote device must drop the toy from uuidList and leave mDeviceList
		// empty.
		until(() -> !BaseApplication.uuidList.contains(toy.uuid));
		assertEquals(0, BaseApplication.mDeviceList.size());
		BaseApplication.getInstance().getWiimuUpnpTemplate().executeUpnpSearch();
		until(() -> BaseApplication.uuidList.contains(toy.uuid));
		// After a new search the toy is held once, not twice.
		assertEquals(1, BaseApplication.mDeviceList.size());
	}

	@Test
	public void easylinkGivesTheToyThePhonesWifi() throws Exception {
		// The phone appears connected to the Wi-Fi named Garden, which the easylink dialog hands
		// to the toy.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Garden");
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(info);
		open();
		activity.findViewById(R.id.easylink_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_input_pwd)).setText("garden-pw");
		dialog.findViewById(R.id.btn_confirm).performClick();
		until(() -> BaseApplication.RemoteDevice != null && !dialog.isShowing());
		// The toy received the phone's SSID and the typed password.
		assertEquals("Garden", toy.state.get("essid"));
		assertEquals("garden-pw", toy.state.get("wifipwd"));
		assertEquals("http://" + toy.address, BaseApplication.deviceIp);
		passwordDialog(dialog); // Test_User: the toy's account asks its password
	}
}
