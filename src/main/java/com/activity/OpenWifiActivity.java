/*
 * Dialog-style screen that offers two choices. Cancel closes the screen and then ends the whole
 * process with System.exit(0). Connect opens ToyWifiActivity with the boolean extra "setting" set
 * to false and closes this screen, so it does not remain on the back stack.
 */
package com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.toys.R;

public class OpenWifiActivity extends Activity {

	Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.openwifi_dialog);
		init();
	}
	
	private void init(){
		context = this;
		Button  cancel_btn = (Button)findViewById(R.id.cancel_btn);
		Button connect_btn = (Button)findViewById(R.id.connect_btn);
		
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				OpenWifiActivity.this.finish();
				// System.exit terminates the app process, so no other activity of the app survives
				// this button.
				System.exit(0);
				
			}
		});
		
		connect_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//open wifi
				Intent intent = new Intent(context,ToyWifiActivity.class);
				Bundle bundle = new Bundle();
				// ToyWifiActivity receives "setting" as false when opened from here.
				bundle.putBoolean("setting", false);
				intent.putExtras(bundle);
				context.startActivity(intent);
				OpenWifiActivity.this.finish();
			}
		});
	}
}
