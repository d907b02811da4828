/*
 * Shows the downloads screen in a window without a title bar, sets the header text to the
 * downloads label, and closes when the back image is tapped.
 */
package com.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.toys.R;

public class DownloadActivity extends Activity {
	ImageView backBtn;
	TextView textView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.mydownload_activity);
		init();
		initListener();
	}

	// 初始化
	private void init() {
		backBtn = (ImageView) findViewById(R.id.media_back);
		textView = (TextView) findViewById(R.id.media_name);
		textView.setText(getString(R.string.mydownloads));
	}

	// 监听
	private void initListener() {
		backBtn.setOnClickListener(backListener);
	}

	/**
	 * Tapping the back image finishes the activity and returns to the previous screen.
	 */
	OnClickListener backListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
