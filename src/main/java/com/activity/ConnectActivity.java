/*
 * Lists discovered media renderers and connects the app to the one the user taps, or to one found
 * after sending a Wi-Fi password through the easylink receiver. Once a device is chosen, its uuid
 * goes to Test_user, and the reply code becomes a handler message: register, save the account, or
 * prompt for a password and call Login. A "success" broadcast stores the device uuid, returns the
 * friendly name with result code 2 and finishes. Other broadcasts refresh the list or report
 * failure. BaseApplication.RemoteDevice and deviceIp are the shared state that every step reads.
 */
package com.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.ConnectAdapter;
import com.androidwiimusdk.library.smartlinkver2.EasylinkBroadcastReceiver;
import com.androidwiimusdk.library.smartlinkver2.OnLinkingListener;
import com.androidwiimusdk.library.smartlinkver2.SampleEasylinkSearchImpl;
import com.androidwiimusdk.library.utils.WiimuDeviceIPUtils;
import com.charon.dmc.util.LogUtil;
import com.db.DatabaseHelper;
import com.dialog.FlippingLoadingDialog;
import com.example.toys.R;
import com.geniusgithub.mediaplayer.proxy.AllShareProxy;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.main.BaseApplication;
import com.util.Consts;
import com.util.DownloadUtil;
import com.util.LogUtils;
import com.util.WAUpnpDeviceManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 连接列表
 */
public class ConnectActivity extends Activity{

    private ListView listView;
    private ConnectAdapter adapter;
    private TextView refreshButton;
    /**
     * Read from the "wifiAp" extra; when true, a successful connection also starts MainActivity
     * before this screen finishes.
     */
    private boolean iswifi=false;
    private TextView connectButton;
    /**
     * Its onCreate runs in onCreate and again before each startEasyLink call.
     */
    EasylinkBroadcastReceiver easylink =new EasylinkBroadcastReceiver ();//smartlink实例
    /**
     * Shown from a list tap until a "success" or other broadcast arrives or a request fails; it is
     * only toggled through showProgress.
     */
    private FlippingLoadingDialog mProgressDialog;
    private AllShareProxy allShareProxy;
	private ConnectActivity mcontext;
	/**
	 * Shown by every Test_user and Login call; dismissed by handler cases 1, 2 and 5 or by the
	 * request failure callbacks.
	 */
	private FlippingLoadingDialog dialog;
	SpannableString string;
	
	private String pwd="";
	ProgressDialog pd;
	
	/**
	 * Built with the activity on the main thread, so runnables posted here by showDlg and the
	 * linking listener run on that thread.
	 */
	Handler hd = new Handler();
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
    	// Message codes: 1 and 3 come only from Test_user, 5 only from Login, and 2 from either of
    	// them or from onActivityResult after registration.
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case 1://用户不存在,需要注册
				Toast.makeText(ConnectActivity.this, getString(R.string.need_register), Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				Intent intent = new Intent(ConnectActivity.this, RegisterActivity.class);
				// Request code 2 is matched in onActivityResult; a result code of 0 there sends
				// message 2, which saves the account.
				startActivityForResult(intent, 2);
				break;
			case 2:
				//保存数据
				
				DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext(), null, null, Consts.DB_VERSION);
				// Row for user_table. "sex" is added only when a new row is inserted.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uuid", BaseApplication.RemoteDevice.getDetails().getUuid());
				map.put("password", pwd);
				Cursor cursor = dbHelper.select("user_table", null, "uuid = ?",
						new String[]{BaseApplication.RemoteDevice.getDetails().getUuid()}, null, null, null, null);
				// Upsert keyed by uuid: an existing row gets the new password, otherwise a row is
				// inserted. On a device's first registration no row exists, so the insert path
				// runs with sex "0".
				if (cursor.moveToNext()) {
					dbHelper.update("user_table", "uuid", BaseApplication.RemoteDevice.getDetails().getUuid(), map);
				}else {
					map.put("sex", 0+"");
					dbHelper.insert("user_table", map);
				}
				cursor.close();
				dbHelper.close();
				
				// An exception thrown while dismissing is ignored, so the save above still counts
				// as done.
				try {
					if (dialog!=null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (Exception e) {
				}
			
				break;
			case 3:
				//根据uuid获取数据
				DatabaseHelper dbHelper1 = new DatabaseHelper(getApplicationContext(), null, null, Consts.DB_VERSION);
				Cursor cursor1 = dbHelper1.select("user_table", null, "uuid = ?",
						new String[]{BaseApplication.RemoteDevice.getDetails().getUuid()}, null, null, null, null);
		
				
				//取数据库密码
				while (cursor1.moveToNext()) {
					pwd = cursor1.getString(cursor1.getColumnIndex("password"));
					Log.e("test", "password loaded");
					Login(BaseApplication.RemoteDevice.getDetails().getUuid(), pwd, ConnectActivity.this);
					
				}
				//取数据库密码
				cursor1.close();//cursor:用来遍历数据的 
				dbHelper1.close();
			
            	// The prompt is always shown in case 3, whether or not a stored password was
            	// found. Confirming with empty text only shows a toast and does not call Login.
            	final EditText editText = new EditText(ConnectActivity.this);
            	editText.setText(pwd);
        		AlertDialog.Builder builder3=new AlertDialog.Builder(ConnectActivity.this);
        		builder3.setCancelable(false)
                .setTitle(getString(R.string.input_toypassword))
                .setView(editText)
                .setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	pwd = editText.getText().toString();
                    		if (pwd == null || pwd.equals("")) {
    							Toast.makeText(ConnectActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
    						}else {
    							Login(BaseApplication.RemoteDevice.getDetails().getUuid(), pwd, ConnectActivity.this);
    						}
                    	
                   }
                }).setNegativeButton(getString(R.string.btn_cancel), null);
        		builder3.create().show();
				break;
			// Reached from Login whenever the reply code is anything but "1".
			case 5://重新登录失败,提示密码错误
				showProgress(false);
				dialog.dismiss();
				Toast.makeText(ConnectActivity.this, getString(R.string.password_wrong), Toast.LENGTH_SHORT).show();
				break;
			}
			
    	};
    };

    AlertDialog alertDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is set up with the application context before startEasyLink can use it.
        easylink.onCreate(getApplication());//smartlink接口
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.search_activity);
        init();
        easylink.setEasylinkSearchExecutor(new SampleEasylinkSearchImpl());
        registerBoradcastReceiver();
    }
    private void init(){
    	// Starts device discovery; the list fills as REFRESH_UI broadcasts arrive.
    	AllShareProxy.getInstance(BaseApplication.getInstance()).startSearch(); 
		mcontext = this;
		dialog = new FlippingLoadingDialog(this, "Loading...");
		if (this.getIntent().getExtras()!=null) {
			iswifi = getIntent().getExtras().getBoolean("wifiAp");
		}
    	mProgressDialog=new FlippingLoadingDialog(this, "Loading...");//进度条
    	refreshButton = (TextView)findViewById(R.id.refresh_button);
    	refreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		        // Restarts the search and the countdown; the REFRESH_UI and REFRESH_UI_COUNTDOWN
		        // broadcasts that follow redraw the list.
		        BaseApplication.getInstance().researchUpnpDevices();
		        BaseApplication.mCountDownTask.startCountDown();
			}
		});
    	connectButton = (TextView)findViewById(R.id.easylink_button);
    	connectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View vi = inflater.inflate(R.layout.dialog_input_pwd, null);
                   // Builds the tips text with a 50x50 icon span over the characters between the
                   // first and last double quote of the string.
                   final String tipsString = getString(R.string.tips);		
                   string = new SpannableString(tipsString);		
                   Drawable d = getResources().getDrawable(R.drawable.ic_notification);		
                   d.setBounds(0, 0, 50, 50);		
                   // span的作用就是来改变特定位置的字符串相关的属性		
                   ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);		
                   string.setSpan(span, tipsString.indexOf("\"") + 1, tipsString.lastIndexOf("\""), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);		
                //弹出相应的设置WIFI密码的对话框
           		final EditText editText = (EditText) vi.findViewById(R.id.et_input_pwd);
           		Button btn_confirm = (Button) vi.findViewById(R.id.btn_confirm);
           		btn_confirm.setOnClickListener(new OnClickListener() {
       				
       				@Override
       				public void onClick(View v) {
       					// This local shadows the pwd field, so the Wi-Fi password goes only to
       					// startEasyLink.
       					final String pwd = editText.getText().toString();
       					if (pwd!=null && !pwd.equals("")) {
							                    startEasyLink(pwd);
						} else {
							Toast.makeText(ConnectActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
						}
       				}
       			});
           		
           		Button btn_cancle = (Button) vi.findViewById(R.id.btn_back);
           	      
           	 // The dialog is built empty. Its layout is attached with addContentView after show,
           	 // which is why requestWindowFeature comes before show.
           	 AlertDialog.Builder builder=new AlertDialog.Builder(ConnectActivity.this,R.style.MyDialogStyle);
           	 builder.setCancelable(false);
           	 alertDialog = builder.create();
           	//自定义dialog布局 与显示
           	   btn_cancle.setOnClickListener(new OnClickListener() {
      				
	      			    @Override
			      		public void onClick(View v) {
			      			alertDialog.dismiss();			      			
			      		}
	      		});
           	alertDialog.requestWindowFeature(Window.FEATURE_ACTION_BAR);  
           	alertDialog.show();
           	Display display = getWindowManager().getDefaultDisplay(); 
           
            float density = getResources().getDisplayMetrics().density;  
            
        	// Converts dp to pixels, with the +0.5 rounding to nearest. At density 2.0 this gives
        	// 280*2+0.5=560.5, so 560 px wide, and 200*2+0.5=400.5, so 400 px tall.
        	int dialogWidth =(int) (280 * density + 0.5f); 
        	int  dialogHeight = (int) (200 * density + 0.5f);  
           	alertDialog.addContentView(vi, new ViewGroup.LayoutParams(dialogWidth, dialogHeight));//在定义好的dialog布局外再添加一个布局界面
           	 //软键盘不能遮盖对话框解决步骤
   	        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			}
		});
    	listView = (ListView)findViewById(R.id.search_devices_list);
    	adapter = new ConnectAdapter(this);
    	listView.setAdapter(adapter);
    	listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter item's toString is taken as the renderer uuid.
				Object	item = adapter.getItem(position);//获取相应的UUID
				if (item != null) {
					String uuid = item.toString();
					LogUtils.e("connect", "uuid=="+uuid);
					// RemoteDevice must be replaced before the worker thread and Test_user read
					// it.
					BaseApplication.RemoteDevice = WAUpnpDeviceManager.me().getMediaRenderByuuid(uuid);
					LogUtils.e("connect", "remoteDevice=="+BaseApplication.RemoteDevice.getDisplayString());
					// Album and list browsing runs on a separate thread so the UI thread is not
					// held while they load.
					new Thread(){
						public void run() {
							sendBroadcast(new Intent("media_play_init"));
							BaseApplication.albumsList = DownloadUtil.browseAlbum();
							BaseApplication.localList = DownloadUtil.browseList();
							BaseApplication.getInstance().QueryCollect();
						};
					}.start();
					String IP = WiimuDeviceIPUtils.getDeviceIP(BaseApplication.RemoteDevice);
					BaseApplication.deviceIp="http://"+IP;
					LogUtils.e("connect", "ip=="+IP);
				    Test_user(BaseApplication.RemoteDevice.getDetails().getUuid(), ConnectActivity.this);
					// The progress dialog stays up until the broadcast receiver or a request
					// failure hides it.
					showProgress(true);
					}
			}
			
		});
    }
   
   
    /**
     * Dismissing first means a show never stacks on an already shown dialog; passing false only
     * hides it.
     */
    private void showProgress(boolean bShow){
    	mProgressDialog.dismiss();
    	if(bShow){
    		mProgressDialog.show();
    	}
    }
    
    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls stay paired for the
     * activity's lifetime.
     */
    private void registerBoradcastReceiver(){
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("REFRESH_UI");
        myIntentFilter.addAction("REFRESH_UI_COUNTDOWN");
        myIntentFilter.addAction("failed");
        myIntentFilter.addAction("success");
       
        
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only a return from registration with result code 0 saves the account; any other result
    	// is ignored.
    	if (requestCode==2 && resultCode==0) {
    		handler.sendEmptyMessage(2);
		}
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }
    
    
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both refresh actions only make the adapter redraw from its data.
            if (intent.getAction().equals("REFRESH_UI")|| intent.getAction().equals("REFRESH_UI_COUNTDOWN")){
                   adapter.notifyDataSetChanged();
            }else if(intent.getAction().equals("success")){
            	// Any exception in this block is swallowed; if one is thrown before finish, the
            	// screen stays open.
            	try {
            		        Toast.makeText(ConnectActivity.this, "连接成功", Toast.LENGTH_SHORT).show();
                            showProgress(false);
                            Intent data = new Intent();
                            Bundle bundle=new Bundle();
                            // commit writes the preference synchronously before the result is set.
                            BaseApplication.settingPreferences.edit().putString("device_uuid", BaseApplication.RemoteDevice.getDetails().getUuid()).commit();
                            bundle.putString("filename", BaseApplication.RemoteDevice.getDetails().getFriendlyName());
                            data.putExtras(bundle);
                            // Result code 2 carries the device's friendly name under "filename".
                            ConnectActivity.this.setResult(2,data);
                            
                            if (iswifi) {
                            	startActivity(new Intent(ConnectActivity.this, MainActivity.class));
							}
                    		finish();
				} catch (Exception e) {
				}
            }else{
            		// Any other registered action, including "failed", hides the progress dialog
            		// and shows the failure toast.
            		showProgress(false);
                    Toast.makeText(ConnectActivity.this, "连接失败，请尝试使用一键连接", Toast.LENGTH_SHORT).show();	
            }
        }
    };
    
  /**
    * 启动EASYLINK配置WIFI
    * @param pwd--WIFI密码
    */
	private void startEasyLink(String pwd){
		// The receiver's onCreate is repeated before every start.
		easylink.onCreate(getApplication());//smartlink初始化接口
	    easylink.onStartEasylink(getBaseContext(), pwd, linkingListener);
    }
	
	/**
	 * 显示加载界面
	 * @param isShown
	 * @param message
	 */
	private void showDlg(final boolean isShown, final String message) {
		// Posting to hd lets the linking callbacks call this from any thread. pd is created once
		// and reused, and cancelling it with back stops the easylink run.
		try {
			hd.post(new Runnable() {
				@Override
				public void run() {
					if (isShown) {
						if (pd == null) {
							pd = new ProgressDialog(ConnectActivity.this);
						}
		
						pd.setCanceledOnTouchOutside(false);
						pd.setCancelable(true);
						pd.setOnCancelListener(new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								easylink.onStopEasylink();
							}
						});
						pd.setMessage(message);
						if (!pd.isShowing()) {
							pd.show();
						}
					} else {
	
						// Hides the dialog only while it is showing and the activity is not
						// finishing; errors from dismiss are ignored.
						if (!mcontext.isFinishing() && pd != null
								&& pd.isShowing()) {
							try {
								pd.dismiss();
							} catch (Exception e) {
							}
						}
					}
				}
	});
			} catch (Exception e) {
		}
	}
    
	final OnLinkingListener linkingListener =new OnLinkingListener() {

		@Override
		public void onTimeout() {
			// The timeout message is shown, then hidden 3000 ms later.
			showDlg(true, "超时了，3s之后关闭");
			hd.postDelayed(new Runnable() {

				@Override
				public void run() {
					showDlg(false, null);
				}
			}, 3000);
			//超时定时器
		}

		@Override
		public void onStop() {
			showDlg(false, null);
		}

		@Override
		public void onStart() {
			showDlg(true, "开始 Easylink一键连");
		}

		@Override
		public void onSending(int counter, int frequency) {
			showDlg(true, "正在设置 ....请稍候");
			LogUtil.e("Connect", counter+"asd");
			// Once counter reaches 15000, the timeout path runs and sending is stopped.
			if (counter >= 15000) {
				onTimeout();
				easylink.onStopEasylink();
			}
		}


		@Override
		public void onLinkCompleted(final String ip, final String uuid) {//配网成功
			// Posted to hd because it dismisses dialogs and starts UI work.
			hd.post(new Runnable() {
				@Override
				public void run() {
					if (alertDialog != null && alertDialog.isShowing()) {
						alertDialog.dismiss();
					}
		
					
					LogUtils.e("test", "uuid=="+uuid+"---ip=="+ip);
					// The renderer is looked up by the uuid reported by linking. If discovery has
					// not found it yet, the result is null, and the browsing thread and Test_user
					// are skipped.
					BaseApplication.RemoteDevice = WAUpnpDeviceManager.me().getMediaRenderByuuid(uuid);
					WiimuDeviceIPUtils.getDeviceIP(BaseApplication.RemoteDevice);
					// deviceIp is taken from the callback's ip; the lookup result from the line
					// above is not kept.
					BaseApplication.deviceIp="http://"+ip;
					if (BaseApplication.RemoteDevice != null) {
						//加载界面刷新
						new Thread(){
							public void run() {
								sendBroadcast(new Intent("media_play_init"));
								BaseApplication.albumsList = DownloadUtil.browseAlbum();
								BaseApplication.localList = DownloadUtil.browseList();
							};
						}.start();
				        Test_user(BaseApplication.RemoteDevice.getDetails().getUuid(), ConnectActivity.this);
					}
				}
		});
			// The progress dialog is hidden 3000 ms after completion, whether or not a renderer
			// was found.
			hd.postDelayed(new Runnable() {

				@Override
				public void run() {
					showDlg(false, null);
				}
			}, 3000);
		}

		@Override
		public void onSendFailure(Exception e) {
		}
	};
	
	 /**
	  * Posts the UUID and returns "" at once; the real result arrives in the callback. Reply code
	  * "0" sends message 1, "1" sends 2 and "2" sends 3. Any other code sends nothing.
	  */
	 public String Test_user(final String uuid , final Context context){   	

	        String httpUrl="http://app.service.example/WebService/RM_Interface.asmx/Test_User";
	        try {
	        	dialog.show();
	        	RequestParams params = new RequestParams();
		        params.addBodyParameter("UUID", uuid);
	            HttpUtils http = new HttpUtils();
	          
	            http.send(HttpRequest.HttpMethod.POST, httpUrl,params,new RequestCallBack<String>() {

	            	   // On a network failure, "internet_failed" is broadcast and both loading
	            	   // dialogs are hidden.
	            	   public void onFailure(HttpException error, String msg){
	            		   LogUtils.e("failed" ,"connectActivity_testuser");
	            		context.sendBroadcast(new Intent("internet_failed"));
	            		dialog.dismiss();
	            		showProgress(false);
	            	   }
	            	
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result =responseInfo.result;
							if (com.http.HttpRequest.subresult(result).equals("0")) {
								handler.sendEmptyMessage(1);//需要注册
							} else if (com.http.HttpRequest.subresult(result).equals("1")) {
								handler.sendEmptyMessage(2);//存在旧用户
							} else if (com.http.HttpRequest.subresult(result).equals("2")) {
								handler.sendEmptyMessage(3);//需要重新输入密码登录
							}
						}
	            });
	        } catch (Exception e) {
	            e.printStackTrace();
	            dialog.dismiss();
	        }
	        return "";
	    }
  //登陆
	 public String Login(String uuid, String pwd, final Context context){   	

	        // Posts UUID and psw. Reply code "1" sends message 2, which saves this password;
	        // anything else sends 5. It returns "" right away.
	        String httpUrl="http://app.service.example/WebService/RM_Interface.asmx/UserLogin";

	        try {
	        	dialog.show();
	        	RequestParams params = new RequestParams();
		        params.addBodyParameter("UUID", uuid);
		        params.addBodyParameter("psw", pwd);
	            HttpUtils http = new HttpUtils();

	            http.send(HttpRequest.HttpMethod.POST, httpUrl,params,new RequestCallBack<String>() {

	            	   public void onFailure(HttpException error, String msg){
	            		   LogUtils.e("failed" ,"connectActivity_login");
	            		context.sendBroadcast(new Intent("internet_failed"));
	            		dialog.dismiss();
	            		showProgress(false);
	   
	            	   }
	            	
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result =responseInfo.result;
							LogUtil.e("test",com.http.HttpRequest.subresult(result));
							if (com.http.HttpRequest.subresult(result).equals("1")) {
								handler.sendEmptyMessage(2);//用户存在
							} else {
								handler.sendEmptyMessage(5);//密码错误
							}
						}
	            });
	        } catch (Exception e) {
	            e.printStackTrace();
	            dialog.dismiss();
	        }
	        return "";
	    }
	 /**
	  * Makes a blocking GET to the device's getStatusEx command, so it must run off the main
	  * thread. The lines are joined, parsed as JSON, and "MAC" is taken with dashes removed, so
	  * "AA-BB-CC" becomes "AABBCC". That value is stored in BaseApplication.mac. A non-200 reply
	  * or any exception leaves the return value "".
	  */
	 public static String getDeviceIP() {

		 	String httpUrl="";
			String result="";
			String ipstring="";
			httpUrl = BaseApplication.deviceIp+"/httpapi.asp?command=getStatusEx";
			LogUtils.e("test", "url=="+httpUrl);
			try {
				HttpGet httpGet = new HttpGet(httpUrl);
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);

				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = httpResponse.getEntity();
					InputStream is = entity.getContent();

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is));
					String temp = "";
					while ((temp = reader.readLine()) != null) {
						result += temp;
					}
					LogUtils.e("test", "rssult=="+result);
					System.out.println("result=" + result);
					JSONObject jsonObj = new JSONObject(result.toString());
					ipstring = jsonObj.getString("MAC").replace("-", "");

					BaseApplication.mac=ipstring;
					Log.e("test", "ipstring"+ipstring);
				} else {
					LogUtils.e("test", "连接失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.e("test", e.toString());
			}
			
			return ipstring;

	}
	 
	 
}
