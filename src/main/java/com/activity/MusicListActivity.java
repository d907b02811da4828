/*
 * A side panel that shows the play list and lets the user switch tracks. A tap broadcasts
 * "media_list" with the chosen position, records the item as recent, returns its name with
 * RESULT_OK and closes. While open it listens for "success_update_ui" and moves the highlighted
 * index to the track whose summary matches the reported filename. It shares MainActivity.index and
 * MainActivity.urls with the player.
 */
package com.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AddMusicAdapter;
import com.bean.MediaItem;
import com.example.toys.R;
import com.main.BaseApplication;
import com.util.LogUtils;

public class MusicListActivity extends Activity {


	AddMusicAdapter adapter;
	
	/**
	 * Static so other screens can reach the title view; it is replaced by each new instance's
	 * onCreate.
	 */
	public static TextView tv_title;
	private ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.musiclist_dialog);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		DisplayMetrics  dm  =  new  DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        // Anchors the dialog window to the right edge, centred vertically.
        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		getWindow().setAttributes(lp);
		
		tv_title = (TextView) findViewById(R.id.music_list_text);
        listView = (ListView) findViewById(R.id.music_list);
        adapter = new AddMusicAdapter(this);
        listView.setAdapter(adapter);
        registerBoradcastReceiver();
        LogUtils.e("test", "index=="+MainActivity.index);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//发送广播，通知列表进行切歌
				sendBroadcast(new Intent("media_list").putExtra("media_list", position));
				// The item's toString form is what is stored as the recent entry.
				BaseApplication.getInstance().insertRecent(((MediaItem) adapter.getItem(position)).toString());
				Intent intent = new Intent();
				intent.putExtra("name", ((MediaItem) adapter.getItem(position)).getMediaName());
				MusicListActivity.this.setResult(RESULT_OK, intent);
				finish();

			}
		});
        // Shows the play list label with its count, such as "( 5 )" for five entries, taken when
        // the panel opens.
        tv_title.setText(getString(R.string.play_list)+" "+"( "+adapter.playList.size() +" )");
	}
	private void registerBoradcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("success_update_ui");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// onReceive already runs on the main thread for a receiver registered this way, so the
			// posted body runs straight away.
			if (intent.getAction().equals("success_update_ui")) {
					runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String filename = intent.getStringExtra("filename");
								if(filename != null)
								{
									for(int i = 0;i<MainActivity.urls.size();i++)
									{
										// Matches the filename against each entry's summary; with
										// no match the index and the view stay the same.
										if(MainActivity.urls.get(i).getMediaSummary().equals(filename))
										{
											// The adapter is rebuilt only when the index really
											// changes, which avoids scrolling again to the track
											// already shown.
											if(MainActivity.index!=i)
											{
												MainActivity.index=i;
												adapter = new AddMusicAdapter(MusicListActivity.this);
										        listView.setAdapter(adapter);
												listView.setSelection(MainActivity.index);
										        adapter.notifyDataSetChanged();//刷新界面
											}
	
										}
									}
								}
								
							}
						});

			}
		}

	};
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding the adapter on every resume picks up changes to the play list and to
		// MainActivity.index made while the panel was hidden.
		adapter = new AddMusicAdapter(MusicListActivity.this);
        listView.setAdapter(adapter);
		listView.setSelection(MainActivity.index);
        adapter.notifyDataSetChanged();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver registered in onCreate is released here, matching its single registration.
		unregisterReceiver(mBroadcastReceiver);
		setResult(1);
	}
}
