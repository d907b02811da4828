/*
 * Lists recently played items from BaseApplication.QueryRecent, in the reverse of the order that
 * call returns. Each stored entry is one string holding id, name and summary joined by "#!~-!#".
 * Each entry is split into a MediaItem, and the items are handed to MediaListAdapter. The back
 * button only finishes the screen.
 */
package com.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.MediaListAdapter;
import com.bean.MediaItem;
import com.example.toys.R;
import com.main.BaseApplication;
import com.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentActivity extends Activity {

	ImageView backBtn;
	TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.recent_activity);
		init();
		initListener();
	}
	
	private void init(){
		backBtn = (ImageView)findViewById(R.id.media_back);
		textView = (TextView)findViewById(R.id.media_name);
		textView.setText(getString(R.string.recently));
		ListView listView = (ListView)findViewById(R.id.recent_listview);
		ArrayList<MediaItem> rrayList = new ArrayList<MediaItem>();
		
		// Copies the results into a new list before reversing, so the collection returned by
		// QueryRecent keeps its order.
		List<String> list = new ArrayList<String>(BaseApplication.getInstance().QueryRecent());
		Collections.reverse(list);
		for(String users:list){
			MediaItem item = new MediaItem();
			// Each entry must split into at least three fields, or reading userinfo[2] throws.
			String[] userinfo = users.split("#!~-!#");
			// An id stored as the text "null" is skipped, so that item keeps no media id.
			if(userinfo[0]!=null&&!userinfo[0].equals("null")){
				item.setMediaId(userinfo[0]);
			}
			item.setMediaName(userinfo[1]);
			item.setMediaSummary(userinfo[2]);
			LogUtils.e("test", "string=="+users);
			rrayList.add(item);
		}
		MediaListAdapter adapter = new MediaListAdapter(this, listView, rrayList);
		listView.setAdapter(adapter);
	}
	
	private void initListener(){
		backBtn.setOnClickListener(backListener);
		
	}
	
	View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			finish();
			
		}
	};
}
