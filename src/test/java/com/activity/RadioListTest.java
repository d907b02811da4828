package com.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.example.toys.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RadioListTest extends ToyTestBase {
	/** Media_list type 2: what one community user uploaded; a row's heart collects it. */
	@Test
	public void radioShowsTheUsersUploadsAndCollects() throws Exception {
		connect();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RadioActivity.class).putExtra("userid", "toy-0001-uuid")
				.putExtra("username", "小明").putExtra("age", "5").putExtra("sex", "1")
				.putExtra("userhead", web.users.get("toy-0001-uuid").get("HEAD_PORTRAIT"));
		RadioActivity a = Robolectric.buildActivity(RadioActivity.class, i).setup().get();
		ListView list = a.findViewById(R.id.radio_list);
		until(() -> rows(list).contains("龟兔赛跑|坚持就是胜利|") && rows(list).contains("小红帽|"));
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.classitem_love).performClick();
		until(() -> web.collects.stream().anyMatch(c -> c.get("UUID").equals(toy.uuid) && c.get("file_id").equals("104")));
	}
}
