/*
 * Holds one song read from the phone's media library. Most fields can only be written here; the
 * only values other code can read back are the name and the file path.
 */
package com.bean;

/** 手机上的一首歌（来自媒体库） */
public class MusicInfo {
	/**
	 * Time and size are plain ints as the caller sets them; this class fixes no unit for them.
	 */
	private int musicIndex, musicTime, musicSize, musicId;
	private String musicName, musicAlubm, musicSinger, musicPath;

	public void setMusicIndex(int musicIndex) { this.musicIndex = musicIndex; }
	public String getMusicName() { return musicName; }
	public void setMusicName(String musicName) { this.musicName = musicName; }
	public void setMusicAlubm(String musicAlubm) { this.musicAlubm = musicAlubm; }
	public void setMusicSinger(String musicSinger) { this.musicSinger = musicSinger; }
	public void setMusicTime(int musicTime) { this.musicTime = musicTime; }
	public void setMusicSize(int musicSize) { this.musicSize = musicSize; }
	public void setMusicId(int musicId) { this.musicId = musicId; }
	public String getMusicPath() { return musicPath; }
	public void setMusicPath(String musicPath) { this.musicPath = musicPath; }
}
