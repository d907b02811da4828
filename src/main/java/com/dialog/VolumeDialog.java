/*
 * Shows a 0–100 volume bar and talks to the rest of the app only through broadcasts. init asks for
 * the current volume with "get_media_volume", and the receiver registered in onStart puts the
 * "get_media_volume_back" reply on the bar. Drag ends and the volume keys go through setVoice,
 * which broadcasts "set_media_volume", moves the bar and arms a close message 3 seconds later. The
 * ischanging flag and the handler messages keep only one pending close: a new change or the start
 * of a drag removes the earlier one.
 */
package com.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.charon.dmc.engine.MultiPointController;
import com.charon.dmc.inter.IController;
import com.example.toys.R;

import org.cybergarage.upnp.Device;

public class VolumeDialog extends Dialog {

	private Context context;
	private SeekBar seekBar;
	private ImageView iv_mute;
	private ImageView iv_volume;
	private static final String MUTE = "1";
	private static final String UNMUTE = "0";
	/**
	 * Starts true so the first change has no pending close to remove. Later changes cancel it
	 * before rescheduling, and a drag cancels it when it starts.
	 */
	private boolean ischanging = true;
	/**
	 * Message code that dismisses the dialog. setVoice posts it with a 3000 ms delay.
	 */
	private static final int FINISH = 1001;
	private Device mDevice;
	private IController mController = new MultiPointController();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.volume_dialog);
		init();

	}

	public VolumeDialog(Context context, Device mDevice) {
		super(context);
		this.context = context;
		this.mDevice = mDevice;

	}

	private void init() {
		this.iv_mute = (ImageView) this.findViewById(R.id.iv_mute);
		this.iv_volume = (ImageView) this.findViewById(R.id.iv_volume);
		this.seekBar = (SeekBar) this.findViewById(R.id.seekbar_volume);
		seekBar.setMax(100);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The volume is sent only when the drag ends, not on each progress step.
				setVoice(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				ischanging = true;
				handler.removeMessages(FINISH);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The icon follows every change to the bar, including ones set in code from the
				// volume reply. A value of 0 shows the mute icon.
				if (progress == 0) {
					iv_mute.setVisibility(View.VISIBLE);
					iv_volume.setVisibility(View.GONE);
				} else {
					iv_mute.setVisibility(View.GONE);
					iv_volume.setVisibility(View.VISIBLE);

				}

			}
		});
		// The answer comes back as "get_media_volume_back" and is handled by mBroadcastReceiver.
		context.sendBroadcast(new Intent("get_media_volume"));

	}

	@Override
	protected void onStart() {
		super.onStart();
		// show() runs onCreate and onStart at once and broadcasts arrive later on the main thread,
		// so the reply to the "get_media_volume" request sent in init is heard.
		registbroadcoastrecivier();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the registration in onStart, so each time the dialog is shown and hidden it
		// registers once and unregisters once.
		context.unregisterReceiver(mBroadcastReceiver);
	}

	private void registbroadcoastrecivier() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("get_media_volume_back");
		// This also matches the dialog's own "set_media_volume" broadcasts, but onReceive acts
		// only on the reply action, so those are ignored.
		myIntentFilter.addAction("set_media_volume");
		context.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("get_media_volume_back")) {
				String v = intent.getStringExtra("get_media_volume");
				// A non-empty reply is parsed as an integer and moved onto the bar.
				if (!v.equals("")) {
					updateVoice(Integer.parseInt(v));
				}
			}

		}
	};

	private synchronized void setVoice(final int voice) {
		new Thread() {
			public void run() {
				context.sendBroadcast(new Intent("set_media_volume")
						.putExtra("set_media_volume", voice));

				seekBar.setProgress(voice);
				if (voice == 0) {
					// Message 11 makes the handler show the mute icon and set the bar to zero.
					handler.sendEmptyMessage(11);
				}

				// restart the countdown that closes the dialog 3 seconds after the last change
				if (ischanging == false) {
					handler.removeMessages(FINISH);
				}
				ischanging = false;
				handler.sendEmptyMessageDelayed(FINISH, 3000);
			};

		}.start();
	}

	private void initMuteImg(String state) {
		// "1" mutes the icon and zeroes the bar, "0" shows the volume icon, and any other state
		// changes nothing.
		if (MUTE.equals(state)) {
			iv_mute.setVisibility(View.VISIBLE);
			iv_volume.setVisibility(View.GONE);
			seekBar.setProgress(0);
		} else if (UNMUTE.equals(state)) {
			iv_mute.setVisibility(View.GONE);
			iv_volume.setVisibility(View.VISIBLE);
		}
	}

	private void updateVoice(final int currentVoice) {
		new Thread() {
			public void run() {
				seekBar.setProgress(currentVoice);
			};

		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 11 :
					initMuteImg(MUTE);
					break;
				case FINISH :
					dismiss();
					break;
				default :
					break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean hasConsumed = true;
		int voice = seekBar.getProgress();
		if (voice == -1) {
			voice = 0;
		}
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN :
				// Steps of 10, kept within 0 to 100: at 5, down gives 0, and at 95, up gives 100.
				if ((voice - 10) < 0) {
					setVoice(0);
				} else {
					setVoice(voice - 10);
				}
				break;

			case KeyEvent.KEYCODE_VOLUME_UP :
				setVoice(Math.min(voice + 10, 100));
				break;
			default :
				// Only the two volume keys are consumed here; other keys get the default dialog
				// handling.
				hasConsumed = super.onKeyDown(keyCode, event);
		}

		return hasConsumed;
	}

}
