/*
 * Robolectric tests of lyrics. One builds MediaPlayActivity, feeds it its UI-update broadcasts and
 * checks which lyric line the LrcView draws at its vertical centre as the play position moves. The
 * other checks how DefaultLrcParser handles a line with several time tags and an untagged line.
 */
package com.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.activity.MainActivity;
import com.activity.ToyTestBase;
import com.activity.MediaPlayActivity;
import com.bean.MediaItem;
import com.example.toys.R;
import com.lg.lrcview_master.DefaultLrcParser;
import com.lg.lrcview_master.LrcRow;
import com.lg.lrcview_master.LrcView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCanvas;

public class LrcViewTest extends ToyTestBase {

	/** 当前行画在正中 */
	private static String centreLine(LrcView v) {
		// Draws the view onto an offscreen canvas so that ShadowCanvas records each drawText call
		// with its coordinates.
		Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		v.draw(c);
		ShadowCanvas s = shadowOf(c);
		// The result is the first text whose y equals half the height exactly. The current line's
		// baseline must land on height / 2f with no rounding, and null means no text was drawn
		// there.
		for (int i = 0; i < s.getTextHistoryCount(); i++)
			if (s.getDrawnTextEvent(i).y == v.getHeight() / 2f)
				return s.getDrawnTextEvent(i).text;
		return null;
	}

	@Test
	public void theLyricsOfATrackShowAndFollowThePosition() throws Exception {
		MediaItem song = new MediaItem();
		song.setMediaId("101");
		song.setMediaName("小星星");
		song.setMediaSummary("http://app.vendor.example/Themes/media/101.mp3");
		// The track goes into the static MainActivity.urls list before the activity is built,
		// under the same name the activity gets as its storyname extra.
		MainActivity.urls.add(song);
		MediaPlayActivity play = Robolectric.buildActivity(MediaPlayActivity.class,
				new Intent().putExtra("storyname", "小星星")).setup().get();
		LrcView lrc = play.findViewById(R.id.lrc_view);
		// One Intent serves both broadcasts; putExtra overwrites current_position, so the second
		// differs only in position, 00:00:00 then 00:00:06.
		Intent status = new Intent("success_update_ui").putExtra("filename", song.getMediaSummary())
				.putExtra("total_length", "00:00:20");
		// 没有歌词地址：Get_MediaInfo 查到后下载、解析、显示
		play.sendBroadcast(status.putExtra("current_position", "00:00:00"));
		until(() -> "一闪一闪亮晶晶".equals(centreLine(lrc)));
		play.sendBroadcast(status.putExtra("current_position", "00:00:06"));
		// Six seconds in, the centred text must have moved to the second lyric line, which shows
		// the view follows the reported position.
		until(() -> "满天都是小星星".equals(centreLine(lrc)));
	}

	@Test
	public void aLineMayCarrySeveralTimes() {
		// Trace: the first line has two tags and gives rows at 9000 ms and 1500 ms; ".5" is read
		// as 500 ms and ".250" as 250 ms. The untagged line gives no row. The rows come back
		// sorted by time: one (1500), two (4250), one (9000).
		List<LrcRow> rows = DefaultLrcParser.getIstance().getLrcRows("[00:09.00][00:01.5]one\n[00:04.250]two\nno tag");
		assertEquals(3, rows.size());
		assertEquals(1500, rows.get(0).time);
		assertEquals(4250, rows.get(1).time);
		assertEquals("one", rows.get(2).content);
	}
}
