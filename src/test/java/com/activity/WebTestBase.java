package com.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

/** Screens fed by the web-service stand-in: what their lists show. */
public abstract class WebTestBase extends ToyTestBase {
	/** The texts of every row the list's adapter draws, each followed by '|'. */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			text(list.getAdapter().getView(i, null, list), sb);
		return sb.toString();
	}

	private static void text(View v, StringBuilder sb) {
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('|');
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			text(((ViewGroup) v).getChildAt(i), sb);
	}
}
