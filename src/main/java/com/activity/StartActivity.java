/*
 * Runs the splash screen: first launch goes to the guide, and later launches ask a server for the
 * newest version, compare it with the installed versionName, maybe offer an update, and then route
 * onward. Every step posts an integer message to the shared handler, so server failure, bad JSON,
 * every dialog choice and cancelling all lead into message 4. Message 4 waits for the splash delay
 * and then opens OpenWifiActivity, ConnectActivity or MainActivity. A separate thread runs the
 * LockUtil check at the same time and, if it fails, sends message 1, which shows a toast and later
 * exits the process.
 */
package com.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.androidwiimusdk.library.utils.WiimuDeviceIPUtils;
import com.example.toys.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.main.BaseApplication;
import com.server.DownloadService;
import com.util.DownloadUtil;
import com.util.LockUtil;
import com.util.LogUtils;
import com.util.WAUpnpDeviceManager;
import com.util.WifiUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 加载启动界面类
 */
public class StartActivity extends Activity {
	/**
	 * Delay in milliseconds that message 4 waits before it routes to the next screen.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 1000; // 延迟1秒
	/**
	 * Holds the server's version once onSuccess sets it. getVerCode also falls back to this value,
	 * so if the package lookup fails the two strings match and no update is offered.
	 */
	String newVerCode = "1.0";
	private boolean isFirstIn;
	/**
	 * Static download link taken from APPURL in onSuccess; it is read only when the user confirms
	 * the update.
	 */
	public static String address;
	private SharedPreferences preferences;
	/**
	 * handler消息 1.已过期提示 2.退出系统 3.版本比对 4.进入到下一个界面 5.进入引导页
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 请求窗口特性（标题栏）
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置显示界面
		setContentView(R.layout.start_activity);
		// 获得SharedPreferences
		preferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
		// The no-argument Handler binds to the looper of the thread running onCreate, the main
		// thread, so messages posted from the HTTP callback and the lock thread are handled on the
		// UI thread.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {

				switch (msg.what) {
				case 1:
					Toast.makeText(StartActivity.this, "已过期，请联系管理员",
							Toast.LENGTH_LONG).show();
					// Exit is delayed 2000 ms so the toast can be seen before System.exit ends the
					// process.
					handler.sendEmptyMessageDelayed(2, 2000);

					break;
				case 2:
					System.exit(0);
					break;
				case 3:
					String curVerName = getVerCode(StartActivity.this);
					// Plain string equality: server "1.2" against installed "1.2.0" counts as
					// different and shows the update dialog.
					if (!newVerCode.equals(curVerName)) {
						doNewVersionUpdate(); // 更新版本
					} else {
						handler.sendEmptyMessage(4);
					}
					break;
				case 4:
					LogUtils.e("getversion", "进入4");
					new Handler().postDelayed(new Runnable() {
						public void run() {
							Intent mainIntent;
							// Only when Wi-Fi is not connected and no hotspot is enabled does the
							// user go to the Wi-Fi screen.
							if (!WifiUtils.isWifiConnect()
									&& !WifiUtils.isWifiApEnabled()) {
								mainIntent = new Intent(StartActivity.this,
										OpenWifiActivity.class);
							} else {
								// With no saved device_uuid, ConnectActivity is started for a
								// result. The return skips startActivity and finish, so this
								// activity stays alive to receive onActivityResult.
								if (preferences.getString("device_uuid", "")
										.equals("")) {
									Intent mainIntent2 = new Intent(
											StartActivity.this,
											ConnectActivity.class);
									startActivityForResult(mainIntent2, 1);
									return;
								} else {
									BaseApplication.RemoteDevice = WAUpnpDeviceManager
											.me().getMediaRenderByuuid(
													preferences.getString(
															"device_uuid", ""));
									String IP = WiimuDeviceIPUtils
											.getDeviceIP(BaseApplication.RemoteDevice);
									BaseApplication.deviceIp = "http://" + IP;
								}
								// The preload runs only when the lookup found a device: it
								// broadcasts media_play_init and fills the static album and list
								// caches that StoryActivity reads. MainActivity is opened either
								// way.
								if (BaseApplication.RemoteDevice != null) {
									new Thread() {
										public void run() {
											StartActivity.this
													.sendBroadcast(new Intent(
															"media_play_init"));
											BaseApplication.albumsList = DownloadUtil
													.browseAlbum();
											BaseApplication.localList = DownloadUtil
													.browseList();
											BaseApplication.getInstance().QueryCollect();
										};

									}.start();

								}
								mainIntent = new Intent(StartActivity.this,
										MainActivity.class);
							}
							StartActivity.this.startActivity(mainIntent);
							StartActivity.this.finish();
						}
					}, SPLASH_DISPLAY_LENGHT);
					break;
				case 5:
					Intent intent = new Intent(StartActivity.this,
							GuideActivity.class);
					StartActivity.this.startActivity(intent);
					StartActivity.this.finish();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			};
		};
		// The flag defaults to true when the key is absent, so a fresh install goes to the guide
		// and skips the version check.
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		if (isFirstIn == false) {

			getServerVer();
			// 如果是第一次启动，则先进入功能介绍页面
		} else {
			handler.sendEmptyMessage(5);
		}

		new Thread() {
			public void run() {
				try {
					// The lock check runs off the main thread; any exception is swallowed, so a
					// failed check lets startup continue.
					if (!LockUtil.getStatus("maiditoys")) {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
				}
			};
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 2 from the connect screen opens MainActivity. In every other case the splash
		// simply finishes.
		if (resultCode == 2) {
			startActivity(new Intent(StartActivity.this, MainActivity.class));
			finish();
		}
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取版本名
	 * 
	 * @return
	 */
	public String getVerCode(Context context) {
		String verCode = newVerCode;
		try {
			// Reads the versionName of this fixed package name rather than the running context's
			// own package.
			verCode = context.getPackageManager().getPackageInfo(
					"com.example.toys", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("版本号获取异常", e.getMessage());
		}
		return verCode;
	}

	// 获取服务器版本号
	public void getServerVer() {

		String url = "http://app.toyvendor.example/WebService/RM_Interface.asmx/APPVersion";

		try {
			RequestParams params = new RequestParams();
			// Sends a POST with a single form field. Each outcome of the request sends exactly one
			// handler message.
			params.addBodyParameter("json", "aa");

			HttpUtils http = new HttpUtils();

			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException httpException,
								String s) {
							// Network failure skips the version comparison and goes straight to
							// routing.
							handler.sendEmptyMessage(4);
							return;
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							JSONObject json;
							try {
								// The raw body goes through subresult before parsing. A missing
								// APPVersion or APPURL key throws JSONException and falls back to
								// message 4.
								json = new JSONObject(
										com.http.HttpRequest.subresult(responseInfo.result));
								newVerCode = json.getString("APPVersion");
								address = json.getString("APPURL");
								LogUtils.e("getversion", newVerCode+"----"+address);
								handler.sendEmptyMessage(3);// 检查是否需要更新
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(4);
							}
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
			// Covers exceptions thrown while building or sending the request, so startup still
			// moves on.
			handler.sendEmptyMessage(4);
		}

	}

	public void doNewVersionUpdate() {
		String verCode = this.getVerCode(this);

		// Builds the dialog text from the installed version and the server version.
		StringBuffer sb = new StringBuffer();
		sb.append(this.getString(R.string.App_version));
		sb.append(" Version:");
		sb.append(verCode);
		sb.append("," + this.getString(R.string.find_version));
		sb.append("\nVersion:");
		sb.append(newVerCode);
		AlertDialog dialog = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(this.getString(R.string.update))
				.setMessage(sb.toString())
				// 设置内容
				.setPositiveButton(this.getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 更新
								Intent intent = new Intent(StartActivity.this,
										DownloadService.class);
								// The server link is passed as the url extra, and routing
								// continues at once without waiting for the download.
								intent.putExtra("url", address);
								startService(intent);
								handler.sendEmptyMessage(4);
							}
						})
				.setNegativeButton(this.getString(R.string.not_update),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 稍后更新
								handler.sendEmptyMessage(4);
							}
						}).create();// 创建
		// 显示对话框
		dialog.show();

		// Set after show; cancelling the dialog, for example with back, also continues to routing.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				handler.sendEmptyMessage(4);
			}

		});
	}
}
