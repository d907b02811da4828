/*
 * Hosts the app's tab screen and links the UI screens to the connected toy. It builds a TabHost of
 * activity tabs, starts the DMS service and a UPnP device search, and fetches the user's messages
 * from a web service on every resume. Other screens send action broadcasts to this activity. The
 * receiver passes command actions to an IController, which runs them one at a time on a single
 * worker thread against the CyberLink device matching BaseApplication.RemoteDevice, and every
 * command answers with a result broadcast. playMedia starts a polling loop on the main Handler
 * that waits for the queue append to finish, then tells the toy to play the chosen item and opens
 * the player. Static fields (urls, mediaItem, index, the send flags, tabhost, title) carry state
 * between this activity, its handler and other classes.
 */
package com.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.MediaItem;
import com.charon.dmc.engine.MultiPointController;
import com.charon.dmc.inter.IController;
import com.charon.dmc.util.LogUtil;
import com.db.DatabaseHelper;
import com.dialog.FlippingLoadingDialog;
import com.dialog.VolumeDialog;
import com.example.toys.R;
import com.quarevex.UploadFragment;
import com.geniusgithub.mediaplayer.proxy.AllShareProxy;
import com.geniusgithub.mediaplayer.proxy.IDeviceChangeListener;
import com.geniusgithub.mediaplayer.upnp.DMSDeviceBrocastFactory;
import com.github.mediaserver.server.center.MediaServerProxy;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.main.BaseApplication;
import com.server.DMSService;
import com.util.AppendListUtils;
import com.util.Consts;
import com.util.DateUtils;
import com.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cybergarage.upnp.Device;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends TabActivity {
    private String TAG = "MainActivity";

    /**
     * init sets this to the running activity so other classes can reach it through getinstence.
     */
    private static MainActivity mainActivity;

    public static MainActivity getinstence() {
        if (mainActivity == null) {
            mainActivity = new MainActivity();
        }
        return mainActivity;
    }

    private ImageView addView, mainView, seekView;
    private LinearLayout searchLayout;
    public static TextView title;
    /**
     * Double-back-to-exit flag. The first back press sets it, and a Timer thread clears it again
     * after exitTime.
     */
    private static Boolean isExit = false;
    private Timer tExit = new Timer();
    /**
     * Length in milliseconds of the window in which a second back press exits the app.
     */
    private long exitTime = 2000;
    public static TabHost tabhost;
    private TabHost.TabSpec first, second, third, fourth, fifth, six, main, medialist;
    private ImageView floatbutton;
    private DMSDeviceBrocastFactory mBrocastFactory;
    public static String classId;
    /**
     * Queue-append state that the handler reads. The append_success and append_failed broadcasts
     * clear isSendList, and append_failed also sets isSendError.
     */
    public static boolean isSendList;
    public static boolean isSendError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView adds content, so these two
        // lines must stay in this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_activity);
        // init must run before initListener, because initListener attaches listeners to the views
        // that init looks up. The receiver is registered last, after the notification manager
        // exists, so a "notify" broadcast can always be shown.
        init();
        initService();
        initNotify();
        initListener();
        startService(new Intent(this, DMSService.class));
        registerBoradcastReceiver();
    }

    FlippingLoadingDialog loadingDialog;
    public Device mDevice;
    public static MediaItem mediaItem;
    /**
     * Mirrors the toy's play queue. media_play_init replaces it with the device's list, and
     * media_list_append sends the whole list back to the device.
     */
    public static List<MediaItem> urls = new ArrayList<>();
    public static List<MediaItem> appendUrls = new ArrayList<>();
    /**
     * Position in urls of the item being played. The handler sends it with the media_list command.
     */
    public static int index = 0;
    /**
     * Delay in milliseconds between handler polls while the queue append is still pending.
     */
    private static final int RETRY_TIME = 1000;


    private void initService() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private AllShareProxy mAllShareProxy;

    @Override
    protected void onResume() {
        super.onResume();
        // Messages are fetched only when a device_uuid has been saved. Because this runs on every
        // resume, each return to the screen polls the server again.
        SharedPreferences preferences = getSharedPreferences("setting", MODE_PRIVATE);
        if (!preferences.getString("device_uuid", "").equals("")) {
            GetMessage(getSharedPreferences("setting", MODE_PRIVATE).getString("device_uuid", ""), MainActivity.this);
        }

    }

    @Override
    protected void onDestroy() {
        // Removes the receiver and the device listener that onCreate and init registered.
        // Otherwise both would outlive the activity.
        unregisterReceiver(mBroadcastReceiver);
        mBrocastFactory.unRegisterListener();
        super.onDestroy();
    }

    public PendingIntent getDefalutIntent(int flags) {
        // Returns a PendingIntent with request code 1 that wraps an empty Intent. It is used as
        // the default content action of a notification.
        return PendingIntent.getActivity(this, 1, new Intent(), flags);
    }


    NotificationCompat.Builder mBuilder;

    /**
     * Sets up a preset builder. showNotify replaces mBuilder with a fresh builder each time it
     * runs.
     */
    private void initNotify() {
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle("测试标题").setContentText("测试内容")
                .setContentIntent(getDefalutIntent(Notification.FLAG_AUTO_CANCEL))
                .setTicker("测试通知来啦").setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT).setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.image002);
    }

    public NotificationManager mNotificationManager;
    int notifyId = 100;
    int count = 0;

    /**
     * Builds a notification from the custom layout, showing the given title, the content and the
     * current time. A "notify" broadcast triggers it, and GetMessage sends that broadcast for each
     * newly stored message.
     */
    public void showNotify(String title, String content) {
        RemoteViews view_custom = new RemoteViews(getPackageName(), R.layout.view_custom);
        view_custom.setImageViewResource(R.id.custom_icon, R.drawable.image002);
        view_custom.setTextViewText(R.id.tv_custom_title, title);
        view_custom.setTextViewText(R.id.tv_custom_content, content);
        view_custom.setTextViewText(R.id.tv_custom_time, DateUtils.getNowtime1());
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContent(view_custom)
                .setContentIntent(getDefalutIntent(Notification.FLAG_AUTO_CANCEL))
                .setWhen(System.currentTimeMillis()).setTicker("有新的消息")
                .setPriority(Notification.PRIORITY_DEFAULT).setOngoing(false)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.image002);

        Notification notify = mBuilder.build();
        // The custom view and the content intent are set directly on the built Notification, which
        // overrides what the builder was given.
        notify.contentView = view_custom;
        Intent resultIntent = new Intent(this, MainActivity.class);
        // SINGLE_TOP means tapping the notification reuses the running MainActivity instead of
        // stacking a new one on top.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notify.contentIntent = pendingIntent;
        // The id is always the same (100), so each new message replaces the previous notification
        // instead of adding another one.
        mNotificationManager.notify(notifyId, notify);

    }


    private void init() {
        mainActivity = this;
        loadingDialog = new FlippingLoadingDialog(this, "loading...");
        mAllShareProxy = AllShareProxy.getInstance(this);
        // The search fills AllShareProxy's device list over time. control does not rely on this
        // first mDevice: it looks the device up again through getPlayDevice for every command.
        mAllShareProxy.startSearch();
        mDevice = mAllShareProxy.getDMSPlayDevice();
        title = (TextView) findViewById(R.id.tab_title);
        addView = (ImageView) findViewById(R.id.back_btn);
        mainView = (ImageView) findViewById(R.id.main_btn);
        seekView = (ImageView) findViewById(R.id.seek_btn);
        floatbutton = (ImageView) findViewById(R.id.float_button);
        mediaItem = new MediaItem();
        tabhost = this.getTabHost();
        first = tabhost.newTabSpec("FIRST");
        second = tabhost.newTabSpec("SECOND");
        third = tabhost.newTabSpec("THIRD");
        fourth = tabhost.newTabSpec("FOURTH");
        fifth = tabhost.newTabSpec("FIFTH");
        main = tabhost.newTabSpec("main");
        six = tabhost.newTabSpec("SIX");
        medialist = tabhost.newTabSpec("SEVEN");

        // The main, six and medialist tabs get GONE indicators. They cannot be tapped in the tab
        // bar and open only through setCurrentTab from code.
        main.setIndicator(createHideContent());
        six.setIndicator(createHideContent());
        medialist.setIndicator(createHideContent());

        first.setIndicator(createContent(getString(R.string.tab_broadcast), R.drawable.broadcast_tab));
        second.setIndicator(createContent(getString(R.string.tab_story), R.drawable.storys_tab));
        third.setIndicator(createContent(getString(R.string.tab_collection), R.drawable.collection_tab));
        fourth.setIndicator(createContent(getString(R.string.tab_account), R.drawable.account_tab));
        fifth.setIndicator(createContent(getString(R.string.tab_class), R.drawable.class_tab));

        main.setContent(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        first.setContent(new Intent(this, CommunityActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        second.setContent(new Intent(this, StoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        third.setContent(new Intent(this, CollectionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        fourth.setContent(new Intent(this, AccountActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        fifth.setContent(new Intent(this, ClassActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        six.setContent(new Intent(this, ClassItemActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        medialist.setContent(new Intent(this, MediaListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK));


        // The order of addTab sets the tab indexes. main is added first so that setCurrentTab(0)
        // here and in mainListener shows the home screen.
        tabhost.addTab(main);
        tabhost.addTab(fifth);
        tabhost.addTab(first);
        tabhost.addTab(second);
        tabhost.addTab(third);
        tabhost.addTab(fourth);
        tabhost.addTab(six);
        tabhost.addTab(medialist);
        tabhost.setCurrentTab(0);
        // Sets the title explicitly for the starting tab. Adding tabs does not trigger the change
        // listener, which is registered only after this call.
        setTitleBar(0, getString(R.string.app_name));
        tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                tabChanged(tabId);
            }
        });
        mBrocastFactory = new DMSDeviceBrocastFactory(this);
        // The device-change callback only logs how many play devices are currently known. No state
        // is updated here.
        mBrocastFactory.registerListener(new IDeviceChangeListener() {
            @Override
            public void onDeviceChange(boolean isSelDeviceChange) {
                LogUtil.e("test", "size==" + AllShareProxy.getInstance(MainActivity.this).getDMSPlayDeviceList().size());
            }
        });
    }

    private void initListener() {
        addView.setOnClickListener(addListener);
        mainView.setOnClickListener(mainListener);
        floatbutton.setOnClickListener(floatPreListener);
    }

    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("success_update_ui");
        myIntentFilter.addAction("failed");
        myIntentFilter.addAction("append_success");
        myIntentFilter.addAction("append_failed");
        myIntentFilter.addAction("notify");
        myIntentFilter.addAction("internet_failed");
        // Also listens for every playback command, so any screen can drive the toy by broadcasting
        // one of these actions.
        for (String command : COMMANDS) {
            myIntentFilter.addAction(command);
        }
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * Runs on the UI thread. Status actions update flags or show a toast or notification. Command
     * actions are handed to control, which does the device work on mWorker. success_update_ui
     * matches no branch, so the receiver ignores its own success replies.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("failed")) {
                LogUtils.e("test", "caozuoshibai");

            } else if (intent.getAction().equals("append_success")) {
                isSendList = false;
                isSendError = false;
            } else if (intent.getAction().equals("append_failed")) {
                isSendError = true;
                isSendList = false;
            } else if (intent.getAction().equals("internet_failed")) {
                Toast.makeText(MainActivity.this, R.string.internet_failed, Toast.LENGTH_SHORT).show();
            } else if (intent.getAction().equals("notify")) {
                showNotify(intent.getStringExtra("title"), intent.getStringExtra("content"));
            } else if (Arrays.asList(COMMANDS).contains(intent.getAction())) {
                control(intent);
            }

        }
    };
    View.OnClickListener floatPreListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The player opens only when BaseApplication's GetUUID check passes. It receives the
            // name of the item currently in mediaItem.
            if (BaseApplication.getInstance().GetUUID(mainActivity)) {
                startActivity(new Intent(MainActivity.this, MediaPlayActivity.class).putExtra("storyname",
                        mediaItem.getMediaName()));
            }
        }
    };
    View.OnClickListener seekListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainActivity.this, SearchActivity.class);
            startActivityForResult(intent, 1);
        }
    };
    View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(MainActivity.this, UploadFragment.class);
            startActivity(intent);
        }
    };
    View.OnClickListener mainListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tabhost.setCurrentTab(0);
            // TabHost notifies the change listener only when the tab index actually changes.
            // Calling tabChanged directly resets the title even when the home tab is already
            // showing.
            tabChanged("main");
        }
    };
    View.OnClickListener recentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainActivity.this, RecentActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Maps a tab tag to its title bar text. The home tag uses mode 0, every other tag uses mode 1,
     * and an unknown tag leaves the title unchanged.
     */
    private void tabChanged(String tabId) {
        if (tabId.equals("FIRST")) {
            setTitleBar(1, getString(R.string.home_broadcast));
        } else if (tabId.equals("SECOND")) {
            setTitleBar(1, getString(R.string.home_story));
        } else if (tabId.equals("THIRD")) {
            setTitleBar(1, getString(R.string.home_collect));
        } else if (tabId.equals("FOURTH")) {
            setTitleBar(1, getString(R.string.tab_account));
        } else if (tabId.equals("main")) {
            setTitleBar(0, getString(R.string.app_name));
        } else if (tabId.equals("FIFTH")) {
            setTitleBar(1, getString(R.string.home_class));
        } else if (tabId.equals("SIX")) {
            setTitleBar(1, getString(R.string.class_story));
        } else if (tabId.equals("SEVEN")) {
            setTitleBar(1, getString(R.string.story_happy));
        } else if (tabId.equals("EIGHT")) {
            setTitleBar(1, getString(R.string.story_happy));
        }

    }

    private View createContent(String text, int resid) {
        View view = LayoutInflater.from(this).inflate(R.layout.tabwidget, null, false);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        ImageView iv_icon = (ImageView) view.findViewById(R.id.img_name);
        tv_name.setText(text);
        iv_icon.setBackgroundResource(resid);
        return view;
    }

    private View createHideContent() {
        View view = LayoutInflater.from(this).inflate(R.layout.tabwidget, null, false);
        view.setVisibility(View.GONE);
        return view;
    }

    /**
     * Mode 0 (home) hides and disables the home button. Any other mode shows and enables it. The
     * seek button is hidden in both modes.
     */
    public void setTitleBar(int mode, String text) {
        title.setText(text);
        if (mode == 0) {
            mainView.setVisibility(View.GONE);
            mainView.setEnabled(false);
            seekView.setVisibility(View.GONE);
            seekView.setEnabled(true);
        } else {
            mainView.setVisibility(View.VISIBLE);
            mainView.setEnabled(true);
            seekView.setVisibility(View.GONE);
            seekView.setEnabled(false);
        }
    }

    private VolumeDialog dialog;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtil.e("test", "action==" + event.getKeyCode());
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (BaseApplication.RemoteDevice == null) {
                    Toast.makeText(this, "没有检测到设备", Toast.LENGTH_SHORT).show();
                } else {
                    if (dialog == null || !dialog.isShowing()) {
                        // mDevice is whatever the latest control command resolved, or the device
                        // found in init if no command has run yet.
                        dialog = new VolumeDialog(this, mDevice);
                        LogUtil.e("test", "volumedialog.show");
                        dialog.show();
                        return true;
                    }
                }
                break;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Example: a back press at t=0 shows the exit toast and arms the flag. A second press
        // before t=2000 ms stops the media server engine, marks the server as stopped and kills
        // the process. After 2000 ms the timer clears the flag, and the next press starts the
        // cycle again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                isExit = true;
                Toast.makeText(MainActivity.this, getString(R.string.exit_program), Toast.LENGTH_SHORT).show();
                Log.i(TAG, "tuichu");
                tExit.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, exitTime);
            } else {
                LogUtils.e("test", "服务关闭" + MediaServerProxy.getInstance().stopEngine());
                BaseApplication.getInstance().setServerStatus(false);
                System.exit(0);
            }
        }
        // Returns false for every key, so this method never marks a key as handled.
        return false;

    }

    private static final int AUTO_INCREASING = 0x1F41;
    private static final int AUTO_PLAYING = 0x1F42;
    private boolean mStartAutoPlayed;
    private IController mController = new MultiPointController();
    private static final String ZEROTIME = "00:00:00";
    private boolean mPlaying;

    /**
     * Converts "H:M:S" or "M:S" into seconds. For example, "01:02:03" becomes 3600+120+3 = 3723
     * and "02:05" becomes 125. Any other number of fields gives 0. When a field fails to parse,
     * the seconds added before it stay in the result.
     */
    private int getIntLength(String length) {
        int count = 0;
        if (!TextUtils.isEmpty(length)) {
            String[] split = length.split(":");
            try {
                if (split.length == 3) {
                    count += Integer.parseInt(split[0]) * 60 * 60;
                    count += Integer.parseInt(split[1]) * 60;
                    count += Integer.parseInt(split[2]);
                } else if (split.length == 2) {
                    count += Integer.parseInt(split[0]) * 60;
                    count += Integer.parseInt(split[1]);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Formats a number of seconds as HH:mm:ss, capped at 99:59:59.
     */
    public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return ZEROTIME;
        else {
            // Example: 3725 gives 62 minutes. Since that is at least 60, hour=1, minute=2 and
            // second=3725-3600-120=5, giving "01:02:05". Input below 3600 takes the first branch
            // with hour fixed at "00", and anything from 360000 seconds up returns the cap.
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = "00" + ":" + unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Pads a value to two digits; values outside 0..60 become "00".
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else if (i >= 10 && i <= 60)
            retStr = "" + i;
        else
            retStr = "00";
        return retStr;
    }

    private static final String NOT_IMPLEMENTED = "NOT_IMPLEMENTED";

    /**
     * Created on the main thread, so handleMessage runs on the UI thread and can show and dismiss
     * dialogs. Message 2 is the play-media step that playMedia starts and that re-posts itself
     * while the append is pending.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: {
                    // Shows the loading dialog on every pass, so it stays visible throughout the
                    // retries.
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    if (isSendError) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(MainActivity.this, "添加歌曲失败", Toast.LENGTH_SHORT).show();
                    } else if (isSendList) {
                        // Poll once per second until the list is sent, giving up after 5 tries
                        timers++;
                        if (timers == 5) {
                            timers = 0;
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            Toast.makeText(MainActivity.this, "超时，请检查玩具连接", Toast.LENGTH_SHORT).show();
                        } else {
                            mHandler.sendEmptyMessageDelayed(2, RETRY_TIME);
                        }
                    } else {
                        // Finds the selected item's position in the queue by comparing media
                        // summaries, and the last match wins. If nothing matches, index keeps its
                        // previous value.
                        for (int i = 0; i < urls.size(); i++) {
                            if (urls.get(i).getMediaSummary().equals(mediaItem.getMediaSummary())) {
                                index = i;
                            }
                        }
                        loadingDialog.dismiss();
                        // media_list is one of COMMANDS, so this broadcast comes back to this
                        // activity's receiver. It then reaches control, which tells the toy to
                        // play the queue at this index.
                        MainActivity.this.sendBroadcast(new Intent("media_list").putExtra(
                                "media_list", index));
                        BaseApplication.getInstance().insertRecent(mediaItem.toString());
                        MainActivity.this.startActivity(
                                new Intent(MainActivity.this, MediaPlayActivity.class).putExtra("storyname",
                                        mediaItem.getMediaName()).putExtra("id", mediaItem.getMediaId())
                                        .putExtra("path", mediaItem.getMediaSummary()));
                    }
                }
                break;

                default:
                    break;
            }
        }
    };

    private int timers = 0;

    /**
     * Entry point for starting playback. It stores the item in the shared mediaItem and checks the
     * address and the connection. Then it resets the retry counter and the error flag before
     * starting the handler's step 2, so results from an earlier attempt do not carry over.
     */
    public void playMedia(com.bean.MediaItem mediaitem) {
        mediaItem = mediaitem;
        // The literal text "null" counts as a missing address. A null summary would instead throw
        // at this comparison.
        if (mediaItem.getMediaSummary().equals("null")) {
            Toast.makeText(this, "无效的地址", Toast.LENGTH_SHORT).show();
        } else if (BaseApplication.RemoteDevice == null) {
            Toast.makeText(this, "未连接玩具", Toast.LENGTH_SHORT).show();
            // Without a connected toy, the user is sent to the connect screen and nothing is
            // queued.
            startActivity(new Intent(this, ConnectActivity.class));
        } else {
            mPlaying = true;
            timers = 0;
            isSendError = false;
            mHandler.sendEmptyMessage(2);

        }

    }

    // 播放界面的命令: 在后台线程里依次发给已连接的玩具, 结果以广播返回
    private static final String[] COMMANDS = {"media_play", "media_pasue", "media_next", "media_pre", "media_seek",
            "media_list", "media_list_append", "media_play_init", "get_media_status", "get_media_info",
            "get_media_mode", "set_media_mode", "get_media_volume", "set_media_volume"};
    // play_mode 0 列表循环, 1 单曲循环, 2 随机播放
    private static final List<String> PLAY_MODES = Arrays.asList("REPEAT_ALL", "REPEAT_ONE", "SHUFFLE");
    private ExecutorService mWorker = Executors.newSingleThreadExecutor();

    /**
     * Reads all inputs that depend on UI state on the calling thread, then does the blocking
     * device call on mWorker. Being a single thread, mWorker runs commands strictly in the order
     * they arrive. Every command ends with exactly one broadcast: back, which defaults to
     * success_update_ui, or failed.
     */
    private void control(final Intent intent) {
        final String action = intent.getAction();
        // 玩具的播放队列与 urls 一致: 整个 urls 发过去 (appendUrls 只是其中新加的部分)
        final String queue = action.equals("media_list_append") ? AppendListUtils.ListToString(urls) : null;
        // The stored play_mode is used as an index into PLAY_MODES, so it must be 0, 1 or 2 when
        // set_media_mode runs.
        final int mode = getSharedPreferences("setting", MODE_PRIVATE).getInt("play_mode", 0);
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                // The target device is resolved again for each command, so a reconnect takes
                // effect immediately. If no device matches, the controller is given null.
                mDevice = getPlayDevice();
                Intent back = new Intent("success_update_ui");
                String key = null, value = null;
                boolean ok = false;
                switch (action) {
                    case "media_play": ok = mController.play(mDevice); break;
                    case "media_pasue": ok = mController.pause(mDevice); break;
                    case "media_next": ok = mController.next(mDevice); break;
                    case "media_pre": ok = mController.previous(mDevice); break;
                    case "media_seek":
                        // The seek extra is in seconds and is converted to the device's time text.
                        // For example, 125 becomes "00:02:05". The result is also sent back as a
                        // boolean extra.
                        ok = mController.seek(mDevice, secToTime(intent.getIntExtra("media_seek", 0)));
                        back.putExtra("media_seek", ok);
                        break;
                    case "media_list": ok = mController.playQueue(mDevice, intent.getIntExtra("media_list", 0)); break;
                    case "media_list_append":
                        // The append always reports through append_success or append_failed, never
                        // through the generic failed action. The handler's polling loop depends on
                        // those two actions.
                        ok = true;
                        back.setAction(mController.setQueue(mDevice, queue) ? "append_success" : "append_failed");
                        break;
                    case "media_play_init":
                        final String list = mController.getQueue(mDevice);
                        ok = list != null;
                        if (ok) {
                            // The device's queue is parsed on the worker thread, but urls is
                            // replaced on the UI thread so that it changes only there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    urls.clear();
                                    urls.addAll(AppendListUtils.StringToList(list));
                                }
                            });
                        }
                        break;
                    case "get_media_info":
                        String[] info = mController.getPositionInfo(mDevice);
                        ok = info != null;
                        if (ok) {
                            // The position info is read as current position, total length and file
                            // name, in slots 0, 1 and 2.
                            back.putExtra("current_position", info[0]).putExtra("total_length", info[1])
                                    .putExtra("filename", info[2]);
                        }
                        break;
                    case "get_media_status":
                        key = action;
                        value = mController.getTransportState(mDevice);
                        break;
                    case "get_media_mode":
                        key = action;
                        value = mController.getPlayMode(mDevice);
                        // Converts the device's mode name to its index. For example, "REPEAT_ONE"
                        // becomes "1", and a name that is not in the list becomes "-1".
                        value = value == null ? null : String.valueOf(PLAY_MODES.indexOf(value));
                        break;
                    case "set_media_mode": ok = mController.setPlayMode(mDevice, PLAY_MODES.get(mode)); break;
                    case "get_media_volume":
                        key = action;
                        value = mController.getVoice(mDevice);
                        // The volume reply uses its own action instead of success_update_ui. This
                        // activity does not register for that action.
                        back.setAction("get_media_volume_back");
                        break;
                    case "set_media_volume":
                        ok = mController.setVoice(mDevice, intent.getIntExtra("set_media_volume", 0));
                        break;
                }
                // Query commands leave ok false and set key instead. Success then depends only on
                // whether the device returned a value, which is sent back under the action's own
                // name.
                if (key != null) {
                    ok = value != null;
                    back.putExtra(key, value);
                }
                sendBroadcast(ok ? back : new Intent("failed"));
            }
        });
    }

    // 已连接玩具 (BaseApplication.RemoteDevice) 对应的 CyberLink 设备
    private Device getPlayDevice() {
        // Matches each known play device's UDN to the UDN of the connected remote device, as text.
        // It returns null when nothing is connected or no device matches.
        for (Device device : mAllShareProxy.getDMSPlayDeviceList()) {
            if (BaseApplication.RemoteDevice != null && device.getUDN()
                    .equals(BaseApplication.RemoteDevice.getIdentity().getUdn().toString())) {
                return device;
            }
        }
        return null;
    }

    /**
     * Starts an asynchronous POST carrying the UUID and always returns "" at once. Results arrive
     * later in the callbacks. A failure broadcasts internet_failed, which shows a toast. On
     * success, each message is stored as unread and announced through a "notify" broadcast.
     */
    public String GetMessage(String uuid, Context context) {
        String url = "http://server.example/WebService/RM_Interface.asmx/Get_Message";
        try {
            RequestParams params = new RequestParams();
            params.addBodyParameter("UUID", uuid);
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException exception, String message) {
                    LogUtils.e("failed", "MainActivity");
                    context.sendBroadcast(new Intent("internet_failed"));
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    DatabaseHelper helper = new DatabaseHelper(context, null, null, Consts.DB_VERSION);
                    try {
                        // The body goes through subresult before it is parsed as JSON. A missing
                        // Message_list or field throws, which ends the loop at that entry. Entries
                        // already inserted stay in the table.
                        JSONObject object = new JSONObject(com.http.HttpRequest.subresult(result));
                        JSONArray jsonArray = object.getJSONArray("Message_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject message = jsonArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("sendID", message.getString("SENDER_ID"));
                            map.put("UUID", uuid);
                            String sendId = message.getString("SENDER_ID");
                            map.put("messageID", message.getString("ID"));
                            map.put("content", message.getString("MESSAGE_CONTENT"));
                            String content = message.getString("MESSAGE_CONTENT");
                            map.put("sendTime", message.getString("SENDTIME"));
                            map.put("isread", "0");
                            // A notification is raised only when the insert reports a positive row
                            // id. A message that fails to insert is not announced.
                            long num = helper.insert("message_table", map);
                            if (num > 0) {
                                MainActivity.this.sendBroadcast(new Intent("notify").putExtra("title", sendId).putExtra("content", content));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The helper is closed after the try block, so it is released even when
                    // parsing fails.
                    helper.close();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

}
