package com.activity;

import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import com.example.toys.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ClassItemListTest extends ToyTestBase {
	/** Media_list of the chosen category; an "&nbsp;" summary shows empty. */
	@Test
	public void classItemShowsTheCategorysMedia() throws Exception {
		MainActivity.classId = "11";
		ClassItemActivity a = Robolectric.setupActivity(ClassItemActivity.class);
		ListView list = a.findViewById(R.id.classitem_list);
		until(() -> rows(list).contains("小星星") && rows(list).contains("两只老虎"));
		assertFalse(rows(list).contains("龟兔赛跑") || rows(list).contains("nbsp"));
	}
}
