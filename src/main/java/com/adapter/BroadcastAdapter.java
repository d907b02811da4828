/*
 * Shows a grid of users with names and images, and opens MediaListActivity for the tapped user.
 * Rows are first bound with a cached bitmap or a rounded default icon. Real images are decoded
 * from file paths by loadBitmaps on the first scroll callback that reports visible items, and
 * again whenever scrolling settles. Each decoded bitmap is pushed into the ImageView found by its
 * path tag and stored in an LRU cache keyed by that path. The scroll listener records the visible
 * range in fields that loadBitmaps later reads.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.MediaListActivity;
import com.bean.UserItem;
import com.example.toys.R;
import com.util.ImageRoundCorner;

import java.util.ArrayList;

public class BroadcastAdapter extends BaseAdapter {

	private LayoutInflater inflater = null; // 子项布局加载器
	private Context context; // 界面上下文
	private ArrayList<UserItem> array; // 数据集合
	private GridView mGridView;
	private LruCache<String, Bitmap> mLruCache;
	/**
	 * Makes sure only the first onScroll that reports visible items triggers a load; later loads
	 * wait for the idle state.
	 */
	private boolean isFirstEnterThisActivity = true;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	
	public BroadcastAdapter(){}
	
	public BroadcastAdapter(Context context,GridView gridView,ArrayList<UserItem> array) {
		this.array = array; // 初始化数据集合
		this.context = context; // 获得界面上下文
		// 初始化子项加载器
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mGridView = gridView;
		mGridView.setOnScrollListener(new ScrollListenerImpl());
		// mVisibleItemCount is still 0 here, so the loop in loadBitmaps runs no times and the
		// cache, which is created below, is not touched yet.
		loadBitmaps(0,mVisibleItemCount);
		int maxMemory = (int) Runtime.getRuntime().maxMemory()/1024;
		// The budget is in kilobytes to match sizeOf; with a 262144 KB heap limit the cache holds
		// about 29127 KB of bitmaps.
		int cacheSize = maxMemory/9;
		mLruCache = new LruCache<String,Bitmap>(cacheSize){
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount()/1024;
			}
			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				super.entryRemoved(evicted, key, oldValue, newValue);
			}
		};
	}
	
	@Override
	public int getCount() {
		// 获得列表的长度
		return array.size();
	}

	@Override
	public Object getItem(int arg0) {
		return array.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		UserViewHolder holder = null;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.user_item, null);
			holder = new UserViewHolder();
			holder.UserImage = (ImageView) convertView
					.findViewById(R.id.User_img);
			holder.UserName = (TextView) convertView
					.findViewById(R.id.User_name);
			convertView.setTag(holder);
		} else {
			holder = (UserViewHolder) convertView.getTag();
		}
		// The path tag lets loadBitmaps find this row's ImageView through findViewWithTag once the
		// decoded bitmap is ready.
		holder.UserImage.setTag(array.get(position).getUserImage());

		setImageForImageView(array.get(position).getUserImage(), holder.UserImage);
		
		holder.UserName.setText(array.get(position).getUserName());
		holder.UserImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Toast.makeText(context, "点击了" + position, Toast.LENGTH_LONG).show();
				Intent intent = new Intent(context,MediaListActivity.class);
				Bundle bundle1 = new Bundle();
				// Passes the tapped user's id to MediaListActivity under the "userid" key.
				bundle1.putInt("userid", array.get(position).getUserId());
				intent.putExtras(bundle1);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private class UserViewHolder {
		ImageView UserImage;
		TextView UserName;
	}


	/**
	 * Shows the cached bitmap for the path if there is one, otherwise the app icon with rounded
	 * corners; it never decodes the file itself.
	 */
	private void setImageForImageView(final String imagePath,ImageView imageView){
	
		Bitmap bitmap = getBitmapFromLruCache(imagePath);
		if(bitmap != null){
			imageView.setImageBitmap(bitmap);
		}else{
			BitmapDrawable drawable =(BitmapDrawable) context.getResources().getDrawable(R.drawable.app_icon);
			bitmap = ImageRoundCorner.toRoundCorner(drawable.getBitmap(), 10);
			imageView.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * An existing entry for the key is kept, not replaced. A null bitmap (an image that is missing
	 * or cannot be decoded) is not cached.
	 */
	public void addBitmapToLruCache(String key,Bitmap bitmap){
		if(bitmap != null && getBitmapFromLruCache(key) == null){
			mLruCache.put(key, bitmap);
		}
	}
	
	public Bitmap getBitmapFromLruCache(String key){
		return mLruCache.get(key);
	}
	
	private void loadBitmaps(int firstVisibleItem,int visibleItemCount){
		try {
			int count = 0;
			//定位加载的图片路径
			int location = firstVisibleItem;
			// Widens the range by one row above the first visible one, capped at the list size;
			// for first 4 and count 6 the loop covers positions 3 through 9.
			if(location!=0){
				location = location-1;
				visibleItemCount = visibleItemCount +1;
			}
			if(location + visibleItemCount > array.size()){
				
				count = array.size();
			}else{
				count = location + visibleItemCount;
			}
			for(int i=location;i<count;i++){
				String imagePath = "";
				if(array.get(i)!=null){
					
					imagePath = array.get(i).getUserImage();
				}
				Bitmap bitmap = getBitmapFromLruCache(imagePath);
				if(bitmap == null){
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					// Decodes at reduced resolution to limit memory; a failed decode yields null,
					// which is neither shown nor cached.
					options.inSampleSize = 5;
					bitmap = BitmapFactory.decodeFile(imagePath,options);
					ImageView imageView = (ImageView) mGridView.findViewWithTag(imagePath);
					if(imageView != null && bitmap != null){
						imageView.setImageBitmap(bitmap);
					}
					addBitmapToLruCache(imagePath, bitmap);
				}else{
					ImageView imageView = (ImageView) mGridView.findViewWithTag(imagePath);
					if(imageView != null && bitmap != null){
						imageView.setImageBitmap(bitmap);
					}
				}
				
			}
		} catch (Exception e) {
			// Any exception ends the whole pass, so rows after the failing one stay unloaded until
			// the next idle scroll.
			e.printStackTrace();
		}
		
	}
	
	private class ScrollListenerImpl implements AbsListView.OnScrollListener{

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;
			//第一次进入界面的时候直接加载可见的图片
			if(isFirstEnterThisActivity&&visibleItemCount>0){
				loadBitmaps(firstVisibleItem, visibleItemCount);
				isFirstEnterThisActivity = false;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Decoding only when scrolling stops means rows passed during a fling are not decoded;
			// the range used is the one last recorded by onScroll.
			if(scrollState == SCROLL_STATE_IDLE){
				loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
			}
		}
		
	}
	
}
