// Stands in for the media player's CommonUtil: the short toast its screens show.
package com.geniusgithub.mediaplayer.util;

import android.content.Context;
import android.widget.Toast;

public class CommonUtil {
	public static void showToask(Context context, String tip) {
		Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
	}
}
