/*
 * Shows albums as rows holding up to three media items, built from BaseApplication.localList and
 * albumsList, static caches filled by background threads here or in StartActivity. If the cache is
 * empty on resume, it shows the loading layout, starts a thread to fill the cache, and waits for a
 * get_list_success broadcast to build the rows; onResume and the receiver build the same HomeItem
 * list. Tapping the phone icon starts the media server engine and then polls once a second through
 * handler message 1 for a DMS device named "MyPhone". Once that device is selected, it switches
 * MainActivity's tab and title.
 */
package com.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.HomeAdapter;
import com.bean.HomeItem;
import com.bean.MediaItem;
import com.example.toys.R;
import com.geniusgithub.mediaplayer.proxy.AllShareProxy;
import com.github.mediaserver.server.center.MediaServerProxy;
import com.main.BaseApplication;
import com.util.DownloadUtil;
import com.util.LogUtils;
import com.view.JumpingBeans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cybergarage.upnp.Device;

/**
 * 故事
 * 
 */
public class StoryActivity extends Activity {

	// 屏蔽返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Never calls super.onKeyDown, so the default key handling in Activity, back included,
		// does not run for this screen.
		return false;
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				LogUtils.e("story", "进入handler");
				// The proxy instance is fetched again on every poll, before its device list is
				// read.
				mAllShareProxy = AllShareProxy.getInstance(StoryActivity.this);
				// 获取设备
				List<Device> devices = mAllShareProxy.getDMSDeviceList();

				// The friendly name must match exactly and case-sensitively; if several devices
				// match, the last one in the list is selected.
				for (Device device : devices) {
					LogUtils.e("test", device.getFriendlyName());
					if (device.getFriendlyName().equals("MyPhone")) {
						mAllShareProxy.setDMSSelectedDevice(device);
					}
				}

				// Retries every 1000 ms with no limit until a device is selected; onDestroy
				// removes any pending retry.
				if (mAllShareProxy.getDMSSelectedDevice() == null) {
					handler.sendEmptyMessageDelayed(1, 1000);
					LogUtils.e("story", "再来一次");
				} else {
					BaseApplication.getInstance().isSDcard = true;

					String title = StoryActivity.this
							.getString(R.string.story_phone);
					// setPagenum maps the title to a tab index; a title that matches none of the
					// listed strings gives 7.
					StoryActivity.this.setPagenum(title);

					// Writes to MainActivity's static tabhost and title, so those must already be
					// set up.
					MainActivity.tabhost.setCurrentTab(pagenum);
					MainActivity.title.setText(title);
				}

				break;
			default:
				break;
			}
		};
	};

	private MediaServerProxy mServerProxy;
	private Context context;
	ScrollView scrollView;
	private ImageView iv_phone;

	private RelativeLayout layout;
	private ListView listView;
	/**
	 * 正在加载对话框
	 */
	private ProgressDialog mProgressDialog;

	private JumpingBeans jumpingBeans1;
	private int pagenum;

	private AllShareProxy mAllShareProxy;

	/**
	 * Stays registered from onCreate until onDestroy, so the list can be rebuilt while the
	 * activity is paused.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action.equals("get_list_success")) {
				// On a null or empty cache it returns before hiding the loading layout, so the
				// spinner stays visible.
				if (BaseApplication.localList == null
						|| BaseApplication.localList.size() == 0) {
					return;
				}
				ArrayList<HomeItem> list = new ArrayList<>();

				HashMap<String, List<MediaItem>> mediaItemList = BaseApplication.localList;
				List<String> albumList = BaseApplication.albumsList;
				// Rows follow albumList order; an album with no entry in the map is skipped rather
				// than shown empty.
				for (int i = 0; i < albumList.size(); i++) {
					if (mediaItemList.get(albumList.get(i)) == null) {
						continue;
					}
					HomeItem bean = new HomeItem();
					bean.setTitle(albumList.get(i));
					// The first three items fill slots 1 to 3. An album with two items sets slots
					// 1 and 2 and leaves slot 3 at HomeItem's defaults. Items after the third are
					// not shown, and each path field gets the item's summary.
					if (mediaItemList.get(albumList.get(i)).size() >= 1) {
						LogUtils.e("medialist", mediaItemList.get(albumList.get(i)).get(0).getMediaName());
						bean.setId1(mediaItemList.get(albumList.get(i)).get(0)
								.getMediaId());
						bean.setImage1(mediaItemList.get(albumList.get(i))
								.get(0).getMediaImage());
						bean.setName1(mediaItemList.get(albumList.get(i)).get(0)
								.getMediaName());
						bean.setPath1(mediaItemList.get(albumList.get(i)).get(0)
								.getMediaSummary());
					}
					if (mediaItemList.get(albumList.get(i)).size() >= 2) {
						LogUtils.e("medialist", mediaItemList.get(albumList.get(i)).get(1).getMediaName());
						bean.setId2(mediaItemList.get(albumList.get(i)).get(1)
								.getMediaId());
						bean.setImage2(mediaItemList.get(albumList.get(i))
								.get(1).getMediaImage());

						bean.setName2(mediaItemList.get(albumList.get(i)).get(1)
								.getMediaName());
						bean.setPath2(mediaItemList.get(albumList.get(i)).get(1)
								.getMediaSummary());
					}
					if (mediaItemList.get(albumList.get(i)).size() >= 3) {
						LogUtils.e("medialist", mediaItemList.get(albumList.get(i)).get(2).getMediaName());
						bean.setId3(mediaItemList.get(albumList.get(i)).get(2)
								.getMediaId());
						bean.setImage3(mediaItemList.get(albumList.get(i))
								.get(2).getMediaImage());
						bean.setName3(mediaItemList.get(albumList.get(i)).get(2)
								.getMediaName());
						bean.setPath3(mediaItemList.get(albumList.get(i)).get(2)
								.getMediaSummary());
					}
					list.add(bean);
				}
				// A new adapter replaces the old list each time, then the loading layout is
				// hidden.
				HomeAdapter adapter = new HomeAdapter(StoryActivity.this, list);
				listView.setAdapter(adapter);
				layout.setVisibility(View.GONE);
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 请求窗口特性（标题栏）
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置显示界面
		setContentView(R.layout.story_activity);
		// Kept for setPagenum, which resolves its title strings through this context.
		context = this;
		LogUtils.e("aaaa", "oncreate");
		init();
		BaseApplication.getInstance().GetUUID(context);
		registerBoradcastReceiver();
		initListener();
	}

	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("get_list_success");
		// 注册广播
		this.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// An empty cache starts a background fill and returns early; this class does not send
		// get_list_success, so the rows appear only when that broadcast arrives or the screen
		// resumes again.
		if (BaseApplication.localList == null
				|| BaseApplication.localList.size() == 0) {
			layout.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					BaseApplication.albumsList = DownloadUtil.browseAlbum();
					BaseApplication.localList = DownloadUtil.browseList();
				};
			}.start();
			return;
		}
		// Same row-building logic as the receiver, run directly when the cache is already filled.
		ArrayList<HomeItem> list = new ArrayList<>();

		HashMap<String, List<MediaItem>> mediaItemList = BaseApplication.localList;
		List<String> albumList = BaseApplication.albumsList;
		for (int i = 0; i < albumList.size(); i++) {
			if (mediaItemList.get(albumList.get(i)) == null) {
				continue;
			}
			HomeItem bean = new HomeItem();
			bean.setTitle(albumList.get(i));
			if (mediaItemList.get(albumList.get(i)).size() >= 1) {
				LogUtils.e("medialist", mediaItemList.get(albumList.get(i)).get(0).getMediaName());
				bean.setId1(mediaItemList.get(albumList.get(i)).get(0)
						.getMediaId());
				bean.setImage1(mediaItemList.get(albumList.get(i)).get(0)
						.getMediaImage());
				bean.setName1(mediaItemList.get(albumList.get(i)).get(0)
						.getMediaName());
				bean.setPath1(mediaItemList.get(albumList.get(i)).get(0)
						.getMediaSummary());
			}
			if (mediaItemList.get(albumList.get(i)).size() >= 2) {
				LogUtils.e("medialist", mediaItemList.get(albumList.get(i)).get(1).getMediaName());
				bean.setId2(mediaItemList.get(albumList.get(i)).get(1)
						.getMediaId());
				bean.setImage2(mediaItemList.get(albumList.get(i)).get(1)
						.getMediaImage());

				bean.setName2(mediaItemList.get(albumList.get(i)).get(1)
						.getMediaName());
				bean.setPath2(mediaItemList.get(albumList.get(i)).get(1)
						.getMediaSummary());
			}
			if (mediaItemList.get(albumList.get(i)).size() >= 3) {
				LogUtils.e("medialist", mediaItemList.get(albumList.get(i)).get(2).getMediaName());
				bean.setId3(mediaItemList.get(albumList.get(i)).get(2)
						.getMediaId());
				bean.setImage3(mediaItemList.get(albumList.get(i)).get(2)
						.getMediaImage());
				bean.setName3(mediaItemList.get(albumList.get(i)).get(2)
						.getMediaName());
				bean.setPath3(mediaItemList.get(albumList.get(i)).get(2)
						.getMediaSummary());
			}
			list.add(bean);
		}
		HomeAdapter adapter = new HomeAdapter(StoryActivity.this, list);
		listView.setAdapter(adapter);
		layout.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Scrolls back to the top on pause, so returning to the tab shows the first rows.
		scrollView.smoothScrollTo(0, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		// Drops any pending device poll so the handler does not touch MainActivity after this
		// screen is destroyed.
		handler.removeMessages(1);
	}

	private void init() {
		mServerProxy = MediaServerProxy.getInstance();

		scrollView = (ScrollView) findViewById(R.id.story_scroll);
		scrollView.scrollTo(0, 0);
		iv_phone = (ImageView) findViewById(R.id.iv_phone);
		listView = (ListView) findViewById(R.id.story_list);
		layout = (RelativeLayout) findViewById(R.id.layout_loading);
		jumpingBeans1 = JumpingBeans
				.with((TextView) findViewById(R.id.tv_loading))
				.appendJumpingDots().build();
	}

	private void initListener() {
		iv_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 启动手机分享
				start();
			}
		});
	}

	/**
	 * 启动server
	 */
	private void start() {
		// On success, any pending poll is removed before a new one is queued, so repeated taps
		// keep a single one-second poll chain running.
		if (mServerProxy.startEngine()) {
			BaseApplication.getInstance().setServerStatus(true);
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 1000);
		} else {
			// 设置当前server状态
			BaseApplication.getInstance().setServerStatus(false);
		}
	}

	/**
	 * 重新启动server
	 */
	private void reset() {
		mServerProxy.restartEngine();
	}

	/**
	 * 停止server
	 */
	private void stop() {
		// The stop result is shown to the user as a success or failure toast.
		boolean bsuc = mServerProxy.stopEngine();
		Toast.makeText(StoryActivity.this,
				"关闭手机分享" + (bsuc ? "成功" : "失败"), Toast.LENGTH_SHORT).show();
	}

	private void setPagenum(String title) {
		// Compares against localized strings, so the index depends on the exact resource text:
		// class, broadcast and story titles give 1 to 3, and the three class subcategories give 6.
		if (title.equals(context.getString(R.string.home_class))) {
			pagenum = 1;
		} else if (title.equals(context.getString(R.string.home_broadcast))) {
			pagenum = 2;
		} else if (title.equals(context.getString(R.string.home_story))) {
			pagenum = 3;
		} else if (title.equals(context.getString(R.string.class_story))
				|| title.equals(context.getString(R.string.class_language))
				|| title.equals(context.getString(R.string.class_health))) {
			pagenum = 6;
		} else {
			pagenum = 7; // 跳转某个音频
		}
	}

	/**
	 * 显示或隐藏加载对话框
	 * 
	 * @param bShow
	 */
	private void showProgress(boolean bShow) {
		mProgressDialog.dismiss();
		if (bShow) {
			mProgressDialog.show();
		}
	}
}
