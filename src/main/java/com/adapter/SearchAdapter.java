/*
 * Shows each MediaItem's name as a single black text row, reusing recycled rows through a tag-held
 * ViewHandler.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bean.MediaItem;
import com.example.toys.R;

import java.util.List;

public class SearchAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<MediaItem> list;

	public SearchAdapter(Context context, List<MediaItem> list) {

		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private class ViewHandler {
		TextView title;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder is created and tagged only when a new row is inflated. Recycled rows read it
		// back from their tag.
		ViewHandler handler = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.musiclist, null);
			handler = new ViewHandler();
			handler.title = (TextView) convertView.findViewById(R.id.tv_music_name);
			convertView.setTag(handler);
		} else {
			handler = (ViewHandler) convertView.getTag();
		}
		handler.title.setText(list.get(position).getMediaName());
		// The colour is set again on every bind, so every reused row shows black text.
		handler.title.setTextColor(Color.BLACK);
		return convertView;
	}

}
