/*
 * Shows story items in a GridView with a name and an image, and opens MediaListActivity with the
 * story's id when an image is tapped. Images are decoded from local file paths and kept in an
 * LruCache keyed by path. Binding a row only reads that cache and falls back to the app icon. The
 * scroll listener triggers decoding for the visible range on the first scroll that reports visible
 * items and whenever scrolling comes to rest. Each ImageView is tagged with its image path, so
 * loadBitmaps can find the view for a decoded bitmap with findViewWithTag.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.util.Log;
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
import com.bean.StoryItem;
import com.example.toys.R;

import java.util.ArrayList;

public class StoryAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater = null;

    private ArrayList<StoryItem> array;

    private LruCache<String, Bitmap> mLruCache;

    private GridView mGridView;

    /**
     * Visible range last reported by onScroll. It is used by loadBitmaps once scrolling stops.
     */
    private int mFirstVisibleItem;

    private int mVisibleItemCount;

    /**
     * Ensures the initial load happens only once, on the first onScroll that reports visible
     * items.
     */
    private boolean isFirstEnterThisActivity = true;


    public StoryAdapter() {
    }

    public StoryAdapter(Context context, GridView gridView, ArrayList<StoryItem> data) {
        this.array = data;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mGridView = gridView;
        mGridView.setOnScrollListener(new mScrollListener());
        // mVisibleItemCount is still 0 here, so this call loads nothing. The first load comes from
        // onScroll.
        loadBitmaps(0, mVisibleItemCount);
        // Cache capacity is in kilobytes, one ninth of the maximum heap. For example, a 64 MB heap
        // gives 65536 KB and a 7281 KB cache.
        int maxMemory = (int) Runtime.getRuntime().maxMemory() / 1024;
        int mylrucache = maxMemory / 9;
        mLruCache = new LruCache<String, Bitmap>(mylrucache) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts size in kilobytes to match the capacity's unit.
                return bitmap.getByteCount() / 1024;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };

    }

    private class mScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;

            if (isFirstEnterThisActivity && visibleItemCount > 0) {
                loadBitmaps(firstVisibleItem, visibleItemCount);
                isFirstEnterThisActivity = false;
            }

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Decoding waits until scrolling stops, so files are not read while the grid is still
            // moving.
            if (scrollState == SCROLL_STATE_IDLE) {
                loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
            }
        }
    }

    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public Object getItem(int i) {
        return array.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        StoryViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.story_item, null);
            Log.e("test", "" + mVisibleItemCount);

            holder = new StoryViewHolder();
            holder.StoryImage = (ImageView) convertView.findViewById(R.id.Story_img);
            holder.StoryName = (TextView) convertView.findViewById(R.id.Story_name);

            convertView.setTag(holder);
        } else {
            holder = (StoryViewHolder) convertView.getTag();
        }
        // The path tag lets loadBitmaps locate this view later. The tag is reset on every bind, so
        // a recycled view answers only for its current item.
        holder.StoryImage.setTag(array.get(position).getStoryImage());

        // Shows a cached bitmap if there is one. Otherwise it shows the app icon until loadBitmaps
        // decodes the file.
        setImageForImageView(array.get(position).getStoryImage(), holder.StoryImage);
        holder.StoryName.setText(array.get(position).getStoryName());

        holder.StoryImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Toast.makeText(context, "点击了" + position, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(context, MediaListActivity.class);
                Bundle data = new Bundle();
                // The story id is passed under the key "userid".
                data.putInt("userid", array.get(position).getStoryId());
                intent.putExtras(data);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private class StoryViewHolder {
        ImageView StoryImage;
        TextView StoryName;
    }

//下面是图片加载

    private void setImageForImageView(String imagePath, ImageView imageView) {
        Bitmap bitmap = getBitmapFromLruCache(imagePath);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.app_icon));
        }
    }

    /**
     * 将一张图片存储到LruCache中
     * @param key LruCache的键，这里传入图片的路径
     * @param bitmap LruCache的值，这里传入从本地文件解码的Bitmap对象
     */

    public void addBitmapToLruCache(String key,Bitmap bitmap){
        // Stores the bitmap only if the key is absent, so the first bitmap cached for a path is
        // kept.
        if (getBitmapFromLruCache(key)==null){
            mLruCache.put(key,bitmap);
        }
    }

    /**
     * 从LruCache中获取一张图片，如果不存在就返回null
     * @param key LruCache 的键，这里传入图片的路径
     * @return 对应传入键的Bitmap对象或者null
     */
    public Bitmap getBitmapFromLruCache(String key){
        return mLruCache.get(key);
    }

    /**
     * 加载Bitmap对象，此方法会在LruCache中检查所有屏幕的图片，如果不存在就从文件解码图片
     * @param visibleItem   第一个可见元素的下标
     * @param visibleItemCount  屏幕可见元素的数量
     */
    private void loadBitmaps(int visibleItem,int visibleItemCount){
        try {
            // Away from the top, the range is widened by one row before the first visible one. For
            // example, first 5 with count 4 becomes rows 4 to 8.
            if (visibleItem!=0){
                visibleItem = visibleItem-1;
                visibleItemCount = visibleItemCount+1;
            }
            int totalItemCount = visibleItem+visibleItemCount;
            // The range is clamped so the loop never reads past the end of the list.
            if (totalItemCount>array.size()){ totalItemCount = array.size();}
            for (int i = visibleItem;i<totalItemCount;i++){
                String mStoryImageUrl = "";
                if (array.get(i)!=null){
                    mStoryImageUrl = array.get(i).getStoryImage();
                }
                Bitmap bitmap = getBitmapFromLruCache(mStoryImageUrl);
                if (bitmap==null){
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    // Decodes at reduced resolution to save memory.
                    options.inSampleSize = 5;
                    bitmap = BitmapFactory.decodeFile(mStoryImageUrl,options );
                    // Null when no bound view currently shows this path. The bitmap is still
                    // cached for a later bind.
                    ImageView imageView = (ImageView)mGridView.findViewWithTag(mStoryImageUrl);
                    if (imageView!=null&&bitmap!=null){
                        imageView.setImageBitmap(bitmap);
                    }
                    // LruCache 不接受 null 值
                    if (bitmap!=null){
                        addBitmapToLruCache(mStoryImageUrl,bitmap);
                    }
                }else {
                    ImageView imageView = (ImageView)mGridView.findViewWithTag(mStoryImageUrl);
                    if (imageView!=null&&bitmap!=null){
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure stops the rest of this pass, and the remaining rows keep the placeholder
            // until the next idle scroll.
            e.printStackTrace();
        }

    }

}
