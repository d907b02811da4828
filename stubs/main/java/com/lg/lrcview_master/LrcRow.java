// Stand-in for the lrcview library's LrcRow: one timed line of lyrics, written from its callers.
package com.lg.lrcview_master;

public class LrcRow implements Comparable<LrcRow> {
	/** 开始时间（毫秒） */
	public int time;
	public String content;

	public LrcRow(int time, String content) {
		this.time = time;
		this.content = content;
	}

	@Override
	public int compareTo(LrcRow o) {
		return Integer.compare(time, o.time);
	}
}
