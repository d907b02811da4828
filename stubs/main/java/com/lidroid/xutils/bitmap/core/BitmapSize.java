// Stands in for xUtils' BitmapSize: the largest size a loaded picture is decoded to.
package com.lidroid.xutils.bitmap.core;

public class BitmapSize {
	public final int width;
	public final int height;

	public BitmapSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
