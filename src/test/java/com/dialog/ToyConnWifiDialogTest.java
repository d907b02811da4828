package com.dialog;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.activity.ToyTestBase;
import com.activity.ToyWifiActivity;
import com.example.toys.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ToyConnWifiDialogTest extends ToyTestBase {
	@Test
	public void asksThePasswordThenConnectsTheToy() throws Exception {
		connect();
		ToyWifiActivity a = Robolectric.setupActivity(ToyWifiActivity.class);
		ListView list = a.findViewById(R.id.wifiap_lv_wifi);
		until(() -> list.getAdapter().getCount() == toy.aps.size());

		list.performItemClick(null, 1, 1);
		ToyConnWifiDialog d = (ToyConnWifiDialog) ShadowDialog.getLatestDialog();
		d.findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertEquals(a.getString(R.string.wifiap_hint_connectap_pwd), ShadowToast.getTextOfLatestToast());
		assertEquals("HomeNet", toy.state.get("essid"));

		((EditText) d.findViewById(R.id.dialog_et_connectWifi)).setText("secret99");
		d.findViewById(R.id.dialog_generic_btn_button1).performClick();
		until(() -> !d.isShowing());
		assertEquals(toy.aps.get(1).get("ssid"), toy.state.get("essid"));
		assertEquals("secret99", toy.state.get("wifipwd"));
	}
}
