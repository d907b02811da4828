/*
 * Base for screens: onCreate stores the activity as mContext. Subclasses declare initViews and
 * initEvents and must call them themselves, because this class never does.
 */
package com.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

/**
 * 界面基类：子类在 initViews 里找控件，在 initEvents 里设监听；提供 mContext 和短提示
 */
public abstract class BaseActivity extends Activity {
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext is set only after super.onCreate, so it is null before this point.
		mContext = this;
	}

	protected abstract void initViews();

	protected abstract void initEvents();

	protected void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void showShortToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
}
