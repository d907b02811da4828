/*
 * Shows a community list that is cached in the "radio_table" database table and refreshed from a
 * web service. Handler message 1 reads every row of that table into CommunityItem objects and sets
 * a new adapter. The message is sent from init, from onResume, and after a download inserts rows.
 * GetList posts a category id, and its callback clears the table, inserts one row per JSON entry
 * and then sends message 1 so the list reloads from the database. Tapping the search field opens
 * SearchActivity; the ids it returns filter the current list, and isresult keeps the next onResume
 * from reloading over that filtered view.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import com.adapter.CommunityAdapter;
import com.bean.CommunityItem;
import com.bean.MediaItem;
import com.db.DatabaseHelper;
import com.example.toys.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.util.Consts;
import com.util.LogUtils;
import com.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityActivity extends Activity implements PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener{
	private EditText editText;
	private PullToRefreshView pullToRefreshView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.community_activity);
		init();
	}
	ListView listView;
	private void init() {
		listView=(ListView) findViewById(R.id.community_list);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		// Shows the cached rows right away, before any download finishes.
		handler.sendEmptyMessage(1);
		editText=(EditText) findViewById(R.id.search_editText);
		editText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN opens the search screen, and returning true consumes that
				// touch. Every other action returns false.
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					Intent menuall=new Intent(CommunityActivity.this,SearchActivity.class);
					menuall.putExtra("tablename", "radio_table");
					// onActivityResult only acts on request code 1.
					startActivityForResult(menuall, 1);
					return true;
				}
				return false;
			}
		});
      
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * message 1 rebuilds the list on that thread even when the network callback sends it.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Column names match the keys GetList writes, and the downloaded birthday is
				// stored under "age".
				DatabaseHelper dbh=new DatabaseHelper(CommunityActivity.this, "maiditoys.db", null, Consts.DB_VERSION);
				Cursor cursor=dbh.select("radio_table");
				arrayList=new ArrayList<CommunityItem>();
				// An empty table gives an empty list.
				while (cursor.moveToNext()) {
					CommunityItem item=new CommunityItem();
					item.setCommunityId(cursor.getString(cursor.getColumnIndex("userid")));
					item.setUsername(cursor.getString(cursor.getColumnIndex("username")));
					item.setUserHead(cursor.getString(cursor.getColumnIndex("userhead")));
					item.setSummary(cursor.getString(cursor.getColumnIndex("Title")));
					item.setAge(cursor.getString(cursor.getColumnIndex("age")));
				item.setSex(cursor.getString(cursor.getColumnIndex("sex")));
					arrayList.add(item);
				}
				cursor.close();
				dbh.close();
				CommunityAdapter adapter=new CommunityAdapter(CommunityActivity.this, arrayList);
				listView.setAdapter(adapter);
				listView.invalidate();
				break;

			default:
				break;
			}	
		};
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// isresult is set only in onActivityResult, which runs before onResume when SearchActivity
		// returns. Skipping the reload once keeps the filtered results on screen. Clearing the
		// flag afterwards lets the next resume reload normally.
		if (isresult==false) {
			handler.sendEmptyMessage(1);
			GetList("2",this);
		}
		isresult=false;
	};
	/**
	 * Holds the items currently shown, and onActivityResult narrows it in place.
	 */
	ArrayList<CommunityItem> arrayList;
	private boolean isresult=false;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled search or any other request code leaves the list unchanged.
		if (requestCode==1&&resultCode==RESULT_OK) {
			LogUtils.e("community", "fanhuile");
			ArrayList<MediaItem> mediaItems=data.getParcelableArrayListExtra("userid");
			ArrayList<CommunityItem> yese=new ArrayList<CommunityItem>();
			// The output follows the order of the returned media items. For example, results with
			// ids A then B over a list holding B then A show A then B. An item that matches
			// several media items appears once per match.
			for (MediaItem mediaItem : mediaItems) {
				for (int i = 0; i < arrayList.size(); i++) {
					if (arrayList.get(i).getCommunityId().equals(mediaItem.getMediaId())) {
						yese.add(arrayList.get(i));
					}
				}
			}
			isresult=true;
			arrayList=yese;
			CommunityAdapter adapter=new CommunityAdapter(this, arrayList);
			listView.setAdapter(adapter);
			listView.invalidate();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events are swallowed here
		return false;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The request is sent after a 1000 ms delay. The refresh indicator is completed right
		// after sending, not when the response arrives, because GetList returns before its
		// callback runs.
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				GetList("2",CommunityActivity.this);
				pullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				GetList("2",CommunityActivity.this);
				pullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}
	
	/**
	 * Returns "" at once; all work on the response happens in the callback.
	 */
	public String GetList(String type,final Context context)
	{
		String url = "http://app.toyserver.example/WebService/RM_Interface.asmx/ATestFun";
		try{
			RequestParams params=new RequestParams();
			params.addBodyParameter("caregoryID", type);
			HttpUtils http=new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException exception, String msg) {
					LogUtils.e("failed", "communityActivity");
					context.sendBroadcast(new Intent("internet_failed"));
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result=responseInfo.result;
					DatabaseHelper database=new DatabaseHelper(context, null, null, Consts.DB_VERSION);
					try {
						// Here, after subresult, the payload is a JSON array.
						JSONArray jsonArray=new JSONArray(com.http.HttpRequest.subresult(result));
						boolean isin=false;
						// The table is cleared only after the array has parsed. If a later entry
						// then fails, the table keeps only the rows inserted before it and no
						// reload is sent.
						database.delete("radio_table");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json=jsonArray.getJSONObject(i);
							HashMap<String, String> map=new HashMap<String, String>();
							map.put("userid", json.getString("uploadUserID"));
							map.put("username", json.getString("User_Name"));
							map.put("userhead", json.getString("head_portrait"));
							map.put("Title", json.getString("Title"));
							map.put("sex", json.getString("sex"));
							map.put("age",json.getString("birthday"));
							long resultinsert=database.insert("radio_table", map);
							if (resultinsert>0) {
								isin=true;
							}
						}
						// The view reloads only if at least one insert returned a positive id. An
						// empty array therefore clears the table without refreshing the list.
						if (isin==true) {
							handler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						LogUtils.e("community", e.toString());
					} finally {
						// The database is closed whether parsing succeeded or failed.
						database.close();
					}
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return "";
	}
}
