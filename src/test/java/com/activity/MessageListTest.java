package com.activity;

import android.widget.ListView;

import com.example.toys.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MessageListTest extends ToyTestBase {
	/** Get_Message: the messages to everyone and to this user, cached and shown. */
	@Test
	public void messagesAreShown() throws Exception {
		connect();
		MessageActivity a = Robolectric.setupActivity(MessageActivity.class);
		ListView list = a.findViewById(R.id.message_listview);
		until(() -> rows(list).contains("欢迎使用玩具遥控") && rows(list).contains("你的儿歌真好听"));
	}
}
