/*
 * Shows each found Bluetooth device as a row with its name and address, from a list the caller
 * owns. setBluetoothData swaps in a new list without copying it and redraws. Rows are inflated
 * once and reused through a ViewHolder stored as the tag.
 */
package com.zenbeza.microcomm.healthy.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbeza.bracelet.bean.BluetoothDeviceBean;
import com.zenbeza.microcomm.healthy.R;

import java.util.List;

public class BluetoothResultAdaptar extends BaseAdapter {
	private Context mContext;

	private List<BluetoothDeviceBean> mDevices;

	public BluetoothResultAdaptar(Context context, List<BluetoothDeviceBean> mDevices) {
		this.mContext = context;
		this.mDevices = mDevices;
	}

	public void setBluetoothData(List<BluetoothDeviceBean> mBluetoothData) {
		this.mDevices = mBluetoothData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list must not be null, because size is called on it directly.
		return mDevices.size();
	}

	@Override
	public Object getItem(int position) {
		return mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView tvName;
		TextView tvAddress;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		View view ;
		if (null == convertView) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.layout_bluetooth_dialog_item, null);
			holder.tvAddress = (TextView) view.findViewById(R.id.tv_device_address);
			holder.tvName = (TextView) view.findViewById(R.id.tv_device_name);
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// Name and address are set on every bind, so a recycled row never keeps an earlier
		// device's text.
		holder.tvName.setText(mDevices.get(position).getName());
		holder.tvAddress.setText(mDevices.get(position).getAddress());

		return view;
	}

}
