/*
 * Shows the media list for the current title, from one of two sources chosen in onResume. If
 * BaseApplication.isSDcard is false it shows cached entries from BaseApplication.localList. When
 * the title is the "recent refresh" string it also fetches a remote list, stores it in
 * medialist_table under userid "recent" and redraws it through the handler field. If isSDcard is
 * true it browses the selected DMS device through BrowseDMSProxy and receives the items in
 * onGetItems. It listens for device changes and closes when the selected device drops, and it
 * stops the media server engine on destroy.
 */
package com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ListView;

import com.adapter.MediaListAdapter;
import com.adapter.RadioAdapter;
import com.bean.ClassItem;
import com.db.DatabaseHelper;
import com.dialog.FlippingLoadingDialog;
import com.example.toys.R;
import com.geniusgithub.mediaplayer.proxy.AllShareProxy;
import com.geniusgithub.mediaplayer.proxy.BrowseDMSProxy;
import com.geniusgithub.mediaplayer.proxy.IDeviceChangeListener;
import com.geniusgithub.mediaplayer.upnp.DMSDeviceBrocastFactory;
import com.geniusgithub.mediaplayer.upnp.MediaItem;
import com.geniusgithub.mediaplayer.util.CommonUtil;
import com.geniusgithub.mediaplayer.util.ContentManager;
import com.github.mediaserver.server.center.MediaServerProxy;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.main.BaseApplication;
import com.util.Consts;
import com.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cybergarage.upnp.Device;
import org.json.JSONArray;
import org.json.JSONObject;

public class MediaListActivity extends Activity implements IDeviceChangeListener,BrowseDMSProxy.BrowseRequestCallback {

	/**
	 * Latest DMS browse result, replaced on every successful onGetItems before it is converted for
	 * display.
	 */
	private List<MediaItem> mCurItems;
	private MediaListAdapter mAdapter;
	
	private ListView listView;
	
	/**
	 * Created only on the isSDcard branch of onResume; showProgress dereferences it, so it must
	 * exist before any browse starts.
	 */
	private FlippingLoadingDialog mProgressDialog;		
	private DMSDeviceBrocastFactory mBrocastFactory;
	private MediaServerProxy mServerProxy;
	private AllShareProxy mAllShareProxy;
	private ContentManager mContentManager;
	/**
	 * Used only to delay the first directory request; remote list results arrive through the
	 * separate handler field instead.
	 */
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.medialist);
		init();
	}
	/**
	 * Gets the shared singletons and the list view; the broadcast factory is built here but
	 * registered only in onResume.
	 */
	public void init()
	{
		mServerProxy = MediaServerProxy.getInstance();
		mBrocastFactory = new DMSDeviceBrocastFactory(this);
		mAllShareProxy = AllShareProxy.getInstance(this);
		mHandler = new Handler();
		
	    mContentManager = ContentManager.getInstance();
		
		listView = (ListView) findViewById(R.id.media_listview);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.e("MediaList", "resume");
		//判断是否为SD卡播放，如果是，浏览所选设备的目录
		if(!BaseApplication.getInstance().isSDcard){
			LogUtils.e("medialist", MainActivity.title.toString());
			// Only the title that equals the recent_refresh string starts a network fetch; its
			// rows appear later, when the handler redraws.
			if(MainActivity.title.getText().toString().equals(getString(R.string.recent_refresh))){
				GetList(this);
			}
			if(BaseApplication.localList!=null){
				if(BaseApplication.localList.size()!=0){
				ArrayList<com.bean.MediaItem> mediaLists = new ArrayList<com.bean.MediaItem>();
				// When localList has no key for the current title the adapter still gets an empty
				// list, so the view is cleared rather than left stale.
				if(BaseApplication.localList.containsKey(MainActivity.title.getText().toString())){
					Log.e("medialist",""+BaseApplication.localList.get(MainActivity.title.getText().toString()).size());
					mediaLists.addAll(BaseApplication.localList.get(MainActivity.title.getText().toString()));
				}
				MediaListAdapter mAdapter = new MediaListAdapter(this,listView, mediaLists);
				listView.setAdapter(mAdapter);
				listView.invalidate();
			}
			}
		}else{
			// The 100 ms delay runs on the main thread, so the dialog created on the next line
			// always exists before requestDirectory calls showProgress.
			mHandler.postDelayed(new RequestDirectoryRunnable(), 100);
			mProgressDialog = new FlippingLoadingDialog(this, "Loading...");
			mBrocastFactory.registerListener(this);
		}
	}
	
	class RequestDirectoryRunnable implements Runnable{
		@Override
		public void run() {

			requestDirectory();
		}
	}

	@Override
	public void onGetItems(final List<MediaItem> list) {
		
		// The browse callback may arrive off the main thread, so dialog and adapter work is moved
		// onto the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				showProgress(false);
				// A null list means the browse failed; the old list stays on screen and only a
				// toast is shown.
				if (list == null) {
					CommonUtil.showToask(MediaListActivity.this, "can't get folder...");
				} else {
					// The items are pushed into ContentManager before they are displayed;
					// onDestroy clears that same store.
					mContentManager.pushListItem(list);
					setContentlist(list);
				}
			}
		});
	}
	/**
	 * With no device selected it toasts and never shows the progress dialog; otherwise the browse
	 * starts first and the dialog stays up until onGetItems dismisses it.
	 */
	private void requestDirectory(){
		
		Device dev = mAllShareProxy.getDMSSelectedDevice();
		if (dev == null) {
			CommonUtil.showToask(this, "can't select any devices...");
		} else {
			BrowseDMSProxy.syncGetDirectory(this, this);
			showProgress(true);
		}
	}
	
	/**
	 * Converts browse items into the bean type the adapter uses; each title becomes the name and
	 * the resource string becomes the summary.
	 */
	private void setContentlist(List<MediaItem> list) {
		
		mCurItems = list;

		ArrayList<com.bean.MediaItem> mediaLists = new ArrayList<com.bean.MediaItem>();
		if(mCurItems!=null){
			if(mCurItems.size()!=0){
				for(int i = 0;i < mCurItems.size();i++){
					com.bean.MediaItem mediaItem = new com.bean.MediaItem();
					// Ids are synthetic and depend on position: the third item (i = 2) gets
					// "1002", so they are not stable across browses.
					mediaItem.setMediaId(""+(1000 + i));
					mediaItem.setMediaName(mCurItems.get(i).getTitle());
					mediaItem.setMediaSummary(mCurItems.get(i).getRes());
					mediaLists.add(mediaItem);
				}
			}
		}
		
		mAdapter = new MediaListAdapter(this,listView,mediaLists);
		listView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * It always dismisses first, so calling it with true twice still leaves a single dialog
	 * showing.
	 */
	private void showProgress(boolean bShow){
		
		mProgressDialog.dismiss();
		if (bShow){
			mProgressDialog.show();
		}
	}
	
	@Override
	public void onDeviceChange(boolean isSelDeviceChange) {
		if (isSelDeviceChange){			
			CommonUtil.showToask(this, "current device has been drop...");
			finish();
		}
	}
	
	private void stop() {
		
		mServerProxy.stopEngine();
	}
	@Override
	protected void onDestroy() {
		stop();
		mContentManager.clear();
		mBrocastFactory.unRegisterListener();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	/**
	 * Posts the request asynchronously and returns at once; the return value is always the empty
	 * local string, and fetched data reaches the screen only through the database and the handler.
	 */
	public String GetList(Context context)
    {
    	String url = "http://app.vendor.example/WebService/RM_Interface.asmx/Media_list";
    	String result = "";
    	final Context context2 =context;
        try {
            RequestParams params = new RequestParams();	
            // Parameter names are spelled as the service expects them; the type is fixed at "3"
            // and the id is left empty.
            params.addBodyParameter("caregoryType", "3");
            params.addBodyParameter("caregoryID", "");
            
            HttpUtils http = new HttpUtils();
            
            http.send(HttpRequest.HttpMethod.POST,
            		url,
            		params,
                    new RequestCallBack<String>() {
            			
            			
            			
                        @Override
                        public void onFailure(HttpException error, String msg) {
                        	LogUtils.e("failed", "classItemActivity");
                        	// On a network failure it only logs and broadcasts "internet_failed";
                        	// the list and the database are not touched.
                        	context2.sendBroadcast(new Intent("internet_failed"));
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            boolean sussess = false;
                            DatabaseHelper databaseHelper = new DatabaseHelper(context2, null, null, Consts.DB_VERSION);
                            try {
                                JSONObject jsonobject = new JSONObject(com.http.HttpRequest
                                        .subresult(result));
                                JSONArray jsonarray = jsonobject
                                        .getJSONArray("Media_list");

                                // Old "recent" rows are deleted only after the JSON array has
                                // parsed, so a body that fails to parse leaves the previous list
                                // intact.
                                databaseHelper.delete("medialist_table", "userid", "recent");
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject object = jsonarray
                                            .getJSONObject(i);
                                    HashMap<String, String> hashMap = new HashMap<String, String>();
                                    
                                    hashMap.put("mediaId",
                                            object.getString("MEDIA_ID"));
                                    hashMap.put("mediaName",
                                            object.getString("MEDIA_NAME"));
                                    hashMap.put("path",
                                            object.getString("FILEPATH"));
                                    // A BZ value equal to this escaped placeholder is stored as an
                                    // empty summary; any other value is stored as it is.
                                    if(object.getString("BZ").equals("&amp;nbsp;"))
                                    {
                                    	hashMap.put("summary",
                                    			"");
                                    }else{
                                    	hashMap.put("summary",
                                    			object.getString("BZ"));
                                    }
                                    hashMap.put("imageurl",
                                            object.getString("IMAGEFILE"));
                                    hashMap.put("lrculr",
                                            object.getString("LRC_FILE"));
                                    hashMap.put("userid",
                                            "recent");
                                    
                                    if (databaseHelper
                                            .insert("medialist_table", hashMap) > 0) {
                                        sussess = true;
                                    }

                                }
                                // The redraw is triggered only if at least one insert returned a
                                // positive id; an empty array leaves the screen unchanged even
                                // though the old rows were deleted.
                                if (sussess) {
                                    handler.sendEmptyMessage(1);
                                }

                            } catch (Exception e) {
                                LogUtils.e("medialist", e.toString());
                            } finally {
                                databaseHelper.close();
                            }

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
		return result;
    }
	
	/**
	 * Created on the main thread, so messages from the network callback are handled on the UI
	 * thread, where the list view can be changed.
	 */
	private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
            	
                DatabaseHelper databaseHelper = new DatabaseHelper(
                		MediaListActivity.this, "maiditoys.db", null, Consts.DB_VERSION);
                // Reads every row tagged "recent", in whatever order the query returns, and maps
                // each column into a ClassItem for RadioAdapter.
                Cursor c = databaseHelper.select(
                        "medialist_table", null, "userid = ?",
                        new String[] {"recent" }, null, null, null, null);
                ArrayList<ClassItem> mediaLists = new ArrayList<ClassItem>();
                
                    while (c.moveToNext()) {
                    	ClassItem mediaItem = new ClassItem();
                    	mediaItem.setClassId(c.getString(c
                                .getColumnIndex("mediaId")));
                        mediaItem.setClassImage(c.getString(c
                                .getColumnIndex("imageurl")));
                        mediaItem.setClassName(c.getString(c
                                .getColumnIndex("mediaName")));
                        mediaItem.setClassPath(c.getString(c
                                .getColumnIndex("path")));
                        mediaItem.setClassSummary(c.getString(c
                                .getColumnIndex("summary")));
                        mediaItem.setClassLrc(c.getString(c.getColumnIndex("lrculr")));
                        mediaLists.add(mediaItem);
                    }

                c.close();
                databaseHelper.close();
                
                RadioAdapter recentAdapter = new RadioAdapter(
                		MediaListActivity.this, mediaLists);
                // This replaces whatever adapter onResume set, so the fetched recent list wins
                // over the localList view for that title.
                listView.setAdapter(recentAdapter);
                listView.invalidate();
            }

        }
    };
}
