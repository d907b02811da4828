package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SearchView;

import com.example.toys.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CommunityListTest extends ToyTestBase {
	/** ATestFun 2 lists the users; searching a name keeps only that user. */
	@Test
	public void communityListsUsersAndSearches() throws Exception {
		CommunityActivity a = Robolectric.setupActivity(CommunityActivity.class);
		ListView list = a.findViewById(R.id.community_list);
		until(() -> rows(list).contains("小明") && rows(list).contains("丽丽"));

		long t = SystemClock.uptimeMillis();
		a.findViewById(R.id.search_editText).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Intent search = shadowOf(a).getNextStartedActivityForResult().intent;
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
		((SearchView) s.findViewById(R.id.sv_search)).setQuery("丽", true);
		shadowOf(a).receiveResult(search, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(rows(list).contains("丽丽|"));
	}
}
