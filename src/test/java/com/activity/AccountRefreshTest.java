package com.activity;

import android.widget.TextView;

import com.db.DatabaseHelper;
import com.example.toys.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AccountRefreshTest extends ToyTestBase {
	/** The cached account shows first, then Get_Userinfo refreshes it. */
	@Test
	public void accountIsRefreshedFromTheServer() throws Exception {
		connect();
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), null, null, 6);
		db.insert("user_table", new HashMap<>(Map.of("uuid", toy.uuid, "nickname", "旧名字")));
		db.close();
		AccountActivity a = Robolectric.setupActivity(AccountActivity.class);
		TextView name = a.findViewById(R.id.account_name);
		until(() -> name.getText().toString().equals(web.users.get(toy.uuid).get("USER_NAME")));
	}
}
