/*
 * Shows community posts with the author's name, the time, a summary and an image loaded through
 * BaseApplication.bitmapUtils from the user's head path. Tapping a post opens RadioActivity,
 * passing the author's name, head image, community id as "userid", age and sex as extras.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.RadioActivity;
import com.bean.CommunityItem;
import com.example.toys.R;
import com.main.BaseApplication;

import java.util.ArrayList;

public class CommunityAdapter extends BaseAdapter{

	private LayoutInflater inflater = null;  //子项布局加载器
	private Context context;  //界面上下文对象
	private ArrayList<CommunityItem> arrayList;
	
	public CommunityAdapter(Context context,ArrayList<CommunityItem> arrayList) {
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
		// getItem returns null and getItemId returns 0 for every position; the click listener
		// reads arrayList directly instead.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup arg2) {
		CommunityViewHolder classViewHolder = null;
		if(contentView == null) {
			contentView = inflater.inflate(R.layout.community_item, null);
			classViewHolder = new CommunityViewHolder();
			classViewHolder.userHead = (ImageView) contentView.findViewById(R.id.community_user);
			classViewHolder.username = (TextView) contentView.findViewById(R.id.community_username);
			classViewHolder.time = (TextView) contentView.findViewById(R.id.community_time);
			classViewHolder.imageView = (ImageView) contentView.findViewById(R.id.community_image);
			classViewHolder.summary = (TextView) contentView.findViewById(R.id.community_summary);
			// The holder caches the five views found at inflation, so recycled rows skip
			// findViewById.
			contentView.setTag(classViewHolder);
		}else {
			classViewHolder = (CommunityViewHolder) contentView.getTag();
		}
		//显示图片
		BaseApplication.bitmapUtils.display(classViewHolder.imageView,arrayList.get(position).getUserHead(),BaseApplication.mConfig);
		
		classViewHolder.username.setText(arrayList.get(position).getUsername());
		classViewHolder.time.setText(arrayList.get(position).getTime());
		classViewHolder.summary.setText(arrayList.get(position).getSummary());
		
		// A fresh listener on each bind keeps the captured position in step with the recycled
		// row's current data.
		contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(context,RadioActivity.class);
				intent.putExtra("username", arrayList.get(position).getUsername());
				intent.putExtra("userhead", arrayList.get(position).getUserHead());
				// The community id is sent under the "userid" key.
				intent.putExtra("userid", arrayList.get(position).getCommunityId());
				intent.putExtra("age", arrayList.get(position).getAge());
				intent.putExtra("sex", arrayList.get(position).getSex());
				context.startActivity(intent); 
			}
		});
		
		return contentView;
	}

	
	private class CommunityViewHolder{
		TextView username;
		TextView time;
		/**
		 * userHead is looked up at inflation, while the head picture path is displayed in
		 * imageView.
		 */
		ImageView userHead;
		ImageView imageView;
		ImageView mediaCollect;
		TextView summary;
	}
}
