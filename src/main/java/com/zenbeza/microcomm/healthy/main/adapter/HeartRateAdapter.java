/*
 * Lists heart-rate readings from a List<HeartRateBean> held by reference, so addData appends to
 * whichever list was last set. Each row shows the date, the time of day and the rate with its
 * unit. A row's date header is hidden when the previous row has an equal date, which groups only
 * readings that sit next to each other. Rows are reused through a ViewHolder tag, and every row's
 * background alpha is lowered.
 */
package com.zenbeza.microcomm.healthy.main.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbeza.bracelet.bean.HeartRateBean;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.util.DateTimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HeartRateAdapter extends BaseAdapter {
    private List<HeartRateBean> data = new ArrayList<HeartRateBean>();
    private LayoutInflater mInflater;
    private Context mContext;
    public HeartRateAdapter(Context context, List<HeartRateBean> data)
    {
        this.mContext = context;
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Appends into the current list, which must be non-null; getCount is the only read here that
     * tolerates a null list.
     */
    public void addData(List<HeartRateBean> list)
    {
        data.addAll(list);
        this.notifyDataSetChanged();
    }
    public void setData(List<HeartRateBean> list)
    {
        this.data = list;
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount()
    {
        // Returns 0 for a null list, so setData(null) shows no rows without throwing here.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        HeartRateBean heartRateBean = data.get(position);
        ViewHolder holder = null;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.item_heart_rate_record,
                    null);
            holder = new ViewHolder();
            holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.tv_key = (TextView) convertView
                    .findViewById(R.id.item_heart_rate_tv_key);
            holder.tv_time = (TextView) convertView
                    .findViewById(R.id.item_heart_rate_tv_time);
            holder.tv_content = (TextView) convertView
                    .findViewById(R.id.item_heart_rate_tv_content);
            holder.top_tv = (TextView) convertView.findViewById(R.id.item_mine_tv_top);
            holder.bottom_tv = (TextView) convertView.findViewById(R.id.item_mine_tv_bottom);
            holder.top_tv1 = (TextView) convertView.findViewById(R.id.item_mine_tv_top1);
            holder.bottom_tv1 = (TextView) convertView.findViewById(R.id.item_mine_tv_bottom1);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        holder.top_tv1.setVisibility(View.GONE);
        holder.top_tv.setVisibility(View.GONE);
        // Only the last row shows bottom_tv and all others show bottom_tv1; both are set every
        // time because rows are recycled.
        if(position == data.size()-1){
            holder.bottom_tv.setVisibility(View.VISIBLE);
            holder.bottom_tv1.setVisibility(View.GONE);
        }else{
            holder.bottom_tv.setVisibility(View.GONE);
            holder.bottom_tv1.setVisibility(View.VISIBLE);
        }

        String date = heartRateBean.getDate()+"";

        getDay(date);
        StringBuilder heartRateString = new StringBuilder();
        // The text is the rate, a space, then the heartRate_unit string, e.g. a rate of 72 gives
        // "72 " followed by that unit.
        heartRateString.append(heartRateBean.getHeartRate()+" ");
        heartRateString.append(mContext.getString(R.string.heartRate_unit));
        holder.tv_key.setText(DateTimeUtil.convertIntDateToStr(heartRateBean.getDate()));
        holder.tv_time.setText(DateTimeUtil.convertIntTimeToStr(heartRateBean.getMinute()));
        holder.tv_content.setText(heartRateString);
        // 判断在同一天的情况下，不显示相同的日期
        if(position == 0){
            holder.ll_item.setVisibility(View.VISIBLE);
        }else{
            // Compares the two rows' date values for equality: if rows 3 and 4 share a date, row
            // 4's header is hidden, while a different date between them shows the headers again.
            if (position>0&&isSameDay(data.get(position).getDate(), data.get(position-1).getDate())){
                holder.ll_item.setVisibility(View.GONE);
            }else{
                holder.ll_item.setVisibility(View.VISIBLE);
            }
        }
        // Drawable alpha runs from 0 to 255, so 70 leaves the background about 27% opaque; the row
        // layout must have a background, or getBackground returns null and this call throws.
        convertView.getBackground().setAlpha(70);
        return convertView;
    }
    class ViewHolder
    {

        private LinearLayout ll_item;
        private TextView tv_key;
        private TextView tv_time;
        private TextView tv_content;
        private TextView top_tv;
        private TextView bottom_tv;
        private TextView top_tv1;
        private TextView bottom_tv1;
    }

    /**
     * Compares the first 10 characters, so "2014-06-02 01:01:13" and "2014-06-02 23:00:00" match.
     * Empty strings give false, and a string shorter than 10 throws inside the try and also gives
     * false.
     */
    private boolean isSameDay(String date1, String date2) {
        boolean sameDay = false;
        try {
            if (TextUtils.isEmpty(date1) || TextUtils.isEmpty(date2)) {
                return false;
            }
            date1 = date1.substring(0, 10);
            date2 = date2.substring(0, 10);

            sameDay = date1.equals(date2) ? true : false;
        } catch (Exception ex) {
            ex.printStackTrace();
            sameDay = false;
        }

        return sameDay;
    }
    private boolean isSameDay(int date1, int date2) {
        boolean sameDay = false;
        sameDay = date1 == date2 ? true : false;
        return sameDay;
    }
    /**
     * Returns two null entries unless the string is 19 characters long. For "2014-07-15 08:30:00",
     * str[0] is heart_rate_time filled with "07" and "15", and str[1] is "08:30". A missing string
     * resource is caught, and the array is returned as built so far.
     */
    private String[] getDay(String date) {
        String[] str = new String[2];
        try {
            if (TextUtils.isEmpty(date)) {
                return str;
            }

            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            /* 2014-06-02 01:01:13 */
            if (date.length() == 19) {
                str[0] = String.format(mContext.getResources().getString(R.string.heart_rate_time), date.substring(5,7),
                        date.substring(8, 10));
                str[1] = date.substring(11, 16);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return str;

    }
}
