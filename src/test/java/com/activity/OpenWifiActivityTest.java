package com.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.toys.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OpenWifiActivityTest extends ToyTestBase {

	@Test
	public void theNoWifiPromptOpensTheWifiScreen() {
		OpenWifiActivity a = Robolectric.setupActivity(OpenWifiActivity.class);
		a.findViewById(R.id.connect_btn).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ToyWifiActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(ToyWifiActivity.class, next).setup();
	}
}
