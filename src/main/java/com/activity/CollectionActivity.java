/*
 * Fetches the collected items for the connected remote device from a web service and shows them in
 * a list. init looks up the list view and, when BaseApplication.RemoteDevice is set, calls
 * GetMessage with that device's UUID. The POST runs asynchronously, and its success callback
 * parses the response into CollectionItem objects and sets a new CollectionAdapter. A failed
 * request is logged and broadcast as "internet_failed". onCreate, onRestart and onResume each call
 * init, so every one of those calls sends a new request.
 */
package com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import com.adapter.CollectionAdapter;
import com.bean.CollectionItem;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收藏
 */
public class CollectionActivity extends Activity{
	private String TAG="CollectionActivity";
	private ListView listView;
	private Context context;
	private EditText editText;
	private CollectionAdapter adapter;
	/**
	 * Replaced on each successful response and stays null until the first one arrives.
	 */
	private ArrayList<CollectionItem> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collection_activity);
		init();
		initListener();
	}
	
	@Override
	protected void onRestart() {
		init();
		initListener();
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		init();
		initListener();
		super.onResume();
	}
	
	/**
	 * When no remote device is set, no request is sent and the list keeps whatever adapter it
	 * already had.
	 */
	public void init(){
		context=this;
		listView=(ListView) findViewById(R.id.collection_listview);
		if (BaseApplication.RemoteDevice!=null) {
			GetMessage(BaseApplication.RemoteDevice.getDetails().getUuid(),context);
		}
	}
	
	public void initListener(){
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events are swallowed here
		return false;
	}
	
	/**
	 * Returns "" at once, because the result only arrives later through the callback. Exceptions
	 * thrown while building the request are printed and then dropped.
	 */
	public String GetMessage(String uuid,final Context context)
	{
		String url = "http://app.toyserver.example/WebService/RM_Interface.asmx/Collect_list";
		try
		{
			RequestParams params=new RequestParams();
			params.addBodyParameter("UUID", uuid);
			HttpUtils http=new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException exception, String msg) {
					LogUtils.e("failed", "collectionActivity");
					// This only notifies receivers registered for "internet_failed". The list is
					// not touched, so earlier content stays on screen.
					context.sendBroadcast(new Intent("internet_failed"));
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result=responseInfo.result;
					try {
						// The payload must be a JSON object whose "Collect_list" array holds one
						// entry per item. A missing key throws into the catch below before the
						// adapter is set, so no part of that response is shown.
						JSONArray array=new JSONObject(com.http.HttpRequest.subresult(result)).getJSONArray("Collect_list");
						DatabaseHelper databaseHelper=new DatabaseHelper(context, null, null, Consts.DB_VERSION);
						list=new ArrayList<CollectionItem>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject data=array.getJSONObject(i);
							CollectionItem item=new CollectionItem();
							item.setCollectionId(data.getString("FILE_ID"));
							item.setCollectionImage(data.getString("IMAGEFILE"));
							item.setCollectionName(data.getString("MEDIA_NAME"));
							item.setCollectionPath(data.getString("FILE_URL"));
							// The LRC_FILE value is stored as the item's summary.
							item.setCollectionsummary(data.getString("LRC_FILE"));
							list.add(item);
						}
						// A new adapter is built for each response, so the list shows exactly this
						// response. An empty array gives an empty list.
						adapter=new CollectionAdapter(context, listView, list);
						listView.setAdapter(adapter);
						listView.invalidate();
						databaseHelper.close();
					} catch (Exception e) {
						LogUtils.e(TAG, e.toString());
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return "";
	}

}
