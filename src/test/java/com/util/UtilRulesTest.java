package com.util;

import static org.junit.Assert.*;

import com.bean.MediaItem;
import com.http.HttpRequest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.WebService;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilRulesTest {

	/** The toy sends SSIDs and file names as hex of their UTF-8 bytes. */
	@Test
	public void hexRoundTripKeepsChineseText() {
		assertEquals("E78EA9E585B7", CodeChange.str2HexStr("玩具"));
		assertEquals("玩具 Wi-Fi_2.4G", CodeChange.hexStr2Str(CodeChange.str2HexStr("玩具 Wi-Fi_2.4G")));
	}

	/** The lock list names this app with status "false": the expiry check refuses it, other names pass. */
	@Test
	public void lockListRefusesTheApp() throws Exception {
		WebService.start();
		assertFalse(LockUtil.getStatus("maiditoys"));
		assertTrue(LockUtil.getStatus("otherapp"));
	}

	/** AudioRecord gives no real samples here, yet stopping writes an MP3 stream (MPEG-1 Layer III frames). */
	@Test
	public void recordingIsConvertedToMp3() throws Exception {
		File dir = Files.createTempDirectory("rec").toFile();
		File raw = new File(dir, "a.raw"), mp3 = new File(dir, "a.mp3");
		AudioRecorder2Mp3Util util = new AudioRecorder2Mp3Util(null, raw.getPath(), mp3.getPath());
		util.startRecording();
		Thread.sleep(100);
		assertTrue(util.stopRecordingAndConvertFile());
		util.cleanFile(AudioRecorder2Mp3Util.RAW);
		util.close();
		byte[] b = Files.readAllBytes(mp3.toPath());
		assertFalse(raw.exists());
		assertEquals(0xFF, b[0] & 0xff);
		assertEquals(0xFA, b[1] & 0xfe);
	}

	/** The play list sent to the toy's queue parses back to the same tracks. */
	@Test
	public void playListXmlRoundTrip() {
		List<MediaItem> list = new ArrayList<MediaItem>();
		list.add(new MediaItem("101", "小星星", "http://h/101.mp3", "", "", "歌词"));
		list.add(new MediaItem("102", "两只老虎", "http://h/102.mp3", "", "", "lrc"));
		List<MediaItem> back = AppendListUtils.StringToList(AppendListUtils.ListToString(list));
		assertEquals(2, back.size());
		assertEquals("102", back.get(1).getMediaId());
		assertEquals("两只老虎", back.get(1).getMediaName());
		assertEquals("http://h/102.mp3", back.get(1).getMediaSummary());
		assertEquals("lrc", back.get(1).getMediaLrc());
	}

	/** Web-service answers are JSON wrapped in a tempuri.org string element; anything else gives "". */
	@Test
	public void subresultUnwrapsTheAnswer() {
		assertEquals("{\"a\":[1]}", HttpRequest.subresult(
				"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">{\"a\":[1]}</string>"));
		assertEquals("", HttpRequest.subresult("<html>error</html>"));
	}
}
