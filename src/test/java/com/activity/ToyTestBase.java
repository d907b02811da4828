package com.activity;

import com.androidwiimusdk.library.utils.WiimuDeviceIPUtils;
import com.main.BaseApplication;
import com.util.WAUpnpDeviceManager;
import com.view.Wait;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Toy;
import standin.WebService;

/** The toy and web stand-ins running, and per test a BaseApplication that starts as on a fresh process. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ToyTestBase.App.class)
public abstract class ToyTestBase {
	protected Toy toy;
	protected WebService web;

	public static class App extends BaseApplication {
		@Override
		public void onCreate() {
			try {
				Toy.start();
				WebService.start();
				// statics an earlier test's application left behind
				Field f = BaseApplication.class.getDeclaredField("instance");
				f.setAccessible(true);
				f.set(null, null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			RemoteDevice = null;
			deviceIp = null;
			mDeviceList.clear();
			devicesMap.clear();
			uuidList.clear();
			super.onCreate();
			// its thread polls without pausing while idle, which starves the stand-ins' threads
			mCountDownTask.destroyTask();
		}
	}

	@Before
	public void standIns() throws Exception {
		toy = Toy.start();
		web = WebService.start();
	}

	/** Runs the main looper (100 ms of its clock a turn) until done. */
	protected static void until(BooleanSupplier done) throws InterruptedException {
		Wait.until(100, done);
	}

	/** The toy found at start, chosen as the connected device. */
	protected void connect() throws InterruptedException {
		until(() -> BaseApplication.uuidList.contains(toy.uuid));
		BaseApplication.RemoteDevice = WAUpnpDeviceManager.me().getMediaRenderByuuid(toy.uuid);
		BaseApplication.deviceIp = "http://" + WiimuDeviceIPUtils.getDeviceIP(BaseApplication.RemoteDevice);
	}
}
