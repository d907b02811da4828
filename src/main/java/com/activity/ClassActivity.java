/*
 * Shows the category list. Cached rows from classlist_table are drawn first, then a server request
 * replaces the table and the list is redrawn. onResume posts message 1 so the handler builds the
 * list from the cache, and then calls GetList. A successful reply deletes every classlist_table
 * row, inserts one row per category, and posts message 1 again when any insert succeeds. Each row
 * keeps the category's media list as a JSON string, which the handler unpacks into the first three
 * media slots of a HomeItem.
 */
package com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ListView;
import android.widget.ScrollView;

import com.adapter.MyClassAdapter;
import com.bean.HomeItem;
import com.db.DatabaseHelper;
import com.example.toys.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.util.Consts;
import com.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassActivity extends Activity {

	private String id;

	ListView listView;

	ScrollView scrollView;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Rebuilds a fresh adapter from the whole table on each message, so the list shows
			// exactly the rows present when the message is handled.
			case 1:
				DatabaseHelper databaseHelper = new DatabaseHelper(
						ClassActivity.this, "maiditoys.db", null,Consts.DB_VERSION);
				Cursor cursor = databaseHelper.select("classlist_table", null,
						null, null, null, null, null, null);

				ArrayList<HomeItem> arrayList = new ArrayList<HomeItem>();

				while (cursor.moveToNext()) {
					HomeItem homeItem = new HomeItem();
					// The category ID is stored in the userid column, so it is read back from
					// there.
					homeItem.setID(cursor.getString(cursor
							.getColumnIndex("userid")));

					try {
						JSONArray json = new JSONArray(cursor.getString(cursor
								.getColumnIndex("category_media_list")));
						// Only indexes 0, 1 and 2 are copied into the item's numbered fields. A
						// list of five media fills three slots and drops the other two, while a
						// list with one media leaves slots 2 and 3 unset.
						for (int i = 0; i < json.length(); i++) {
							JSONObject object = json.getJSONObject(i);
							if (i == 0) {
								homeItem.setId1(object.getString("MEDIA_ID"));
								homeItem.setName1(object
										.getString("MEDIA_NAME"));
								homeItem.setPath1(object.getString("FILEPATH"));
								homeItem.setImage1(object
										.getString("IMAGEFILE"));
								homeItem.setIcon1(object.getString("LRC_FILE"));
							}
							if (i == 1) {
								homeItem.setId2(object.getString("MEDIA_ID"));
								homeItem.setName2(object
										.getString("MEDIA_NAME"));
								homeItem.setPath2(object.getString("FILEPATH"));
								homeItem.setImage2(object
										.getString("IMAGEFILE"));
								homeItem.setIcon2(object.getString("LRC_FILE"));
							}
							if (i == 2) {
								homeItem.setId3(object.getString("MEDIA_ID"));
								homeItem.setName3(object
										.getString("MEDIA_NAME"));
								homeItem.setPath3(object.getString("FILEPATH"));
								homeItem.setImage3(object
										.getString("IMAGEFILE"));
								homeItem.setIcon3(object.getString("LRC_FILE"));
							}
						}
					} catch (JSONException e) {
						// Bad JSON costs only the media slots. The item is still added with its ID
						// and title, and keeps any slots filled before the error.
						LogUtils.e("json", e.toString());
						e.printStackTrace();
					}

					homeItem.setTitle(cursor.getString(cursor
							.getColumnIndex("classname")));

					arrayList.add(homeItem);
				}
				cursor.close();
				databaseHelper.close();
				MyClassAdapter adapter = new MyClassAdapter(ClassActivity.this,
						arrayList);
				listView.setAdapter(adapter);
				listView.invalidate();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.class_activity);
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Scrolls back to the top when the screen is left, so the next visit starts there.
		scrollView.smoothScrollTo(0, 0);
	}

	private void init() {
		scrollView = (ScrollView) findViewById(R.id.class_scroll);
		scrollView.scrollTo(0, 0);
		listView = (ListView) findViewById(R.id.class_list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Message 1 is queued before the request, so the cached list appears without waiting for
		// the network.
		handler.sendEmptyMessage(1);
		GetList(ClassActivity.this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**---------------------------  获取分类列表  -------------------------------------*/
	public String GetList(final Context context) {
		// Sends the fixed form field caregoryID=1 and returns an empty string at once. Fresh data
		// reaches the list only through message 1.
		String cnURL = "http://app.vendor.example/WebService/RM_Interface.asmx/ATestFun";
		try {
			com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
			params.addBodyParameter("caregoryID", "1");
			com.lidroid.xutils.HttpUtils httpUtils = new com.lidroid.xutils.HttpUtils();
			httpUtils
					.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, cnURL, params,
							new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									LogUtils.e("failed", "classActivity");
									context.sendBroadcast(new Intent("internet_failed"));
								}

								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									String result = arg0.result;
									DatabaseHelper databaseHelper = new DatabaseHelper(
											context, null, null, Consts.DB_VERSION);
									try {
										boolean isupdate = false;
										String res = com.http.HttpRequest.subresult(result);
										JSONArray jsons = new JSONArray(res);

										// The table is emptied before the loop. A reply that fails
										// partway therefore leaves only the rows inserted so far.
										// An empty array leaves the table empty without posting
										// message 1, so the old list stays on screen until the
										// next redraw.
										databaseHelper.delete("classlist_table");
										for (int i = 0; i < jsons.length(); i++) {
											JSONObject json = jsons
													.getJSONObject(i);
											HashMap<String, String> hashMap = new HashMap<String, String>();
											LogUtils.e("class",
													json.getString("category_media_list"));
											// category_ID goes into the userid column, and
											// category_media_list is stored as raw JSON text for
											// the handler to parse.
											hashMap.put("userid", json
													.getString("category_ID"));
											hashMap.put("classname", json
													.getString("category_name"));

											hashMap.put(
													"category_media_list",
													json.getString("category_media_list"));
											long code = databaseHelper.insert(
													"classlist_table", hashMap);

											if (code > 0) {
												isupdate = true;
											}
										}
										if (isupdate) {
											handler.sendEmptyMessage(1);
										}
									} catch (Exception e) {
										LogUtils.e("class", e.toString());
									} finally {
										// finally closes the helper on both the success path and
										// the exception path.
										databaseHelper.close();
									}
								}
							});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
