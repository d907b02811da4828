/*
 * Lists the wifi networks reported by the toy device and opens a connect dialog for the entry the
 * user taps. A worker thread started in initEvents fetches the networks into the list field, then
 * message 1 on handler gives that list and BaseApplication.connectIp to the adapter. ApHandler
 * receives connection results from ToyConnWifiDialog and updates the status text, the dialog
 * buttons and which panel is visible. The list field stays null until that fetch finishes.
 */
package com.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.ToyWifiAdapter;
import com.bean.WifiBean;
import com.dialog.ToyConnWifiDialog;
import com.example.toys.R;
import com.http.HttpRequest;
import com.main.BaseActivity;
import com.main.BaseApplication;
import com.util.WifiUtils;

import java.util.List;

public class ToyWifiActivity extends BaseActivity implements OnItemClickListener {

	// control view
	private ListView mLvWifiList;
	private ToyWifiAdapter adapter;
	private TextView mTvStatusInfo;
	private LinearLayout mLlApInfo;
 
	private ToyConnWifiDialog mConnWifiDialog;
	private TextView mTvApSSID;
	private Button mBtnBack,mBtnNext;

	/**
	 * Passed to each ToyConnWifiDialog so the dialog can report connection results back to this
	 * screen.
	 */
	private ApHandler mHandler;
	
	private List<WifiBean> list;
	private Handler handler;
	/**
	 * Copied from BaseApplication when the list arrives; onItemClick compares each tapped SSID
	 * against it.
	 */
	private String connectIP;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wifiap);
		initViews();
		handler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					// Runs on the main thread after the fetch; this is the only place the
					// adapter's data is replaced.
					adapter.setData(list);
					connectIP = BaseApplication.connectIp;
					adapter.setIP(connectIP);
					adapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
				
				super.handleMessage(msg);
			}
		};
		// the loader thread started here posts to handler, so it must exist first
		initEvents();
		
	}

	@Override
	protected void initViews() {
		//用于显示已连接的wifi界面
		mLlApInfo = (LinearLayout) findViewById(R.id.wifiap_lv_create_ok);
		mTvStatusInfo = (TextView) findViewById(R.id.wifiap_tv_wifistatus);
		mTvApSSID = (TextView) findViewById(R.id.wifiap_tv_createap_ssid);
		//wifi列表
		mLvWifiList = (ListView) findViewById(R.id.wifiap_lv_wifi);
		//返回按钮
		mBtnBack = (Button) findViewById(R.id.wifiap_btn_back);
		//下一步按钮
		mBtnNext = (Button) findViewById(R.id.wifiap_btn_next);
		// list and connectIP are still null at this point; the adapter gets the real values later
		// through setData and setIP in message 1.
		adapter = new ToyWifiAdapter(ToyWifiActivity.this, list,connectIP);
		mLvWifiList.setAdapter(adapter);
		//处理Ap的Handler
		mHandler = new ApHandler();
		
	}

	@Override
	protected void initEvents() {
		
		new Thread(){
			public void run() {
				list = HttpRequest.getWifiBeans(BaseApplication.deviceIp);
				handler.sendEmptyMessage(1);
			};
		}.start();
		//返回玩具
		mBtnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		//进入下一步
		mBtnNext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		//设置列表的监听
		mLvWifiList.setOnItemClickListener(this);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//获取当前的Bean
		WifiBean ap = list.get(position);
		// A dialog opens only when the tapped SSID differs from connectIP; tapping an entry that
		// matches does nothing.
		if(!ap.getSsid().equals(connectIP)){
			//连接wifi对话框
			mConnWifiDialog = new ToyConnWifiDialog(this, mHandler,ap);
			mConnWifiDialog.setTitle(ap.getSsid());
			mConnWifiDialog.setWifiBean(ap);
			mConnWifiDialog.show();
		}

	}
	
	/**
	 * Handles connection state messages from the wifi connect dialog.
	 */
	private class ApHandler extends Handler {
		private boolean isRespond;

		public ApHandler() {
			isRespond = true;
		}

		public void setRespondFlag(boolean blnFlag) {
			isRespond = blnFlag;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// connectAp错误
			case 0:
				// After an error the first button gets the yes text again and both buttons are
				// made clickable.
				mConnWifiDialog.setButton1Text(mContext
						.getString(R.string.btn_yes));
				mConnWifiDialog.setButton1Clickable(true);
				mConnWifiDialog.setButton2Clickable(true);
				showShortToast(R.string.wifiap_toast_connectap_error);
				break;
			// 连接成功
			case 2:
				String strSuccess = getString(R.string.wifiap_text_wifi_connected)
						+ WifiUtils.getSSID();
				mTvStatusInfo.setText(strSuccess);
				showShortToast(strSuccess);
				mConnWifiDialog.setButton1Text(mContext
						.getString(R.string.btn_yes));
				mConnWifiDialog.setButton1Clickable(true);
				mConnWifiDialog.setButton2Clickable(true);
				// On success the input is cleared before the dialog is cancelled, and the status
				// line and toast show the connected SSID.
				mConnWifiDialog.clearInput();
				mConnWifiDialog.cancel();
				break;
			// 热点创建成功
			case 3:
				mTvStatusInfo.setText(getString(R.string.wifiap_text_createap_succeed));
				// The network list is swapped for the hotspot info panel, and back and next are
				// made clickable.
				mLvWifiList.setVisibility(View.GONE);
				mLlApInfo.setVisibility(View.VISIBLE);
				mTvApSSID.setText("SSID: " + WifiUtils.getApSSID());
				mBtnBack.setClickable(true);
				mBtnNext.setClickable(true);
				break;
			
			case 5:
				// Message 5 only updates the status text, and it toasts only when wifi is off; any
				// other message code is ignored.
				if (WifiUtils.isWifiEnabled()) {
					mTvStatusInfo.setText(getString(R.string.wifiap_text_wifi_1_0));
				} else {
					mTvStatusInfo.setText(getString(R.string.wifiap_text_wifi_0));
					showShortToast(R.string.wifiap_text_wifi_disconnect);
				}
				break;
			}
		}
	}
	

}
