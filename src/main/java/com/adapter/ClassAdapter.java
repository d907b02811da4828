/*
 * Lists class items, each with an image, a name and a collect toggle. The toggle asks
 * BaseApplication whether the item is collected. Once GetUUID succeeds, it sends an add or delete
 * request through HttpRequest and swaps the icon. Tapping a row replaces the shared queues
 * MainActivity.urls and appendUrls with up to 50 items starting near the tapped one, broadcasts
 * "media_list_append", then plays the tapped item through MainActivity.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.MainActivity;
import com.bean.ClassItem;
import com.bean.MediaItem;
import com.example.toys.R;
import com.http.HttpRequest;
import com.main.BaseApplication;
import com.util.Util;

import java.util.ArrayList;

public class ClassAdapter extends BaseAdapter{

	private LayoutInflater inflater = null;  //子项布局加载器
	private Context context;  //界面上下文对象
	private ArrayList<ClassItem> arrayList;
	
	public ClassAdapter(Context context,ArrayList<ClassItem> arrayList) {
		this.arrayList = arrayList;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {  //获得列表的长度
		return arrayList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// getItem always returns null and getItemId always returns 0, so callers can only reach
		// the data through arrayList by position.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup arg2) {
		ClassViewHolder classViewHolder = null;
		if(contentView == null) {
			contentView = inflater.inflate(R.layout.class_item, null);
			classViewHolder = new ClassViewHolder();
			classViewHolder.imageView = (ImageView) contentView.findViewById(R.id.classitem_image);
			classViewHolder.name = (TextView) contentView.findViewById(R.id.classitem_name);
			contentView.setTag(classViewHolder);
		}else {
			classViewHolder = (ClassViewHolder) contentView.getTag();
		}
		// Looked up on every bind rather than only at inflation, so the holder field is refreshed
		// for recycled rows too.
		classViewHolder.mediaCollect = (ImageView) contentView.findViewById(R.id.classitem_love);
		if (BaseApplication.getInstance().isCollected(arrayList.get(position).toString())) {
			classViewHolder.mediaCollect.setBackgroundResource(R.drawable.collect1);
		}else {
			classViewHolder.mediaCollect.setBackgroundResource(R.drawable.collect);
		}
		//显示图片
		classViewHolder.imageView.setImageBitmap(Util.getBitmap(context, arrayList.get(position).getClassImage()));;
		
		classViewHolder.mediaCollect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (BaseApplication.getInstance().isCollected(arrayList.get(position).getClassPath())) {
					// When GetUUID returns false, no request is sent and the icon stays as it was.
					if (BaseApplication.getInstance().GetUUID(context)) {
						v.setBackgroundResource(R.drawable.collect);
						HttpRequest.DeleteCollectList(BaseApplication.RemoteDevice.getDetails().getUuid(), arrayList.get(position).getClassId(), arrayList.get(position).getClassPath(), context);
						Toast toast = Toast.makeText(context, "取消收藏", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}else {
					if (BaseApplication.getInstance().GetUUID(context)) {
						HttpRequest.AddCollectList(BaseApplication.RemoteDevice.getDetails().getUuid(), arrayList.get(position).getClassId(), arrayList.get(position).getClassPath(), context);
						v.setBackgroundResource(R.drawable.collect1);
						Toast toast = Toast.makeText(context, "已添加到收藏夹", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			}
		});
		contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MediaItem musicSong = new MediaItem(arrayList.get(position).getClassId(),arrayList.get(position).getClassName(),arrayList.get(position).getClassPath(),arrayList.get(position).getClassImage(),"",arrayList.get(position).getClassLrc());
				ArrayList<MediaItem> items = new ArrayList<MediaItem>();
				// 播放列表最多取50首，从点击的位置开始
				int start = 0;
				int end = arrayList.size();
				// Lists of 50 or fewer are taken whole; with 120 items, tapping 10 takes 10 to 59,
				// while tapping 100 takes 70 to 119 because 120 is less than 150, which keeps the
				// 50-item window inside the list.
				if(arrayList.size() > 50) {
					if(arrayList.size() > 50 && arrayList.size() < position + 50) {
						start = arrayList.size() - 50;
					}else {
						start = position;
						end = position + 50;
					}
				}
				for (int i = start; i < end; i++) {
					MediaItem urlItem = new MediaItem(arrayList.get(i).getClassId(),arrayList.get(i).getClassName(),arrayList.get(i).getClassPath(),arrayList.get(i).getClassImage(),"",arrayList.get(i).getClassLrc());
					items.add(urlItem);
				}
				if (items.size() != 0) {
					// Both queues are cleared and refilled with the same items before the
					// broadcast, so the receiver finds the new window in appendUrls.
					MainActivity.urls.clear();
					MainActivity.urls.addAll(items);
					MainActivity.appendUrls.clear();
					MainActivity.appendUrls.addAll(items);
					context.sendBroadcast(new Intent("media_list_append"));
					MainActivity.isSendList = true;
				}
				// Playback of the tapped item starts whether or not the queues were replaced.
				MainActivity.getinstence().playMedia(musicSong);
			}
		});

		// Prefixing an empty string turns a null name into the text "null" instead of passing null
		// to setText.
		classViewHolder.name.setText (""+arrayList.get(position).getClassName());
		return contentView;
	}

	
	private class ClassViewHolder{
		TextView name;
		ImageView imageView;
		ImageView mediaCollect;
	}
	
}
