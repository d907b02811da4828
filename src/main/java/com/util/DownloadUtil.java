/*
 * Queries the remote device's media library over UPnP and turns the XML replies into album names
 * or into media items grouped by album. Each device call finds the device in AllShareProxy's DMS
 * list whose UDN matches BaseApplication.RemoteDevice, makes it the DMS play device, fetches its
 * MediaManager service and posts the BrowseMedia action with a media type and page. The reply's
 * Result argument is an XML string read with a pull parser. A shared main-looper handler
 * broadcasts GET_LIST_SUCCESS two seconds after a browse finishes, and browseList also broadcasts
 * SUCCESS or FAILED at once.
 */
package com.util;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.bean.MediaItem;
import com.geniusgithub.mediaplayer.proxy.AllShareProxy;
import com.main.BaseApplication;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Argument;
import org.cybergarage.upnp.ArgumentList;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DownloadUtil {
	private static final String MediaManager = "urn:schemas-wiimu-com:service:MediaManager:1";

	
	/**
	 * Returns a fixed list of seven names without contacting any device; a new list is built on
	 * each call, so the caller may change it.
	 */
	public static List<String> browseAlbum(){
		List<String> Albums = new ArrayList<String>();
		Albums.add("english");
		Albums.add("idiom");
		Albums.add("poetry");
		Albums.add("song");
		Albums.add("story");
		Albums.add("class");
		Albums.add("radio");
		return Albums;
	}
	
	/**
	 * Returns null with no broadcast when RemoteDevice is missing, when no devices are known
	 * (after starting a search) or when the action is missing. Any exception during the call or
	 * parsing is swallowed, and the albums gathered so far are returned, possibly none, with
	 * GET_LIST_SUCCESS still scheduled.
	 */
	public static List<String> browseAlbum1(){
		
		if (BaseApplication.RemoteDevice == null) {
			return null;
		}
		
		List<String> Albums = new ArrayList<String>();
		try {

			List<Device> list = AllShareProxy.getInstance(BaseApplication.getInstance()).getDMSPlayDeviceList();
			// An empty device list only starts a search; the caller has to call again once devices
			// have been found.
			if (list.size() == 0) {
				AllShareProxy.getInstance(BaseApplication.getInstance()).startSearch();
				return null;
			} else {
				for (int i = 0; i < list.size(); i++) {
					// A device is used only if its UDN equals the remote identity's UDN string;
					// when none match, or the device lacks the MediaManager service, no request is
					// sent and an empty list is returned.
					if (list.get(i).getUDN()
							.equals(BaseApplication.RemoteDevice.getIdentity().getUdn().toString())) {
						AllShareProxy.getInstance(BaseApplication.getInstance()).setDMSPlayDevice(list.get(i));
						Service server = AllShareProxy.getInstance(BaseApplication.getInstance())
								.getDMSPlayDevice().getService(MediaManager);
						if (server != null) {
							Action action = server.getAction("BrowseMedia");
							if (action == null) {									
								return null;
							}

							// 设置参数
							action.setArgumentValue("ObjectID", "USBDISK");
							action.setArgumentValue("BrowseFlag", "BrowseMedia");
							action.setArgumentValue("MediaType", "TotalAlbum");
							action.setArgumentValue("Filter", "");
							action.setArgumentValue("PerPage", "0");
							action.setArgumentValue("Page", "0");
							// 出发执行
							action.postControlAction();
							// 获取执行结果
							ArgumentList nList = action.getOutputArgumentList();
							Argument ArgumentResule = nList.getArgument("Result");
							String MusicTagValue = ArgumentResule.getValue();
							String AlbumName = "";
							// 解析xml字符串
							XmlPullParser xmlParser = Xml.newPullParser();
							xmlParser.setInput(new StringReader(MusicTagValue));
							int intTemp = xmlParser.getEventType();
							// A Name's text is held until the closing tag of an element whose name
							// contains "Item" but is not "Items", then added and cleared; items
							// without a non-empty Name add nothing. Example:
							// <Items><Item><Name>song</Name></Item></Items> yields one entry,
							// "song". nextText consumes the Name end tag, so the END_TAG branch
							// only sees the enclosing element.
							while (intTemp != XmlPullParser.END_DOCUMENT) {
								switch (intTemp) {
								case XmlPullParser.START_TAG:
									if (xmlParser.getName().equals("Name")) {
										AlbumName = xmlParser.nextText();
									}
									break;
								case XmlPullParser.END_TAG:

									if ((xmlParser.getName().contains("Item") && !xmlParser.getName().equals("Items")) && !AlbumName.equals("")) {
										Albums.add(AlbumName);
										AlbumName = "";
									}
									break;
								}
								intTemp = xmlParser.next();
							}
			

						}
					}
				}
			}

		} catch (Exception e) {
		}
		if(Albums != null){
			handler.sendEmptyMessageDelayed(1, 2000);
		}
		return Albums;
	}
	
	/**
	 * Created when the class is first loaded, so BaseApplication.getInstance() must already return
	 * the application then; posting through the main looper sends the broadcast from the UI thread
	 * whatever thread ran the browse.
	 */
	private static Handler handler = new Handler(BaseApplication.getInstance()
			.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				BaseApplication.getInstance().sendBroadcast(new Intent(Consts.GET_LIST_SUCCESS));
			default:
			}
		}
	};
	
	/**
	 * Groups items by album text. Returns null and broadcasts FAILED when there is no RemoteDevice
	 * or no action. Returns null with no broadcast when no devices are known, after starting a
	 * search. On XML or I/O errors, or an answer without a result or with a non-numeric page, it
	 * broadcasts FAILED and returns null. GET_LIST_SUCCESS follows 2 s after a non-null return,
	 * once the caller has stored the lists.
	 */
	public static HashMap<String, List<MediaItem>> browseList() {
		
 		// Keys are each item's album text; items with no Album element share the null key, which
 		// HashMap permits.
 		HashMap<String, List<MediaItem>> hashMap=new HashMap<String, List<MediaItem>>();
		if (BaseApplication.RemoteDevice == null) {
			LogUtils.e("connect", "remote==null");
			BaseApplication.getInstance().sendBroadcast(new Intent(Consts.FAILED));
			return null;
		}
		try {
			MediaItem item = null;
			List<Device> list = AllShareProxy.getInstance(BaseApplication.getInstance()).getDMSPlayDeviceList();
			if (list.size() == 0) {
				AllShareProxy.getInstance(BaseApplication.getInstance()).startSearch();
				return null;
			} else {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getUDN()
							.equals(BaseApplication.RemoteDevice.getIdentity().getUdn().toString())) {
						AllShareProxy.getInstance(BaseApplication.getInstance()).setDMSPlayDevice(list.get(i));
						Service server = AllShareProxy.getInstance(BaseApplication.getInstance())
								.getDMSPlayDevice().getService(MediaManager);
						if (server != null) {
							Action action = server.getAction("BrowseMedia");
							if (action == null) {									
								BaseApplication.getInstance().sendBroadcast(new Intent(Consts.FAILED));
								return null;
							}
							// Starting with totalPage 1 and currentPage 0 makes the loop send at
							// least one request, and each reply's totalpages and currentpage
							// overwrite both counters. Example: the reply to page 1 reports 3
							// total and current 1, so pages 2 and 3 follow, and the loop stops
							// when the reply for page 3 reports current 3.
							int totalPage = 1, currentPage = 0;

							while (totalPage > currentPage) {
								currentPage++;
								// 设置参数
								action.setArgumentValue("ObjectID", "USBDISK");
								action.setArgumentValue("BrowseFlag", "BrowseMedia");
								action.setArgumentValue("MediaType", "TotalMusic");
								action.setArgumentValue("Filter", "");
								action.setArgumentValue("PerPage", "0");
								action.setArgumentValue("Page", currentPage);
								// 出发执行
								action.postControlAction();
								// 获取执行结果
								ArgumentList nList = action.getOutputArgumentList();
								Argument ArgumentResule = nList.getArgument("Result");
								String MusicTagValue = ArgumentResule.getValue();

								// 解析xml字符串
								XmlPullParser xmlParser = Xml.newPullParser();
								xmlParser.setInput(new StringReader(MusicTagValue));
								int intTemp = xmlParser.getEventType();
								while (intTemp != XmlPullParser.END_DOCUMENT) {
									switch (intTemp) {
									case XmlPullParser.START_DOCUMENT:
										break;
									case XmlPullParser.START_TAG:
										if (xmlParser.getName().equalsIgnoreCase(
												"totalpages")) {
											totalPage = Integer.parseInt(xmlParser
													.nextText());
										}
										if (xmlParser.getName().equalsIgnoreCase(
												"currentpage")) {
											currentPage = Integer.parseInt(xmlParser
													.nextText());
										}
										// A new item starts at any element whose name contains
										// "Item" but is not "Items"; the field tags below are read
										// only while an item is open and match without regard to
										// case, while the item tag match is case-sensitive.
										if (xmlParser.getName().contains("Item") && !xmlParser.getName().equals("Items")) {
											item = new MediaItem();
										} else if (item != null) {
											if ("FileID".equalsIgnoreCase(xmlParser.getName())) {
												item.setMediaId(xmlParser.nextText());
											} else if ("Title".equalsIgnoreCase(xmlParser.getName())) {
												item.setMediaName(xmlParser.nextText());
											} else if ("Path".equalsIgnoreCase(xmlParser.getName())) {
												item.setMediaSummary(xmlParser.nextText());
											} else if ("AlbumURL".equalsIgnoreCase(xmlParser.getName())) {
												item.setMediaImage(xmlParser.nextText());
											} else if ("Album".equalsIgnoreCase(xmlParser.getName())) {
												item.setMediaAlbum(xmlParser.nextText());
											}
										}
										break;
									case XmlPullParser.END_TAG:
										// On the item's closing tag it is appended to its album's
										// list, with a new list made the first time that album
										// appears, and item is cleared so field tags outside an
										// item are ignored.
										if (xmlParser.getName().contains("Item") && !xmlParser.getName().equals("Items")) {
											if(item != null){
										List<MediaItem> mediaItems = new ArrayList<MediaItem>();
											if(hashMap.containsKey(item.getMediaAlbum())){
												mediaItems = hashMap.get(item.getMediaAlbum());
												mediaItems.add(item);
												hashMap.put(item.getMediaAlbum(), mediaItems);
											}else {
												mediaItems.add(item);
												hashMap.put(item.getMediaAlbum(), mediaItems);
											}
													item = null;
											}
										}
										break;
									}
									intTemp = xmlParser.next();
								}
							}

						}
					}
				}
			}

		} catch (XmlPullParserException e) {
			LogUtils.e("browse", e.toString());
			BaseApplication.getInstance().sendBroadcast(new Intent(Consts.FAILED));
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			LogUtils.e("browse", e.toString());
			BaseApplication.getInstance().sendBroadcast(new Intent(Consts.FAILED));
			e.printStackTrace();
			return null;
		}
		// Also reached when no device matches or the device has no MediaManager service; an empty
		// map is then returned along with both success broadcasts.
		handler.sendEmptyMessageDelayed(1, 2000);
 	BaseApplication.getInstance().sendBroadcast(new Intent(Consts.SUCCESS));
		LogUtils.e("browse", "asd" + hashMap.size());
 	return hashMap;
	}
	
	


	/**
	 * Selects the device whose UDN matches the remote identity as the DMS play device and looks up
	 * BrowseMedia on its MediaManager service; BaseApplication.RemoteDevice is dereferenced, so it
	 * must be set whenever the device list is non-empty.
	 */
	public static void CreateDownloadTask(String TaskContext) {
		List<Device> list = AllShareProxy.getInstance(BaseApplication.getInstance()).getDMSPlayDeviceList();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getUDN()
						.equals(BaseApplication.RemoteDevice.getIdentity().getUdn().toString())) {
					AllShareProxy.getInstance(BaseApplication.getInstance()).setDMSPlayDevice(list.get(i));
					Service server = AllShareProxy.getInstance(BaseApplication.getInstance())
							.getDMSPlayDevice().getService(MediaManager);
					if (server != null) {
						Action action = server.getAction("BrowseMedia");
						if (action == null) {
							return;
						}
				}
			}
		}
	}

}
