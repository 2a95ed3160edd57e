/*
 * Shows device model names, one row per string in the caller's list, each with a matching picture.
 * The row text is the string itself. setImageIcon picks the drawable by exact match on the model
 * name, so a name that differs in case or spacing gets the generic icon_device_type picture.
 */
package com.zenbeza.microcomm.healthy.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;

import java.util.List;

public class ChoiceDeviceTypeAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<String> mDeviceTypeList;
	
	public ChoiceDeviceTypeAdapter(Context context, List<String> list){
		this.mContext = context;
		this.mDeviceTypeList = list;
	}

	@Override
	public int getCount() {
		return mDeviceTypeList.size();
	}

	@Override
	public Object getItem(int i) {
		return mDeviceTypeList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		if(null == convertView){
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.layout_device_type_item, null);
			holder.imageView = (ImageView) view.findViewById(R.id.iv_device_type);
			holder.tvName = (TextView) view.findViewById(R.id.tv_device_type_name);
			view.setTag(holder);
		}else {
			// A recycled row already holds its ViewHolder as the tag, so the lookups done on
			// inflate are skipped.
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		holder.tvName.setText(mDeviceTypeList.get(i));
		setImageIcon(mDeviceTypeList.get(i) , holder.imageView);
		return view;
	}
	
	private void setImageIcon(String name , ImageView imageView){
		// A String switch compares with equals, so a null name throws. For example, "W027G" gets
		// w027g, while "w027g" falls to the default icon.
		switch (name) {
		case "W030i":
			imageView.setImageResource(R.drawable.w030i);
			break;
		case "W079K":
			imageView.setImageResource(R.drawable.w079k);
			break;
		case "W027G":
			imageView.setImageResource(R.drawable.w027g);
			break;
		case "W027L":
			imageView.setImageResource(R.drawable.w027l);
			break;
		case "W080A":
			imageView.setImageResource(R.drawable.w080a);
			break;
		default:
			imageView.setImageResource(R.drawable.icon_device_type);
			break;
		}
	}
	
	class ViewHolder{
		ImageView imageView;
		TextView tvName;
	}

}
