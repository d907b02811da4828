/*
 * Lists discovered devices by friendly name, one row per entry of the shared uuid list, with each
 * uuid looked up in the shared device map. Both collections are taken from BaseApplication when
 * the adapter is built, so their order and contents decide the rows.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.toys.R;
import com.main.BaseApplication;

import java.util.List;
import java.util.Map;

import org.teleal.cling.model.meta.Device;

public class ConnectAdapter extends BaseAdapter {
	Map<String, Device> devices = BaseApplication.devicesMap;
	List<String> uuids = BaseApplication.uuidList;
	private Context context;
	private LayoutInflater inflater;

	public ConnectAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return uuids.size();
	}

	@Override
	public Object getItem(int position) {
		return uuids.size() > position ? uuids.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mlistView;
	
		mlistView = LayoutInflater.from(context).inflate(
				R.layout.device_list, null);
		TextView Name = (TextView) mlistView.findViewById(R.id.listName);
		// A uuid with no map entry gives a null item. The exception that follows, like any thrown
		// by getDetails, is swallowed, and the row shows an empty name.
		Device item = devices.get(uuids.get(position));
		String ssidName = "";
		try {
			ssidName = item.getDetails().getFriendlyName();
		} catch (Exception e) {
			
		}
		Name.setText(ssidName);

		return mlistView;
	}
}
