package com.dialog;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.activity.ToyWifiActivity;
import com.example.toys.R;
import com.main.BaseApplication;
import com.view.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Toy;

@RunWith(RobolectricTestRunner.class)
public class ToyConnWifiDialogTest {

	@Test
	public void asksThePasswordThenConnectsTheToy() throws Exception {
		Toy toy = Toy.start();
		BaseApplication.deviceIp = "http://" + toy.address;
		ToyWifiActivity a = Robolectric.setupActivity(ToyWifiActivity.class);
		ListView list = a.findViewById(R.id.wifiap_lv_wifi);
		Wait.until(10, () -> list.getAdapter().getCount() == toy.aps.size());

		list.performItemClick(null, 1, 1);
		ToyConnWifiDialog d = (ToyConnWifiDialog) ShadowDialog.getLatestDialog();
		d.findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertEquals(a.getString(R.string.wifiap_hint_connectap_pwd), ShadowToast.getTextOfLatestToast());
		assertEquals("HomeNet", toy.state.get("essid"));

		((EditText) d.findViewById(R.id.dialog_et_connectWifi)).setText("secret99");
		d.findViewById(R.id.dialog_generic_btn_button1).performClick();
		Wait.until(10, () -> !d.isShowing());
		assertEquals(toy.aps.get(1).get("ssid"), toy.state.get("essid"));
		assertEquals("secret99", toy.state.get("wifipwd"));
	}
}
