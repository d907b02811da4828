/*
 * Waiting dialog whose icon spins around its vertical axis while the dialog is shown. The animator
 * is built once in onCreate, started in every onStart and cancelled in onStop, so it runs only
 * while the dialog is visible.
 */
package com.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.toys.R;

/**
 * 等待对话框：一个不停翻转的图标和一行提示文字
 */
public class FlippingLoadingDialog extends Dialog {
	private final String mText;
	private ObjectAnimator mFlip;

	public FlippingLoadingDialog(Context context, String text) {
		super(context);
		mText = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_flipping_loading_diloag);
		((TextView) findViewById(R.id.loadingdialog_htv_text)).setText(mText);
		View icon = findViewById(R.id.loadingdialog_fiv_icon);
		// One full turn, 0 to 360 degrees, every 1000 ms, repeated without end. Because it never
		// ends by itself, onStop must cancel it.
		mFlip = ObjectAnimator.ofFloat(icon, "rotationY", 0, 360);
		mFlip.setDuration(1000);
		mFlip.setRepeatCount(ValueAnimator.INFINITE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mFlip.start();
	}

	@Override
	protected void onStop() {
		mFlip.cancel();
		super.onStop();
	}
}
