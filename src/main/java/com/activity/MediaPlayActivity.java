/*
 * Shows a remote player's now-playing screen and drives it through app-wide broadcasts, keeping
 * the lyric view, seek bar, time labels and play-mode icon in step with it. Button, seek and lyric
 * events become broadcasts such as media_play, media_seek and media_next, and "success_update_ui"
 * replies come back through mBroadcastReceiver to update the screen. Between replies, mHandler
 * moves the clock forward one second per tick and asks for fresh info every fifth tick. Lyrics are
 * fetched on worker threads and handed to the main thread through handler. The current track is
 * the shared static MainActivity.index into MainActivity.urls.
 */
package com.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.MediaItem;
import com.charon.dmc.util.LogUtil;
import com.dialog.VolumeDialog;
import com.example.toys.R;
import com.http.HttpRequest;
import com.lg.lrcview_master.DefaultLrcParser;
import com.lg.lrcview_master.LrcRow;
import com.lg.lrcview_master.LrcView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.main.BaseApplication;
import com.util.LogUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.cybergarage.upnp.Device;
import org.json.JSONArray;
import org.json.JSONObject;

public class MediaPlayActivity extends Activity {
	public static final int PLAYMODE_ORDER = 0;
	public static final int PLAYMODE_RECYCLE = 1;
	public static final int PLAYMODE_RANDOM = 2;
	/**
	 * True while the remote side is taken to be playing; set from status replies and from the
	 * play, next and previous buttons, and it decides which icon showPlay shows.
	 */
	private boolean mPlaying;
	private boolean mPaused;
	private ImageView modelBtn;
	private TextView text_current;
	private ImageView iv_play, iv_pause;
	private TextView text_total;
	private SeekBar seekBar;
	private LinearLayout lastBtn;
	private LinearLayout listLayout;
	private LinearLayout nextBtn;
	private LinearLayout playLayout, modelayout;
	private LrcView lrcView;
	private TextView textView;
	private ImageView backButton,  collectButton;
	private ImageView downloadButton;
	public Device mDevice;
	/**
	 * Address of the lyric file now loaded or loading; comparing against it stops a repeated
	 * status reply from downloading the same lyrics again. Empty means no lyrics.
	 */
	String currentLRC = "";
	/**
	 * Counts one-second ticks so that info and status are requested only every fifth tick.
	 */
	int count = 0;
	/**
	 * Runs lyric and favourites work on the main thread for messages posted from worker threads
	 * and network callbacks: 1 and 2 come from a favourites check, 3 from a finished lyric load, 5
	 * from a lyric address lookup.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Reached when the check returned "False", so the current item is added to the
				// favourites of the connected device's UUID.
				HttpRequest.AddCollectList(BaseApplication.RemoteDevice
						.getDetails().getUuid(), MainActivity.urls.get(
						MainActivity.index).getMediaId(),
						MainActivity.urls.get(MainActivity.index)
								.getMediaSummary(), MediaPlayActivity.this);
				Toast toast1 = Toast.makeText(MediaPlayActivity.this,
						"已添加到收藏夹", Toast.LENGTH_SHORT);
				toast1.setGravity(Gravity.CENTER, 0, 0);
				toast1.show();
				break;
			case 2:
				HttpRequest.DeleteCollectList(BaseApplication.RemoteDevice
						.getDetails().getUuid(), MainActivity.urls.get(
						MainActivity.index).getMediaId(),
						MainActivity.urls.get(MainActivity.index)
								.getMediaSummary(), MediaPlayActivity.this);
				Toast toast = Toast.makeText(MediaPlayActivity.this, "取消收藏",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			case 3:
				// lrcRows is null when the download or parse failed, so the view is cleared
				// instead of keeping the previous track's lyrics.
				if (lrcRows != null) {
					lrcView.setLrcRows(lrcRows);
					lrcView.setLrcScalingFactor(1.5f);
				} else {
					lrcView.reset();
				}
				break;
			case 5:
				// LrcUrl was set by getLrc's server lookup; if it equals this literal, nothing is
				// stored or loaded.
				if (LrcUrl != null && LrcUrl.equals("&amp;nbsp;")) {
					break;
				}
				// The item is removed and reinserted at the same index with its lyric address set,
				// so later status replies for this title find the address and take the
				// already-loaded branch.
				MediaItem item = MainActivity.urls.get(MainActivity.index);
				MainActivity.urls.remove(MainActivity.index);
				item.setMediaLrc(LrcUrl);
				MainActivity.urls.add(MainActivity.index, item);
				currentLRC = LrcUrl;
				// The download blocks on the network, so it runs off the main thread and posts 3
				// when done.
				new Thread() {
					public void run() {
						lrcRows = getLrcRows(currentLRC);
						handler.sendEmptyMessage(3);
					}
				}.start();
				break;
			}
		}
	};
	/**
	 * The lyric view reports positions in milliseconds; the seek bar counts hundredths of a second
	 * and the seek broadcast carries whole seconds. Example: 83450 ms gives progress 8345 and a
	 * seek to 83.
	 */
	private LrcView.OnSeekToListener onSeekToListener = new LrcView.OnSeekToListener() {
		@Override
		public void onSeekTo(int progress) {
			LogUtils.e("mediaplayactivity", "progress==" + progress);
			seekBar.setProgress(progress / 10);
			sendBroadcast(new Intent("media_seek").putExtra("media_seek",
					progress / 1000));

		}
	};

	private static final int AUTO_INCREASING = 8001;
	private static final int NOT_PLAYING = 8002;
	// 页面位置变化更新
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUTO_INCREASING:
				// 手动计算
				stopAutoIncreasing();
				// The label is the running clock: "00:01:05" reads as 6500 hundredths, and adding
				// 100 writes "00:01:06". A zero time is left alone until a status reply sets a
				// real position.
				int sec = getIntLength(text_current.getText().toString());
				if (sec != 0) {
					text_current.setText(secToTime(sec + 100));
					seekBar.setProgress(sec + 100);
				}
				// count starts at 0, so the first tick asks at once; after the reset and increment
				// it next asks when count reaches 5 again.
				if (count % 5 == 0) {
					count = 0;
					sendBroadcast(new Intent("get_media_info"));
					sendBroadcast(new Intent("get_media_status"));
				}
				count++;
				startAutoIncreasing();
				break;
			case NOT_PLAYING:
				// 刷新
				sendBroadcast(new Intent("get_media_status"));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Applies "success_update_ui" replies on the UI thread; each extra is optional and handled
	 * only when present, so one reply may carry just a status or just a position.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, final Intent intent) {
			if (intent.getAction().equals("success_update_ui")) {
				MediaPlayActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String currentPositon = intent
								.getStringExtra("current_position");
						String totalLength = intent.getStringExtra("total_length");
						String status = intent.getStringExtra("get_media_status");
						String title = intent.getStringExtra("filename");
						String mode = intent.getStringExtra("get_media_mode");
						boolean seekok;
						if (totalLength != null) {
							text_total.setText(totalLength);
							// The maximum and the progress both use getIntLength, so the bar is in
							// hundredths of a second.
							seekBar.setMax(getIntLength(totalLength));
						}
						if (currentPositon != null) {
							text_current.setText(currentPositon);
							seekBar.setProgress(getIntLength(currentPositon));
						}
						// The reported file name is matched against each item's summary to find
						// the track; on a match the shared index, title and lyrics follow the
						// remote side.
						if (title != null) {
							boolean contain = false;
							for (int i = 0; i < MainActivity.urls.size(); i++) {
								if (MainActivity.urls.get(i).getMediaSummary()
										.equals(title)) {
									MainActivity.index = i;
									LogUtils.e("mediaplayactivity", "index==" + i);
									contain = true;
									textView.setText(MainActivity.urls.get(
											MainActivity.index).getMediaName());
									// A lyric address counts only if it is non-null, non-empty and
									// not "nknown".
									if (MainActivity.urls.get(MainActivity.index)
											.getMediaLrc() != null
											&& !MainActivity.urls.get(
													MainActivity.index)
													.getMediaLrc().equals("")
											&& !MainActivity.urls.get(
													MainActivity.index)
													.getMediaLrc()
													.equals("nknown")) {
										// 有lrc文件
										if (currentLRC.equals(MainActivity.urls
												.get(MainActivity.index)
												.getMediaLrc())) {
											LogUtils.e("mediaplayactivity",
													"lrc已经加载" + currentLRC);
											// lrc文件已加载
										} else {
											LogUtils.e("mediaplayactivity", "lrc加载");
											// 开始加载lrc
											currentLRC = MainActivity.urls.get(
													MainActivity.index)
													.getMediaLrc();
											new Thread() {
												public void run() {
													lrcRows = getLrcRows(currentLRC);
													handler.sendEmptyMessage(3);
												}
											}.start();
										}
									} else {
										// 没有lrc文件，网上搜索
										currentLRC = "";
										lrcRows=null;
										lrcView.reset();
										new Thread() {
											public void run() {
												String mediaId = MainActivity.urls
														.get(MainActivity.index)
														.getMediaId();
												getLrc(mediaId,
														MediaPlayActivity.this);
											}
										}.start();
										LogUtils.e("mediaplayactivity",
												"lrc文件不存在,网上搜索");

									}
								}
							}
							// If no list item matches the reported name, media_play_init is
							// broadcast.
							if (!contain) {
								sendBroadcast(new Intent("media_play_init"));
							}

						}
						if (status != null) {
							// Any status other than "PLAYING" stops the clock and asks again in
							// three seconds; since each non-playing reply schedules another poll,
							// polling goes on every three seconds until playback resumes.
							if (status.equals("PLAYING")) {
								mPlaying = true;
								showPlay(!mPlaying);
								startAutoIncreasing();

							} else {
								mPlaying = false;
								showPlay(!mPlaying);
								stopAutoIncreasing();
								mHandler.sendEmptyMessageDelayed(NOT_PLAYING,
										3 * 1000);
							}
						}
						if (mode != null) {
							// The mode arrives as text and is parsed with Integer.parseInt, so a
							// non-numeric value throws here. The mode is saved so the mode button
							// below cycles from what the remote side reports.
							int i = Integer.parseInt(mode);
							MediaPlayActivity.this.getSharedPreferences("setting",
									MODE_PRIVATE).edit().putInt("play_mode", i).commit();
							switch (i) {
							case PLAYMODE_ORDER:
								// 列表循环
								modelBtn.setBackgroundResource(R.drawable.order);
								break;
							case PLAYMODE_RECYCLE:
								// 单曲循环
								modelBtn.setBackgroundResource(R.drawable.recycle);
								break;
							case PLAYMODE_RANDOM:
								// 随机播放
								modelBtn.setBackgroundResource(R.drawable.suiji);
								break;
							}
						}

						// A confirmed seek restarts the clock, which the seek bar stops when a
						// drag begins.
						seekok = intent
								.getBooleanExtra("media_seek", false);
						if (seekok) {
							startAutoIncreasing();
						}

					}

					// 从服务器查询歌词地址
					private void getLrc(String mediaId, final Context context) {
						String url = "http://app.playhub.example/WebService/RM_Interface.asmx/Get_MediaInfo";
						try {
							RequestParams params = new RequestParams();
							params.addBodyParameter("media_id", mediaId);
							HttpUtils http = new HttpUtils();
							http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, params,
									new RequestCallBack<String>() {
										@Override
										public void onFailure(HttpException arg0, String arg1) {
											LogUtils.e("failed", "MainActivity");
											context.sendBroadcast(new Intent("internet_failed"));
										}

										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											String result = responseInfo.result;
											try {
												JSONArray array = new JSONObject(HttpRequest.subresult(result))
														.getJSONArray("MediaInfo");
												for (int i = 0; i < array.length(); i++) {
													JSONObject data = array.getJSONObject(i);
													LrcUrl = data.getString("LRC_FILE");
													handler.sendEmptyMessage(5);
												}
											} catch (Exception e) {
											}
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else if (intent.getAction().equals("failed")) {
				Toast.makeText(MediaPlayActivity.this, "操作失败,请检查玩具连接",
						Toast.LENGTH_SHORT).show();
			}

		}
	};

	// 开始自动更新进度条和时间
	private void startAutoIncreasing() {

		// One tick a second later; each tick requeues itself, so this starts a loop that only
		// stopAutoIncreasing or onDestroy ends.
		mHandler.sendEmptyMessageDelayed(AUTO_INCREASING, 1000);
	}

	// 停止自动更新进度条和时间
	private void stopAutoIncreasing() {
		mHandler.removeMessages(AUTO_INCREASING);
	}

	private VolumeDialog dialog;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		LogUtil.e("test", "action==" + event.getKeyCode());
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
				|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
			if (BaseApplication.RemoteDevice==null) {
				Toast.makeText(this, "没有检测到设备", Toast.LENGTH_SHORT).show();
			} else {
				if (dialog == null || !dialog.isShowing()) {
					dialog = new VolumeDialog(this, mDevice);
					LogUtil.e("test", "volumedialog.show");
					dialog.show();
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	// 将XX:XX:XX形式的时间转换为以1/100秒为单位的数值
	private int getIntLength(String time) {
		int length = 0;
		if (!TextUtils.isEmpty(time)) {
			String[] split = time.split(":");
			try {
				// 01:12:26
				if (split.length == 3) {
					length += Integer.parseInt(split[0]) * 60 * 60 * 100;
					length += Integer.parseInt(split[1]) * 60 * 100;
					length += Integer.parseInt(split[2]) * 100;
				} else if (split.length == 2) {
					length += Integer.parseInt(split[0]) * 60 * 100;
					length += Integer.parseInt(split[1]) * 100;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return length;
	}

	// 将以1/100秒为单位的数值转换成XX:XX:XX的形式
	public static String secToTime(int totalSeconds) {
		String currentTime = null;
		if (totalSeconds <= 0) {
			currentTime = "00:00:00";
		} else {
			totalSeconds = totalSeconds / 100;
			int minute = totalSeconds / 60;
			if (minute < 60) {
				int second = totalSeconds % 60;
				currentTime = "00:" + unitFormat(minute) + ":"
						+ unitFormat(second);
			} else {
				int hour = minute / 60;
				if (hour > 99)
					return "99:59:59";
				minute = minute % 60;
				int second = totalSeconds - hour * 3600 - minute * 60;
				currentTime = unitFormat(hour) + ":" + unitFormat(minute) + ":"
						+ unitFormat(second);
			}
		}
		return currentTime;
	}

	/**
	 * Pads 0 to 9 with a leading zero and prints 10 to 60 as is; anything else, negatives
	 * included, becomes "00".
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be found before listeners are attached, and the receiver is registered before
		// the first mode and status requests so their replies are not missed.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mediaplay_activity);
		init();
		initListener();
		registerBoradcastReceiver();
		sendBroadcast(new Intent("get_media_mode"));
		sendBroadcast(new Intent("get_media_status"));
	}

	public void init() {
		// Assumes the launching intent has extras; getExtras() returning null would throw here.
		String name = getIntent().getExtras().getString("storyname");
		lrcView = (LrcView) findViewById(R.id.lrc_view);
		textView = (TextView) findViewById(R.id.play_textView);
		textView.setText(name);
		playLayout = (LinearLayout) findViewById(R.id.play_layout);
		text_total = (TextView) findViewById(R.id.text_total);
		text_current = (TextView) findViewById(R.id.text_current);
		iv_play = (ImageView) findViewById(R.id.start_btn);
		iv_pause = (ImageView) findViewById(R.id.pause_btn);
		lastBtn = (LinearLayout) findViewById(R.id.pre_btn);
		nextBtn = (LinearLayout) findViewById(R.id.next_btn);
		modelBtn = (ImageView) findViewById(R.id.model_btn);
		modelayout = (LinearLayout) findViewById(R.id.model_layout);
		seekBar = (SeekBar) findViewById(R.id.item_progress);
		backButton = (ImageView) findViewById(R.id.playback_btn);
		downloadButton = (ImageView) findViewById(R.id.download_btn);
		collectButton = (ImageView) findViewById(R.id.enjoy_btn);
		listLayout = (LinearLayout) findViewById(R.id.list_btn);
	}

	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("success_update_ui");
		myIntentFilter.addAction("failed");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		// Drops queued ticks and polls so the clock loop stops with the activity.
		mHandler.removeCallbacksAndMessages(null);
	}

	private OnClickListener backListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			finish();
		}
	};
	private OnClickListener downloadListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};
	private OnClickListener collectListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Goes on only when GetUUID returns true and an item is at the shared index; the
			// result then arrives asynchronously in Test_collect.
			if (BaseApplication.getInstance().GetUUID(MediaPlayActivity.this)) {
				if (MainActivity.urls != null
						&& MainActivity.urls.get(MainActivity.index) != null) {
					Test_collect(BaseApplication.RemoteDevice.getDetails()
							.getUuid(), MainActivity.urls.get(MainActivity.index)
							.getMediaId(), MainActivity.urls.get(
							MainActivity.index).getMediaSummary(),
							MediaPlayActivity.this, v);
				}
			}

		}

	};
	View.OnClickListener playListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// showPlay gets the state from before the toggle: a playing track shows the play icon
			// as it pauses, and a paused one shows the pause icon.
			showPlay(mPlaying);
			if (mPlaying) {
				mPlaying = false;
				stopAutoIncreasing();
				sendBroadcast(new Intent("media_pasue"));

			} else {
				mPlaying = true;
				startAutoIncreasing();
				sendBroadcast(new Intent("media_play"));
			}
		}
	};
	/**
	 * Moves the shared index ahead before the remote side reports it, wrapping from the last item
	 * to 0 so the title can be shown at once; the next status reply then corrects it by name.
	 */
	View.OnClickListener playNextListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			sendBroadcast(new Intent("media_next"));
			mPaused = false;
			mPlaying = true;
			MainActivity.index++;
			if (MainActivity.index >= MainActivity.urls.size()) {
				MainActivity.index = 0;
			}
			lrcView.reset();
			textView.setText(MainActivity.urls.get(MainActivity.index)
					.getMediaName());
			startAutoIncreasing();
			sendBroadcast(new Intent("media_play"));
		}
	};
	View.OnClickListener playPreListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			sendBroadcast(new Intent("media_pre"));
			mPaused = false;
			mPlaying = true;
			MainActivity.index--;
			// Going back from the first item wraps to the last; with an empty list this gives -1
			// and the get below throws.
			if (MainActivity.index < 0) {
				MainActivity.index = MainActivity.urls.size() - 1;
			}
			lrcView.reset();
			textView.setText(MainActivity.urls.get(MainActivity.index)
					.getMediaName());
			startAutoIncreasing();
			sendBroadcast(new Intent("media_play"));
		}
	};
	SeekBar.OnSeekBarChangeListener barChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Hundredths to whole seconds: 8345 becomes 83.
			int progress = seekBar.getProgress() / 100;
			sendBroadcast(new Intent("media_seek").putExtra("media_seek",
					progress));

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			stopAutoIncreasing();
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// This runs for both user and code changes, so timer and status updates also move the
			// lyric highlight; the times 10 turns hundredths into the lyric view's milliseconds.
			text_current.setText(secToTime(progress));
			lrcView.seekTo(progress * 10, true, fromUser);
			if (fromUser) {
				// Only a drag stops the clock; code-driven changes leave it running.
				stopAutoIncreasing();
			}
		}
	};

	public void initListener() {
		lrcView.setOnSeekToListener(onSeekToListener);
		backButton.setOnClickListener(backListener);
		downloadButton.setOnClickListener(downloadListener);
		collectButton.setOnClickListener(collectListener);
		playLayout.setOnClickListener(playListener);
		lastBtn.setOnClickListener(playPreListener);
		nextBtn.setOnClickListener(playNextListener);
		listLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {// 跳转功能页面
				Intent intent = new Intent(MediaPlayActivity.this,
						MusicListActivity.class);
				// Request code 1 is what onActivityResult checks for.
				startActivityForResult(intent, 1);

			}
		});
		// 设置监听事件
		seekBar.setOnSeekBarChangeListener(barChangeListener);
		modelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cycles the saved mode order, random, single repeat, order, with 0 (order) when
				// nothing is saved yet; an unknown saved value changes nothing but is still
				// followed by set_media_mode.
				if (getSharedPreferences("setting", MODE_PRIVATE).getInt("play_mode", 0) == PLAYMODE_ORDER) {
					modelBtn.setBackgroundResource(R.drawable.suiji);
					getSharedPreferences("setting", MODE_PRIVATE).edit()
							.putInt("play_mode", PLAYMODE_RANDOM).commit();
					Toast.makeText(MediaPlayActivity.this, "随机播放",
							Toast.LENGTH_SHORT).show();
				} else if (getSharedPreferences("setting", MODE_PRIVATE).getInt(
						"play_mode", 0) == PLAYMODE_RANDOM) {
					modelBtn.setBackgroundResource(R.drawable.recycle);
					getSharedPreferences("setting", MODE_PRIVATE).edit()
							.putInt("play_mode", PLAYMODE_RECYCLE).commit();
					Toast.makeText(MediaPlayActivity.this, "单曲循环",
							Toast.LENGTH_SHORT).show();
				} else if (getSharedPreferences("setting", MODE_PRIVATE).getInt(
						"play_mode", 0) == PLAYMODE_RECYCLE) {
					modelBtn.setBackgroundResource(R.drawable.order);
					getSharedPreferences("setting", MODE_PRIVATE).edit()
							.putInt("play_mode", PLAYMODE_ORDER).commit();
					Toast.makeText(MediaPlayActivity.this, "列表播放",
							Toast.LENGTH_SHORT).show();
				}
				sendBroadcast(new Intent("set_media_mode"));

			}
		});

	}

	// 获取歌词

	List<LrcRow> lrcRows;
	InputStream in;

	/**
	 * Reads the whole lyric file as text, one "\n" per line, and parses it with DefaultLrcParser.
	 * Any failure, including a null stream from getInputStreamFromUrl, is caught and gives null,
	 * which message 3 turns into a cleared view.
	 */
	private List<LrcRow> getLrcRows(String lrc) {
		List<LrcRow> lrcRow = null;
		try {
			InputStream is = getInputStreamFromUrl(lrc);
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = null;
			StringBuffer sb = new StringBuffer();
			while ((line = br.readLine()) != null) {
				sb.append(line + "\n");
			}
			br.close();
			System.out.println(sb.toString());
			LogUtils.e("mediaplayactivity", "lrc==" + sb.toString());
			lrcRow = DefaultLrcParser.getIstance().getLrcRows(sb.toString());
		} catch (Exception e) {
			LogUtils.e("mediaplay", "error" + e.toString());
			e.printStackTrace();
		}
		return lrcRow;
	}

	/**
	 * 通过url获取输入流，失败时返回null
	 */
	public InputStream getInputStreamFromUrl(String urlStr) {
		// Blocking GET with no timeouts set here, so it must run off the main thread, as both
		// callers do. The stream is also kept in the in field.
		InputStream in = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			in = con.getInputStream();
			this.in = in;
			handler.sendEmptyMessage(4);

		} catch (Exception e) {
			LogUtils.e("mediaplay", "getinputstream" + e.toString());
		}
		return in;
	}

	private String LrcUrl;

	/**
	 * true shows the play button and hides pause; false does the opposite.
	 */
	private void showPlay(boolean showPlay) {
		if (showPlay) {
			iv_play.setVisibility(View.VISIBLE);
			iv_pause.setVisibility(View.GONE);
		} else {
			iv_play.setVisibility(View.GONE);
			iv_pause.setVisibility(View.VISIBLE);
		}

	}

	// 接收音乐列表传递过来的
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the list screen's result with RESULT_OK restarts the clock and takes the chosen
		// name; cancel leaves the screen as it was.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			startAutoIncreasing();
			textView.setText(data.getStringExtra("name"));
		}

	}

	/**
	 * Asks the server whether the item is a favourite and reacts asynchronously: "False" sets one
	 * icon and posts 1, which adds it; "True" sets the other and posts 2, which removes it. The
	 * returned string is always empty, because the request finishes later.
	 */
	public String Test_collect(String uuid, String fileid, String filepath,
			final Context context, final View view) {

		String url = "http://app.playhub.example/WebService/RM_Interface.asmx/Collect_check";

		try {
			// 创建参数，参数通过键值对的方式添加
			RequestParams params = new RequestParams();

			params.addBodyParameter("UUID", uuid);
			params.addBodyParameter("file_id", fileid);
			params.addBodyParameter("file_url", filepath);

			// 创建httpUtils
			HttpUtils http = new HttpUtils();
			http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {

							LogUtils.e("httpexception", arg0.toString());
							context.sendBroadcast(new Intent("internet_failed"));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (HttpRequest.subresult(result).equals("False")) {
								view.setBackgroundResource(R.drawable.dianjihou);
								handler.sendEmptyMessage(1);
							} else if (HttpRequest.subresult(result).equals(
									"True")) {
								view.setBackgroundResource(R.drawable.aixin);
								handler.sendEmptyMessage(2);
							} else if (HttpRequest.subresult(result).equals("2")) {

								handler.sendEmptyMessage(4);
							}

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Same request and reply handling as Test_collect sent to Collect_add, except that a "2" reply
	 * posts message 3, which reloads the lyric view from lrcRows.
	 */
	public String collect(String uuid, String fileid, String filepath,
			final Context context, final View view) {

		String url = "http://app.playhub.example/WebService/RM_Interface.asmx/Collect_add";
		try {
			// 创建参数，参数通过键值对的方式添加
			RequestParams params = new RequestParams();

			params.addBodyParameter("UUID", uuid);
			params.addBodyParameter("file_id", fileid);
			params.addBodyParameter("file_url", filepath);

			// 创建httpUtils
			HttpUtils http = new HttpUtils();
			// post请求方式， url为请求地址， params为请求参数，， callBack为一个回调接口
			http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {

							context.sendBroadcast(new Intent("internet_failed"));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (HttpRequest.subresult(result).equals("False")) {
								view.setBackgroundResource(R.drawable.dianjihou);
								handler.sendEmptyMessage(1);
							} else if (HttpRequest.subresult(result).equals(
									"True")) {
								view.setBackgroundResource(R.drawable.aixin);
								handler.sendEmptyMessage(2);
							} else if (HttpRequest.subresult(result).equals("2")) {

								handler.sendEmptyMessage(3);
							}

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Same as collect but sent to Collect_del; it likewise returns an empty string before the
	 * reply arrives.
	 */
	public String collect_del(String uuid, String fileid, String filepath,
			final Context context, final View view) {

		String url = "http://app.playhub.example/WebService/RM_Interface.asmx/Collect_del";
		try {
			// 创建参数，参数通过键值对的方式添加
			RequestParams params = new RequestParams();

			params.addBodyParameter("UUID", uuid);
			params.addBodyParameter("file_id", fileid);
			params.addBodyParameter("file_url", filepath);

			// 创建httpUtils
			HttpUtils http = new HttpUtils();
			// post请求方式， url为请求地址， params为请求参数，， callBack为一个回调接口
			http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {

							context.sendBroadcast(new Intent("internet_failed"));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (HttpRequest.subresult(result).equals("False")) {
								view.setBackgroundResource(R.drawable.dianjihou);
								handler.sendEmptyMessage(1);
							} else if (HttpRequest.subresult(result).equals(
									"True")) {
								view.setBackgroundResource(R.drawable.aixin);
								handler.sendEmptyMessage(2);
							} else if (HttpRequest.subresult(result).equals("2")) {

								handler.sendEmptyMessage(3);
							}

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";

	}

}
