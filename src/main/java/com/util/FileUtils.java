/*
 * Small helpers for external storage paths and for files built with java.io.File.
 */
package com.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/** SD 卡根目录，没有 SD 卡时返回 null */
	public static String getSDPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return null;
	}

	public static boolean isFileExists(String path) {
		return new File(path).exists();
	}

	public static boolean createDirFile(String path) {
		// mkdirs also creates missing parent directories. It returns false when the directory
		// already exists or cannot be made.
		return new File(path).mkdirs();
	}

	public static void saveBitmapFile(Bitmap bitmap, File file) {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Always writes JPEG at quality 100, whatever the file name says. The stream is closed
			// by try-with-resources, and an IO error only prints a trace.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
