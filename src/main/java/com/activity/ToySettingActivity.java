/*
 * Shows a toy settings screen that looks up the device IP in the background and runs a firmware
 * upgrade as a chain of Handler messages. Tapping the settings row starts a worker thread that
 * requests an update check. Message 2 then polls update status, message 3 polls download progress
 * and message 4 polls burn progress. Each poll makes its network call on a fresh thread and posts
 * the next step back to the same handler. Messages 5 and 8 show toasts, 6 toggles the progress
 * dialog and 7 moves its progress view, so the UI is changed only on the handler's thread.
 */
package com.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.toys.R;
import com.http.HttpRequest;
import com.main.BaseApplication;
import com.view.TasksCompletedView;

public class ToySettingActivity extends Activity {

	private LinearLayout wifiLayout,settingLayout;
	private ImageView bacImageView;
	private TextView title;
	private TextView wifiname;
	/**
	 * Upgrade progress dialog, built once in init and shown or dismissed only by message 6.
	 */
	private Dialog dialog;
	private TasksCompletedView tasksCompletedView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.toy_setting_activity);
		init();
		initListener();
	}

	private void init() {
		bacImageView = (ImageView) findViewById(R.id.media_back);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflate = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		   View view = inflate.inflate(R.layout.progress_dialog, null);
		tasksCompletedView = (TasksCompletedView) view.findViewById(R.id.progress_view);
		// The dialog is made non-cancelable on both the builder and the dialog, so neither back
		// nor an outside touch closes it; only message 6 does.
		dialog = builder.setTitle("升级中....").setView(view).setCancelable(false).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		title = (TextView) findViewById(R.id.media_name);
		title.setText(getString(R.string.toys_settings));
		wifiname = (TextView)findViewById(R.id.wifi_name);
		wifiLayout = (LinearLayout) findViewById(R.id.toys_settings);
		settingLayout = (LinearLayout) findViewById(R.id.set_toys);
		// The IP lookup runs off the UI thread; its result is stored in BaseApplication.connectIp
		// and message 1 tells the handler to display it.
		new Thread(){
			public void run() {
				BaseApplication.connectIp = HttpRequest.getDeviceIP();
				handler.sendEmptyMessage(1);
			};
		}.start();
		
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Once the screen is closed, the chain stops: nothing is polled, toasted or shown.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 1:
				// An empty result leaves the wifi name field with its layout text.
				if (!BaseApplication.connectIp.equals("")) {
					wifiname.setText(BaseApplication.connectIp);
				}
				break;
			case 2:
				new Thread() {
					public void run() {
						String re = HttpRequest.CheckUpdateStatus(BaseApplication.deviceIp);
						// "10" polls again after 2000 ms; "40" starts the download and moves to
						// progress polling after 1000 ms; any other reply ends the chain with a
						// toast.
						if (re.equals("10")) {
							handler.sendEmptyMessageDelayed(2, 2000);
						} else if (re.equals("40")) {
							// 读取下载包
							HttpRequest.StartDownload(BaseApplication.deviceIp);
							handler.sendEmptyMessageDelayed(3, 1000);
						} else {
							Message message = new Message();
							message.what = 5;
							message.obj = "没有升级包";
							handler.sendMessageDelayed(message, 1000);
						}
					};
				}.start();
				break;
			case 3:
				new Thread() {
					public void run() {
						String progress = HttpRequest.getDownloadProgress(BaseApplication.deviceIp);
						// "10" polls again in 2000 ms, and every other listed code toasts its text
						// after 1000 ms. Only "30" or "32" go on to the burn step, and a code not
						// listed here posts nothing, so polling stops without any message.
						if(progress.equals("10")){
							handler.sendEmptyMessageDelayed(3, 2000);
						}else if(progress.equals("21")){
							Message message = new Message();
							message.what = 5;
							message.obj = "检查升级包失败";
							handler.sendMessageDelayed(message, 1000);
						}else if(progress.equals("22")){
							Message message = new Message();
							message.what = 5;
							message.obj = "下载升级包失败";
							handler.sendMessageDelayed(message, 1000);
						}else if(progress.equals("23")){
							Message message = new Message();
							message.what = 5;
							message.obj = "下载升级包失败";
							handler.sendMessageDelayed(message, 1000);
						}else if(progress.equals("25")){
							Message message = new Message();
							message.what = 5;
							message.obj = "开始下载升级包";
							handler.sendMessageDelayed(message, 1000);
						}else if(progress.equals("27")){
							Message message = new Message();
							message.what = 5;
							message.obj = "用户分级下载升级包完成";
							handler.sendMessageDelayed(message, 1000);
						}else if(progress.equals("32")||progress.equals("30")){
							Message message = new Message();
							message.what = 5;
							message.obj = "下载升级包完成";
							handler.sendMessageDelayed(message, 1000);
							// Both are sent at once. Nothing has shown the dialog before this
							// point, so message 6 shows it with its progress reset to 1 while burn
							// polling begins.
							handler.sendEmptyMessage(4);
							handler.sendEmptyMessage(6);
						}
					};
				}.start();
				
				
				break;
			case 4:
				// 开始烧录
				new Thread() {
					public void run() {
						int progress = HttpRequest.getBurnProgress(BaseApplication.deviceIp);
						// -1 toasts and sends 6 to dismiss the dialog. A value below 100 is posted
						// as message 7 and polled again every 100 ms. Exactly 100 dismisses the
						// dialog and sends 8, and a value above 100 posts nothing.
						if(progress ==-1){
							Message message = new Message();
							message.what = 5;
							message.obj = "烧录失败";
							handler.sendMessageDelayed(message, 1000);
							handler.sendEmptyMessage(6);
						}else if(progress < 100){
							Message message = new Message();
							message.what = 7;
							// A reading of 0 is shown as 1, the same value the view gets when the
							// dialog opens, so the bar never drops back to empty.
							if(progress==0){
								progress = 1;
							}
							message.obj = progress;
							handler.sendMessageDelayed(message, 100);
							handler.sendEmptyMessageDelayed(4, 100);
						}else if(progress == 100)
						{
							handler.sendEmptyMessage(6);
							handler.sendEmptyMessage(8);
						}
						
					};
				}.start();
				
				break;
			case 5:
				Toast.makeText(ToySettingActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;	
			case 6:
				// Message 6 acts as a toggle, so the first 6 of an upgrade shows the dialog and
				// the next one dismisses it.
				if(dialog.isShowing()){
					dialog.dismiss();
				}else{
					tasksCompletedView.setProgress(1);
					dialog.show();
				}
				break;
			case 7:
				// obj is the boxed int that case 4 posted.
				tasksCompletedView.setProgress((Integer)msg.obj);
				break;
			case 8:
				Toast.makeText(ToySettingActivity.this, "升级完成，等待玩具重启", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	private void initListener() {
		bacImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ToySettingActivity.this.finish();
			}
		});
		settingLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Toast.makeText(ToySettingActivity.this, "准备检查更新", Toast.LENGTH_SHORT).show();
				// CheckUpdate runs on a worker thread and status polling starts 2000 ms later. If
				// the request throws, the stack trace is printed and no message is posted, so the
				// upgrade chain never starts.
				new Thread() {
					public void run() {
						try {
							HttpRequest.CheckUpdate(BaseApplication.deviceIp);
							handler.sendEmptyMessageDelayed(2, 2000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					};
				}.start();
				
			}
		});
	}

}
