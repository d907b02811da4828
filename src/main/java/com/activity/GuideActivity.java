/*
 * Shows the first-run guide pages in a ViewFlipper with one dot per page. Taps on the flipper move
 * forward one page, and the start button records that the guide was seen and hands control to
 * StartActivity.
 */
package com.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ViewFlipper;

import com.example.toys.R;

/**
 * 第一次启动的功能介绍：三页(what_new_one/two/three)，点一下翻到下一页，最后一页点“开始体验”记下已看过
 * (setting/isFirstIn=false)并回到启动页继续
 */
public class GuideActivity extends Activity {
	private ViewFlipper flipper;
	/**
	 * The dots are in the same order as the flipper's children, so dot i lights up when child i is
	 * displayed.
	 */
	private View[] dots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide);
		flipper = (ViewFlipper) findViewById(R.id.viewpager);
		dots = new View[] { findViewById(R.id.v_dot1), findViewById(R.id.v_dot2), findViewById(R.id.v_dot3) };
		showDot();
		flipper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the last page taps do nothing, so the flipper never wraps back to the first
				// page.
				if (flipper.getDisplayedChild() < flipper.getChildCount() - 1) {
					flipper.showNext();
					showDot();
				}
			}
		});
		findViewById(R.id.start_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is committed before moving on. Finishing this activity removes it from
				// the back stack, so Back does not return to the guide.
				getSharedPreferences("setting", MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
				startActivity(new Intent(GuideActivity.this, StartActivity.class));
				finish();
			}
		});
	}

	private void showDot() {
		for (int i = 0; i < dots.length; i++) {
			// The current page is at full opacity and the others at 0.3. For example, on child 1
			// the alphas are 0.3, 1, 0.3.
			dots[i].setAlpha(i == flipper.getDisplayedChild() ? 1f : 0.3f);
		}
	}
}
