/*
 * Binds the shared play queue MainActivity.urls to a list of song names, one inflated musiclist
 * row per entry, and paints the row whose position equals MainActivity.index in the selection
 * colour so the playing song stands out.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.activity.MainActivity;
import com.bean.MediaItem;
import com.example.toys.R;

import java.util.List;

public class AddMusicAdapter extends BaseAdapter {

	public Context context;
	public List<MediaItem> playList;
	
	public AddMusicAdapter(Context context){
		this.context = context;
		// Keeps a reference to the same list object, not a copy, so entries added to or cleared
		// from MainActivity.urls show here once notifyDataSetChanged is called.
		this.playList = MainActivity.urls;
	}
	
	@Override
	public int getCount() {
		
		return playList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return playList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		
		Hander hander;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.musiclist, null);
			hander = new Hander();
			hander.songname = (TextView) convertView.findViewById(R.id.tv_music_name);
			convertView.setTag(hander);
		}else{
			hander = (Hander) convertView.getTag();
		}
		
		String musicName = playList.get(position).getMediaName();
		hander.songname.setText(musicName);
		
		// 高亮当前播放的歌曲
		if(position == MainActivity.index){
			convertView.setBackgroundResource(R.color.orange_select);
		}else{
			// Recycled rows may still carry the highlight from an earlier position, so the normal
			// colour has to be set explicitly here.
			convertView.setBackgroundResource(R.color.tab_select);
		}
		
		return convertView;
	}

	private class Hander{
		TextView songname;
	}
}
