/*
 * Lists the device's MP3 audio files, grouped by the name of their parent folder, for a music
 * browser. The constructor queries MediaStore's external audio table once and fills hashMap, keyed
 * by folder name, with MusicInfo records. getCount and getView switch on musicList: when it is
 * empty, each row is one folder key; when it holds songs, row 0 is a "/.." back entry and row n
 * shows song n.
 */
package com.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bean.MusicInfo;
import com.example.toys.R;
import com.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MusicAdapter extends BaseAdapter {

	public Context context;
	public Cursor cur;
	public ContentResolver cr;
	/**
	 * Songs of the folder being shown; the constructor leaves it empty, so the adapter starts in
	 * folder mode.
	 */
	public List<MusicInfo> musicList;
	/**
	 * Folder key to that folder's songs; index 0 of each list is a null placeholder, so a list's
	 * size is its song count plus one.
	 */
	public HashMap<String, List<MusicInfo>> hashMap;

	public MusicAdapter(Context context) {
		this.context = context;
		cr = context.getContentResolver();
		musicList = new ArrayList<MusicInfo>();
		hashMap = new HashMap<String, List<MusicInfo>>();
		// The order of this projection fixes the column indexes 0 to 6 read below (name, album,
		// artist, duration, size, album id, file path).
		String mString[] = new String[] { MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE,
				MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA };
		cur = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				mString, null, null, null);
		if (cur != null) {
			cur.moveToFirst();
			// Numbering starts at 1 and runs across all folders, counting only rows that pass the
			// MP3 check, so a folder's songs need not be numbered 1, 2, 3.
			int j = 1;
			for (int i = 0; i < cur.getCount(); i++) {
				// The check is case-sensitive: "song.MP3" is skipped and does not use up an index.
				if (cur.getString(0).endsWith(".mp3")) {
					MusicInfo mInfo = new MusicInfo();
					String musicName = cur.getString(0).substring(0,
							cur.getString(0).lastIndexOf(".mp3"));
					mInfo.setMusicIndex(j++);
					mInfo.setMusicName(musicName);
					mInfo.setMusicAlubm(cur.getString(1));
					mInfo.setMusicSinger(cur.getString(2));
					mInfo.setMusicTime(cur.getInt(3));
					mInfo.setMusicSize(cur.getInt(4));
					mInfo.setMusicId(cur.getInt(5));
					mInfo.setMusicPath(cur.getString(6));
					// Parent directory of the file: for "/sdcard/Music/a.mp3" this is
					// "/sdcard/Music", and the key below becomes "/Music"; folders with the same
					// last name in different places share one group.
					String filename = cur.getString(6)
							.substring(
									0,
									cur.getString(6).lastIndexOf("/"));
					// The group key is taken from the last "/" of the parent path onward,
					// so every key begins with "/".
					String file = filename.substring(filename.lastIndexOf("/"),
							filename.length());
					LogUtils.e("test", "full==" + cur.getString(6)
							+ "filename==" + filename+"---file=="+file);

					// group the songs by their folder
					if (hashMap.containsKey(file)) {

						List<MusicInfo> list = hashMap.get(file);
						list.add(mInfo);
						hashMap.put(file, list);
					} else {

						List<MusicInfo> list = new ArrayList<MusicInfo>();
						list.add(null); // 第0行是 "/.."
						list.add(mInfo);
						hashMap.put(file, list);
					}

				}
				cur.moveToNext();

			}
			// The cursor is closed once all rows are read, so it must not be used after
			// construction.
			cur.close();

		}

	}

	@Override
	public int getCount() {
		// With no songs loaded, the row count is the number of folder groups.
		return musicList.size() == 0 ? hashMap.size() : musicList.size();
	}

	@Override
	public Object getItem(int index) {

		return musicList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mlistView = LayoutInflater.from(context).inflate(
				R.layout.musiclist, null);
		TextView songName = (TextView) mlistView
				.findViewById(R.id.tv_music_name);
		if (musicList.size() != 0) {
			// Row 0 is reserved for the parent-folder entry, which matches the null held at index
			// 0 of each folder list.
			if (position == 0) {
				songName.setText("/..");
				return mlistView;

			} else {
				int mid = position;
				String musicName = musicList.get(position).getMusicName();
				// The row position doubles as the shown number, so the list must keep its null at
				// index 0 for positions to line up.
				songName.setText(mid + ". " + musicName + ".mp3");
				return mlistView;
			}
		}
		// Folder rows follow the HashMap's key order, which is unsorted but stays the same while
		// the map is unchanged.
		songName.setText(hashMap.keySet().toArray()[position].toString());
		return mlistView;
	}
}
