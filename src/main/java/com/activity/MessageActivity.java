/*
 * Shows messages for the connected toy, identified by its device UUID. It first draws the rows
 * already cached in message_table, then posts the UUID to a web service. Each returned message is
 * stored as unread, and after any successful insert the handler re-reads the table on the main
 * thread and redraws the list. Without a remote device that has details, it redirects to
 * ConnectActivity and closes.
 */
package com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.MessageAdapter;
import com.bean.MessageItem;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageActivity extends Activity {
	ImageView backBtn;
	TextView textView;
	private ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_activity);
		// Both the device and its details must be non-null, because init and the handler read the
		// UUID from them; otherwise no views are set up.
		if(BaseApplication.RemoteDevice!=null&&BaseApplication.RemoteDevice.getDetails()!= null)
		{
			init();
			initListener();
		}else{
			Toast.makeText(this, "未连接玩具", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, ConnectActivity.class);
	        startActivity(intent);
			finish();
		}
		
	}
	private void init()
	{
		backBtn = (ImageView) findViewById(R.id.media_back);
		textView = (TextView) findViewById(R.id.media_name);
		textView.setText(getString(R.string.message));
		listView = (ListView) findViewById(R.id.message_listview);
    	// The cached rows are shown at once, so the list is filled before the network reply
    	// arrives and stays filled when it fails.
    	ArrayList<MessageItem> mediaLists = new ArrayList<MessageItem>();
    	DatabaseHelper databaseHelper = new DatabaseHelper(this, null, null,
                Consts.DB_VERSION);// 数据库创建

        Cursor cursor = databaseHelper.select("message_table", null,
                "UUID = ?", new String[] { BaseApplication.RemoteDevice.getDetails().getUuid()}, null,
                null, null, null);
        while (cursor.moveToNext())// 如果数据库中有存储就取出来
        {
        	MessageItem mediaitem = new MessageItem();
        	mediaitem.setId(cursor.getString(cursor.getColumnIndex("messageID")));
        	mediaitem.setTime(cursor.getString(cursor.getColumnIndex("sendTime")));
        	mediaitem.setContext(cursor.getString(cursor.getColumnIndex("content")));
        	mediaitem.setTitle(cursor.getString(cursor.getColumnIndex("sendID")));
        	// Any isread value other than "0" counts as read; new rows from GetMessage are always
        	// stored as "0".
        	mediaitem.setIsreaded(!cursor.getString(cursor.getColumnIndex("isread")).equals("0"));
        	mediaLists.add(mediaitem);
        }
        cursor.close();
        databaseHelper.close();

    	MessageAdapter adapter = new MessageAdapter(this, mediaLists);
    	listView.setAdapter(adapter);
    	// The fetch starts only after the cached adapter is set, so a later handler redraw
    	// replaces it with the full table.
    	GetMessage(BaseApplication.RemoteDevice.getDetails().getUuid(), this);
	}
	private void initListener()
	{
		backBtn.setOnClickListener(backListener);
	}
	View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			finish();

		}
	};
	/**
	 * Asynchronous like the media list fetch: it returns the empty local string at once, and the
	 * results appear only through the database and the handler.
	 */
	public String GetMessage(String UUID,Context context)
    {
    	String url = "http://app.vendor.example/WebService/RM_Interface.asmx/Get_Message";
        String result = "";
        final Context context2 = context;
        try {
            RequestParams params = new RequestParams();
            params.addBodyParameter("UUID", UUID);
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST,
                    url,
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                        	// On a failure it only broadcasts "internet_failed"; the cached list
                        	// stays as shown.
                        	context2.sendBroadcast(new Intent("internet_failed"));
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            boolean sussess = false;
                            DatabaseHelper databaseHelper = new DatabaseHelper(context2, null, null, Consts.DB_VERSION);
                            try {
                                JSONObject jsonobject = new JSONObject(com.http.HttpRequest
                                        .subresult(result));
                                JSONArray jsonarray = jsonobject
                                        .getJSONArray("Message_list");
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject object = jsonarray
                                            .getJSONObject(i);
                                    HashMap<String, String> hashMap = new HashMap<String, String>();
                                    LogUtils.e("aaa", object.getString("MESSAGE_CONTENT"));
                                    hashMap.put("sendID", object.getString("SENDER_ID"));
                                    // Rows are keyed by the UUID passed in, which must match the
                                    // one the handler later queries for them to appear.
                                    hashMap.put("UUID", UUID);
                                    hashMap.put("messageID", object.getString("ID"));
                                    hashMap.put("content", object.getString("MESSAGE_CONTENT"));
                                    hashMap.put("sendTime", object.getString("SENDTIME"));
                                    hashMap.put("isread", "0");

                                    if (databaseHelper.insert("message_table", hashMap) > 0) {
                                        sussess = true;
                                    }

                                }
                                // No redraw happens when every insert returned zero or less, or
                                // when the list is empty.
                                if (sussess) {
                                    handler.sendEmptyMessage(1);
                                }

                            } catch (Exception e) {
                                LogUtils.e("message", e.toString());
                            } finally {
                                databaseHelper.close();
                            }

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
		return result;
    }
	/**
	 * Repeats the init query on the main thread and swaps in a new adapter; it reads
	 * BaseApplication.RemoteDevice again, so that device must still be set.
	 */
	private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
            	ArrayList<MessageItem> mediaLists = new ArrayList<MessageItem>();
            	DatabaseHelper databaseHelper = new DatabaseHelper(MessageActivity.this, null, null,
                        Consts.DB_VERSION);// 数据库创建

                Cursor cursor = databaseHelper.select("message_table", null,
                        "UUID = ?", new String[] { BaseApplication.RemoteDevice.getDetails().getUuid()}, null,
                        null, null, null);
                while (cursor.moveToNext())// 如果数据库中有存储就取出来
                {
                	MessageItem mediaitem = new MessageItem();
                	mediaitem.setId(cursor.getString(cursor.getColumnIndex("messageID")));
                	mediaitem.setTime(cursor.getString(cursor.getColumnIndex("sendTime")));
                	mediaitem.setContext(cursor.getString(cursor.getColumnIndex("content")));
                	mediaitem.setTitle(cursor.getString(cursor.getColumnIndex("sendID")));
                	mediaitem.setIsreaded(!cursor.getString(cursor.getColumnIndex("isread")).equals("0"));
                	mediaLists.add(mediaitem);
                }
                cursor.close();
                databaseHelper.close();

            	MessageAdapter adapter1 = new MessageAdapter(
            			MessageActivity.this, mediaLists);
            	listView.setAdapter(adapter1);
            }

        }
    };
}
