package com.view;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.activity.CommunityActivity;
import com.activity.ToyTestBase;
import com.example.toys.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PullToRefreshViewTest extends ToyTestBase {

	private static void drag(View v, int from, int to) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		for (int y = from; y != to; y += Integer.signum(to - from) * 20)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, to, 0));
	}

	@Test
	public void pullingDownReloadsTheCommunity() throws Exception {
		CommunityActivity a = Robolectric.setupActivity(CommunityActivity.class);
		ListView list = a.findViewById(R.id.community_list);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == web.users.size());

		Map<String, String> u = new LinkedHashMap<>(web.users.values().iterator().next());
		u.put("UUID", "new-user");
		web.users.put("new-user", u);
		drag(a.findViewById(R.id.main_pull_refresh_view), 40, 400);
		until(() -> list.getAdapter().getCount() == web.users.size());
	}
}
