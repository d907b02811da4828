/*
 * Screen for the radio layout. Its main button closes the screen and switches the shared tab host
 * in MainActivity to its first tab.
 */
package com.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.activity.MainActivity;
import com.example.toys.R;

public class MyActivity extends Activity{

	ImageView homeView;
	ImageView addView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radio_activity);
		homeView=(ImageView) this.findViewById(R.id.main_btn);
		homeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// MainActivity.tabhost is static and must already be set when this click runs.
				MyActivity.this.finish();
				MainActivity.tabhost.setCurrentTab(0);
			}
		});
		addView=(ImageView) this.findViewById(R.id.back_btn);
		
	}
	
}
