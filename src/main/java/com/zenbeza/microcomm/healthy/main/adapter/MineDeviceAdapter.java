/*
 * Lists known devices from a List<DeviceBean>, showing each name and whether it is the current
 * device. getView reuses rows through a ViewHolder tag and shows the top divider only on the first
 * row. A row is marked current when its address equals that of BlueToothUtil's default device,
 * which switches the label text and color.
 */
package com.zenbeza.microcomm.healthy.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.Lug;

import java.util.ArrayList;
import java.util.List;

public class MineDeviceAdapter extends BaseAdapter {

    private String TAG = MineDeviceAdapter.class.getSimpleName();
    
    private String[] devicename = {"设备一","设备二","设备三"};
    private String[] contents =  { "当前设备","非当前设备"};
    private LayoutInflater mInflater;

    private Context mContext;
    private  List<DeviceBean> devices;

    /**
     * Leaves devices null, so setData must be given a non-null list before the adapter is shown,
     * because getCount reads devices.size() without a check.
     */
    public MineDeviceAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        
    }
    /**
     * A null list is replaced by an empty one, so this adapter starts with zero rows instead of
     * throwing.
     */
    public MineDeviceAdapter(Context context,List<DeviceBean> devices) {
        this.mContext = context;
        this.devices = devices;
        this.mInflater = LayoutInflater.from(context);
        if(devices ==null){
            this.devices = new ArrayList<DeviceBean>();
        }
    }
    /**
     * Unlike the two-argument constructor, this stores a null as is, and getCount will then throw.
     */
    public void setData(List<DeviceBean> list)
    {
        this.devices = list;
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_mine_relativelayout,
                    null);
            holder = new ViewHolder();
            holder.left_tv = (TextView) convertView
                    .findViewById(R.id.item_mine_tv_left);
            holder.right_tv = (TextView) convertView
                    .findViewById(R.id.item_mine_tv_right);
           holder. top_tv = (TextView) convertView.findViewById(R.id.item_mine_tv_top);
            holder. bottom_tv = (TextView) convertView.findViewById(R.id.item_mine_tv_bottom);
            holder.top_tv1 = (TextView) convertView.findViewById(R.id.item_mine_tv_top1);
            holder. bottom_tv1 = (TextView) convertView.findViewById(R.id.item_mine_tv_bottom1);
            
   
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Lug.i(TAG, "--------------position------------->" + position);
        // Both branches set all four divider views, which recycled rows need; only position 0
        // shows top_tv, and every row shows both bottom views.
        if(position == 0){
            holder.top_tv1.setVisibility(View.GONE);
            holder.top_tv.setVisibility(View.VISIBLE);
            holder.bottom_tv.setVisibility(View.VISIBLE);
            holder.bottom_tv1.setVisibility(View.VISIBLE);
        }else{
            holder.top_tv1.setVisibility(View.GONE);
            holder.top_tv.setVisibility(View.GONE);
            holder.bottom_tv.setVisibility(View.VISIBLE);
            holder.bottom_tv1.setVisibility(View.VISIBLE);
        }
        holder.left_tv.setText(devices.get(position).getName());
        // 字体变色
        holder.right_tv.setTextColor(mContext.getResources().getColor(R.color.mine_device_content_color));
        // With no default device neither label is set, so the right text keeps the layout's text
        // or a recycled row's text.
        if(BlueToothUtil.getInstance(null).getDefaultDevice()!=null){
            // Addresses are compared with equals, so each device's address must be non-null.
            if(devices.get(position).getAddress().equals(BlueToothUtil.getInstance(null).getDefaultDevice().getAddress())){
                holder.right_tv.setText(mContext.getString(R.string.current_device));
                holder.right_tv.setTextColor(mContext.getResources().getColor(R.color.device_txt_selector_color));
            }else {
                holder.right_tv.setText(mContext.getString(R.string.not_current_device));
            }
        }
       
        return convertView;
    }

    class ViewHolder {
        private TextView left_tv;
        private TextView right_tv;
        private TextView top_tv;
        private TextView bottom_tv;
        private TextView top_tv1;
        private TextView bottom_tv1;
    }

}
