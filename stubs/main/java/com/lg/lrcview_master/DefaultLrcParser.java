// Stand-in for the lrcview library's DefaultLrcParser: parses "[mm:ss.xx]text" lines into LrcRows.
package com.lg.lrcview_master;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefaultLrcParser {
	private static final DefaultLrcParser INSTANCE = new DefaultLrcParser();
	private static final Pattern TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

	public static DefaultLrcParser getIstance() {
		return INSTANCE;
	}

	/** 一行可带多个时间标签；[ti:..] 之类的标签行被跳过；按时间排序 */
	public List<LrcRow> getLrcRows(String lrc) {
		List<LrcRow> rows = new ArrayList<LrcRow>();
		if (lrc == null) {
			return rows;
		}
		for (String line : lrc.split("\r?\n")) {
			Matcher m = TAG.matcher(line);
			List<Integer> times = new ArrayList<Integer>();
			int end = 0;
			while (m.find() && m.start() == end) {
				int ms = (Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 1000;
				if (m.group(3) != null) {
					ms += (int) (Integer.parseInt(m.group(3)) * Math.pow(10, 3 - m.group(3).length()));
				}
				times.add(ms);
				end = m.end();
			}
			String text = line.substring(end).trim();
			for (int t : times) {
				rows.add(new LrcRow(t, text));
			}
		}
		Collections.sort(rows);
		return rows;
	}
}
