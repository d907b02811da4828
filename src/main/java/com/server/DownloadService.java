/*
 * Downloads an APK from a URL given at start into the app's files directory, and reports progress
 * through broadcasts that its nested receiver turns into a notification and, at the end, an
 * install prompt. onStart registers the receiver for the com.toys.doService action and then runs
 * downloadFile on a background thread. That thread posts the codes 0 (start), 1 (chunk written)
 * and 2 (done) to a handler, which reads the shared totalSize and downloadedSize fields and
 * broadcasts the reused intent, sending progress only in steps of 5 percent.
 */
package com.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.example.toys.R;
import com.main.BaseApplication;
import com.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadService extends Service {
	public static final String FILENAME = "toys.apk";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * ncount holds the percentage last broadcast and count the current one; both are reset when a
	 * download starts.
	 */
	private int ncount = 0;
	private int count = 0;
	private int totalSize;
	private int downloadedSize;
	private String urlString;
	/**
	 * One intent object is reused for every broadcast, so extras that a later step doesn't
	 * overwrite keep their previous values.
	 */
	private Intent intent;
	private DataReceiver dataReceiver;

	@Override
	public void onStart(Intent myintent, int startId) {
		super.onStart(myintent, startId);
		if (myintent != null) {
			urlString = myintent.getStringExtra("url");
		}
		// A repeated start unregisters the earlier receiver before registering a new one, so this
		// service holds at most one registration.
		if (dataReceiver != null) {
			unregisterReceiver(dataReceiver);
		}
		dataReceiver = new DataReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.toys.doService");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// On Android 13 and later a receiver must declare whether it is exported; not
			// exporting it limits it to broadcasts from this app, which is where the progress
			// broadcasts come from.
			registerReceiver(dataReceiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(dataReceiver, filter);
		}
		intent = new Intent("com.toys.doService");
		new Thread() {
			@Override
			public void run() {
				// 下载文件
				downloadFile();
			}
		}.start();
	}

	public void downloadFile() {
		try {
			URL url = new URL(urlString);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			String appDir = getFilesDir().getAbsolutePath()
					+ File.separator; // 应用自己的目录
			File loadedFile = new File(appDir, FILENAME);
			// Opening the stream creates or truncates toys.apk, so a new download replaces any
			// earlier file at that path.
			FileOutputStream fileOutput = new FileOutputStream(new StringBuilder(
					appDir).append(FILENAME).toString());// 获得输出流
			InputStream inputStream = urlConnection.getInputStream(); // 获取下载数据输入流
			totalSize = urlConnection.getContentLength(); // 文件总长度
			byte[] buffer = new byte[1024];
			int bufferLength; // 每次读取的内容大小
			downloadedSize = 0;
			sendMessage(0);
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength); // 将内容写入文件
				downloadedSize += bufferLength; // 已下载文件总大小
				sendMessage(1);
			}
			// Reached only when the stream ends without an exception; on a failed connection or
			// read the error is only logged and no install starts.
			sendMessage(2);
			fileOutput.close();
			inputStream.close();
		} catch (MalformedURLException e) {
			LogUtils.e("getversion", e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			LogUtils.e("getversion", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Created without a looper argument, the handler is bound to the main thread, where the system
	 * constructs the service, so broadcasts go out from there. It reads the size fields when a
	 * message is handled, which may be later than when it was posted.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					count = 0;
					ncount = 0;
					intent.putExtra("msg", msg.what);
					intent.putExtra("downloadedSize", downloadedSize);
					intent.putExtra("totalSize", totalSize);
					sendBroadcast(intent);
					break;
				case 1:
					count = (int) (downloadedSize * 100L / totalSize);
					// Broadcasts only once the percentage has grown by at least 5 since the last
					// one: with ncount 10, a count of 14 sends nothing, while 15 sends and sets
					// ncount to 15. The body makes ncount equal count, so it runs at most once.
					while (count - ncount >= 5) {
						ncount = count;
						intent.putExtra("msg", msg.what);
						intent.putExtra("totalSize", totalSize);
						intent.putExtra("downloadedSize", downloadedSize);
						sendBroadcast(intent);
					}
					break;
				case 2:
					intent.putExtra("msg", msg.what);
					// Only msg is set here; the sizes in this broadcast are whatever the reused
					// intent carried from its last progress broadcast.
					sendBroadcast(intent);
					break;
				}
			}
		}
	};

	public void sendMessage(int what) {// 发送通知的方法
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);

	}

	/**
	 * The service registers this nested class, because the simple name DataReceiver resolves to
	 * the member class rather than com.ixranix.DataReceiver.
	 */
	public class DataReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			LogUtils.e("getversion", "收到广播了");
			int msg = intent.getIntExtra("msg", 0);
			int totalSize = intent.getIntExtra("totalSize", 0);
			int downloadedSize = intent.getIntExtra("downloadedSize", 0);
			NotificationManager manger = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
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
				String localFile = appDir + "toys.apk";

				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(FileProvider.getUriForFile(context,
						context.getPackageName() + ".fileprovider", new File(localFile)),
						"application/vnd.android.package-archive");
				installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_GRANT_READ_URI_PERMISSION);
				context.startActivity(installIntent);
				break;
			}
		}

	}

	@Override
	public void onDestroy() {
		if (dataReceiver != null) {
			// Removes the receiver registered by the latest onStart.
			unregisterReceiver(dataReceiver);
		}
		super.onDestroy();
	}

}
