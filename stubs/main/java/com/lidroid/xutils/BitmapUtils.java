// Stands in for xUtils' BitmapUtils: loads a picture (http URL or file path) on a worker thread, scaled to the config's size, into a view.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	/** the last uri asked for each view, so a recycled list row keeps only its newest picture */
	private static final Map<View, String> pending = new WeakHashMap<View, String>();
	private final Context context;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, new BitmapDisplayConfig());
	}

	public <T extends View> void display(final T container, final String uri, final BitmapDisplayConfig config) {
		show(container, config.loadingDrawable);
		synchronized (pending) {
			pending.put(container, uri);
		}
		final Handler main = new Handler(Looper.getMainLooper());
		POOL.execute(new Runnable() {
			public void run() {
				Bitmap bm = null;
				try {
					bm = load(uri, config);
				} catch (Exception e) {
				}
				final Drawable d = bm != null ? new BitmapDrawable(context.getResources(), bm) : config.loadFailedDrawable;
				main.post(new Runnable() {
					public void run() {
						synchronized (pending) {
							if (uri != pending.get(container))
								return;
							pending.remove(container);
						}
						show(container, d);
					}
				});
			}
		});
	}

	/**
	 * Nothing is cached: every display call reads and decodes the picture again, unlike xUtils'
	 * BitmapUtils, which keeps memory and disk caches.
	 */
	private static Bitmap load(String uri, BitmapDisplayConfig config) throws Exception {
		byte[] data;
		try (InputStream in = uri.startsWith("http") ? new URL(uri).openStream() : new FileInputStream(uri)) {
			data = in.readAllBytes();
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		if (config.bitmapMaxSize != null) {
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, o);
			o.inJustDecodeBounds = false;
			o.inSampleSize = 1;
			while (o.outWidth / (o.inSampleSize * 2) >= config.bitmapMaxSize.width
					&& o.outHeight / (o.inSampleSize * 2) >= config.bitmapMaxSize.height)
				o.inSampleSize *= 2;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, o);
	}

	private static void show(View v, Drawable d) {
		if (v instanceof ImageView)
			((ImageView) v).setImageDrawable(d);
		else
			v.setBackgroundDrawable(d);
	}
}
