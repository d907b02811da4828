package com.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.activity.ConnectActivity;
import com.androidwiimusdk.library.app.WiimuUpnpApplication;
import com.androidwiimusdk.library.upnp.IWiimuActionCallback;
import com.androidwiimusdk.library.upnp.IWiimuSubscriptionEventCallback;
import com.androidwiimusdk.library.upnp.WiimuUpnpBrowseListener;
import com.androidwiimusdk.library.upnp.impl.WiimuUpnpActionCaller;
import com.androidwiimusdk.library.utils.WiimuDeviceIPUtils;
import com.bean.MediaItem;
import com.charon.dmc.util.LogUtil;
import com.example.toys.R;
import com.geniusgithub.mediaplayer.proxy.AllShareProxy;
import com.github.mediaserver.DeviceInfo;
import com.github.mediaserver.DeviceUpdateBrocastFactory;
import com.github.mediaserver.util.CommonLog;
import com.github.mediaserver.util.LogFactory;
import com.http.HttpRequest;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.util.Consts;
import com.util.CountDownTimeTask;
import com.util.DownloadUtil;
import com.util.FileUtils;
import com.util.LogUtils;
import com.util.WAUpnpDeviceManager;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.cybergarage.upnp.ControlPoint;
import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.Registry;

/**
 * Application-wide object that, at startup, sets up image display configs, emoticon tables,
 * storage folders, preferences and in-memory lists, then starts UPnP device searching. Discovered
 * devices pass from the browse listener to DeviceAdded, which subscribes to events, and then to
 * addDeviceByApp. addDeviceByApp records them in shared static collections and may auto-connect to
 * the device uuid saved in settings. Removals and Wi-Fi reconnects prune those collections, and
 * changes are announced with a REFRESH_UI broadcast. Other classes read much of the state directly
 * from static fields such as RemoteDevice, deviceIp, playList, collectList and localList.
 */
public class BaseApplication extends WiimuUpnpApplication {

	private static BaseApplication instance = null;
	private static final CommonLog log = LogFactory.createLog();
	
	public static boolean isDebugmode = false;
	/**
	 * The currently connected renderer. addDeviceByApp sets it only while it is null, and GetUUID,
	 * QueryCollect and the search timer read it.
	 */
	public static RemoteDevice RemoteDevice = null;
	public static ArrayList<RemoteDevice> mDeviceList = new ArrayList<RemoteDevice>(); 
	public static String DATAMAP = "";

	public static String deviceIp;
	public static String mac;
	public static String connectIp;
	
	public static boolean bSearched = false;
	/**
	 * Devices are kept in uuid order. The comparator turns any exception from compareTo, such as
	 * one raised by a null left key, into -1. All access goes through the synchronized wrapper.
	 */
	public static Map<String, Device> devicesMap = Collections
			.synchronizedMap(new TreeMap<String, Device>(new Comparator<String>() {
				@Override
				public int compare(String lhs, String rhs) {
					int ret = -1;
					try {
						ret = lhs.compareTo(rhs);
					} catch (Exception e) {
					}
					return ret;
				}
			}));
	public static List<String> uuidList = Collections
			.synchronizedList(new ArrayList<String>());
	public List<String> getUuidList() {
		return uuidList;
	}

	public static BaseApplication getInstance() {
		return instance;
	}
	private ControlPoint mControlPoint;

	public void setControlPoint(ControlPoint controlPoint) {
		mControlPoint = controlPoint;
	}

	public ControlPoint getControlPoint() {
		return mControlPoint;
	}

	public boolean isSDcard = false;

	private boolean isPrintLog = true;

	private static boolean isSlient = false;
	private static boolean isVIBRATE = true;
	private static SoundPool notiMediaplayer = null;
	private static int notiSoundPoolID;
	private static Vibrator notiVibrator = null;

	public static List<String> mEmoticons;
	public static Map<String, Integer> mEmoticonsId;
	public static List<String> mEmoticons_Zem;

	private Map<String, SoftReference<Bitmap>> mAvatarCache;
	private DeviceInfo mDeviceInfo;

	public static String SAVE_PATH;
	public static String IMAG_PATH;
	public static String THUMBNAIL_PATH;
	public static String VOICE_PATH;
	public static String FILE_PATH;
	public static String CAMERA_IMAGE_PATH;

	public static BitmapUtils bitmapUtils;
	public static BitmapDisplayConfig config1;
	public static BitmapDisplayConfig mConfig;
	public static BitmapDisplayConfig headConfig;
	
	/**
	 * Lock held around DeviceAdded in the browse listener, in addition to that method's own lock
	 * on the application object.
	 */
	private Object sourceLock = new Object();
	Timer timer = null;
	int SkipSearchCount = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Keeps the first instance. initFolder dereferences instance, so this must run before it.
		if (instance == null) {
			instance = this;
		}
		bitmapUtils = new BitmapUtils(this);
		mConfig = new BitmapDisplayConfig();
		mConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.default_img));
		mConfig.setLoadingDrawable(getResources().getDrawable(R.drawable.default_img));
		BitmapSize mbitmapSize = new BitmapSize(150, 150);
		mConfig.setBitmapMaxSize(mbitmapSize);

		config1 = new BitmapDisplayConfig();
		config1.setLoadFailedDrawable(getResources().getDrawable(R.drawable.portrait));
		config1.setLoadingDrawable(getResources().getDrawable(R.drawable.portrait));
		config1.setBitmapMaxSize(mbitmapSize);
		
		headConfig = new BitmapDisplayConfig();
		headConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.default_img));
		headConfig.setLoadingDrawable(getResources().getDrawable(R.drawable.default_img));
		BitmapSize headSize = new BitmapSize(480, 240);
		headConfig.setBitmapMaxSize(headSize);
		
		mAvatarCache = new HashMap<String, SoftReference<Bitmap>>();
		mDeviceInfo = new DeviceInfo();

		ActivitiesManager.init(getApplicationContext());
		LogUtils.setLogStatus(isPrintLog);

		initEmoticons();
		initNotification();
		initFolder();
		// initPreference must come before initList, because QueryRecent reads playListPreferences.
		initPreference();
		initList();

		// The first search starts here. The timer then repeats it until a connected device with a
		// non-empty local list is present, or it gives up.
		getWiimuUpnpTemplate().initUpnpSearch();
		executeUpnpSearchByTimer();
		AllShareProxy.getInstance(getInstance()).startSearch();
		// Creates and starts the shared countdown that clearDeviceByApp may restart.
		initCountDownTask();

	}
	private void initList() {
		// playList must be non-null before QueryRecent, which checks its size and fills that same
		// list in place; the returned value is the same object.
		playList = new ArrayList<String>();
		playList = QueryRecent();
		
		collectList = new HashMap<String, String>();
		
		downloadList = new ArrayList<String>();
		
		localList = new HashMap<String, List<MediaItem>>();
		
		albumsList = new ArrayList<String>();
	
	}

	private void initPreference() {
		playListPreferences = getSharedPreferences("recent",
				Context.MODE_PRIVATE);

		collectPreferences = getSharedPreferences("cellection",
				Context.MODE_PRIVATE);

		downloadPreferences = getSharedPreferences("download",
				Context.MODE_PRIVATE);
		
		settingPreferences = getSharedPreferences("setting",
				Context.MODE_PRIVATE);
	}

	private void initEmoticons() {
		mEmoticonsId = new HashMap<String, Integer>();
		mEmoticons = new ArrayList<String>();
		mEmoticons_Zem = new ArrayList<String>();

		// Emoticons "[zem1]".."[zem63]" map to drawables zem1..zem63
		for (int i = 1; i < 64; i++) {
			String key = "zem" + i;
			String name = "zem" + i;
			// getIdentifier returns 0 when no drawable has that name, and that 0 is stored as the
			// id.
			int ertResourceId = getResources().getIdentifier(name, "drawable",
					getPackageName());

			// Both lists get the same bracketed keys in the same order; for example, i = 7 gives
			// "[zem7]".
			key = "[" + key + "]";

			mEmoticons.add(key);
			mEmoticons_Zem.add(key);

			mEmoticonsId.put(key, ertResourceId);
		}
	}

	private void initNotification() {
		// Allows at most 3 simultaneous streams on the system stream type; the last argument is
		// the source quality.
		notiMediaplayer = new SoundPool(3, AudioManager.STREAM_SYSTEM, 5);
		notiVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	}

	public void updateDevInfo(String rootDir, String name, String uuid) {
		mDeviceInfo.rootDir = rootDir;
		mDeviceInfo.dev_name = name;
		mDeviceInfo.uuid = uuid;
	}

	/**
	 * Unlike updateDevInfo, this also sends a broadcast so that receivers learn the new status.
	 */
	public void setDevStatus(boolean flag) {
		mDeviceInfo.status = flag;
		DeviceUpdateBrocastFactory.sendDevUpdateBrocast(this);
	}

	public DeviceInfo getDevInfo() {
		return mDeviceInfo;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		LogUtils.e("BaseApplication", "onLowMemory");
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		LogUtils.e("BaseApplication", "onTerminate");
	}

	private void initFolder() {
		// Runs only once per process, because IMAG_PATH stays set after the first call. When no SD
		// path is available it falls back to the internal files dir, then appends the app name,
		// giving for example <sd>/<app_name>/image for images.
		if (IMAG_PATH == null) {
			SAVE_PATH = FileUtils.getSDPath();
			if (SAVE_PATH == null) {
				SAVE_PATH = instance.getFilesDir().toString();
			}
			SAVE_PATH = SAVE_PATH + File.separator
					+ instance.getString(R.string.app_name);
			IMAG_PATH = SAVE_PATH + File.separator + "image";
			THUMBNAIL_PATH = SAVE_PATH + File.separator + "thumbnail";
			VOICE_PATH = SAVE_PATH + File.separator + "voice";
			FILE_PATH = SAVE_PATH + File.separator + "file";
			// Ends with a separator so callers can append a file name directly.
			CAMERA_IMAGE_PATH = IMAG_PATH + File.separator;
			if (!FileUtils.isFileExists(IMAG_PATH)) {
				FileUtils.createDirFile(IMAG_PATH);
			}
			if (!FileUtils.isFileExists(THUMBNAIL_PATH)) {
				FileUtils.createDirFile(THUMBNAIL_PATH);
			}
			if (!FileUtils.isFileExists(VOICE_PATH)) {
				FileUtils.createDirFile(VOICE_PATH);
			}
			if (!FileUtils.isFileExists(FILE_PATH)) {
				FileUtils.createDirFile(FILE_PATH);
			}
		}
	}

	/**
	 * Bitmaps are held through soft references, so the GC may clear them under memory pressure. A
	 * cache hit can therefore still give a Reference whose get() returns null.
	 */
	public void addAvatarCache(String paramAvatarName, Bitmap paramAvatarBitMap) {
		mAvatarCache.put(paramAvatarName, new SoftReference<Bitmap>(
				paramAvatarBitMap));
	}

	/**
	 * Returns null when the name was never cached.
	 */
	public Reference<Bitmap> getAvatarCache(String paramAvatarName) {
		return mAvatarCache.get(paramAvatarName);
	}

	public void removeAvatarCache(String paramAvatarName) {
		mAvatarCache.remove(paramAvatarName);
	}

	public Map<String, SoftReference<Bitmap>> getAvatarCache() {
		return mAvatarCache;
	}

	/**
	 * Returns true when sound is on, the inverse of the stored silent flag.
	 */
	public static boolean getSoundFlag() {
		return !isSlient;
	}

	public static void setSoundFlag(boolean pIsSlient) {
		isSlient = pIsSlient;
	}

	public static boolean getVibrateFlag() {
		return isVIBRATE;
	}

	public static void setVibrateFlag(boolean pIsvibrate) {
		isVIBRATE = pIsvibrate;
	}

	/**
	 * Plays the pooled sound once, at full volume on both channels and normal rate, unless silent.
	 * It vibrates for 200 ms when vibration is on; the two flags act independently.
	 */
	public static void playNotification() {
		if (!isSlient) {

			notiMediaplayer.play(notiSoundPoolID, 1, 1, 0, 0, 1);
		}
		if (isVIBRATE) {
			notiVibrator.vibrate(200);
		}
	}

	/**
	 * Collected items keyed by URI and checked by isCollected. The map starts empty in initList.
	 */
	public static HashMap<String, String> collectList;
	private static SharedPreferences collectPreferences;

	/**
	 * Requests the collection list of the connected device.
	 */
	public void QueryCollect() {
		// Dereferences RemoteDevice, so a device must already be connected. The auto-connect
		// thread in addDeviceByApp sets RemoteDevice before calling this.
		HttpRequest.getCollectList(RemoteDevice.getDetails().getUuid(),
				this.getApplicationContext());
	}

	private static SharedPreferences playListPreferences;
	public static List<String> playList;

	/**
	 * Moves the item to the end of the recent list and persists the list.
	 */
	public void insertRecent(String uuid) {
		Editor editor = playListPreferences.edit();
		// Removing an existing entry first keeps each uuid at most once, at the newest end.
		if (playList.contains(uuid))
			playList.remove(uuid);
		playList.add(uuid);
		// Drops the oldest entries until fewer than Consts.RECENT_LIST_SIZE remain, so the list
		// keeps at most RECENT_LIST_SIZE − 1 items.
		while (playList.size() >= Consts.RECENT_LIST_SIZE)
			playList.remove(0);
		
		// Stores entries as Status_0 to Status_{size-1} plus a size key. Keys beyond the new size
		// are not removed, but QueryRecent reads only the first size entries.
		editor.putInt("size", playList.size());
		for (int i = 0; i < playList.size(); i++) {
			editor.remove("Status_" + i);
			editor.putString("Status_" + i, playList.get(i));
		}
		editor.commit();
	}

	/**
	 * Loads the recent list from preferences if it is still empty.
	 */
	public List<String> QueryRecent() {
		// Reads preferences only into an empty list, so later calls return the in-memory list
		// unchanged. A missing Status_i key adds a null entry.
		if (playList.size() == 0) {
			int ItemCount = playListPreferences.getInt("size", 0);
			if (ItemCount != 0) {
				for (int i = 0; i < ItemCount; i++) {
					playList.add(playListPreferences.getString("Status_" + i,
							null));
				}
			}
		}
		return playList;
	}

	/**
	 * Returns true on the first call ever and clears the flag.
	 */
	public boolean IsFirstOpen() {
		// Uses its own "user" preferences file, separate from the four opened in initPreference.
		SharedPreferences pref = instance.getSharedPreferences("user", Context.MODE_PRIVATE);
		boolean firstInfo = pref.getBoolean("isfirst", true);
		if (firstInfo) {
			Editor editor = pref.edit();
			editor.putBoolean("isfirst", false);
			editor.commit();
		}
		return firstInfo;
	}

	/**
	 * Checks whether the given item is in the collection list.
	 */
	public boolean isCollected(String mUri) {
		return collectList.containsKey(mUri);
	}

	private static SharedPreferences downloadPreferences;
	public static List<String> downloadList;
	
	public static HashMap<String, List<MediaItem>> localList;
	public static List<String> albumsList;


	private void initCountDownTask() {
		mCountDownTask = new CountDownTimeTask(this);
		mCountDownTask.start();
	}

	@Override
	public int getRegisterItemMaintainMaxAgeSeconds() {
		return 10;
	}

	@Override
	public boolean enableWiimuLogger() {
		return true;
	}

	@Override
	public boolean enableSearchDevice() {
		return true;
	}

	@Override
	public void onWifiReconnected() {
		clearDeviceByApp();
	}

	/**
	 * Synchronized with removeDeviceByApp and clearDeviceByApp, so only one of them changes the
	 * collections at a time. mDeviceList gets the device appended on every call, even if it is
	 * already there, while devicesMap overwrites by uuid.
	 */
	private synchronized void addDeviceByApp(RemoteDevice device) {

		try {
			String uuid = device.getDetails().getUuid();
			devicesMap.put(uuid, device);

			mDeviceList.add(device);

				// Reconnect automatically to the last used device
				if (RemoteDevice == null
						&& uuid.equals(settingPreferences.getString("device_uuid",""))) {
					// Auto-connect happens only while no device is connected and this uuid matches
					// the device_uuid saved in settings. The renderer is then looked up by that
					// uuid.
					RemoteDevice = WAUpnpDeviceManager.me()
							.getMediaRenderByuuid(settingPreferences.getString("device_uuid", ""));
					String ip = WiimuDeviceIPUtils
							.getDeviceIP(RemoteDevice);
					deviceIp = "http://" + ip;
					LogUtil.e("Connect", "ip==" + ip);
					// Loading runs on a new thread. It broadcasts media_play_init, replaces
					// albumsList and localList with fresh browse results, then requests the
					// collection list.
					new Thread() {

						@Override
						public void run() {
							sendBroadcast(new Intent("media_play_init"));
							albumsList=DownloadUtil.browseAlbum();
							localList=DownloadUtil.browseList();	
							QueryCollect();
						}
						
					}.start();
				}
				System.out.println("-------add---"
						+ device.getDetails().getFriendlyName());

				uuidList.add(uuid);
			updateUI();
		} catch (Exception e) {
			// On any exception the device is taken back out of mDeviceList, and no REFRESH_UI is
			// sent.
			mDeviceList.remove(device);
			Log.e("error",e.toString());
		}
	}

	private synchronized void removeDeviceByApp(RemoteDevice device) {
		String uuid = device.getDetails().getUuid();
		Device d = devicesMap.remove(uuid);
		mDeviceList.remove(device);
		if (!uuidList.isEmpty()) {
			uuidList.remove(uuid);
		}
		System.out.println("-------remove---" + d + (d == device) + "  , "
				+ device.getDetails().getFriendlyName());
		updateUI();
	}

	private synchronized void clearDeviceByApp() {
		// The countdown restarts only when the task reports it has reached its maximum.
		// RemoteDevice is not reset here.
		if (mCountDownTask.isCountMax()) {
			mCountDownTask.startCountDown();
		}

		mDeviceList.clear();
		devicesMap.clear();
		uuidList.clear();
		updateUI();
	}

	public static CountDownTimeTask mCountDownTask;

	@Override
	public WiimuUpnpBrowseListener newWiimuUpnpBrowseListener() {
		// Each added device goes first to DeviceAdded under sourceLock for event subscription,
		// then to addDeviceByApp. A removal only updates the app's collections.
		return new WiimuUpnpBrowseListener() {
			@Override
			public void remoteDeviceAdded(Registry registry,
					final RemoteDevice device) {
				super.remoteDeviceAdded(registry, device);
				synchronized (sourceLock) {
					DeviceAdded(device);
				}

				if (device != null)
					addDeviceByApp(device);
			}

			@Override
			public void remoteDeviceRemoved(final Registry registry,
					final RemoteDevice device) {
				super.remoteDeviceRemoved(registry, device);
				removeDeviceByApp(device);
			}
		};
	}
	
	/**
	 * The first round runs 1.5 s after scheduling and then every 15 s. A round does nothing once
	 * RemoteDevice is set and localList is non-empty.
	 */
	public void executeUpnpSearchByTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				if (RemoteDevice == null || localList == null
						|| localList.size() == 0) {
					// Give up after a few rounds and let the UI refresh
					if (SkipSearchCount++ > 4) {
						// SkipSearchCount is post-incremented, so counts 0 to 4 search, giving
						// five rounds at 1.5, 16.5, 31.5, 46.5 and 61.5 s. The sixth qualifying
						// round sees 5 > 4, broadcasts REFRESH_UI and cancels the timer.
						Intent intent = new Intent();
						intent.setAction("REFRESH_UI");
						sendBroadcast(intent);
						timer.cancel();
					} else {
						// Each search round also resets the AllShareProxy search alongside the
						// template search.
						if (getWiimuUpnpTemplate() != null) {
							getWiimuUpnpTemplate().executeUpnpSearch();
							AllShareProxy.getInstance(getInstance())
									.resetSearch();
						}
						Log.e("mediaplay", "\u641c\u7d22");
					}

				}
			}
		};
		timer.schedule(task, 1500, 15000);
	}
	/**
	 * Asks the device for its control info first and subscribes to AVTransport events only if that
	 * call succeeds; a failure is ignored. The subscription callbacks only log, and eventReceived
	 * also prints the LastChange value.
	 */
	private synchronized void DeviceAdded(final RemoteDevice device) {
		if (device != null) {
			try {
				WiimuUpnpActionCaller.getRenderingControlHelper()
						.getControlDeviceInfo(device, new IWiimuActionCallback() {
							@Override
							public void success(Map actionOut) {
								try {
									WiimuUpnpActionCaller
											.getSubscriptEventHelper()
											.subscriptEventAVTransport(
													device,
													new IWiimuSubscriptionEventCallback() {

														@Override
														public void ended(
																GENASubscription subscription,
																CancelReason reason,
																UpnpResponse responseStatus) {
															Log.e("subscription","subscription ended");
														}

														@Override
														public void established(
																GENASubscription subscription) {
															Log.e("subscription","subscription established");
														}

														@Override
														public void eventReceived(
																GENASubscription subscription) {
															String lastChangeXml = subscription
																	.getCurrentValues()
																	.get("LastChange")
																	.toString();
															System.out.println(lastChangeXml);

															Log.e("subscription","subscription eventReceived" +lastChangeXml);

														}

														@Override
														public void eventsMissed(
																GENASubscription subscription,
																int numberOfMissedEvents) {
															Log.e("subscription","subscription eventsMissed");

														}

														@Override
														public void failed(
																GENASubscription subscription,
																UpnpResponse responseStatus,
																Exception exception,
																String defaultMsg) {
															Log.e("subscription","subscription failed");

														}
													});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void failure(Exception error) {
							}

						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * The search timer sends this same action when it gives up.
	 */
	private void updateUI() {
		Intent intent = new Intent();
		intent.setAction("REFRESH_UI");
		sendBroadcast(intent);
	}
	
	/**
	 * Empties the app's collections and removes the registry's local and remote devices before
	 * starting a new AllShareProxy search, so no old entries remain.
	 */
	public void researchUpnpDevices() {
		clearDeviceByApp();
		Registry r = getWiimuUpnpTemplate().getRegistryListener();
		r.removeAllLocalDevices();
		r.removeAllRemoteDevices();

		AllShareProxy.getInstance(getInstance()).startSearch();
	}
	
	/**
	 * Only checks for a connected device. When there is none, it shows a toast, opens
	 * ConnectActivity from the given context and returns false.
	 */
	public boolean GetUUID(Context con){
		if (BaseApplication.RemoteDevice != null) {

			return true;
		} else {
			Toast.makeText(con, "\u672a\u8fde\u63a5\u73a9\u5177",
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(con,
					ConnectActivity.class);
			con.startActivity(intent);
			return false;
		}

	}

	/**
	 * Reads the isopen flag from the setting preferences; it is false until setServerStatus writes
	 * it.
	 */
	public boolean isServerOpened() {
		return settingPreferences.getBoolean("isopen", false);
	}
	
	public static SharedPreferences settingPreferences;
	public void setServerStatus(boolean status) {
		Editor editor = settingPreferences.edit();
		editor.putBoolean("isopen", status);
		editor.commit();
	}
	
	

}
