package com.activity;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.example.toys.R;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HomeListTest extends ToyTestBase {
	/** Home_function fills the first row (three tiles) of the home list. */
	@Test
	public void homeShowsTheServersList() throws Exception {
		HomeActivity a = Robolectric.setupActivity(HomeActivity.class);
		ListView list = a.findViewById(R.id.home_list);
		until(() -> rows(list).contains("小星星|两只老虎|龟兔赛跑|"));
	}

	/** A server that cannot be reached ends in onFailure: the app hears "internet_failed". */
	@Test
	public void unreachableServerIsReported() throws Exception {
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		s.close();
		System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		Robolectric.setupActivity(HomeActivity.class);
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "internet_failed".equals(i.getAction())));
	}
}
