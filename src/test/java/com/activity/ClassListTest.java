package com.activity;

import android.widget.ListView;

import com.example.toys.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ClassListTest extends ToyTestBase {
	/** ATestFun 1: one row per category, with its first media. */
	@Test
	public void classShowsCategories() throws Exception {
		ClassActivity a = Robolectric.setupActivity(ClassActivity.class);
		ListView list = a.findViewById(R.id.class_list);
		until(() -> rows(list).contains("儿歌") && rows(list).contains("故事") && rows(list).contains("小红帽"));
	}
}
