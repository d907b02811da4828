/*
 * Turns download-progress broadcasts into one progress notification and, when the download is
 * reported finished, launches the system package installer on the downloaded toys.apk. The extras
 * msg, totalSize and downloadedSize choose and fill the state: 0 shows an empty bar, 1 updates the
 * bar and percentage, and 2 shows completion and starts installation.
 */
package com.ixranix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.example.toys.R;
import com.main.BaseApplication;
import com.util.LogUtils;

import java.io.File;

public class DataReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		LogUtils.e("getversion", "收到广播了");
		// A broadcast without msg reads as 0 and resets the notification to an empty bar.
		int msg = intent.getIntExtra("msg", 0);
		int totalSize = intent.getIntExtra("totalSize", 0);
		int downloadedSize = intent.getIntExtra("downloadedSize", 0);
		NotificationManager manger = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A fresh notification is built on every broadcast, and posting it always with id 0
		// replaces the previous one instead of adding another.
		Notification notif = new Notification();
		PendingIntent pIntent = PendingIntent.getActivity(context, 0,
				new Intent(), PendingIntent.FLAG_IMMUTABLE);
		notif.contentView = new RemoteViews(context.getPackageName(),
				R.layout.show_progress);
		switch (msg) {
		case 0:
			notif.contentView
					.setProgressBar(R.id.progressBar, totalSize, 0, false);
			notif.contentView.setTextViewText(R.id.text, "0%");
			notif.icon = R.drawable.image002;
			manger.notify(0, notif);
			break;
		case 1:
			// The product is taken in long so large files don't overflow int before the division:
			// 30,000,000 bytes times 100 exceeds the int range, while 1,024,000 of 4,096,000 bytes
			// gives 25.
			int count = (int) (downloadedSize * 100L / totalSize);
			notif.icon = R.drawable.image002;
			notif.tickerText = BaseApplication.getInstance().getString(
					R.string.download_notify);
			notif.when = System.currentTimeMillis();
			notif.contentIntent = pIntent;
			notif.contentView.setTextViewText(R.id.text, count + "%");
			notif.contentView.setProgressBar(R.id.progressBar, totalSize,
					downloadedSize, false);
			manger.notify(0, notif);
			break;
		case 2:
			Toast.makeText(context,
					BaseApplication.getInstance().getString(R.string.download_success),
					Toast.LENGTH_SHORT).show();
			notif.contentView.setTextViewText(R.id.text, BaseApplication.getInstance().getString(
					R.string.download_success));
			notif.contentView.setProgressBar(R.id.progressBar, totalSize,
					downloadedSize, false);
			notif.icon = R.drawable.image002;
			manger.notify(0, notif);
			// install apk
			String appDir = context.getFilesDir().getAbsolutePath()
					+ File.separator;
			// This name must match the file the downloader writes into the same files directory.
			String localFile = appDir + "toys.apk";

			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(FileProvider.getUriForFile(context,
					context.getPackageName() + ".fileprovider", new File(localFile)),
					"application/vnd.android.package-archive");
			// NEW_TASK is required to start an activity from a receiver's context, and the read
			// grant lets the installer open the content URI served under the package name plus
			// .fileprovider.
			installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(installIntent);
			break;
		}
	}

}
