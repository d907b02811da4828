package com.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.activity.CommunityActivity;
import com.example.toys.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.WebService;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshViewTest {

	private static void drag(View v, int from, int to) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		for (int y = from; y != to; y += Integer.signum(to - from) * 20)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, to, 0));
	}

	@Test
	public void pullingDownReloadsTheCommunity() throws Exception {
		WebService web = WebService.start();
		CommunityActivity a = Robolectric.setupActivity(CommunityActivity.class);
		ListView list = a.findViewById(R.id.community_list);
		Wait.until(10, () -> list.getAdapter() != null && list.getAdapter().getCount() == web.users.size());

		Map<String, String> u = new LinkedHashMap<>(web.users.values().iterator().next());
		u.put("UUID", "new-user");
		web.users.put("new-user", u);
		drag(a.findViewById(R.id.main_pull_refresh_view), 40, 400);
		Wait.until(100, () -> list.getAdapter().getCount() == web.users.size());
	}
}
