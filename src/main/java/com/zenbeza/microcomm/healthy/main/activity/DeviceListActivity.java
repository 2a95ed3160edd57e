/*
 * Shows the device currently in use and the other known devices, and lets the user switch to one
 * of them. Device lists come from BlueToothUtil, once when the activity resumes and again whenever
 * the registered listener delivers a new list on onDeviceReturn. addData splits that list into the
 * default-device header and the adapter's rows. Choosing a row opens a confirm dialog; confirming
 * a different device disconnects, connects the chosen one, records its time, persists it and opens
 * MainActivity.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbeza.hw.bleservice.util.Keeper;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.bean.User;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.DbUtil;
import com.zenbeza.microcomm.healthy.util.DeviceUtil;
import com.zenbeza.microcomm.healthy.util.HwApiUtil;
import com.zenbeza.microcomm.healthy.util.Lug;
import com.zenbeza.microcomm.healthy.util.SimpleConnectionListenner;
import com.zenbeza.microcomm.healthy.util.Utils;
import com.zenbeza.microcomm.healthy.view.TitleView;
import com.zenbeza.microcomm.healthy.view.dialog.MineMessageDialog;

import java.util.ArrayList;
import java.util.List;

public class DeviceListActivity extends BaseActivity {

	private TitleView titleView;
	private TextView tv_curr;// 当前设备
	private String TAG = DeviceListActivity.class.getSimpleName();
	private ListView listView;
	private MyAdapter adapter;

	/**
	 * Rows the adapter displays; the adapter holds this same list object, so addData's clear and
	 * refill change the adapter's data directly.
	 */
	private List<DeviceBean> mList = new ArrayList<DeviceBean>();
	/**
	 * Latest full device list as delivered; may include the default device, which addData filters
	 * out.
	 */
	private List<DeviceBean> list = new ArrayList<DeviceBean>();
	private TextView tv_current_device;
	private LinearLayout ll_item_device;
	private TextView tv_item_device;
	private TextView tv_other_device;
	private DeviceBean defaultDevice;
	private User user;

	private DbUtil dbUtil;
	private BlueToothUtil mBlueToothUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list);
		initData();
		initView();
		// Built after initView so listView exists; addData, first run from onResume after
		// onCreate, relies on both the views and this adapter being set.
		adapter = new MyAdapter(this, mList);
		listView.setAdapter(adapter);
	}

	private void initData() {
		mBlueToothUtil = BlueToothUtil.getInstance(getApplication());
		dbUtil = DbUtil.getInstance(this);
		// Registers the listener whose onDeviceReturn feeds fresh device lists back into this
		// screen.
		mBlueToothUtil.setListenner(new MyConnectedListenner());
		user = HwApiUtil.getUser();
	}

	/**
	 * 加载数据
	 */
	private void addData() {
		defaultDevice = mBlueToothUtil.getDefaultDevice();
		if (null != defaultDevice) {
			tv_current_device.setVisibility(View.VISIBLE);
			ll_item_device.setVisibility(View.VISIBLE);
			tv_item_device.setText(defaultDevice.getName());
		} else {
			tv_current_device.setVisibility(View.GONE);
			ll_item_device.setVisibility(View.GONE);
			// This hide is overridden by the mList size check below whenever other devices remain.
			tv_other_device.setVisibility(View.GONE);
		}
		mList.clear();
		if (null != list) {
			// The list returned by Utils.removeDeviceBean replaces the stored list before
			// filtering.
			list = Utils.removeDeviceBean(list);
			for (DeviceBean bean : list) {
				// Excludes the current default by equals; e.g. three devices, one equal to
				// defaultDevice, leaves two rows and shows the other-devices label.
				if (!bean.equals(defaultDevice)) {
					mList.add(bean);
				}
			}
		}
		if (mList.size() > 0) {
			tv_other_device.setVisibility(View.VISIBLE);
		} else {
			tv_other_device.setVisibility(View.GONE);
		}
		adapter.setData(mList);
	}

	private void initView() {
		titleView = (TitleView) findViewById(R.id.device_list_title);
		tv_curr = (TextView) findViewById(R.id.item_device_list_tv);
		listView = (ListView) findViewById(R.id.listview);
		tv_current_device = (TextView) findViewById(R.id.tv_current_device);
		ll_item_device = (LinearLayout) findViewById(R.id.ll_item_device);
		tv_item_device = (TextView) findViewById(R.id.item_device_list_tv);
		tv_other_device = (TextView) findViewById(R.id.device_list_tv_other);
		titleView.setTitle(getResources().getString(R.string.device_list));
		titleView.setRightBtnResources(R.drawable.device_list_add);
		// 添加设备
		titleView.setRightBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AddDeviceActivity.class);
				startActivity(intent);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,final  View view,
					final int position, long id) {
				// Reads from mList, the same list the adapter shows, so position maps to the
				// tapped row.
				final DeviceBean deviceBean = mList.get(position);
				final MineMessageDialog dialog = new MineMessageDialog(mContext);
				dialog.setYes(getResources().getString(R.string.confirm));
				dialog.setOkListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Switching steps run only when the chosen address differs from the bound
						// MAC; otherwise confirming just refreshes and closes.
						if(!deviceBean.getAddress().equals(Keeper.getBindDeviceMacAddress(mContext))){

							Lug.d(TAG, "切换设备");
							DeviceUtil.saveDeviceToSp(mContext, deviceBean);
							// Disconnects before connecting so the old and new devices are not
							// both active.
							mBlueToothUtil.disConnect();//切换设备第一步，断开原来的设备
							mBlueToothUtil.connect(deviceBean);//连接重新设备第2步，连接切换的设备
							mBlueToothUtil.swapPosition(deviceBean);
							deviceBean.setLastTime(System.currentTimeMillis());//切换设备第3步，更新切换后设备连接最后的时间
							// Persists the new last-connection time asynchronously, after it is
							// set on the bean.
							dbUtil.asyncUpdate(deviceBean);
							Intent intent=new Intent(mContext,MainActivity.class);
							startActivity(intent);
						}
						// Runs on every confirm so the header and rows reflect the possibly
						// changed default device.
						addData();
						dialog.dismiss();
					}
				});
				dialog.setTitle_text(String.format(getResources().getString(R.string.change_device), mList.get(position).getName()));
				dialog.show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(user!=null){
		// Starts an asynchronous load for the signed-in user; skipped when no user is available.
		dbUtil.ayncGetAllDevice(user.getUser_id());
		}
		// Shows whatever BlueToothUtil holds now; a later onDeviceReturn replaces it.
		list = mBlueToothUtil.getDevices();
		addData();
	}

	/**
	 * Adapter rows are the non-default devices; only the first row shows the top label.
	 */
	private class MyAdapter extends BaseAdapter {

		private List<DeviceBean> list;
		private LayoutInflater mInflater;
		private Context mContext;
		private String[] names = new String[] { "设备一", "设备二" };

		public MyAdapter(Context context, List<DeviceBean> list) {
			mContext = context;
			this.list = list;
			mInflater = LayoutInflater.from(context);
		}

		public List getData() {
			return list;
		}

		/**
		 * Refreshes the list view; callers here pass mList, the same list the adapter already
		 * holds.
		 */
		public void setData(List<DeviceBean> list) {
			this.list = list;
			this.notifyDataSetChanged();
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
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_device_list, null);
				holder = new ViewHolder();
				holder.tv = (TextView) convertView.findViewById(R.id.item_device_list_tv);
				holder.tv_top = (TextView) convertView.findViewById(R.id.item_device_list_tv_top);
				holder.img = (ImageView) convertView.findViewById(R.id.item_device_list_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled views may carry a visible top label, so every non-first row must reset it
			// to GONE.
			if (position == 0) {
				holder.tv_top.setVisibility(View.VISIBLE);
			} else {
				holder.tv_top.setVisibility(View.GONE);
			}
			holder.tv.setText(list.get(position).getName());
			holder.tv.setTextColor(mContext.getResources().getColor(R.color.main_text_no_selector_color));
			holder.img.setImageResource(R.drawable.device_list_icon);
			return convertView;
		}

		class ViewHolder {
			private TextView tv;
			private TextView tv_top;
			private ImageView img;
		}
	}
	private class MyConnectedListenner extends SimpleConnectionListenner{
		@Override
		public void onUnbindSuccess() {
		}
		@Override
		public void onDeviceReturn(final List<DeviceBean> listdevices) {
			// The callback may arrive off the main thread, so list and view updates are posted to
			// the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Lug.d("dev", "listdevices="+(listdevices != null ? listdevices.size() : 0));
					// A null delivery is ignored and the previous list stays on screen.
					if(listdevices!=null){
					list=listdevices;
					addData();
					}
				}
			});

		}
		
	}
}
