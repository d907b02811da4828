/*
 * A picker with two levels that returns a chosen music file to its caller. An empty musicList
 * means the folder level is showing, built from the keys of the adapter's hashMap; tapping one
 * loads that folder's files. Inside a folder, row 0 goes back to the folders, and any other row
 * returns its name and path under Consts.RESULT_CODE and closes.
 */
package com.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.MusicAdapter;
import com.bean.MusicInfo;
import com.example.toys.R;
import com.jalnolin.FileExplorer;
import com.util.Consts;

import java.util.ArrayList;

public class MusicActivity extends Activity {
	MusicAdapter adapter;
	private FileExplorer fileExplorer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets a tap outside the window close the picker with no result set.
		setFinishOnTouchOutside(true);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.musiclist_activity);
		ListView listiv = (ListView) findViewById(R.id.music_list);
		// 创建适配器
		adapter = new MusicAdapter(this);
		// 给listivew添加适配器
		listiv.setAdapter(adapter);
		// 给listiv添加点击事件
		listiv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 首页
				if (adapter.musicList.size() == 0) {
					// The folder is picked by its position in the key set's iteration order, so
					// rows must be drawn in that same order.
					adapter.musicList = adapter.hashMap.get(adapter.hashMap
							.keySet().toArray()[position].toString());
					adapter.notifyDataSetChanged();
				}
				// 点击的是最上面的返回按钮
				else if (position == 0) {
					// An empty list is what marks the folder level, so resetting it is enough to
					// return there.
					adapter.musicList = new ArrayList<MusicInfo>();
					adapter.notifyDataSetChanged();
				} else {
					MusicInfo musicInfo = adapter.musicList.get(position);
					if (musicInfo != null) {
						// 数据回传
						Intent data = new Intent();
						// 用于映射
						Bundle bundle = new Bundle();
						// 第一个参数是key，第二个value
						bundle.putString("filename",
								musicInfo.getMusicName());
						bundle.putString("filepath", musicInfo.getMusicPath());
						
						// 从Bundle映射到data(data和bundle相互映射)
						data.putExtras(bundle);
						// The caller gets the file through the "filename" and "filepath" extras of
						// this result.
						setResult(Consts.RESULT_CODE, data);
						finish();
					}
				}

			}

		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
