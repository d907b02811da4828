/*
 * Shows one user's profile, taken from intent extras, along with that user's media list. The list
 * is drawn first from the local medialist_table cache, whose rows are keyed by userid "user"+id.
 * GetList then POSTs category type 2 with the id, replaces the cached rows with the server's list,
 * and posts message 1 again if any row was inserted. Message 1 is the only path that fills
 * listView: the handler re-reads the cache and installs a new RadioAdapter. A static loading
 * dialog is created in init and dismissed in onPause.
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

import com.adapter.RadioAdapter;
import com.bean.ClassItem;
import com.db.DatabaseHelper;
import com.dialog.FlippingLoadingDialog;
import com.example.toys.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.util.Consts;
import com.util.LogUtils;
import com.view.RoundedImageView1;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioActivity extends Activity {

	private ListView listView;
	private RoundedImageView1 iv_head;
	private TextView tv_name;
	private TextView tv_age;
	private TextView tv_sex;
	private ImageView iv_back;
	private ImageView iv_main;
	private String id;
	
	/**
	 * Static, so it is shared by every instance; each init replaces it with a dialog bound to the
	 * newest activity.
	 */
	public static FlippingLoadingDialog dialog;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Reads from "maiditoys.db" the rows whose userid equals "user"+id, the same key
				// GetList writes; for example, id "12" gives "user12".
				DatabaseHelper helper = new DatabaseHelper(RadioActivity.this, "maiditoys.db", null, Consts.DB_VERSION);
				Cursor cursor = helper.select("medialist_table", null, "userid = ?", new String[]{"user"+id}, null, null, null, null);
				ArrayList<ClassItem> list = new ArrayList<ClassItem>();
				while(cursor.moveToNext()){
					ClassItem item = new ClassItem();
					item.setClassId(cursor.getString(cursor.getColumnIndex("mediaId")));
					item.setClassImage(cursor.getString(cursor.getColumnIndex("imageurl")));
					item.setClassName(cursor.getString(cursor.getColumnIndex("mediaName")));
					item.setClassPath(cursor.getString(cursor.getColumnIndex("path")));
					item.setClassSummary(cursor.getString(cursor.getColumnIndex("summary")));
					list.add(item);
				}
				cursor.close();
				helper.close();
				// A fresh adapter is built on every message, so each cache read fully replaces the
				// list shown.
				RadioAdapter adapter = new RadioAdapter(RadioActivity.this,list,true);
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
		setContentView(R.layout.radio_activity);
		init();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void init(){
		dialog = new FlippingLoadingDialog(RadioActivity.this, "loading...");
		listView = (ListView)findViewById(R.id.radio_list);
		iv_head = (RoundedImageView1)findViewById(R.id.account_image);
		iv_back = (ImageView)findViewById(R.id.back_btn);
		iv_back.setBackgroundResource(R.drawable.back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				RadioActivity.this.finish();
			}
		});
		iv_main = (ImageView)findViewById(R.id.main_btn);
		iv_main.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Switches the static MainActivity tab host to tab 0 and resets its title before
				// closing this screen.
				MainActivity.tabhost.setCurrentTab(0);
				MainActivity.title.setText(getString(R.string.app_name));
				RadioActivity.this.finish();
			}
		});
		tv_name = (TextView)findViewById(R.id.account_name);
		tv_age = (TextView)findViewById(R.id.tv_age);
		tv_sex = (TextView)findViewById(R.id.tv_sex);
		Intent intent = getIntent();
		// The "sex" extra must be present, because equals is called on it. "0" shows 女, and every
		// other value shows 男.
		id = intent.getStringExtra("userid");
		String username = intent.getStringExtra("username");
		String userhead = intent.getStringExtra("userhead");
		String userage = intent.getStringExtra("age");
		String usersex = intent.getStringExtra("sex");
		tv_age.setText(userage+"岁");
		if(usersex.equals("0")){
			tv_sex.setText("女");
		}else{
			tv_sex.setText("男");
		}
		tv_name.setText(username);
		BitmapUtils utils =  new BitmapUtils(this);
		utils.display(iv_head, userhead);
		// Posts message 1 right away so the cached list appears before the network reply arrives.
		handler.sendEmptyMessage(1);
		GetList(id, this);
	}
	
	/**
	 * The only return is "", so the result is never returned here; data reaches the screen through
	 * the cache and message 1.
	 */
	public String GetList(final String id,final Context context){
		String url = "http://api.appserver.example/WebService/RM_Interface.asmx/Media_list";
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("caregoryType", "2");
			params.addBodyParameter("caregoryID", id);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException httpException, String string) {
					LogUtils.e("failed", "RadioActivity");
					context.sendBroadcast(new Intent("internet_failed"));
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					DatabaseHelper helper = new DatabaseHelper(context, null, null, Consts.DB_VERSION);
					try {
						JSONObject json = new JSONObject((com.http.HttpRequest.subresult(result)));
						// Media_list is read before the cache is cleared, so a reply without that
						// array leaves the existing rows untouched.
						JSONArray array = json.getJSONArray("Media_list");
						helper.delete("medialist_table");
						boolean success = false;
						for (int i = 0; i < array.length(); i++) {
							json = array.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("mediaId", json.getString("MEDIA_ID"));
							map.put("mediaName", json.getString("MEDIA_NAME"));
							map.put("path", json.getString("FILEPATH"));
							map.put("imageurl", json.getString("IMAGEFILE"));
							map.put("lrculr", json.getString("LRC_FILE"));
							map.put("userid", "user"+id);
							// A BZ value equal to the literal "&amp;nbsp;" is stored as an empty
							// summary; any other value is stored as is.
							if(json.getString("BZ").equals("&amp;nbsp;")){
								map.put("summary", "");
							}else{
								map.put("summary", json.getString("BZ"));
							}
							
							long rowId = helper.insert("medialist_table", map);
							// success becomes true if at least one insert returns a positive row
							// id. An empty array, or inserts that all fail, leave the handler
							// unmessaged.
							if(rowId>0){
								success = true;
							}
						}
						if(success){
							handler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						LogUtils.e("radio", e.toString());
					} finally {
						// Closes the helper whether parsing succeeds or throws.
						helper.close();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
		return "";
	}
	
	
}
