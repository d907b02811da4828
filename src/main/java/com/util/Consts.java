/*
 * Gathers the string and int constants the app shares: database table names, the database name and
 * version, preference file and key names, command names for the remote media device, broadcast
 * action strings, web service base addresses, and request and result codes. Every value is a
 * static final primitive or string literal, so the compiler copies it into each class that reads
 * it, and a changed value only takes effect in classes that are recompiled.
 */
package com.util;

public class Consts {

	public static final String USER_TABLE="user_table", RADIO_TABLE="radio_table";
	
	public static final String DOWNLOAD_TABLE="download_table", HOMELIST_TABLE = "homelist_table",
	COLLECT_TABLE = "collect_table", RECENTLIST_TABLE = "recentlist_table", CLASSLIST_TABLE = "classlist_table",
	MEDIALIST_TABLE = "medialist_table", MESSAGE_TABLE = "message_table";
	
	public static final int DB_VERSION = 6;
	/**
	 * ISSETTING and SETTING_PREFERENCE hold the same text, so a comparison against either value
	 * matches both.
	 */
	public static final String DB_NAME = "maiditoys.db",
	LIST_SIZE = "size", ISFIRST = "isfirst", STATUS = "Status_",
	CURRENT_POSITION = "current_position", TOTAL_LENGTH = "total_length",
	USER_PREFERENCE="user", DOWNLOAD_PREFERENCE="download",
	RECENT_PREFERENCE="recent", COLLECTION_PREFERENCE="cellection",
	SETTING_PREFERENCE = "setting",
	KEY_USERID="userid", KEY_STORYID = "storyid",KEY_STORYNAME = "storyname",KEY_ISOPEN = "isopen",
	DEVICE_UUID = "device_uuid", MAIN = "main", MESSAGE_PREFERENCE = "message",
	NOTIFY = "notify",ISSETTING = "setting",
	SEVEN = "SEVEN", EIGHT = "EIGHT", FIRST = "FIRST", SECOND = "SECOND", THIRD = "THIRD", FOURTH = "FOURTH", FIFTH = "FIFTH", SIX = "SIX";
	public static final int RECENT_LIST_SIZE = 20;

	/**
	 * Text joined with SPLIT_STRING must not itself contain that sequence, or splitting it yields
	 * extra pieces. BROWSE_MEDIA carries the same action name that DownloadUtil looks up as a
	 * literal.
	 */
	public static final String  SPLIT_STRING = "#!~-!#",CREATE_DOWNLOAD_TASK = "CreateDownloadTask",
	RESUME_DOWNLOAD_TASK = "ResumeDownloadTask", DELETE_DOWNLOAD_TASK = "DeleteDownloadTask",
	PAUSE_DOWNLOAD_TASK = "PauseDownloadTask", FILE_PATH = "filepath", FILE_NAME = "filename",
	GET_MEDIA_VOLUME = "get_media_volume", GET_MEDIA_VOLUME_BACK = "get_media_volume_back",
	GET_MEDIA_STATUS = "get_media_status",GET_MEDIA_INFO = "get_media_info",
	SET_MEDIA_VOLUME = "set_media_volume",GET_MEDIA_MODE = "get_media_mode",
	SET_MEDIA_MODE = "set_media_mode",GET_MEDIA_LIST_LENGTH = "get_media_list_length",
	DELETE_MEDIA = "DeleteMedia", MEDIA_PLAY = "media_play", MEDIA_PASUE = "media_pasue",
	MEDIA_LIST = "media_list", MEDIA_LIST_APPEND = "media_list_append",
	MEDIA_LIST_CLEAR = "media_list_clear", MEDIA_LIST_INIT = "media_play_init",
	MEDIA_SEEK = "media_seek", MEDIA_NEXT = "media_next", MEDIA_PRE = "media_pre",
	MOVE_MEDIA = "MoveMedia", GET_MEDIADISKINFO = "GetMediaDiskInfo",
	BROWSE_DOWNLOAD_TASK = "BrowseDownloadTask", BROWSE_MEDIA = "BrowseMedia";
	
	/**  
	 * Intent ACTION
	 */
	public static final String FAILED = "failed",SUCCESS = "success",APPEND_FAILED = "append_failed",
	APPEND_SUCCESS = "append_success",INTERNET_FAILED = "internet_failed",GET_LIST_SUCCESS="get_list_success",
	UPDATE_UI = "success_update_ui";
	
	public static final String SERVIEC_URL = "http://app.example/WebService";
	
	public static final int PICK_REQUEST_CODE = 1;
	public static final int RESULT_CODE = 2;
	/**
	 * SERVICE_ADDRESS ends with a slash, so a path appended to it should not begin with one.
	 */
	public static final String SERVICE_ADDRESS = "http://app.example/";

}
