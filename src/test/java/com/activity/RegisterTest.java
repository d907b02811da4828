/*
 * Drives the registration screen against the Toy and WebService from ToyTestBase, then checks both
 * the server's user record and the local user_table row. The first test types a name, phone and
 * password into a fresh registration and waits for the activity to finish. The second opens the
 * same screen with the setting extra and waits for Get_Userinfo to fill the name. It then changes
 * name, birthday and head picture before submitting. Both call connect() first so the toy's uuid
 * is known to the app.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.db.DatabaseHelper;
import com.example.toys.R;
import com.util.Consts;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends ToyTestBase {
	/**
	 * Sets the text of the EditText with the given id; a view of another type throws
	 * ClassCastException.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** An unknown toy: Add_User registers it, and the account is cached. */
	@Test
	public void registersTheToysAccount() throws Exception {
		// Removing the toy's user from WebService makes the toy unknown, so the screen has to
		// register it rather than find an existing account.
		web.users.remove(toy.uuid);
		connect();
		RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
		type(a, R.id.register_name, "豆豆");
		type(a, R.id.register_phone, "13900000009");
		type(a, R.id.register_pwd, "5678");
		a.findViewById(R.id.register_jump).performClick();
		// The activity finishing is the only sign that the register call has come back; the checks
		// below read state it leaves behind.
		until(a::isFinishing);
		assertEquals("豆豆", web.users.get(toy.uuid).get("USER_NAME"));
		DatabaseHelper db = new DatabaseHelper(a, null, null, Consts.DB_VERSION);
		Cursor c = db.select("user_table", null, "uuid = ?", new String[] { toy.uuid }, null, null, null, null);
		// The password typed on screen must be stored in the user_table row keyed by the toy's
		// uuid, so the account is cached on the phone.
		assertTrue(c.moveToNext() && "5678".equals(c.getString(c.getColumnIndex("password"))));
		c.close();
		db.close();
	}

	/** setting=true: Get_Userinfo shown, then new name, birthday and head picture sent by Set_Userinfo; a photo not
	 * taken is not cropped. */
	@Test
	public void editsTheAccount() throws Exception {
		connect();
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), null, null, Consts.DB_VERSION);
		// A user_table row for the toy must exist before the screen opens in setting mode.
		db.insert("user_table", new HashMap<>(Map.of("uuid", toy.uuid)));
		db.close();
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class,
				new Intent().putExtra("setting", true)).setup().get();
		EditText name = a.findViewById(R.id.register_name);
		// Waits until the name field equals the server's USER_NAME, which shows Get_Userinfo has
		// answered before the name is overwritten.
		until(() -> name.getText().toString().equals(web.users.get(toy.uuid).get("USER_NAME")));
		name.setText("明明");
		a.findViewById(R.id.register_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 2 is March and the server later receives
		// 2012-03-09.
		picker.updateDate(2012, 2, 9);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.register_img).performClick();
		// Item 1 starts an activity for a result; answering it with RESULT_CANCELED must start
		// nothing further, so no crop follows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		a.findViewById(R.id.register_img).performClick();
		// Item 0 starts a picker; returning a content Uri with RESULT_OK makes the screen start a
		// crop activity, whose result carries a 250x250 bitmap in the data extra.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		Bitmap face = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", face));

		// The count before saving is the position of the file this save uploads in web.files' key
		// order.
		int files = web.files.size();
		a.findViewById(R.id.register_jump).performClick();
		until(() -> ShadowToast.showedToast("修改成功"));
		Map<String, String> user = web.users.get(toy.uuid);
		assertEquals("明明|2012-03-09", user.get("USER_NAME") + "|" + user.get("BIRTHDAY"));
		// HEAD_PORTRAIT must end with the key of the newly stored file, tying the saved head
		// picture to this upload.
		assertTrue(user.get("HEAD_PORTRAIT").endsWith(web.files.keySet().toArray()[files].toString()));
	}
}
