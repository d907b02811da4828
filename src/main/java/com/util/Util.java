/*
 * Bitmap helpers: one encodes a bitmap to PNG bytes, the other downloads an image from a URL with
 * the bundled default image as fallback.
 */
package com.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.toys.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class Util {

	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect here.
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** 从网址取图片，取不到时用默认图 */
	public static Bitmap getBitmap(Context context, String url) {
		// Opens a network stream, so on Android this must not run on the main thread.
		try (InputStream in = new URL(url).openStream()) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// decodeStream returns null for data that is not an image, and that case also falls
			// through to the default image.
			if (bitmap != null) {
				return bitmap;
			}
		} catch (Exception e) {
			LogUtils.e("Util", e.toString());
		}
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_img);
	}
}
