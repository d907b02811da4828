package com.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.example.toys.R;
import com.quarevex.UploadFragment;
import com.view.Wait;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.WebService;

@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest {

	@Test
	public void uploadsTheChosenSong() throws Exception {
		WebService web = WebService.start();
		File song = File.createTempFile("song", ".mp3");
		Files.write(song.toPath(), new byte[] { 'I', 'D', '3', 4, 0 });
		UploadFragment f = Robolectric.setupActivity(UploadFragment.class);
		f.findViewById(R.id.open_file).performClick();
		Intent pick = shadowOf(f).getNextStartedActivity();
		assertEquals(MusicActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(f).receiveResult(pick, 2, new Intent().putExtra("filename", song.getName()).putExtra("filepath", song.getPath()));

		f.findViewById(R.id.upload_file).performClick();
		Activity up = Robolectric.buildActivity(UploadActivity.class, shadowOf(f).getNextStartedActivity()).setup().get();
		int before = web.files.size();
		up.findViewById(R.id.btn_upload).performClick();
		Wait.until(10, up::isFinishing);
		assertEquals(up.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, web.files.size());
		assertArrayEquals(Files.readAllBytes(song.toPath()), web.files.values().toArray(new byte[0][])[before]);
	}

	@Test
	public void uploadWithNoFileGivesItsMessage() {
		UploadFragment f = Robolectric.setupActivity(UploadFragment.class);
		f.findViewById(R.id.upload_file).performClick();
		assertEquals("请先选择上传文件", ShadowToast.getTextOfLatestToast());
	}
}
