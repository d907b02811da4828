package com.activity;

import android.content.DialogInterface;
import android.widget.ListView;

import com.example.toys.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class CollectionListTest extends ToyTestBase {
	/** Collect_list of the connected toy's user; confirming a row's cancel uncollects it. */
	@Test
	public void collectionShowsAndUncollects() throws Exception {
		connect();
		CollectionActivity a = Robolectric.setupActivity(CollectionActivity.class);
		ListView list = a.findViewById(R.id.collection_listview);
		until(() -> rows(list).contains("龟兔赛跑"));
		list.getAdapter().getView(0, null, list).findViewById(R.id.collection_play).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> web.collects.isEmpty() && list.getAdapter().getCount() == 0);
	}
}
