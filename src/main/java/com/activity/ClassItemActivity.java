/*
 * Lists the media in one category, chosen by the static MainActivity.classId. medialist_table
 * serves as the cache, keyed by "class" plus that ID in the userid column. onResume shows the
 * cached rows through message 1, then fetches the category's media, replaces that category's rows
 * and posts message 1 again. Pulling the header or the footer refetches after a one-second delay.
 * Touching the search box opens SearchActivity for the same table and key. Its result narrows the
 * shown list, and the isresult flag stops the next onResume from reloading over that filtered
 * list.
 */
package com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import com.adapter.RadioAdapter;
import com.bean.ClassItem;
import com.bean.MediaItem;
import com.db.DatabaseHelper;
import com.example.toys.R;
import com.http.HttpRequest;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.util.Consts;
import com.util.LogUtils;
import com.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类别
 */
public class ClassItemActivity extends Activity implements
		PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Copied from MainActivity.classId in init() and again on each onResume, so a category change
	 * made elsewhere is picked up when this screen returns.
	 */
	private String id;
	private ListView listView;
	private PullToRefreshView pullToRefreshView;

	private EditText editText;

	/**
	 * 用于标识，判断是否进行搜索
	 */
	private boolean isresult = false;
	/**
	 * The list currently shown. onActivityResult filters this list, so it assumes message 1 has
	 * filled it at least once.
	 */
	private ArrayList<ClassItem> arrayList;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				DatabaseHelper databaseHelper = new DatabaseHelper(
						ClassItemActivity.this, "maiditoys.db", null,Consts.DB_VERSION);
				// Rows are selected by the key "class" + id. For example, id "7" reads the rows
				// whose userid is "class7", which lets all categories share one table without
				// mixing.
				Cursor cursor = databaseHelper.select("medialist_table", null,
						"userid = ?", new String[] { "class" + id }, null, null,
						null, null);
				arrayList = new ArrayList<ClassItem>();

				while (cursor.moveToNext()) {
					ClassItem classItem = new ClassItem();
					classItem.setClassId(cursor.getString(cursor
							.getColumnIndex("mediaId")));
					classItem.setClassImage(cursor.getString(cursor
							.getColumnIndex("imageurl")));
					classItem.setClassName(cursor.getString(cursor
							.getColumnIndex("mediaName")));
					classItem.setClassPath(cursor.getString(cursor
							.getColumnIndex("path")));
					classItem.setClassSummary(cursor.getString(cursor
							.getColumnIndex("summary")));
					classItem.setClassLrc(cursor.getString(cursor
							.getColumnIndex("lrculr")));
					arrayList.add(classItem);
				}
				cursor.close();
				databaseHelper.close();
				RadioAdapter adapter = new RadioAdapter(ClassItemActivity.this,
						arrayList);
				listView.setAdapter(adapter);
				listView.invalidate();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.classitem_activity);
		init();
	}

	private void init() {
		id = MainActivity.classId;
		listView = (ListView) findViewById(R.id.classitem_list);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		editText = (EditText) findViewById(R.id.search_editText);
		// Acts on ACTION_DOWN only and consumes it, so touching the box opens SearchActivity
		// instead of giving the box focus. Request code 1 ties the answer to onActivityResult.
		editText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Intent intent = new Intent(ClassItemActivity.this,
							SearchActivity.class);
					intent.putExtra("tablename", "medialist_table");
					intent.putExtra("queryname", "class" + id);
					startActivityForResult(intent, 1);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		id = MainActivity.classId;
		// onActivityResult runs before onResume. After a search result, isresult is true and this
		// resume skips both the cache reload and the fetch, which keeps the filtered list. The
		// flag is then cleared, so the next resume reloads.
		if (!isresult) {
			handler.sendEmptyMessage(1);
			GetList(id, this);
		}
		isresult = false;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// The matched media come back as a parcelable list under the extra name "userid".
			ArrayList<MediaItem> mediaItems = data
					.getParcelableArrayListExtra("userid");
			ArrayList<ClassItem> classItems = new ArrayList<ClassItem>();
			// Keeps each shown item whose ID equals a returned media ID, in the order of the
			// search results. An item matched by two results with the same ID is added twice, and
			// an empty result list gives an empty screen.
			for (MediaItem m : mediaItems) {
				for (int i = 0; i < arrayList.size(); i++) {
					if (arrayList.get(i).getClassId().equals(m.getMediaId())) {
						classItems.add(arrayList.get(i));
					}
				}
			}
			isresult = true;
			// Replacing arrayList means a second search filters the already filtered list, until
			// message 1 rebuilds it.
			arrayList = classItems;
			RadioAdapter adapter = new RadioAdapter(ClassItemActivity.this,
					arrayList);
			listView.setAdapter(adapter);
			listView.invalidate();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Both pull directions do the same full refetch. The complete call runs as soon as the
		// request is sent, not when its reply arrives, so the pull view is told the refresh
		// finished before the data may change.
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				GetList(id, ClassItemActivity.this);
				pullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				GetList(id, ClassItemActivity.this);
				pullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	/**---------------------------  获取内容列表  -------------------------------------*/
	public String GetList(final String caregoryID, final Context context) {
		String URL = "http://app.vendor.example/WebService/RM_Interface.asmx/Media_list";
		try {
			com.lidroid.xutils.http.RequestParams requestParams = new com.lidroid.xutils.http.RequestParams();
			// 传参
			requestParams.addBodyParameter("caregoryType", "1");
			requestParams.addBodyParameter("caregoryID", caregoryID);
			com.lidroid.xutils.HttpUtils httpUtils = new com.lidroid.xutils.HttpUtils();
			httpUtils.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, URL, requestParams,
					new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							LogUtils.e("failed", "classItemActivity");
							context.sendBroadcast(new Intent("internet_failed"));
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String result = arg0.result;
							try {
								boolean isupdate = false;
								// The response is passed through HttpRequest.subresult and parsed
								// as an object whose Media_list array holds the records.
								String date = HttpRequest.subresult(result);
								JSONArray jsons = new JSONObject(date)
										.getJSONArray("Media_list");
								DatabaseHelper databaseHelper = new DatabaseHelper(
										context, null, null, Consts.DB_VERSION);
								// Only this category's rows are deleted, so the cached lists of
								// other categories survive. Parsing has already succeeded at this
								// point, so a malformed reply leaves the cache untouched. A record
								// missing a field stops the loop after the delete, which leaves
								// only the rows inserted so far and posts nothing.
								databaseHelper.delete("medialist_table",
										"userid", "class" + caregoryID);

								for (int i = 0; i < jsons.length(); i++) {
									JSONObject json = jsons.getJSONObject(i);
									HashMap<String, String> hashMap = new HashMap<String, String>();
									LogUtils.e("class", "第" + i + "个");
									hashMap.put("mediaId",
											json.getString("MEDIA_ID"));
									hashMap.put("mediaName",
											json.getString("MEDIA_NAME"));
									hashMap.put("path",
											json.getString("FILEPATH"));
									// A BZ value of exactly "&amp;nbsp;" is stored as an empty
									// summary. Any other value is kept as is.
									if (json.getString("BZ").equals("&amp;nbsp;")) {
										hashMap.put("summary", "");
									} else {
										hashMap.put("summary",
												json.getString("BZ"));
									}
									hashMap.put("imageurl",
											json.getString("IMAGEFILE"));
									hashMap.put("lrculr",
											json.getString("LRC_FILE"));

									// Tags each row with the same key that the handler and the
									// search screen query by.
									hashMap.put("userid", "class" + caregoryID);
									LogUtils.e("classitem","lrcurl=="+ json.getString("LRC_FILE"));
									long code = databaseHelper.insert(
											"medialist_table", hashMap);
									if (code > 0) {
										isupdate = true;
									}
								}
								// Message 1 is posted only when at least one insert returned a
								// positive code.
								if (isupdate) {
									handler.sendEmptyMessage(1);
								}
								databaseHelper.close();
							} catch (Exception e) {
								Log.e("class", e.toString());
							}
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
