/*
 * Plays one local media file in a dialog with play and pause buttons, a seek bar, and labels for
 * elapsed and total time. onCreate inflates the layout, init creates the player, starts a 100 ms
 * timer and starts playback, and then initListener wires up the buttons and the bar. Each timer
 * tick reads the position, moves the bar and sends the formatted time to a handler, which updates
 * the label and picks which button shows. A drag sets a shared flag that holds back these updates
 * until the touch ends, and onStop cancels the timer and releases the player.
 */
package com.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.toys.R;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayDialog extends Dialog {

	private TextView currentTime;
	private TextView totalTime;
	private TextView fileName;

	private ImageView playBtn;
	private ImageView pauseBtn;
	private SeekBar seekBar;
	private MediaPlayer mMediaPlayer;

	private Context context;

	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Set by the seek bar while the user drags. The timer task skips its updates meanwhile, so it
	 * does not pull the thumb away from under the finger.
	 */
	private boolean ischanging = false;

	private File file;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String time = (String) msg.obj;
			currentTime.setText(time);
			try {
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					pauseBtn.setVisibility(View.VISIBLE);
					playBtn.setVisibility(View.GONE);
				} else {
					pauseBtn.setVisibility(View.GONE);
					playBtn.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
			}

		}
	};
	View.OnClickListener playListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mMediaPlayer != null) {
				mMediaPlayer.start();
				playBtn.setVisibility(View.GONE);
				pauseBtn.setVisibility(View.VISIBLE);
			}
		}
	};

	View.OnClickListener pauseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mMediaPlayer != null) {
				mMediaPlayer.pause();
				pauseBtn.setVisibility(View.GONE);
				playBtn.setVisibility(View.VISIBLE);
			}
		}
	};

	SeekBar.OnSeekBarChangeListener barChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar arg0) {
			if (mMediaPlayer != null) {
				// The bar's max is the duration in ms, so progress is a position in ms. Playback
				// resumes after a drag even if it was paused.
				mMediaPlayer.seekTo(arg0.getProgress());
				mMediaPlayer.start();
			}
			ischanging = false;
		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {
			ischanging = true;

		}

		@Override
		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

		}
	};

	public MediaPlayDialog(Context context, File mediaFile) {
		super(context);
		this.context = context;
		file = mediaFile;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.media_play_dialog);
		init();
		initListener();
	}

	private void init() {
		mMediaPlayer = MediaPlayer.create(context, Uri.fromFile(file));

		currentTime = (TextView) findViewById(R.id.tv_current_time);
		fileName = (TextView) findViewById(R.id.tv_title);
		fileName.setText(file.getName());

		totalTime = (TextView) findViewById(R.id.tv_total_time);
		playBtn = (ImageView) findViewById(R.id.img_play);
		seekBar = (SeekBar) findViewById(R.id.seekbar_self);
		playBtn.setVisibility(View.GONE);

		pauseBtn = (ImageView) findViewById(R.id.img_pause);
		// A file the player cannot open leaves it null: the dialog then plays nothing.
		if (mMediaPlayer == null) {
			return;
		}

		try {
			mMediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		// Minutes and seconds without padding, so 125000 ms shows as "2:5".
		totalTime.setText(mMediaPlayer.getDuration() / 1000 / 60 + ":"
				+ (mMediaPlayer.getDuration() / 1000) % 60);
		seekBar.setMax(mMediaPlayer.getDuration());
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public synchronized void run() {
				if (ischanging == true || mMediaPlayer == null) {
					return;
				}
				seekBar.setProgress(mMediaPlayer.getCurrentPosition());
				String time = mMediaPlayer.getCurrentPosition() / 1000 / 60
						+ ":" + mMediaPlayer.getCurrentPosition() / 1000 % 60;
				Message message = new Message();
				message.obj = time;
				handler.sendMessage(message);
			}
		};
		// The first tick runs at once, then one runs every 100 ms on the timer's own thread.
		mTimer.schedule(mTimerTask, 0, 100);
		mMediaPlayer.start();

	}

	private void initListener() {
		playBtn.setOnClickListener(playListener);
		pauseBtn.setOnClickListener(pauseListener);
		seekBar.setOnSeekBarChangeListener(barChangeListener);

	}

	@Override
	protected void onStop() {
		if (mTimer != null) {
			// Cancelled first, so no new tick gets scheduled while the player is torn down.
			mTimer.cancel();
		}
		if (mMediaPlayer != null) {
			// Holds the task's lock: waits for a running tick, and later ticks find no player.
			synchronized (mTimerTask) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK :
				dismiss();
				break;

		}

		// Back dismisses the dialog, but every key, Back included, is reported as not handled.
		return false;

	}

}
