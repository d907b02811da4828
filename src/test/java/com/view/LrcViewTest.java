package com.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lg.lrcview_master.DefaultLrcParser;
import com.lg.lrcview_master.LrcRow;
import com.lg.lrcview_master.LrcView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class LrcViewTest {

	/** 当前行画在正中 */
	private static String centreLine(LrcView v) {
		Canvas c = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		v.draw(c);
		ShadowCanvas s = shadowOf(c);
		for (int i = 0; i < s.getTextHistoryCount(); i++)
			if (s.getDrawnTextEvent(i).y == 100)
				return s.getDrawnTextEvent(i).text;
		return null;
	}

	@Test
	public void lyricsFollowThePosition() {
		List<LrcRow> rows = DefaultLrcParser.getIstance()
				.getLrcRows("[ti:song]\n[00:09.00][00:01.5]one\n[00:04.25]two\nno tag\n");
		assertEquals(3, rows.size());
		assertEquals(1500, rows.get(0).time);
		assertEquals("two", rows.get(1).content);
		assertEquals(9000, rows.get(2).time);

		LrcView v = new LrcView(Robolectric.buildActivity(Activity.class).get(), null);
		v.layout(0, 0, 200, 200);
		v.setLrcRows(rows);
		assertEquals("one", centreLine(v));
		v.seekTo(5000, true, false);
		assertEquals("two", centreLine(v));
		v.seekTo(9500, true, false);
		assertEquals("one", centreLine(v));
		v.reset();
		assertEquals(null, centreLine(v));
	}
}
