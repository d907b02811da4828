/*
 * Shows MediaItems with a collect toggle per row and plays the tapped item. A row tap copies a
 * window of up to 50 items into MainActivity's shared queue, broadcasts the change and plays the
 * item. A collect tap stores its row in postion and calls Test_collect, which posts the device
 * uuid and media details to a web service. The reply sets the button's icon and sends the handler
 * a message carrying that row; the handler then issues the add or delete request and shows a
 * toast. collect and collect_del handle replies the same way.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.MainActivity;
import com.activity.MediaPlayActivity;
import com.bean.MediaItem;
import com.example.toys.R;
import com.http.HttpRequest;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.main.BaseApplication;

import java.util.ArrayList;

public class MediaListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	/**
	 * Backing rows. The handler reads them by the row index sent with each message, so their order
	 * must stay the same while a request is pending.
	 */
	private ArrayList<MediaItem> arrayList;
	private Context context;
	/**
	 * Row index of the last collect click. Each request keeps the index it was sent for and
	 * passes it to the handler as the message's arg1.
	 */
	private int postion;
	private ListView listView;

	public MediaListAdapter(Context context, ListView listView,
			ArrayList<MediaItem> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
		this.listView = listView;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MediaViewHolder holder = null;
		// Only a new row inflates the layout. A recycled row's holder carries the views, and the
		// icon, text and listeners are bound again below.
		if (convertView == null) {
			holder = new MediaViewHolder();
			convertView = inflater.inflate(R.layout.medialist_item, null);
			holder.mediaSummary = (TextView) convertView
					.findViewById(R.id.media_summary);
			holder.mediaCollect = (ImageView) convertView
					.findViewById(R.id.media_collect_btn);
			holder.mediaDownload = (ImageView) convertView
					.findViewById(R.id.media_download_btn);
			convertView.setTag(holder);
		} else {
			holder = (MediaViewHolder) convertView.getTag();
		}
		// The icon is chosen on every bind from the application's collected state for the item's
		// summary: collect1 when collected, collect otherwise.
		if (BaseApplication.getInstance().isCollected(
				arrayList.get(position).getMediaSummary())) {
			holder.mediaCollect.setBackgroundResource(R.drawable.collect1);
		} else {
			holder.mediaCollect.setBackgroundResource(R.drawable.collect);
		}

		holder.mediaCollect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent unless GetUUID returns true. The row is stored first because
				// Test_collect reads it into its request.
				if (BaseApplication.getInstance().GetUUID(context)) {
					postion = position;
					Test_collect(BaseApplication.RemoteDevice.getDetails()
							.getUuid(), arrayList.get(position).getMediaId(),
							arrayList.get(position).getMediaSummary(), context,
							v);
				}

			}
		});

		holder.mediaSummary.setText(arrayList.get(position).getMediaName());
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, MediaPlayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("storyid", arrayList.get(position)
						.getMediaId());
				bundle.putString("storyname", arrayList.get(position)
						.getMediaName());
				intent.putExtras(bundle);
			
				ArrayList<MediaItem> pages = new ArrayList<MediaItem>();
				
				
				// Picks the queue window. A list of 50 or fewer items goes in whole; otherwise the
				// window is the 50 items from the tapped row, or the last 50 when fewer than 50
				// remain. With 120 items, a tap on row 10 gives rows 10 to 59, and a tap on row
				// 100 gives rows 70 to 119.
				int start = 0;
				int end = arrayList.size();
				if(arrayList.size()>50)
				{
					if(arrayList.size()>50&&arrayList.size()<position+50)
					{
						start = arrayList.size()-50;
					}
					else
					{
						start = position;
						end = position+50;
					}
				}
				for(int i=start;i<end;i++)
				{
					MediaItem item = arrayList.get(i);
					pages.add(item);
				}
					
				
				// Both urls and appendUrls are replaced with the window before the
				// media_list_append broadcast, so the receiver sees the whole new list. Playback
				// then starts from the tapped item, whatever the window holds.
				if(pages.size() != 0)
				{
					MainActivity.urls.clear();
					MainActivity.urls.addAll(pages);
					MainActivity.appendUrls.clear();
					MainActivity.appendUrls.addAll(pages);
					context.sendBroadcast(new Intent("media_list_append"));
					MainActivity.isSendList = true;
				}
			
				MainActivity.getinstence().playMedia(arrayList.get(position));
			}
		});
		return convertView;
	}

	private class MediaViewHolder {
		ImageView mediaEnjoy;
		TextView mediaSummary;
		ImageView mediaCollect;
		ImageView mediaDownload;
	}

	/**
	 * Uses the looper of the thread that builds the adapter. Message 1 adds the item at row arg1 to
	 * the collection, sending its media id and summary. Message 2 deletes it. Message 3 and any
	 * other value do nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				HttpRequest.AddCollectList(BaseApplication.RemoteDevice
						.getDetails().getUuid(), arrayList.get(msg.arg1)
						.getMediaId(), arrayList.get(msg.arg1)
						.getMediaSummary(), context);
				// A short toast centered on screen confirms the add.
				Toast toast1 = Toast.makeText(context, "已添加到收藏夹",
						Toast.LENGTH_SHORT);
				toast1.setGravity(Gravity.CENTER, 0, 0);
				toast1.show();
				break;
			case 2:
				HttpRequest.DeleteCollectList(BaseApplication.RemoteDevice
						.getDetails().getUuid(), arrayList.get(msg.arg1)
						.getMediaId(), arrayList.get(msg.arg1)
						.getMediaSummary(), context);
				Toast toast = Toast.makeText(context, "取消收藏",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				break;
			default:
				break;
			}
		};
	};

	/**
	 * Checks the item's collected state on the server and flips it. A False reply sets the filled
	 * icon and asks the handler to add; True restores the plain icon and asks it to delete; 2
	 * sends message 3, which does nothing. Any other reply leaves the icon alone. The request is
	 * asynchronous, so the returned empty string says nothing about the result.
	 */
	public String Test_collect(String uuid, String fileid, final String filepath,
			final Context context, final View view) {
		String url = "http://app.sample-host.example/WebService/RM_Interface.asmx/Collect_check";
		// Copies postion now so that a later click on another row cannot change the row this reply
		// reports.
		final int row = postion;
		try {
			com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
			params.addBodyParameter("UUID", uuid);
			params.addBodyParameter("file_id", fileid);
			params.addBodyParameter("file_url", filepath);
			com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
			http.send(
					com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
					url, params,
					new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							// A failed request only broadcasts internet_failed; the icon and the
							// collection stay as they were.
							context.sendBroadcast(new Intent("internet_failed"));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (HttpRequest.subresult(result).equals("False")) {
								view.setBackgroundResource(R.drawable.collect1);
								handler.obtainMessage(1, row, 0).sendToTarget();
							} else if (HttpRequest.subresult(result).equals(
									"True")) {
								view.setBackgroundResource(R.drawable.collect);
								handler.obtainMessage(2, row, 0).sendToTarget();
							} else if (HttpRequest.subresult(result).equals("2")) {
								handler.sendEmptyMessage(3);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Same request and reply handling as Test_collect, but posted to the Collect_add service
	 * method.
	 */
	public String collect(String uuid, String fileid, final String filepath,
			final Context context, final View view) {
		String url = "http://app.sample-host.example/WebService/RM_Interface.asmx/Collect_add";
		final int row = postion;
		try {
			com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
			params.addBodyParameter("UUID", uuid);
			params.addBodyParameter("file_id", fileid);
			params.addBodyParameter("file_url", filepath);
			com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
			http.send(
					com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
					url, params,
					new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							context.sendBroadcast(new Intent("internet_failed"));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (HttpRequest.subresult(result).equals("False")) {
								view.setBackgroundResource(R.drawable.collect1);
								handler.obtainMessage(1, row, 0).sendToTarget();
							} else if (HttpRequest.subresult(result).equals(
									"True")) {
								view.setBackgroundResource(R.drawable.collect);
								handler.obtainMessage(2, row, 0).sendToTarget();
							} else if (HttpRequest.subresult(result).equals("2")) {
								handler.sendEmptyMessage(3);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Posts to the Collect_del service method and handles False and True like Test_collect. It has
	 * no branch for 2, so that reply, like any other, changes nothing.
	 */
	public String collect_del(String uuid, String fileid, final String filepath,
			final Context context, final View view) {
		String url = "http://app.sample-host.example/WebService/RM_Interface.asmx/Collect_del";
		final int row = postion;
		try {
			com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
			params.addBodyParameter("UUID", uuid);
			params.addBodyParameter("file_id", fileid);
			params.addBodyParameter("file_url", filepath);
			com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
			http.send(
					com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
					url, params,
					new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							context.sendBroadcast(new Intent("internet_failed"));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (HttpRequest.subresult(result).equals("False")) {
								view.setBackgroundResource(R.drawable.collect1);
								handler.obtainMessage(1, row, 0).sendToTarget();
							} else if (HttpRequest.subresult(result).equals(
									"True")) {
								view.setBackgroundResource(R.drawable.collect);
								handler.obtainMessage(2, row, 0).sendToTarget();
							}

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
