/*
 * Describes one song by id, name, lyric, image, summary and album, and can be passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle the six
 * strings in the same order, because a Parcel stores no field names. CREATOR is the hook the
 * platform calls to rebuild instances from a Parcel.
 */
package com.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaItem implements Parcelable{
	
	private String MediaId;//歌曲id
	private String MediaName;//歌曲名字
	private String MediaLrc;
	private String MediaImage;
	private String MediaSummary;//歌曲描述
    private String MediaAlbum;
    
	
	public String getMediaLrc() {
		return MediaLrc;
	}

	public void setMediaLrc(String mediaLrc) {
		MediaLrc = mediaLrc;
	}

	public String getMediaAlbum() {
		return MediaAlbum;
	}

	public void setMediaAlbum(String mediaAlbum) {
		MediaAlbum = mediaAlbum;
	}

	public MediaItem(){
		
	}
	
	public String getMediaImage() {
		return MediaImage;
	}

	public void setMediaImage(String mediaImage) {
		MediaImage = mediaImage;
	}

	/**
	 * Parameters run id, name, summary, image, album, lyric, which is not the order used in the
	 * parcel.
	 */
	public MediaItem(String mediaId, String mediaName, String mediaSummary,
			String mediaImage, String mediaAlbum, String mediaLrc) {
		super();
		MediaId = mediaId;
		MediaName = mediaName;
		MediaSummary = mediaSummary;
		MediaImage = mediaImage;
		MediaAlbum = mediaAlbum;
		MediaLrc = mediaLrc;
	}

	public String getMediaId() {
		return MediaId;
	}
	
	public void setMediaId(String mediaId) {
		MediaId = mediaId;
	}
	public String getMediaName() {
		return MediaName;
	}
	public void setMediaName(String mediaName) {
		MediaName = mediaName;
	}
	/**
	 * A null or empty summary returns the text "null"; toString and writeToParcel read the raw
	 * field instead.
	 */
	public String getMediaSummary() {
		if(MediaSummary==null||MediaSummary.equals(""))
			return "null";
		return MediaSummary;
	}
	public void setMediaSummary(String mediaSummary) {
		MediaSummary = mediaSummary;
	}
	@Override
	public String toString() {
		return MediaId+"#!~-!#"+MediaName+"#!~-!#"+MediaSummary;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(MediaId);
		parcel.writeString(MediaName);
		parcel.writeString(MediaImage);
		parcel.writeString(MediaAlbum);
		parcel.writeString(MediaSummary);
		parcel.writeString(MediaLrc);

	}
	
	public static final Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>() {

		@Override
		public MediaItem[] newArray(int size) {
			return new MediaItem[size];
		}

		@Override
		public MediaItem createFromParcel(Parcel in) {
			
			return new MediaItem(in);
		}

	};
	
	/**
	 * Reads in exactly the order writeToParcel wrote; a string written as null is read back as
	 * null.
	 */
	public MediaItem(Parcel in) {
		MediaId = in.readString();
		MediaName = in.readString();
		MediaImage = in.readString();
		MediaAlbum = in.readString();
		MediaSummary = in.readString();
		MediaLrc = in.readString();
	}
	
}
