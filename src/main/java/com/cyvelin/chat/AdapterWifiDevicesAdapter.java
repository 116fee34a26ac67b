/*
 * Binds a list of WiFiP2pService entries to cell_wifi_users rows, reusing a passed-in row when
 * there is one. Each row shows the service's device name and instance name joined by " - ".
 */
package com.cyvelin.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class AdapterWifiDevicesAdapter extends ArrayAdapter<WiFiP2pService> {

	/**
	 * The same list handed to super; getCount and getItem read it directly.
	 */
	private List<WiFiP2pService> items;

	private Context _mContext;
	private String uri;

	public AdapterWifiDevicesAdapter(List<WiFiP2pService> items, Context _mContext) {
        super(_mContext, R.layout.cell_wifi_users, items);
        this._mContext = _mContext;
        this.items = items;
         
    }
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public WiFiP2pService getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = (LinearLayout) LayoutInflater.from(_mContext).inflate(
					R.layout.cell_wifi_users, parent, false);

		}

		 WiFiP2pService item = items.get(position);
		 TextView _tvUserName = (TextView) row.findViewById(R.id.textView_user_name);
		
		 // If the layout lacks textView_user_name, the row is returned unfilled instead of
		 // failing.
		 if (_tvUserName != null) {
			 // A device named "Tab" with instance "chat" shows "Tab - chat".
			 _tvUserName.setText(item.device.deviceName + " - " + item.instanceName);
			
		 }

		return row;
	}
	
	

}
