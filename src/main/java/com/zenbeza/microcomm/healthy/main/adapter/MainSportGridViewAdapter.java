/*
 * Feeds a grid of sport figures: each cell shows one string from datas with the unit-array entry
 * at the same position. The unit array is chosen from a stored preference when the adapter is
 * built and again on every setDatas call.
 */
package com.zenbeza.microcomm.healthy.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.util.PreferenceUtils;

public class MainSportGridViewAdapter extends BaseAdapter {

    /**
     * These six default values are shown until setDatas is called; the cell count always equals
     * this array's length.
     */
    private String[] datas =  { "10","1000" ,"1000","10","10","10"};
    private int unit;
    private String[] units;
    private String[] content;
    private LayoutInflater mInflater;
    private Context mContext;

    public MainSportGridViewAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        setUnit();
    }

    /**
     * Re-reads the unit preference before redrawing, so a unit change shows up with the next data
     * push.
     */
    public void setDatas(String[] datas) {
        this.datas = datas;
        setUnit();
        this.notifyDataSetChanged();
    }

    // 0 selects metric units, anything else imperial
    private void setUnit() {
        // A missing preference reads as 0. The chosen array must have at least as many entries as
        // datas, or getView throws ArrayIndexOutOfBoundsException.
        unit = PreferenceUtils.getPrefInt(mContext,
                "movnow_setting_unit", 0);
        if (unit == 0) {
            units = mContext.getResources().getStringArray(R.array.units);
        } else {
            units = mContext.getResources().getStringArray(R.array.en_units);
        }
    }

    @Override
    public int getCount() {
        return datas.length;
    }

    @Override
    public Object getItem(int position) {

        return datas[position];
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

            holder.tv_data = (TextView) convertView.findViewById(R.id.item_main_grid_tv_data);
            holder.tv_unit = (TextView) convertView.findViewById(R.id.item_main_grid_tv_units);
            holder.tv_content = (TextView) convertView.findViewById(R.id.item_main_grid_tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_data.setText(datas[position]);
        // With the default data, position 1 shows "1000" in tv_data and units[1] in tv_content.
        holder.tv_content.setText(units[position]);
        return convertView;
    }

    class ViewHolder {
        private TextView tv_data;
        private TextView tv_unit;
        private TextView tv_content;
    }
}
