/*
 * Binds the toy's scanned Wi-Fi list to rows. Each row shows one of five signal icons, the SSID,
 * and either the connected label or the auth string. setData and setIP only replace the stored
 * list or SSID, so the caller must call notifyDataSetChanged to redraw.
 */
package com.adapter;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.WifiBean;
import com.example.toys.R;

import java.util.List;

/**
 * 玩具扫到的 Wi-Fi 列表：信号图标、SSID，玩具当前所连的那个标“已连接”，其余显示加密方式
 */
public class ToyWifiAdapter extends BaseAdapter {
	/**
	 * Icons are indexed by signal level 0 to 4, weakest first.
	 */
	private static final int[] RSSI = { R.drawable.ic_small_wifi_rssi_0, R.drawable.ic_small_wifi_rssi_1,
			R.drawable.ic_small_wifi_rssi_2, R.drawable.ic_small_wifi_rssi_3, R.drawable.ic_small_wifi_rssi_4 };
	private final Context mContext;
	private List<WifiBean> mList;
	/**
	 * Compared with each row's SSID to mark the connected network. A null value marks no row,
	 * because equals(null) is false.
	 */
	private String mIP;

	public ToyWifiAdapter(Context context, List<WifiBean> list, String ip) {
		mContext = context;
		mList = list;
		mIP = ip;
	}

	public void setData(List<WifiBean> list) {
		mList = list;
	}

	/** ip：玩具当前连接的 SSID */
	public void setIP(String ip) {
		mIP = ip;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_wifiap, parent, false);
		}
		WifiBean bean = mList.get(position);
		int rssi = bean.getRssi();
		// 负数按 dBm 算，否则按百分比
		int level = rssi < 0 ? WifiManager.calculateSignalLevel(rssi, 5) : Math.min(rssi / 20, 4);
		((ImageView) view.findViewById(R.id.wifiap_item_iv_rssi)).setImageResource(RSSI[level]);
		((TextView) view.findViewById(R.id.wifiap_item_tv_ssid)).setText(bean.getSsid());
		((TextView) view.findViewById(R.id.wifiap_item_tv_desc)).setText(bean.getSsid().equals(mIP)
				? mContext.getString(R.string.wifiap_text_wifi_connected) : bean.getAuth());
		return view;
	}
}
