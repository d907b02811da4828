/*
 * Binds home-screen sections to rows of three thumbnails with captions plus a "more" area; each
 * section is a HomeItem with a title and three media entries. Tapping a thumbnail turns its entry
 * into a MediaItem and adds it to MainActivity's shared queue when its path is not already there.
 * It then announces the addition by broadcast and starts playback. Tapping the "more" area maps
 * the section title to a tab number in setPagenum, then switches MainActivity's tab and title in
 * setpage, so setPagenum must run first.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.MainActivity;
import com.bean.HomeItem;
import com.bean.MediaItem;
import com.example.toys.R;
import com.main.BaseApplication;

import java.util.ArrayList;

public class HomeAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private ArrayList<HomeItem> arrayList;
	/**
	 * Tab chosen by the last "more" tap; setPagenum writes it and setpage reads it.
	 */
	private int pagenum;
	private Context context;

	public HomeAdapter(Context context, ArrayList<HomeItem> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return arrayList.size();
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
		homeViewHolder holder;
		// Views are inflated and cached only for a new row. A recycled row reuses the holder in
		// its tag, so every field below is set again on each bind.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.home_item, null);
			holder = new homeViewHolder();
			holder.title = (TextView) contentView.findViewById(R.id.txt_name);
			
			holder.textView1 = (TextView) contentView
					.findViewById(R.id.class_txt1);
			holder.textView2 = (TextView) contentView
					.findViewById(R.id.class_txt2);
			
			holder.textView3 = (TextView) contentView
					.findViewById(R.id.class_txt3);
			holder.imageView1 = (ImageView) contentView
					.findViewById(R.id.class_img1);
			holder.imageView2 = (ImageView) contentView
					.findViewById(R.id.class_img2);
			holder.imageView3 = (ImageView) contentView
					.findViewById(R.id.class_img3);
			holder.layout = (RelativeLayout) contentView
					.findViewById(R.id.layout_more);

			contentView.setTag(holder);
		} else {
			holder = (homeViewHolder) contentView.getTag();
		}
		BaseApplication.bitmapUtils.display(holder.imageView1,
				arrayList.get(position).getImage1(),BaseApplication.mConfig);
		BaseApplication.bitmapUtils.display(holder.imageView2,
				arrayList.get(position).getImage2(),BaseApplication.mConfig);
		BaseApplication.bitmapUtils.display(holder.imageView3,
				arrayList.get(position).getImage3(),BaseApplication.mConfig);

		// Listeners are replaced on every bind so that a recycled row acts on its current
		// position, which each listener captures as a final.
		holder.layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String title = arrayList.get(position).getTitle();
				setPagenum(title);
				setpage(title);
			}
		});
		holder.imageView1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				String title = arrayList.get(position).getTitle();
				MediaItem mediaItem = new MediaItem(
						arrayList.get(position).getId1(), arrayList.get(position).getName1(),arrayList.get(position).getPath1(), arrayList.get(position).getImage1(),"",arrayList.get(position).getIcon1());
				boolean isContain = false;
				// Scans the whole queue for an item whose summary equals this entry's path. A
				// match only skips the append; the item still plays below.
				for(int i=0;i<MainActivity.urls.size();i++)
		   		{
		   			if (MainActivity.urls.get(i).getMediaSummary().equals(arrayList.get(position).getPath1()))
					{
						isContain = true;
					}
		   		}
		   		// A new item goes to the end of urls, while appendUrls is reset to hold just that
		   		// item, so the media_list_append receiver gets only the addition. isSendList is
		   		// then raised.
		   		if (!isContain)
		   		{
		   			MainActivity.urls.add(mediaItem);
		   			MainActivity.appendUrls.clear();
					MainActivity.appendUrls.add(mediaItem);
					context.sendBroadcast(new Intent("media_list_append"));
					MainActivity.isSendList = true;
		   		}
				
				MainActivity.getinstence().playMedia(mediaItem);
			}
		});
		// Same steps as the first thumbnail, using the second entry's id, name, path, image and
		// icon.
		holder.imageView2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				String title = arrayList.get(position).getTitle();
				MediaItem mediaItem = new MediaItem(
						arrayList.get(position).getId2(), arrayList.get(position).getName2(),arrayList.get(position).getPath2(), arrayList.get(position).getImage2(),"",arrayList.get(position).getIcon2());
				boolean isContain = false;
				for(int i=0;i<MainActivity.urls.size();i++)
		   		{
		   			if (MainActivity.urls.get(i).getMediaSummary().equals(arrayList.get(position).getPath2()))
					{
						isContain = true;
					}
		   		}
		   		if (!isContain)
		   		{
		   			MainActivity.urls.add(mediaItem);
		   			MainActivity.appendUrls.clear();
					MainActivity.appendUrls.add(mediaItem);
					context.sendBroadcast(new Intent("media_list_append"));
					MainActivity.isSendList = true;
		   		}
				
				MainActivity.getinstence().playMedia(mediaItem);
			}
		});
		// Same steps again, for the third entry.
		holder.imageView3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				String title = arrayList.get(position).getTitle();
				MediaItem mediaItem = new MediaItem(
						arrayList.get(position).getId3(), arrayList.get(position).getName3(),arrayList.get(position).getPath3(), arrayList.get(position).getImage3(),"",arrayList.get(position).getIcon3());
				boolean isContain = false;
				for(int i=0;i<MainActivity.urls.size();i++)
		   		{
		   			if (MainActivity.urls.get(i).getMediaSummary().equals(arrayList.get(position).getPath3()))
					{
						isContain = true;
					}
		   		}
		   		if (!isContain)
		   		{
		   			MainActivity.urls.add(mediaItem);
		   			MainActivity.appendUrls.clear();
					MainActivity.appendUrls.add(mediaItem);
					context.sendBroadcast(new Intent("media_list_append"));
					MainActivity.isSendList = true;
		   		}
				
				MainActivity.getinstence().playMedia(mediaItem);
			}
		});
		holder.title.setText(arrayList.get(position).getTitle());
		holder.textView1.setText(arrayList.get(position).getName1());
		holder.textView2.setText(arrayList.get(position).getName2());
		holder.textView3.setText(arrayList.get(position).getName3());

		return contentView;
	}

	private class homeViewHolder {
		ImageView imageView1;
		ImageView imageView2;
		ImageView imageView3;
		RelativeLayout layout;
		TextView textView1;
		TextView textView2;
		TextView textView3;
		TextView title;
	}

	/**
	 * Compares the title with localized resource strings: the class title gives 1, broadcast gives
	 * 2, story gives 3, and any other title falls through to 7. For example, a title equal to
	 * R.string.home_story sets pagenum to 3.
	 */
	private void setPagenum(String title) {
		if (title.equals(context.getString(R.string.home_class))) {
			pagenum = 1;
		} else if (title.equals(context.getString(R.string.home_broadcast))) {
			pagenum = 2;
		} else if (title.equals(context.getString(R.string.home_story))) {
			pagenum = 3;
		} else {
			pagenum = 7;
		}
	}

	/**
	 * Switches MainActivity's tab host to pagenum, and clears the application's isSDcard flag
	 * first when pagenum is 7. The title is set both before and after the switch, so the clicked
	 * title is the final text even if the tab change writes to it.
	 */
	private void setpage(String title) {
		MainActivity.title.setText(title);
		switch (pagenum) {
		case 1:
			MainActivity.tabhost.setCurrentTab(1);
			break;
		case 2:
			MainActivity.tabhost.setCurrentTab(2);
			break;
		case 3:
			MainActivity.tabhost.setCurrentTab(3);
			break;
		case 7:
			BaseApplication.getInstance().isSDcard = false;
			MainActivity.tabhost.setCurrentTab(7);
			break;
		}
		MainActivity.title.setText(title);
	}
}
