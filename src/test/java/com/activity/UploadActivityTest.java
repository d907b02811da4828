/*
 * Tests UploadFragment, an activity, for three sources of an upload: a song picked from the
 * phone's audio through MusicActivity, a recording made on screen, and nothing at all. The upload
 * helper follows the upload button into UploadActivity, waits for it to finish and returns the
 * bytes WebService stored, so each test can compare them with the source. The preview dialog is
 * checked against ShadowMediaPlayer's media info. The recording test also checks that temporary
 * .raw files are removed whether recording ends normally or the screen is destroyed.
 */
package com.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Audio.Media;
import android.widget.ListView;

import com.example.toys.R;
import com.quarevex.UploadFragment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class UploadActivityTest extends ToyTestBase {

	/** Uploads what UploadFragment holds; answers the bytes the web service stored. */
	private byte[] upload(UploadFragment f) throws Exception {
		f.findViewById(R.id.upload_file).performClick();
		// UploadActivity is built from the very intent the button started, so it receives the file
		// to send.
		Activity up = Robolectric.buildActivity(UploadActivity.class, shadowOf(f).getNextStartedActivity()).setup().get();
		// The count before uploading marks the position of the new entry in web.files, which must
		// grow by exactly one.
		int before = web.files.size();
		up.findViewById(R.id.btn_upload).performClick();
		until(up::isFinishing);
		assertEquals(up.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, web.files.size());
		// web.files is read in its iteration order, so the entry at index before is the one this
		// upload added.
		return web.files.values().toArray(new byte[0][])[before];
	}

	@Test
	public void picksAPhoneSong_previewsIt_andUploadsIt() throws Exception {
		File song = File.createTempFile("song", ".mp3");
		Files.write(song.toPath(), new byte[] { 'I', 'D', '3', 4, 0 });
		// One audio row whose data path is the temporary file; MusicActivity lists its folder
		// first.
		audio(new Object[] { Media.DISPLAY_NAME, song.getName(), Media.DATA, song.getPath() });
		UploadFragment f = Robolectric.setupActivity(UploadFragment.class);
		f.findViewById(R.id.open_file).performClick();
		Intent pick = shadowOf(f).getNextStartedActivity();
		MusicActivity music = Robolectric.buildActivity(MusicActivity.class, pick).setup().get();
		ListView list = music.findViewById(R.id.music_list);
		// The first row shows the song's folder name with a leading slash.
		assertEquals("/" + song.getParentFile().getName(), text(list.getAdapter().getView(0, null, list).findViewById(R.id.tv_music_name)));
		list.performItemClick(null, 0, 0); // the song's folder
		String name = song.getName().replace(".mp3", "");
		// After the folder is opened, row 1 lists the song numbered 1.
		assertEquals("1. " + song.getName(), text(list.getAdapter().getView(1, null, list).findViewById(R.id.tv_music_name)));
		list.performItemClick(null, 1, 1);
		assertTrue(music.isFinishing());
		// MusicActivity's result is handed back to the fragment; the shown name drops the .mp3
		// extension.
		shadowOf(f).receiveResult(pick, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
		assertEquals(name, text(f.findViewById(R.id.file_info)));
		// picked again: the song stays on the phone
		shadowOf(f).receiveResult(pick, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
		// Handling the same pick a second time must leave the file on disk.
		assertTrue(song.exists());

		// A 125000 ms duration for the file makes the preview show a total of 2:5, that is 125 s
		// as minutes and unpadded seconds.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f, Uri.fromFile(song)), new ShadowMediaPlayer.MediaInfo(125000, 0));
		f.findViewById(R.id.play_file).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(song.getName(), text(d.findViewById(R.id.tv_title)));
		assertEquals("2:5", text(d.findViewById(R.id.tv_total_time)));
		// Playback advances with the looper until the current time reads 0:1.
		until(() -> text(d.findViewById(R.id.tv_current_time)).equals("0:1"));
		d.findViewById(R.id.img_pause).performClick();
		// Pausing swaps the pause button for the play button.
		assertTrue(d.findViewById(R.id.img_play).isShown());
		d.dismiss();

		assertArrayEquals(Files.readAllBytes(song.toPath()), upload(f));
	}

	@Test
	public void recordsStops_andUploadsTheMp3() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<UploadFragment> c = Robolectric.buildActivity(UploadFragment.class).setup();
		UploadFragment f = c.get();
		f.findViewById(R.id.record).performClick();
		// Uploading is disabled while a recording runs.
		assertFalse(f.findViewById(R.id.upload_file).isEnabled());
		File dir = Environment.getExternalStorageDirectory();
		// Waits for a .raw file over 20000 bytes in external storage, showing audio is being
		// written.
		until(() -> dir.listFiles((x, n) -> n.endsWith(".raw") && new File(x, n).length() > 20000).length > 0);
		c.pause().stop().restart().start().resume(); // left and came back while recording
		// show ends the recording; afterwards no .raw file remains.
		f.findViewById(R.id.show).performClick();
		assertTrue(text(f.findViewById(R.id.file_info)).startsWith("录音完成"));
		assertEquals(0, dir.listFiles((x, n) -> n.endsWith(".raw")).length);
		// a file the player cannot open: the preview shows its name and plays nothing
		File recorded = new File(dir, text(f.findViewById(R.id.file_info)).substring(4));
		ShadowMediaPlayer.addException(DataSource.toDataSource(f, Uri.fromFile(recorded)), new IOException("cannot decode"));
		// The player throws on this file, yet the preview dialog still opens with the file's name.
		f.findViewById(R.id.play_file).performClick();
		assertEquals(recorded.getName(), text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)));
		ShadowDialog.getLatestDialog().dismiss();
		byte[] mp3 = upload(f);
		assertTrue(mp3.length > 1000 && (mp3[0] & 0xff) == 0xff && (mp3[1] & 0xfe) == 0xfa); // MPEG-1 Layer III frames

		// a screen closed while recording stops it: its raw file goes
		ActivityController<UploadFragment> gone = Robolectric.buildActivity(UploadFragment.class).setup();
		gone.get().findViewById(R.id.record).performClick();
		gone.pause().stop().destroy();
		assertEquals(0, dir.listFiles((x, n) -> n.endsWith(".raw")).length);
	}

	@Test
	public void uploadWithNoFileGivesItsMessage() {
		UploadFragment f = Robolectric.setupActivity(UploadFragment.class);
		// With nothing picked or recorded, the upload button only toasts the message.
		f.findViewById(R.id.upload_file).performClick();
		assertEquals("请先选择上传文件", ShadowToast.getTextOfLatestToast());
	}
}
