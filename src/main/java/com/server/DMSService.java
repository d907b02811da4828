/*
 * Unbound service. When started, it restarts the media server engine if the app's stored flag says
 * the server was open; when destroyed, it stops the engine.
 */
package com.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.github.mediaserver.server.center.MediaServerProxy;
import com.main.BaseApplication;

/**
 * 手机分享(DMS)服务：MainActivity启动时，按上次保存的开关状态(isServerOpened)重新打开"MyPhone"媒体服务器，
 * 服务销毁时关闭服务器。
 */
public class DMSService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		BaseApplication app = BaseApplication.getInstance();
		if (app.isServerOpened()) {
			// 打开失败则记为关闭
			app.setServerStatus(MediaServerProxy.getInstance().startEngine());
		}
		// Not sticky: if the process is killed, the system does not restart this service on its
		// own.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		MediaServerProxy.getInstance().stopEngine();
		super.onDestroy();
	}
}
