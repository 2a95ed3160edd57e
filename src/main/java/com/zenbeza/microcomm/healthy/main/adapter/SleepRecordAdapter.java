/*
 * Supplies a ListView with one row per sleep day. Each row comes from a map entry whose key is the
 * date and whose value is that day's sleep records. getView passes the day's records and the
 * default Bluetooth device to Utils.analysisSleepData. It shows the resulting deep, light and
 * total sleep as hours and minutes, plus a SleepDataGraph drawn from the same statistics. Rows and
 * their count come from the entry list given to the constructor, while setData fills a separate
 * map and index table.
 */
package com.zenbeza.microcomm.healthy.main.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbeza.bracelet.bean.DeviceSleepData;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.bean.SleepData;
import com.zenbeza.microcomm.healthy.bean.SleepDataStatistics;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.DateTimeUtil;
import com.zenbeza.microcomm.healthy.util.Utils;
import com.zenbeza.microcomm.healthy.view.SleepDataGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
* @Description: 详细历史数据的adapter
*
*/
public class SleepRecordAdapter extends BaseAdapter {

	/**
	 * The source of every row. A null constructor argument is swapped for an empty list so
	 * getCount returns zero.
	 */
	private List<Map.Entry<String, List<SleepData.SleepDataBean>>> dataMapList = new ArrayList<Map.Entry<String, List<SleepData.SleepDataBean>>>();
	private HashMap<String, List<SleepData.SleepDataBean>> data = new HashMap<String, List<SleepData.SleepDataBean>>();
	/**
	 * setData fills this with the map's values under the indices 0, 1, 2 and so on, in the map's
	 * iteration order. For a HashMap that order need not follow key order.
	 */
	private HashMap<Integer, List<SleepData.SleepDataBean>> dataList = new HashMap<Integer, List<SleepData.SleepDataBean>>();
	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Overwritten on each getView call with the current row's records, so it reflects only the row
	 * bound most recently.
	 */
	List<SleepData.SleepDataBean> records = new ArrayList<SleepData.SleepDataBean>();
	private List<DeviceSleepData> list = new ArrayList<DeviceSleepData>();

	public SleepRecordAdapter(Context context,List<Map.Entry<String, List<SleepData.SleepDataBean>>> array) {
		mContext = context;
		dataMapList = array;
		mInflater = LayoutInflater.from(context);
		if (dataMapList == null){
			dataMapList = new ArrayList<Map.Entry<String, List<SleepData.SleepDataBean>>>();
		}
	}

	/**
	 * The map is stored as given, and its entries are numbered in the order the entry set yields
	 * them.
	 */
	public void setData(HashMap<String, List<SleepData.SleepDataBean>> res) {
		data = res;
		int i=0;
		Set<Map.Entry<String, List<SleepData.SleepDataBean>>> allSet = data.entrySet();
		for (Map.Entry<String, List<SleepData.SleepDataBean>> entry : allSet) {
			dataList.put(i, entry.getValue());
			i++;
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return dataMapList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataMapList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		records = dataMapList.get(position).getValue();
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_sleep_record, null);
			holder = new ViewHolder();
			holder.tv_date=(TextView)convertView.findViewById(R.id.sleep_tv_time);
			holder.tv_deep_sleep = (TextView)convertView.findViewById(R.id.cleep_tv_deepSleep);
			holder.tv_light_sleep = (TextView)convertView.findViewById(R.id.cleep_tv_lightSleep);
			holder.tv_total_sleep = (TextView)convertView.findViewById(R.id.cleep_tv_totleSleep);
			holder.sleepDataGraph = (SleepDataGraph)convertView.findViewById(R.id.sleepDataGraph);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The statistics depend on both the day's records and the device BlueToothUtil currently
		// reports as the default.
		SleepDataStatistics sds = Utils.analysisSleepData(records, BlueToothUtil.getInstance(null).getDefaultDevice());
		if(records.size() > 0){
			// The key is parsed as an int date, so it must be all digits or parseInt throws
			// NumberFormatException.
			holder.tv_date.setText(DateTimeUtil.convertIntDateToStr(Integer.parseInt(dataMapList.get(position).getKey())));
		}
		Log.i("FUCK", "deep_sleep = " + sds.totalDeepSleep + " light_sleep = " + sds.totalLightSleep );
		// Totals are minutes split into hours and a remainder. For example, 450 minutes passes 7
		// and 30 to the sleep_time template.
		int total_sleep = sds.totalDeepSleep + sds.totalLightSleep;
		holder.tv_total_sleep.setText(mContext.getResources().getString(R.string.sleep_time, total_sleep / 60, total_sleep % 60));
		holder.tv_deep_sleep.setText(mContext.getResources().getString(R.string.sleep_time, sds.totalDeepSleep / 60, sds.totalDeepSleep % 60));
		holder.tv_light_sleep.setText(mContext.getResources().getString(R.string.sleep_time, sds.totalLightSleep / 60, sds.totalLightSleep % 60));
		// The graph is made visible on every bind and is then given the statistics for this row.
		holder.sleepDataGraph.setVisibility(View.VISIBLE);
		holder.sleepDataGraph.setData(sds);
		convertView.getBackground().setAlpha(70);
		return convertView;
	}

	/**
	 * Caches the row's text views and graph so a recycled row skips the findViewById calls.
	 */
	class ViewHolder {
		private TextView tv_date;
		private TextView tv_deep_sleep;
		private TextView tv_light_sleep;
		private TextView tv_total_sleep;
		private SleepDataGraph sleepDataGraph;
	}
}
