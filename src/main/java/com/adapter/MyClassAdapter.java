/*
 * Builds the home screen rows, each showing one category title and three media tiles taken from a
 * HomeItem. getView reuses recycled rows through a view holder and rebinds every listener on each
 * call. Tapping a tile adds its media to MainActivity's shared play list if no entry there has the
 * same path, tells listeners through the "media_list_append" broadcast, and then always plays it.
 * Tapping the row's "more" area sets MainActivity's shared title and class id and switches the tab
 * host to tab 6, so MainActivity's static fields must be set up before any click.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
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

public class MyClassAdapter extends BaseAdapter {
	
    private Context context;
    private ArrayList<HomeItem> arrayList;
    /**
     * Obtained once in the constructor and reused for every inflated row.
     */
    private LayoutInflater inflater = null;
   

    public MyClassAdapter(Context context, ArrayList<HomeItem> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 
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

    private int pagenum;

    /**
     * 每个页面的东西
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	// A new row finds its child views once and stores them in the tag; a recycled row reads
    	// them back, which requires every row to come from home_item.
    	homeViewHolder holder;
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.home_item, null);

            holder = new homeViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.txt_name);
            holder.textView1 = (TextView)convertView.findViewById(R.id.class_txt1);
           holder.textView2 = (TextView)convertView.findViewById(R.id.class_txt2);
           holder.textView3 = (TextView)convertView.findViewById(R.id.class_txt3);
           holder.imageView1 = (ImageView)convertView.findViewById(R.id.class_img1);
           holder.imageView2 = (ImageView)convertView.findViewById(R.id.class_img2);
           holder.imageView3 = (ImageView)convertView.findViewById(R.id.class_img3);
           holder.layout = (RelativeLayout)convertView.findViewById(R.id.layout_more);
           
            convertView.setTag(holder);
        } else {
        	holder = (homeViewHolder) convertView.getTag();
        }
        // Text is set on every call because a recycled row still shows the labels of the item it
        // last displayed.
        holder.textView1.setText(arrayList.get(position).getName1());
        holder.textView2.setText(arrayList.get(position).getName2());
        holder.textView3.setText(arrayList.get(position).getName3());

		// Each image is loaded by URL through the shared BitmapUtils with the application's shared
		// display config.
		BaseApplication.bitmapUtils.display(holder.imageView1,arrayList.get(position).getImage1(), BaseApplication.mConfig);
		BaseApplication.bitmapUtils.display(holder.imageView2,arrayList.get(position).getImage2(), BaseApplication.mConfig);
		BaseApplication.bitmapUtils.display(holder.imageView3,arrayList.get(position).getImage3(), BaseApplication.mConfig);
        
        // The listeners capture this call's final position, so setting them again on each bind
        // keeps a recycled row from acting on its earlier item.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	String title = arrayList.get(position).getTitle();
            	
            	setpage(title,arrayList.get(position).getID());
            }
        });
        
        
        holder.imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	String title = arrayList.get(position).getTitle();
                MediaItem media;

                		// The first tile's id, name, path, image and icon form the item; the fifth
                		// argument is always an empty string.
                		media = new MediaItem(arrayList.get(position).getId1(), arrayList.get(position).getName1(), arrayList.get(position).getPath1(),arrayList.get(position).getImage1(), "", arrayList.get(position).getIcon1());
                
        		boolean flage = false;
        		// The scan compares each queued item's summary with this tile's path and runs
        		// through the whole list even after a match.
        		for(int j=0;j<MainActivity.urls.size();j++){
        			if(MainActivity.urls.get(j).getMediaSummary().equals(arrayList.get(position).getPath1())){
        				flage = true;
        			}
        		}
        		// Only a new item is appended: appendUrls is cleared so it holds just this item,
        		// receivers of "media_list_append" pick up the addition, and isSendList records
        		// that the list changed.
        		if(!flage){
        			MainActivity.urls.add(media);
        			MainActivity.appendUrls.clear();
	            	MainActivity.appendUrls.add(media);
	            	context.sendBroadcast(new Intent("media_list_append"));
	            	MainActivity.isSendList = true;
        		}
        		// Playback runs whether or not the item was already queued, so tapping a queued
        		// tile plays it again without adding a duplicate.
        		MainActivity.getinstence().playMedia(media);
            }
        });

        // Same flow as the first tile, using the second slot's id, name, path, image and icon.
        holder.imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	String title = arrayList.get(position).getTitle();
                MediaItem media;

                		media = new MediaItem(arrayList.get(position).getId2(), arrayList.get(position).getName2(), arrayList.get(position).getPath2(),arrayList.get(position).getImage2(), "", arrayList.get(position).getIcon2());
                
        			boolean flage = false;
        			for(int j=0;j<MainActivity.urls.size();j++){
            			if(MainActivity.urls.get(j).getMediaSummary().equals(arrayList.get(position).getPath2())){
            				flage = true;
            			}
            		}
            		if(!flage){
            			MainActivity.urls.add(media);
            			MainActivity.appendUrls.clear();
    	            	MainActivity.appendUrls.add(media);
    	            	context.sendBroadcast(new Intent("media_list_append"));
    	            	MainActivity.isSendList = true;
            		}
            		MainActivity.getinstence().playMedia(media);
            }
        });

        // Same flow again for the third slot.
        holder.imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	String title = arrayList.get(position).getTitle();
                MediaItem media;

                		media = new MediaItem(arrayList.get(position).getId3(), arrayList.get(position).getName3(), arrayList.get(position).getPath3(),arrayList.get(position).getImage3(), "", arrayList.get(position).getIcon3());
                boolean flage = false;
        		for(int j=0;j<MainActivity.urls.size();j++){
        			if(MainActivity.urls.get(j).getMediaSummary().equals(arrayList.get(position).getPath3())){
        				flage = true;
        			}
        		}
        		if(!flage){
        			MainActivity.urls.add(media);
        			MainActivity.appendUrls.clear();
	            	MainActivity.appendUrls.add(media);
	            	context.sendBroadcast(new Intent("media_list_append"));
	            	MainActivity.isSendList = true;
        		}
        		MainActivity.getinstence().playMedia(media);
            }
        });

        holder.title.setText(arrayList.get(position).getTitle());
        holder.textView1.setText(arrayList.get(position).getName1());
        holder.textView2.setText(arrayList.get(position).getName2());
        holder.textView3.setText(arrayList.get(position).getName3());
        
        return convertView;
    }
    
    /**
     * Hands the category to MainActivity by setting the shared header title and classId, then
     * opening tab index 6, the screen that reads classId.
     */
    private void setpage(String title, String class_id){
		MainActivity.title.setText(title);
		
		MainActivity.classId = class_id;
		
		MainActivity.tabhost.setCurrentTab(6);
		
		MainActivity.title.setText(title);
    }

    /**
     * One holder per inflated row: the header, three tile labels, three tile images and the "more"
     * area.
     */
    private class homeViewHolder {
    	TextView title;
		TextView  textView1;
		TextView  textView2;
		TextView  textView3;
		ImageView imageView1;
		ImageView imageView2;
		ImageView imageView3;
		RelativeLayout layout;
    }
    
}
