/*
 * Shows the account screen, with the user's name and head image read from the local user_table row
 * whose uuid matches the remote device, plus tappable rows that each open another activity. On
 * each resume, when BaseApplication.RemoteDevice is set, the cached row is drawn at once and
 * GetMessage then asks the server for fresh user info. The reply is written into the user_table
 * row for that uuid. When any update reports a change, the callback posts message 3 to the
 * handler, which rereads the row and redraws the name and image on the main thread.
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
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.db.DatabaseHelper;
import com.example.toys.R;
import com.http.HttpRequest;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.main.BaseApplication;
import com.util.Consts;
import com.view.RoundedImageView1;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountActivity extends Activity{
	private String TAG = "AccountActivity";
	private byte[] bs;
	private RelativeLayout userLayout;
	private LinearLayout recentLayout, settingLayout, message, phonesetting,
			toysetting,feedback,downloadLayout;
	private TextView tv_name;
	private RoundedImageView1 iv_head;

	/**
	 * Created on the activity's thread, so the network callback hands the UI refresh over here.
	 * Only what == 3 does work, and it reruns the same uuid query as onResume. It relies on
	 * BaseApplication.RemoteDevice being non-null. Message 3 is sent only by GetMessage, which
	 * onResume calls only in that case.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				DatabaseHelper databaseHelper = new DatabaseHelper(
						getApplicationContext(), null, null, Consts.DB_VERSION);
				Cursor cursor = databaseHelper
						.select("user_table",
								null,
								"uuid = ?",
								new String[] { BaseApplication.RemoteDevice
										.getDetails().getUuid() }, null, null,
								null, null);
				// The views are set once per matching row, so with several rows sharing a uuid the
				// last one wins. With no matching row the views keep their previous text and
				// image.
				while (cursor.moveToNext()) {

					tv_name.setText(cursor.getString(cursor
							.getColumnIndex("nickname")));

					String url = cursor.getString(cursor
							.getColumnIndex("headimage"));

					BaseApplication.bitmapUtils.display(iv_head, url,
							BaseApplication.config1);
				}
				cursor.close();
				databaseHelper.close();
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
		setContentView(R.layout.account_activity);
		init();
		initListener();
	}

	@Override
	protected void onResume() {
		// Without a remote device there is no uuid to look up, so the screen keeps what it showed
		// before and no request is sent.
		if (BaseApplication.RemoteDevice != null) {
			DatabaseHelper databaseHelper = new DatabaseHelper(
					getApplicationContext(), null, null, Consts.DB_VERSION);
			Cursor cursor = databaseHelper
					.select("user_table",
							null,
							"uuid = ?",
							new String[] { BaseApplication.RemoteDevice
									.getDetails().getUuid() }, null, null,
							null, null);
			while (cursor.moveToNext()) {

				tv_name.setText(cursor.getString(cursor
						.getColumnIndex("nickname")));

				String url = cursor.getString(cursor
						.getColumnIndex("headimage"));

				BaseApplication.bitmapUtils.display(iv_head, url,
						BaseApplication.config1);
			}
			cursor.close();
			databaseHelper.close();
			// Starts the asynchronous refresh only after the cached values are on screen. Its
			// outcome arrives later, through the callback and then the handler.
			GetMessage(BaseApplication.RemoteDevice.getDetails().getUuid(),
					this);
		}
		super.onResume();
	}

	private void init() {
		tv_name = (TextView) findViewById(R.id.account_name);
		iv_head = (RoundedImageView1) findViewById(R.id.account_image);
		recentLayout = (LinearLayout) findViewById(R.id.recently);
		settingLayout = (LinearLayout) findViewById(R.id.settings);
		userLayout = (RelativeLayout) findViewById(R.id.user_info);
		phonesetting = (LinearLayout) findViewById(R.id.phone_setting);
		toysetting = (LinearLayout) findViewById(R.id.toys_setting);
		feedback = (LinearLayout) findViewById(R.id.advices);
		downloadLayout = (LinearLayout) findViewById(R.id.mydownloads);
		message = (LinearLayout) findViewById(R.id.message);
	}

	/**
	 * Must run after init(), because it registers listeners on the views that init() looked up.
	 * Run first, it would meet null fields.
	 */
	private void initListener() {
		recentLayout.setOnClickListener(recentListener);
		settingLayout.setOnClickListener(settingLinstener);
		userLayout.setOnClickListener(userLinstener);
		phonesetting.setOnClickListener(phoneListener);
		toysetting.setOnClickListener(toysettingListener);
		feedback.setOnClickListener(feedbackListener);
		downloadLayout.setOnClickListener(downloadListener);
		message.setOnClickListener(messageListener);
	}

	View.OnClickListener recentListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent in = new Intent(AccountActivity.this, RecentActivity.class);
			startActivity(in);
		}
	};
	View.OnClickListener downloadListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent in = new Intent(AccountActivity.this, DownloadActivity.class);
			startActivity(in);
		}
	};
	View.OnClickListener messageListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent in = new Intent(AccountActivity.this, MessageActivity.class);
			startActivity(in);
		}
	};

	View.OnClickListener settingLinstener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent in = new Intent(AccountActivity.this,
					ConnectActivity.class);
			startActivity(in);
		}
	};

	/**
	 * Unlike the other rows, this one attaches an extra: a Bundle holding the boolean "setting"
	 * set to true.
	 */
	View.OnClickListener userLinstener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent in = new Intent(AccountActivity.this, RegisterActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("setting", true);
			in.putExtras(bundle);
			startActivity(in);
		}
	};
	View.OnClickListener phoneListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent in = new Intent(AccountActivity.this,
					OpenServerActivity.class);
			startActivity(in);
		}
	};
	View.OnClickListener toysettingListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent in = new Intent(AccountActivity.this,ToySettingActivity.class);
			startActivity(in);
		}
	};

	View.OnClickListener feedbackListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent in = new Intent(AccountActivity.this,FeedbackActivity.class);
			startActivity(in);
		}
	};

	/**
	 * Returns false for every key and never calls the superclass method, so this activity does no
	 * key handling of its own.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**---------------------------  获取用户信息  -------------------------------------*/
	public String GetMessage(String uuid, final Context context) {
		// Posts the uuid as the UUID form field. The send is asynchronous, so the method returns
		// an empty string straight away, and the fetched data reaches the screen only through
		// onSuccess and message 3.
		String URL = "http://app.vendor.example/WebService/RM_Interface.asmx/Get_Userinfo";
		try {
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("UUID", uuid);
			com.lidroid.xutils.HttpUtils httpUtils = new com.lidroid.xutils.HttpUtils();
			httpUtils.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, URL, requestParams,
					new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// A failed request sends the "internet_failed" broadcast through the
							// given context and leaves the database untouched.
							context.sendBroadcast(new Intent("internet_failed"));
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String result = arg0.result;
							DatabaseHelper databaseHelper = new DatabaseHelper(
									context, null, null, Consts.DB_VERSION);
							try {
								boolean isupdate = false;
								// The raw response is passed through HttpRequest.subresult, and
								// the result is parsed as a JSON object whose Userinfo array holds
								// the records.
								String res = HttpRequest.subresult(result);
								JSONArray jsons = new JSONObject(res)
										.getJSONArray("Userinfo");

								for (int i = 0; i < jsons.length(); i++) {
									JSONObject json = jsons.getJSONObject(i);
									// Maps each server field to its user_table column, for example
									// USER_NAME to nickname and HEAD_PORTRAIT to headimage. A
									// missing field makes getString throw, which ends the loop and
									// skips any refresh.
									HashMap<String, String> hashMap = new HashMap<String, String>();
									hashMap.put("sex", json.getString("USER_SEX"));
									hashMap.put("phonenumber",
											json.getString("MOBILE"));
									hashMap.put("birthday",
											json.getString("BIRTHDAY"));
									hashMap.put("nickname",
											json.getString("USER_NAME"));
									hashMap.put("headimage",
											json.getString("HEAD_PORTRAIT"));
									hashMap.put("info", json.getString("TITLE"));

									// update is given the uuid column and value, and the returned
									// code is read as a count, where anything above zero marks a
									// change.
									long code = databaseHelper
											.update("user_table", "uuid",
													uuid, hashMap);
									if (code > 0) {
										isupdate = true;
									}
								}
								// Only a changed row triggers message 3. A reply with an empty
								// Userinfo array therefore leaves the screen as onResume drew it.
								if (isupdate) {
									handler.sendEmptyMessage(3);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Placed after the try, so the helper is closed whether parsing
							// succeeded or threw.
							databaseHelper.close();
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

}
