/*
 * Records from the microphone into a raw PCM file on a worker thread, and on stop encodes that
 * file to mp3 with LAME. Calls go in order: startRecording, then stopRecordingAndConvertFile, then
 * close to release the recorder. cleanFile deletes either output file. The isRecording flag is
 * shared between the caller's thread and the recording thread, and clearing it ends the write
 * loop.
 */
package com.util;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * 录音：AudioRecord 把 PCM（44.1kHz 单声道 16 位）写入 raw 文件，停止后用 LAME（jump3r）转成 mp3
 */
public class AudioRecorder2Mp3Util {
	/**
	 * Bit flags for cleanFile, so RAW | MP3 equals 3 and deletes both files.
	 */
	public static final int RAW = 1, MP3 = 2;
	private static final int RATE = 44100;

	private final String rawPath, mp3Path;
	private AudioRecord audioRecord;
	private Thread thread;
	/**
	 * Volatile so that the recording thread sees the stop request made on the caller's thread.
	 */
	private volatile boolean isRecording;

	public AudioRecorder2Mp3Util(Activity activity, String rawPath, String mp3Path) {
		this.rawPath = rawPath;
		this.mp3Path = mp3Path;
	}

	public void startRecording() {
		if (isRecording) {
			return;
		}
		// The buffer is at least 4096 bytes, even when the platform minimum is smaller.
		final int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), 4096);
		// The same AudioRecord is reused across recordings until close releases it.
		if (audioRecord == null) {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, size);
		}
		audioRecord.startRecording();
		isRecording = true;
		thread = new Thread() {
			@Override
			public void run() {
				byte[] buffer = new byte[size];
				long start = System.currentTimeMillis(), written = 0;
				// Each recording opens the raw file anew, overwriting the previous recording.
				try (OutputStream out = new FileOutputStream(rawPath)) {
					while (isRecording) {
						// 不超过实际录音时长的数据量（read 不阻塞时也一样）
						if (written > (System.currentTimeMillis() - start) * RATE * 2 / 1000) {
							Thread.sleep(10);
							continue;
						}
						// Results of zero or less are not written, and the loop simply reads
						// again.
						int n = audioRecord.read(buffer, 0, size);
						if (n > 0) {
							out.write(buffer, 0, n);
							written += n;
						}
					}
				} catch (IOException | InterruptedException e) {
					LogUtils.e("AudioRecorder2Mp3Util", e.toString());
				}
			}
		};
		thread.start();
	}

	/** 停止录音并把 raw 转成 mp3，成功返回 true */
	public boolean stopRecordingAndConvertFile() {
		if (!isRecording) {
			return false;
		}
		isRecording = false;
		try {
			// Waits for the writer to finish, so the raw file is complete and closed before
			// encoding reads it.
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		audioRecord.stop();
		// The input format matches the recording: 44100 Hz, 16 bit, one channel, signed,
		// little-endian.
		LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(RATE, 16, 1, true, false), 64,
				LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		byte[] pcm = new byte[encoder.getPCMBufferSize()];
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		try (InputStream in = new FileInputStream(rawPath); OutputStream out = new FileOutputStream(mp3Path)) {
			int n;
			while ((n = in.read(pcm)) > 0) {
				// encodeBuffer returns the number of mp3 bytes it produced for this chunk, and
				// only that many are written.
				out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, n, mp3));
			}
			// encodeFinish flushes the frames still held in the encoder; without it the end of the
			// recording would be lost.
			out.write(mp3, 0, encoder.encodeFinish(mp3));
			return true;
		} catch (IOException e) {
			LogUtils.e("AudioRecorder2Mp3Util", e.toString());
			return false;
		} finally {
			// The encoder is closed on both the success path and the error path.
			encoder.close();
		}
	}

	/** 删除文件：RAW、MP3 或两者（RAW | MP3） */
	public void cleanFile(int cleanFlag) {
		// Each flag is tested on its own, so a value with neither bit set deletes nothing.
		if ((cleanFlag & RAW) != 0) {
			new File(rawPath).delete();
		}
		if ((cleanFlag & MP3) != 0) {
			new File(mp3Path).delete();
		}
	}

	public void close() {
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}
}
