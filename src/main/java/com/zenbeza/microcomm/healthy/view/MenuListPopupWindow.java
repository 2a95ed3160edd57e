/*
 * A wrap-content popup holding a list of text rows with optional icons, which dims the host
 * activity window while shown through showAsDropDown(View). It starts empty: the adapter is
 * created with null arrays and gets rows only from setStringsImgs. After that, setIsCheck and
 * setOnItemIconChange move a check mark through the adapter's own checkPosition. Row clicks just
 * dismiss the popup unless a listener is supplied through setItemClickListener.
 */
package com.zenbeza.microcomm.healthy.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.util.Lug;

/**
 * 下拉菜单列表弹出框
 */
public class MenuListPopupWindow extends PopupWindow {
	private String TAG = MenuListPopupWindow.class.getSimpleName();
	private ListView listView;
	private View mMenuView;
	private Context myContext;
	private MyAdapter adapter;
	private String[] contents;
	private int[] imgs;
	private Activity activity;
	private boolean isCheck = false;
	private int checkPosition = 0;
	private AdapterView.OnItemClickListener itemClickListener;

	public MenuListPopupWindow(Activity context) {
		super(context);
		myContext = context;
		activity = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindow_menu_list, null);
		this.setContentView(mMenuView);
		listView = (ListView) mMenuView.findViewById(R.id.pop_list_listview);
		// contents and imgs are still null here, so getCount returns 0 until setStringsImgs is
		// called.
		adapter = new MyAdapter(contents, imgs, checkPosition);
		listView.setAdapter(adapter);
		this.setFocusable(true);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent background drawable plus focusable lets outside touches and the back key
		// dismiss the popup; the dismiss listener then restores full window alpha.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		this.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(activity, 1f);
			}
		});
		// 默认无跳转
		if (null == itemClickListener) {
			// itemClickListener is always null during construction, so this dismiss-only listener
			// is what gets installed; setItemClickListener replaces it later.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					dismiss();
				}
			});
		} else {
			listView.setOnItemClickListener(itemClickListener);
		}

	}

	/**
	 * 显示check标记
	 * 
	 * @param checkPosition
	 */
	public void setIsCheck(int checkPosition) {
		// 必须有数据才需要加标记
		if (null != contents && contents.length >= 1) {
			// Called before setStringsImgs, this does nothing, because contents is still null.
			isCheck = true;
			this.checkPosition = checkPosition;
			adapter.setPositionCheck(checkPosition);
		}
	}

	/**
	 * 设置条目点击监听事件
	 */
	public void setItemClickListener(AdapterView.OnItemClickListener itemClick) {
		itemClickListener = itemClick;
		if (null == itemClickListener) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					dismiss();
				}
			});
		} else {
			// A supplied listener replaces the dismissing one entirely, so it must call dismiss
			// itself if the popup should close.
			listView.setOnItemClickListener(itemClickListener);
		}
	}

	/**
	 * 改变选中时候check标记的位置
	 * 
	 * @param position
	 */
	public void setOnItemIconChange(int position) {
		// Unlike setIsCheck, this does not turn isCheck on, so the new position shows a mark only
		// after setIsCheck has succeeded once.
		this.checkPosition = position;
		adapter.setPositionCheck(position);
	}

	/**
	 * 为listview填数据
	 */
	public void setStringsImgs(String[] content, int[] imgs) {
		// imgs must be at least as long as content, since getView reads imgs[position] for every
		// row.
		this.contents = content;
		this.imgs = imgs;
		adapter.setData(content, imgs);

	}

	/**
	 * 为listview填数据
	 */
	public void setStringsImgs(String[] content) {
		this.contents = content;
		// Every icon id is 0, so without the check mark each row's image view is hidden.
		int[] imgs = new int[content.length];
		for (int i = 0; i < content.length; i++) {
			imgs[i] = 0;
		}
		this.imgs = imgs;
		adapter.setData(content, imgs);
	}

	@Override
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
		// Only this overload dims the activity; the dismiss listener set in the constructor brings
		// the alpha back to 1.
		backgroundAlpha(activity, 0.8f);
	}

	private void backgroundAlpha(Activity activity, float bgAlpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		activity.getWindow().setAttributes(lp);
	}

	private class MyAdapter extends BaseAdapter {

		String[] strings;
		int[] imgs;
		int checkPosition;

		public MyAdapter(String[] strings, int[] imgs, int checkPosition) {
			this.strings = strings;
			this.imgs = imgs;
			this.checkPosition = checkPosition;
		}

		@Override
		public int getCount() {
			if (null == strings) {
				return 0;
			} else {
				return strings.length;
			}
		}

		public void setData(String[] strings, int[] imgs) {
			this.strings = strings;
			this.imgs = imgs;
			notifyDataSetChanged();
		}

		public void setPositionCheck(int position) {
			checkPosition = position;
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return strings[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(myContext);
			ViewHolder holder = null;

			// Rows are recycled through the ViewHolder kept in the tag, so each branch below sets
			// visibility and image explicitly to overwrite a reused row's old state.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.item_pop_menu_list,
						null);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.item_pop_menu_tv);
				holder.lin = (LinearLayout) convertView
						.findViewById(R.id.item_pop_menu_lin);
				holder.img = (ImageView) convertView
						.findViewById(R.id.item_pop_menu_img);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(strings[position]);
			if (isCheck) {
				holder.img.setVisibility(View.VISIBLE);
				if (checkPosition == position) {
					holder.img.setImageResource(R.drawable.plaza_pop_check);
				} else {
					holder.img.setImageResource(imgs[position]);
				}
			} else {
				if (imgs[position] != 0) {
					holder.img.setVisibility(View.VISIBLE);
					holder.img.setImageResource(imgs[position]);
				} else {
					holder.img.setVisibility(View.GONE);
				}

			}

			// The background is chosen by position: a single row gets the all-round shape. With
			// two or more rows, the first gets the top shape, the last the bottom shape and any
			// rows between a plain selector, so four rows give top, plain, plain, bottom.
			if (getCount() == 1) {
				Lug.i(TAG, "getCount()-------------1");
				holder.lin
						.setBackgroundResource(R.drawable.border_long_dialog_draw_around_selector);
			} else if (getCount() == 2) {
				Lug.i(TAG, "getCount()-------------2");
				if (position == 0) {
					holder.lin
							.setBackgroundResource(R.drawable.border_long_dialog_draw_top_selector);
				}
				if (position == 1) {
					holder.lin
							.setBackgroundResource(R.drawable.border_long_dialog_draw_bottom_selector);
				}
			} else if (getCount() > 2) {
				Lug.i(TAG, "getCount()------------->2");
				if (position == 0) {
					holder.lin
							.setBackgroundResource(R.drawable.border_long_dialog_draw_top_selector);
				} else if (position == getCount() - 1) {
					holder.lin
							.setBackgroundResource(R.drawable.border_long_dialog_draw_bottom_selector);
				} else {
					holder.lin
							.setBackgroundResource(R.drawable.bg_white_to_gray_selector);
				}
			}
			return convertView;
		}

		class ViewHolder {
			private TextView tv_name;
			private ImageView img;
			private LinearLayout lin;// 点击变色的区域
		}
	}

}
