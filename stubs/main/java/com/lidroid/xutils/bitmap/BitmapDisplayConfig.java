// Stands in for xUtils' BitmapDisplayConfig: placeholder pictures and size limit of BitmapUtils.display.
package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapDisplayConfig {
	public Drawable loadingDrawable;
	public Drawable loadFailedDrawable;
	public BitmapSize bitmapMaxSize;

	public void setLoadingDrawable(Drawable d) {
		loadingDrawable = d;
	}

	public void setLoadFailedDrawable(Drawable d) {
		loadFailedDrawable = d;
	}

	public void setBitmapMaxSize(BitmapSize size) {
		bitmapMaxSize = size;
	}
}
