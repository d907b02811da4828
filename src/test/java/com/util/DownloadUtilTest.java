package com.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.activity.ToyTestBase;
import com.main.BaseApplication;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class DownloadUtilTest extends ToyTestBase {
	@Test
	public void browseListWithoutToyFails() {
		BaseApplication.RemoteDevice = null;
		assertNull(DownloadUtil.browseList());
		List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertTrue(sent.stream().anyMatch(i -> Consts.FAILED.equals(i.getAction())));
	}
}
