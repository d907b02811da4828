package com.db;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DatabaseHelperTest {

	/** Helpers opened with a null name share maiditoys.db; a message already stored gives -1. */
	@Test
	public void messagesAreStoredOnceAndFoundByUuid() {
		Context context = RuntimeEnvironment.getApplication();
		HashMap<String, String> message = new HashMap<String, String>();
		message.put("messageID", "7");
		message.put("UUID", "toy-1");
		message.put("content", "你好");
		message.put("isread", "0");
		DatabaseHelper first = new DatabaseHelper(context, null, null, 6);
		assertTrue(first.insert("message_table", message) > 0);
		first.close();

		DatabaseHelper db = new DatabaseHelper(context, null, null, 6);
		assertEquals(-1, db.insert("message_table", message));
		HashMap<String, String> read = new HashMap<String, String>();
		read.put("isread", "1");
		assertEquals(1, db.update("message_table", "messageID", "7", read));
		Cursor c = db.select("message_table", null, "UUID = ?", new String[] { "toy-1" }, null, null, null, null);
		assertTrue(c.moveToNext());
		assertEquals("你好", c.getString(c.getColumnIndex("content")));
		assertEquals("1", c.getString(c.getColumnIndex("isread")));
		assertEquals(1, c.getCount());
		c.close();
		assertEquals(0, db.delete("message_table", "UUID", "other"));
		assertEquals(1, db.delete("message_table"));
		assertEquals(0, db.select("message_table").getCount());
		db.close();
	}
}
