/*
 * Shows a list of MediaItem entries as numbered text rows and opens the player for a row when it
 * is tapped. getView fills the summary text on a recycled or new row, then attaches a click
 * listener bound to that position. The click passes the item's media id to MediaPlayActivity under
 * "storyid" and records the item's string form through BaseApplication.insertRecent before
 * starting the activity.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.MediaPlayActivity;
import com.bean.MediaItem;
import com.example.toys.R;
import com.main.BaseApplication;

import java.util.ArrayList;

public class OfficialBroadcastAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<MediaItem> arrayList;
	private ListView listView;
	
	public OfficialBroadcastAdapter(Context context, ListView listView, ArrayList<MediaItem> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
		this.listView = listView;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View arg1, ViewGroup arg2) {
		MediaViewHolder holder;
		// New rows are inflated from medialist_item and their views stored in the tag; recycled
		// rows reuse the stored holder.
		if (arg1 == null) {
			holder = new MediaViewHolder();
			arg1 = inflater.inflate(R.layout.medialist_item, null);

			holder.mediaSummary = (TextView) arg1.findViewById(R.id.media_summary);
			holder.mediaCollect = (ImageView) arg1.findViewById(R.id.media_collect_btn);
			holder.mediaDownload = (ImageView) arg1.findViewById(R.id.media_download_btn);

			arg1.setTag(holder);
		} else {
			holder = (MediaViewHolder) arg1.getTag();
		}
		// Numbering starts at 0, so the first row reads "0、name(summary)".
		holder.mediaSummary.setText(position + "、" + arrayList.get(position).getMediaName() + "(" + arrayList.get(position).getMediaSummary() + ")");
		// The listener is replaced on each bind so a recycled row opens the item now shown, not
		// the one it showed before.
		arg1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Toast.makeText(context, "点击了"+position, Toast.LENGTH_LONG).show();
				Intent intent = new Intent(context, MediaPlayActivity.class);
				Bundle bundle =new Bundle();
				// MediaPlayActivity receives the chosen item by its media id under the "storyid"
				// key.
				bundle.putString("storyid", arrayList.get(position).getMediaId());
				intent.putExtras(bundle);
				// The item is saved to the recent list before the player starts, so it is recorded
				// even if the activity fails to open.
				BaseApplication.getInstance().insertRecent(arrayList.get(position).toString());
				context.startActivity(intent);
			}
		});
		return arg1;
	}

	private class MediaViewHolder {
		TextView mediaSummary;
		ImageView mediaCollect;
		ImageView mediaDownload;
		ImageView mediaEnjoy;
	}
}
