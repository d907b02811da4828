/*
 * Lists stored messages, with read ones in grey. A tap marks the message read in the database, in
 * the in-memory item and on screen, then shows it in a dialog.
 */
package com.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bean.MessageItem;
import com.db.DatabaseHelper;
import com.example.toys.R;
import com.util.Consts;

import java.util.HashMap;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
	private List<MessageItem> list;
	private LayoutInflater inflater;
	private Context context;

	public MessageAdapter(Context context, List<MessageItem> list) {
		this.context = context;
		this.list = list;
		this.inflater = (LayoutInflater) context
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

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		ViewHandler handler;
		// Views are inflated once per new row and cached in the tag; recycled rows reuse them.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.message_item, null);
			handler = new ViewHandler();
			handler.title = (TextView) contentView
					.findViewById(R.id.message_title);
			handler.context = (TextView) contentView
					.findViewById(R.id.message_context);
			handler.time = (TextView) contentView
					.findViewById(R.id.message_time);
			contentView.setTag(handler);
		} else {
			handler = (ViewHandler) contentView.getTag();
		}
		handler.title.setText(list.get(position).getTitle());
		handler.context.setText(list.get(position).getContext());
		handler.time.setText(list.get(position).getTime());
		// Both colour branches are needed because a recycled row still carries the colours of the
		// row it showed before.
		if (list.get(position).isIsreaded()) {
			handler.time.setTextColor(Color.GRAY);
			handler.title.setTextColor(Color.GRAY);
			handler.context.setTextColor(Color.GRAY);
		} else {
			handler.time.setTextColor(Color.BLACK);
			handler.title.setTextColor(Color.BLACK);
			handler.context.setTextColor(Color.BLACK);
		}

		// The holder is copied to a final local so the click listener, rebuilt on each bind, can
		// grey this row's views.
		final ViewHandler handlerRef = handler;
		contentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				DatabaseHelper db = new DatabaseHelper(context, null, null, Consts.DB_VERSION);
				HashMap<String, String> hashmap = new HashMap<String, String>();
				hashmap.put("isread", "1");

				handlerRef.time.setTextColor(Color.GRAY);
				handlerRef.title.setTextColor(Color.GRAY);
				handlerRef.context.setTextColor(Color.GRAY);

				// Asks DatabaseHelper.update to set isread to 1 in message_table, keyed by
				// messageID with this item's id. It then flags the item itself so later binds of
				// this row draw it grey.
				db.update("message_table", "messageID", list
						.get(position).getId(), hashmap);
				list.get(position).setIsreaded(true);

				// The dialog repeats the title and content. Its single button has no listener, so
				// pressing it only closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				builder.setTitle(list.get(position).getTitle())
						.setMessage(list.get(position).getContext())
						.setPositiveButton("确定", null).create().show();

			}
		});

		return contentView;
	}

	private class ViewHandler {
		TextView title;
		TextView context;
		TextView time;
	}

}
