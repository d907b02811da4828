/*
 * Lists the user's collected media, each with an image and a name. Tapping the play icon opens a
 * confirm dialog. On confirmation, and only if GetUUID succeeds, a delete request is sent, the
 * entry is removed from the list and the view is refreshed. Tapping a row appends the entry to
 * MainActivity.urls and broadcasts "media_list_append" when no queued item matches its path, then
 * plays it. Row images are loaded through BaseApplication.bitmapUtils. The adapter also holds a
 * path-keyed LRU bitmap cache with a rounded portrait as its default.
 */
package com.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MainActivity;
import com.bean.CollectionItem;
import com.bean.MediaItem;
import com.example.toys.R;
import com.http.HttpRequest;
import com.main.BaseApplication;
import com.util.ImageRoundCorner;

import java.util.ArrayList;

public class CollectionAdapter extends BaseAdapter{

	private LayoutInflater inflater = null;  //子项布局加载器
	private Context context;  //界面上下文对象
	private ArrayList<CollectionItem> arrayList;
	private LruCache<String, Bitmap> mLruCache;
    private String TAG = "CollectionAdapter";
    private ListView mListView;
	
	public CollectionAdapter(Context context,ListView listView,ArrayList<CollectionItem> arrayList) {
		this.arrayList = arrayList;
		this.context = context;
		this.mListView = listView;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
		//初始化图片缓存集合
		//获取手机最大允许的缓存空间
		int maxMemory = (int) Runtime.getRuntime().maxMemory()/1024;
		//图片缓存占最大可用内存的九分之一
		int cacheSize = maxMemory/9;
		// Sized in kilobytes at one ninth of the heap limit; sizeOf reports each bitmap in the
		// same unit so the totals compare.
		mLruCache = new LruCache<String,Bitmap>(cacheSize){
			@Override
			protected int sizeOf(String key, Bitmap value) {
				//返回当前存入的图片的字节数（单位是kb）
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
	public int getCount() {  //获得列表的长度
		return arrayList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// getItem returns null and getItemId returns 0 for every position; the listeners read
		// arrayList directly.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		collectionViewHolder collectionViewHolder = null;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.collection_item, null);
			collectionViewHolder = new collectionViewHolder();
			collectionViewHolder.collectionImage = (ImageView) convertView.findViewById(R.id.collection_image);
			collectionViewHolder.collectionName = (TextView) convertView.findViewById(R.id.collection_name);
			collectionViewHolder.collectionSummary = (TextView) convertView.findViewById(R.id.collection_summary);
			collectionViewHolder.collectionPlay = (ImageView) convertView.findViewById(R.id.collection_play);
			convertView.setTag(collectionViewHolder);
		}else {
			collectionViewHolder = (collectionViewHolder) convertView.getTag();
		}
		// A new listener is attached on every bind, so the captured position matches the row's
		// current data after recycling.
		collectionViewHolder.collectionPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				final AlertDialog.Builder builder = new AlertDialog.Builder(context);
	            builder.setMessage(R.string.cancel_collect_title);
	            //填充对话框的标题
	            builder.setTitle(R.string.cancel_collect_warming);
	            //为对话框设置一个正面的按钮
	            builder.setPositiveButton(R.string.btn_next, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                //取消收藏并从列表中移除
					if (BaseApplication.getInstance().GetUUID(context)) {
						HttpRequest.DeleteCollectList(BaseApplication.RemoteDevice.getDetails().getUuid(), arrayList.get(position).getCollectionId(), arrayList.get(position).getCollectionPath(), context);
						// Removing shifts later entries down by one; notifyDataSetChanged rebinds
						// the visible rows so their listeners capture the new positions.
						arrayList.remove(position);
						notifyDataSetChanged();
					}
	            }
	            });
	            //为对话框设置一个负面的按钮
	            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            }
	            });
	            //使用builder创建出对话框对象
	            AlertDialog dialog = builder.create();
	          //显示对话框
	            dialog.show(); 
			}
		});
		//显示图片
		BaseApplication.bitmapUtils.display(collectionViewHolder.collectionImage,arrayList.get(position).getCollectionImage(),BaseApplication.mConfig);
		collectionViewHolder.collectionName.setText(arrayList.get(position).getCollectionName());
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MediaItem musicSong = new MediaItem(arrayList.get(position).getCollectionId(),arrayList.get(position).getCollectionName(),arrayList.get(position).getCollectionPath(),arrayList.get(position).getCollectionImage(),"",arrayList.get(position).getCollectionsummary());
				boolean isflag = false;
				// Scans the whole queue without stopping at the first match; any item whose
				// getMediaSummary equals this entry's collection path counts as already queued.
				for (int i = 0; i < MainActivity.urls.size(); i++) {
					if (MainActivity.urls.get(i).getMediaSummary().equals(arrayList.get(position).getCollectionPath())) {
						isflag = true;
					}
				}
				if (!isflag) {
					// appendUrls is reset to hold only the new item, so the broadcast announces
					// just that item while urls keeps its earlier entries.
					MainActivity.appendUrls.clear();
					MainActivity.appendUrls.add(musicSong);
					MainActivity.urls.add(musicSong);
					context.sendBroadcast(new Intent("media_list_append"));
					MainActivity.isSendList = true;
				}
				// The item is played even when it was already in the queue.
				MainActivity.getinstence().playMedia(musicSong);
			}
		});
		return convertView;
	}

	private class collectionViewHolder{
		TextView collectionName;
		ImageView collectionImage;
		ImageView collectionPlay;
		TextView collectionSummary;
	}
	
	/**
	 * Shows the cached bitmap for the path if there is one, otherwise the portrait drawable with
	 * its corners rounded at radius 10.
	 */
	private void setImageForImageView(final String imagePath,ImageView imageView){
		Bitmap bitmap = getBitmapFromLruCache(imagePath);
		if(bitmap != null){
			imageView.setImageBitmap(bitmap);
		}else{
			BitmapDrawable drawable =(BitmapDrawable) context.getResources().getDrawable(R.drawable.portrait);
			bitmap = ImageRoundCorner.toRoundCorner(drawable.getBitmap(), 10);
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Puts a bitmap only when the key has no cached entry yet, so an existing bitmap is never
	 * replaced.
	 */
	public void addBitmapToLruCache(String key,Bitmap bitmap){
		if(getBitmapFromLruCache(key) == null){
			mLruCache.put(key, bitmap);
		}
	}
	
	public Bitmap getBitmapFromLruCache(String key){
		return mLruCache.get(key);
	}
	
	private void dialog() {
	}
}
