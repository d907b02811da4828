/*
 * Robolectric tests fix four helper rules. AppendListUtils turns a track list into play-list XML
 * and back. TextUtils.getAge counts whole years and TextUtils.getListCount numbers path groups.
 * HttpRequest.subresult takes the JSON out of a web-service reply. The tests share no state.
 */
package com.util;

import static org.junit.Assert.*;

import com.bean.MediaItem;
import com.http.HttpRequest;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Robolectric runs these tests under the plain android.app.Application instead of the manifest's
 * application, so the app's own start-up code never runs here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilRulesTest {

	/** The play list sent to the toy's queue is well-formed XML and parses back to the same tracks. */
	@Test
	public void playListXmlRoundTrip() throws Exception {
		List<MediaItem> list = new ArrayList<MediaItem>();
		list.add(new MediaItem("101", "小星星", "http://h/101.mp3", "", "", "歌词"));
		// The second title holds an ampersand and angle brackets, the characters the writer has to
		// escape for the output to parse.
		list.add(new MediaItem("102", "Tom & Jerry <1>", "http://h/102.mp3", "", "", "lrc"));
		String xml = AppendListUtils.ListToString(list);
		// The JDK DOM builder throws on XML that is not well-formed, so this parse alone checks
		// the escaping.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		// Item 1 is the second track's Metadata element. The parser decodes its text once, yet the
		// text still shows &amp; and &lt;, so the title was escaped twice: once inside the inner
		// markup and once for the outer document.
		assertTrue(doc.getElementsByTagName("Metadata").item(1).getTextContent()
				.contains("<dc:title>Tom &amp; Jerry &lt;1&gt;</dc:title>"));
		List<MediaItem> back = AppendListUtils.StringToList(xml);
		assertEquals(2, back.size());
		assertEquals("102", back.get(1).getMediaId());
		assertEquals("Tom & Jerry <1>", back.get(1).getMediaName());
		// The third constructor argument, the URL, comes back through getMediaSummary.
		assertEquals("http://h/102.mp3", back.get(1).getMediaSummary());
		assertEquals("lrc", back.get(1).getMediaLrc());
	}

	/** Age in whole years: one less until this year's birthday; a child born this year is 0. */
	@Test
	public void ageCountsTheBirthdayOfThisYear() {
		// Dates are taken from today so the test holds on any day; the month is passed as Calendar
		// gives it, zero-based.
		Calendar now = Calendar.getInstance();
		int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH), d = now.get(Calendar.DAY_OF_MONTH);
		assertEquals(5, TextUtils.getAge(y - 5, m, d));
		// The same month and day plus one, five years back, is a birthday not yet reached this
		// year, so the age is 4, not 5.
		assertEquals(4, TextUtils.getAge(y - 5, m, d + 1));
		assertEquals(0, TextUtils.getAge(y, m, d));
	}

	/** Paths grouped by folder, in order: group number to its count of paths, the last group too. */
	@Test
	public void listCountHoldsEveryFolder() {
		// Two paths share /sd/song and one lies in /sd/story, so groups are numbered from 1 in
		// list order: group 1 counts 2 and group 2 counts 1.
		HashMap<Integer, Integer> groups = TextUtils.getListCount(Arrays.asList("/sd/song/a.mp3", "/sd/song/b.mp3", "/sd/story/c.mp3"));
		assertEquals(Integer.valueOf(2), groups.get(1));
		assertEquals(Integer.valueOf(1), groups.get(2));
	}

	/** Web-service answers are JSON wrapped in a tempuri.org string element; anything else gives "". */
	@Test
	public void subresultUnwrapsTheAnswer() {
		assertEquals("{\"a\":[1]}", HttpRequest.subresult(
				"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">{\"a\":[1]}</string>"));
		// A reply without the string wrapper, such as an HTML error page, gives the empty string
		// rather than null.
		assertEquals("", HttpRequest.subresult("<html>error</html>"));
	}
}
