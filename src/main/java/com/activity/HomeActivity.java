/*
 * Shows the home screen list, built from rows cached in the homelist_table database table, and
 * refreshes that cache from the Home_function web service. onResume first asks the Handler to draw
 * whatever is cached and then starts a fetch. A successful fetch replaces the table and sends the
 * same Handler message, so the list is redrawn from the database rather than from the response
 * itself. Pull-to-refresh at the header or footer repeats the fetch after a one-second delay. The
 * Handler reads the database on every redraw, so the table is the only state shared between
 * fetching and display.
 */
package com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ListView;
import android.widget.ScrollView;

import com.adapter.HomeAdapter;
import com.bean.HomeItem;
import com.bean.MediaItem;
import com.db.DatabaseHelper;
import com.example.toys.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.main.BaseApplication;
import com.util.Consts;
import com.util.LogUtils;
import com.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends Activity implements PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {

	private ListView listView;
	private PullToRefreshView pullToRefreshView;

	/**
	 * Message 1 rebuilds the whole adapter from the table each time, folding every three database
	 * rows into one HomeItem with slots 1, 2 and 3.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				DatabaseHelper dh = new DatabaseHelper(HomeActivity.this, "maiditoys.db", null, Consts.DB_VERSION);
				Cursor cursor = dh.select("homelist_table");
				ArrayList<HomeItem> arrayList = new ArrayList<HomeItem>();
				// i counts rows from 1: rows 1 to 3 fill the first item, rows 4 to 6 the second,
				// and so on, with i % 3 choosing the slot.
				int i = 1;
				HomeItem item = new HomeItem();
				while (cursor.moveToNext()) {


					if (i % 3 == 1) {
						item = new HomeItem();
						// The section title comes from i / 3 at the first row of a group: i = 1
						// gives 0, i = 4 gives 1, i = 7 gives 2. From i = 10 onward no title is
						// set.
						if (i / 3 == 0) {
							item.setTitle(getString(R.string.home_class));
						} else if (i / 3 == 1) {
							item.setTitle(getString(R.string.home_broadcast));
						} else if (i / 3 == 2) {
							item.setTitle(getString(R.string.recent_refresh));

							// Before the third group, an extra row is built from the first album
							// in BaseApplication.localList, using up to three of its media names
							// and summaries. Missing entries get the fixed text "空" for names and
							// "" for summaries.
							HomeItem item1 = null;
							if (BaseApplication.localList != null && BaseApplication.localList.size() != 0
									&& BaseApplication.localList.get(BaseApplication.albumsList.get(0)) != null) {
								List<MediaItem> album = BaseApplication.localList.get(BaseApplication.albumsList.get(0));
								item1 = new HomeItem(getString(R.string.home_story),
										"0", "0", "0",
										"0",
										album.get(0).getMediaName(),
										album.size() > 1 ? album.get(1).getMediaName() : "空",
										album.size() > 2 ? album.get(2).getMediaName() : "空",
										album.get(0).getMediaSummary(),
										album.size() > 1 ? album.get(1).getMediaSummary() : "",
										album.size() > 2 ? album.get(2).getMediaSummary() : "",
										null, null, null, null, null, null);

							} else {
								item1 = new HomeItem(getString(R.string.home_story),
										"0", "0", "0",
										"0", "空","空","空",
										"","","", null, null, null, null, null, null);
							}

							// The album row is added now, before the third group's own item, which
							// is only added when its third row is read, so it appears above that
							// group.
							arrayList.add(item1);

						}
						item.setId1(cursor.getString(cursor.getColumnIndex("mediaId")));
						item.setImage1(cursor.getString(cursor.getColumnIndex("imageurl")));
						item.setName1(cursor.getString(cursor.getColumnIndex("mediaName")));
						item.setPath1(cursor.getString(cursor.getColumnIndex("path")));
						item.setIcon1(cursor.getString(cursor.getColumnIndex("lrculr")));

					} else if (i % 3 == 2) {
						item.setId2(cursor.getString(cursor.getColumnIndex("mediaId")));
						item.setImage2(cursor.getString(cursor.getColumnIndex("imageurl")));
						item.setName2(cursor.getString(cursor.getColumnIndex("mediaName")));
						item.setPath2(cursor.getString(cursor.getColumnIndex("path")));
						item.setIcon2(cursor.getString(cursor.getColumnIndex("lrculr")));

					} else {
						item.setId3(cursor.getString(cursor.getColumnIndex("mediaId")));
						item.setImage3(cursor.getString(cursor.getColumnIndex("imageurl")));
						item.setName3(cursor.getString(cursor.getColumnIndex("mediaName")));
						item.setPath3(cursor.getString(cursor.getColumnIndex("path")));
						item.setIcon3(cursor.getString(cursor.getColumnIndex("lrculr")));
						arrayList.add(item);

					}
					i++;
				}
				// Adds a partly filled last group. With 5 rows the loop ends at i = 6, and 6 % 3 =
				// 2 adds rows 4 and 5. With 6 rows i = 7 gives 1, and nothing is added twice. With
				// no rows i stays 1 and the list is empty.
				if (i % 3 != 1) {
					arrayList.add(item);
				}
				cursor.close();
				dh.close();
				HomeAdapter homeAdapter = new HomeAdapter(HomeActivity.this, arrayList);
				listView.setAdapter(homeAdapter);
				listView.invalidate();

				break;

			default:
				break;
			}
		};
	};

	ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_activity);
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// ** 开始时ScrollView回到最上面
		scrollView.smoothScrollTo(0, 0);

		// Drawing from the cache first shows content at once. The fetch that follows redraws only
		// if it stores new rows.
		handler.sendEmptyMessage(1);
		GetMainList(HomeActivity.this);

	}
	private void init() {
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);

		scrollView = (ScrollView) findViewById(R.id.home_scroll);
		scrollView.scrollTo(0, 0);

		listView = (ListView) findViewById(R.id.home_list);

	}

	// **屏蔽所有按键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return false;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The refresh indicator is marked complete right after the request starts, without waiting
		// for the response.
		pullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				GetMainList(HomeActivity.this);
				pullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				GetMainList(HomeActivity.this);
				pullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	// ** 获取首页列表并存入数据库
	public String GetMainList(final Context context) {
		//** Default HomeFunction  Index default 1
		String url = "http://app.sample-host.example/WebService/RM_Interface.asmx/Home_function";
		try {
			RequestParams rp = new RequestParams();
			// The page index is always 1, so footer refresh reloads the same first page and does
			// not append anything.
			rp.addBodyParameter("index", 1 + "");
			HttpUtils hu = new HttpUtils();
			hu.send(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException e, String s) {
					LogUtils.e("failed", "HomeActivity");
					context.sendBroadcast(new Intent("internet_failed"));
				}

				@Override
				public void onSuccess(ResponseInfo<String> respons) {
					String result = respons.result;
					DatabaseHelper dbh = new DatabaseHelper(context, null, null, Consts.DB_VERSION);
					try {
						// The JSON array is parsed before the table is cleared, so a response that
						// is not a valid array leaves the old cached rows in place.
						JSONArray jsonArray = new JSONArray(com.http.HttpRequest.subresult(result));
						dbh.delete("homelist_table");
						boolean flag = false;
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject objects = jsonArray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("mediaId", objects.getString("MEDIA_ID"));
							map.put("mediaName", objects.getString("MEDIA_NAME"));
							map.put("path", objects.getString("FILEPATH"));
							map.put("imageurl", objects.getString("IMAGEFILE"));
							map.put("lrculr", objects.getString("LRC_FILE"));
							// The redraw is sent if at least one insert returned a positive row
							// id; when every insert fails, the cleared table is not redrawn.
							long flags = dbh.insert("homelist_table", map);
							if (flags > 0) {
								flag = true;

							}
						}
						if (flag) {

							//*** 通知HomeActivity
							handler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						// A missing key in a later object stops the loop after the delete, leaving
						// only the rows inserted before it.
						android.util.Log.e("error", e.toString());
					} finally {
						dbh.close();
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";

	}

}
