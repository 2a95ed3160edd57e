/*
 * Fills a grid of sport-mode tiles, each showing a value and a label chosen by its type code.
 * setDatas must run before the grid asks for its count, because the list stays null until then and
 * getCount reads its size.
 */
package com.zenbeza.microcomm.healthy.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.bean.SportModeGridBean;

import java.util.List;

public class SportModeGridViewAdapter extends BaseAdapter{

	private List<SportModeGridBean> list;
	private Context mContext;
	private LayoutInflater mInflater;
	private int unit;
	
	public SportModeGridViewAdapter(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Replaces the list reference and redraws, so later changes to the caller's list show on the
	 * next redraw.
	 */
	public void setDatas(List<SportModeGridBean> res){
		list = res;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_main_gridview, null);
			holder = new ViewHolder();
			holder.tv_data=(TextView)convertView.findViewById(R.id.item_main_grid_tv_data);
			holder.tv_unit= (TextView)convertView.findViewById(R.id.item_main_grid_tv_units);
			holder.tv_content=(TextView)convertView.findViewById(R.id.item_main_grid_tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_data.setText(list.get(position).getValue());
		String unit = "";
		// Type 1001 labels the tile with the calorie unit and 1002 with the step word. Any other
		// code leaves the label empty, which also clears text left over from a recycled tile.
		switch (list.get(position).getType()) {
			case 1001:
				unit = mContext.getResources().getString(R.string.movement_cal_unit);
				break;
			case 1002:
				unit = mContext.getResources().getString(R.string.step);
				break;
			default:
				break;
		}
		holder.tv_content.setText(unit);
		return convertView;
	}
	
	/**
	 * Caches the tile's text views and is reached again through the view tag.
	 */
	class ViewHolder {
		private TextView tv_data;
		private TextView tv_unit;
		private TextView tv_content;
	}
}
