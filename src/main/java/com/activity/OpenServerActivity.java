/*
 * Shows an "about" screen whose update row checks a server for a newer app version and offers to
 * download it. Tapping the row calls getServerVer, which POSTs to the version endpoint. On success
 * it stores the reported version in newVerCode and the download address in address, then posts
 * message 1 to handler. The handler compares newVerCode with the installed versionName and either
 * opens the update dialog or shows a toast. Confirming the dialog starts DownloadService with
 * address, and every network or parse failure ends in an "internet_failed" broadcast rather than
 * on-screen feedback.
 */
package com.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.toys.R;
import com.github.mediaserver.DeviceUpdateBrocastFactory;
import com.github.mediaserver.util.CommonLog;
import com.github.mediaserver.util.LogFactory;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.server.DownloadService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onUpdate, the device-update callback this class implements, does nothing here.
 */
public class OpenServerActivity extends Activity implements DeviceUpdateBrocastFactory.IDevUpdateListener {
	
	private static final CommonLog log = LogFactory.createLog();
	
	private TextView textView;
	private ImageView backBtn;
	private LinearLayout layout;
	private TextView title;
	
	/**
	 * Starts as "1.0", the same fallback getVerCode returns, and is overwritten by each server
	 * reply. The check is plain string inequality, so any difference opens the dialog, even an
	 * older server version (installed "1.2", server "1.1").
	 */
	String newVerCode = "1.0";
	/**
	 * Download URL from the APPURL field of the last successful reply; the dialog that uses it is
	 * reached only after such a reply.
	 */
	private String address;
	
	/**
	 * Created on the main thread, so messages posted from the HTTP callback show the dialog or
	 * toast on that thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 is sent only from getServerVer's success path, after both newVerCode and
			// address have been assigned.
			case 1:
				String verCode = getVerCode(OpenServerActivity.this);
				if (!newVerCode.equals(verCode)) {
					doNewVersionUpdate();
				}else{
                    Toast.makeText(OpenServerActivity.this, getString(R.string.latest_version), Toast.LENGTH_SHORT).show();  
                }
				break;

			default:
				break;
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		// requestWindowFeature must run before setContentView, and the view lookups in initData
		// need this layout already inflated.
		setContentView(R.layout.openserver_activity);

		// initData must come before initListener, which dereferences the backBtn and layout fields
		// it fills.
		initData();
		setupView();
		initListener();

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void setupView()
	{

		
	}

	private void initData() {
		backBtn = (ImageView)findViewById(R.id.media_back);
		title = (TextView)findViewById(R.id.media_name);
		title.setText(getString(R.string.about));
		layout = (LinearLayout)findViewById(R.id.layout_update);
	}
	
	private void initListener(){
		backBtn.setOnClickListener(backListener);
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getServerVer();
				
			}
		});
	}
	
	@Override
	public void onUpdate() {
		
	}
	
	View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			finish();
			
		}
	};
	

    /**
     * Reacts only to requestCode 1 with resultCode 2, copying the "filename" extra into textView;
     * other results are ignored.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
    	
        if (requestCode == 1) {
            if (resultCode == 2) {
                Bundle bundle = intent.getExtras();
                textView.setText(bundle.getString("filename"));
            }
        }
    }
    
	/**
	 * Builds a message of the form App_version " Version:" installed "," find_version, a newline,
	 * then "Version:" server version (for example "Version:1.0 … Version:1.1"), and shows it in a
	 * Holo light dialog.
	 */
	public void doNewVersionUpdate(){
		/**
		 * 请求版本信息 假设有新版本，下面做处理 下面对是否更新对话框事件处理
		 */
		String verCode = this.getVerCode(this);
		StringBuffer sb = new StringBuffer();
		sb.append(getString(R.string.App_version));
		sb.append(" Version:");
		sb.append(verCode);
		sb.append(","+getString(R.string.find_version));
		sb.append("\nVersion:");
		sb.append(newVerCode);
		AlertDialog dialog = new AlertDialog.Builder(OpenServerActivity.this,AlertDialog.THEME_HOLO_LIGHT)
		.setTitle(getString(R.string.update))
		.setMessage(sb.toString())
		.setPositiveButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming hands the download to DownloadService, with address as the
						// "url" extra; the negative button only closes the dialog.
						Intent intent = new Intent(OpenServerActivity.this,DownloadService.class);
						intent.putExtra("url", address);
						startService(intent);
					}
				})
		.setNegativeButton(getString(R.string.not_update),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();// 创建
		// 显示对话框
		dialog.show();
	}
	
	/**
	 * Reads versionName for the fixed package "com.example.toys", not for the package of the given
	 * context. If that package is not found, it logs the exception message and returns "1.0".
	 */
	public String getVerCode(Context context) {
		String verCode = "1.0";
		try {
			verCode = context.getPackageManager().getPackageInfo(
					"com.example.toys", 0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
			Log.e("版本号获取异常", e.getMessage());
		}
		return verCode;

	}

	/**
	 * Sends the body parameter "json"="aa". The outer catch covers only exceptions thrown while
	 * building or sending the request, not those thrown inside the callbacks.
	 */
	public void getServerVer() {
		String url = "http://api.appserver.example/WebService/RM_Interface.asmx/APPVersion";
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("json", "aa");
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				
				@Override
				public void onFailure(HttpException httpException, String string) {
					OpenServerActivity.this.sendBroadcast(new Intent("internet_failed"));
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					JSONObject json = null;
					try {
						// The raw result goes through com.http.HttpRequest.subresult before it is
						// parsed. If APPVersion parses but APPURL is missing, newVerCode is
						// already updated while address keeps its old value, and no message 1 is
						// posted.
						json = new JSONObject(com.http.HttpRequest.subresult(responseInfo.result));
						newVerCode = json.getString("APPVersion");
						address = json.getString("APPURL");
						handler.sendEmptyMessage(1);
					} catch (JSONException e) {
						e.printStackTrace();
						OpenServerActivity.this.sendBroadcast(new Intent("internet_failed"));
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			OpenServerActivity.this.sendBroadcast(new Intent("internet_failed"));
		}
	}
	

}
