/*
 * Shows a full-width popup grid of four share targets; when one is tapped, it dismisses itself and
 * hands the image at imgPath to the system chooser as an ACTION_SEND. The labels in platforms and
 * the icons in platforms_icons are parallel arrays that the inner adapter reads at the same index,
 * so both must keep the same order and length. The click position picks the package names that are
 * passed along, but shareMsg builds the same chooser intent for every choice.
 */
package com.zenbeza.microcomm.healthy.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;
import com.zhy.base.fileprovider.FileProvider7;

import java.io.File;
import java.util.ArrayList;

public class CustomShareBoard extends PopupWindow implements
		AdapterView.OnItemClickListener {

	private Activity mActivity;
	private String[] platforms;
	private String imgPath;

	public CustomShareBoard(Activity context, String imgPath) {
		super(context);
		mActivity = context;
		this.imgPath = imgPath;
		// Order matters: positions 0 to 3 in onItemClick and the icons in platforms_icons both
		// follow this array.
		platforms = new String[] {
				mActivity.getResources().getString(R.string.weixin),
				mActivity.getResources().getString(R.string.pengyou_circle),
				mActivity.getResources().getString(R.string.qq),
				mActivity.getResources().getString(R.string.qq_space) };

		initView(context);
	}

	private void initView(Context mContext) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.custom_board, null);

		GridView gvShare = (GridView) view.findViewById(R.id.gv_share);

		gvShare.setAdapter(new ShareAdapter());
		gvShare.setOnItemClickListener(this);
		setContentView(view);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A focusable popup with a background drawable set is dismissed by touches outside it and
		// by the back key.
		this.setFocusable(true);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setTouchable(true);
	}

	/**
	 * 检测是否安装第三方
	 * 
	 * @param packagename
	 * @return true 代表安装 false相反
	 */
	public boolean checkInstallation(String packagename) {
		// A missing package makes getPackageInfo throw NameNotFoundException, which becomes false;
		// any returned info means the package is installed.
		PackageManager pm = mActivity.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 通过系统选择器分享图片（packageName 和 launcherName 未使用）
	 * 
	 * @param imgPath
	 *            图片地址
	 */
	public void shareMsg(String imgPath, String packageName,
			String launcherName) {

		Intent intent = new Intent(Intent.ACTION_SEND);

		File f = new File(imgPath);
		if (f.exists() && f.isFile()) {
			intent.setType("image/*");
			Uri imageUri = FileProvider7.getUriForFile(mActivity, f);
			intent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);

		}

		// EXTRA_STREAM carries the URI that FileProvider7 returns for f, replacing the one put
		// above when the file exists.
		Uri imageUri = FileProvider7.getUriForFile(mActivity, f);
		intent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// createChooser wraps the send intent, so the user picks the receiving app each time,
		// under the given title.
		mActivity.startActivity(Intent.createChooser(intent, "分享到"));
	}

	// 微信图片分享
	private void share() {
		Intent comeIntent = new Intent();
		ComponentName comp = new ComponentName("com.tencent.mm",
				"com.tencent.mm.ui.tools.ShareToTimeLineUI");
		comeIntent.setComponent(comp);

		comeIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		comeIntent.setType("image/*");
		ArrayList<Uri> imageList = new ArrayList<Uri>();
		comeIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageList);
		mActivity.startActivity(comeIntent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The popup closes before the share starts, for every position including unknown ones.
		dismiss();
		switch (position) {
		// Positions 0 and 1 pass the same package and activity names; positions 2 and 3 share a
		// package but differ in activity name.
		case 0:
			checkInstallation("com.tencent.mm");
			shareMsg(imgPath, "com.tencent.mm",
					"com.tencent.mm.ui.tools.ShareToTimeLineUI");

			break;
		case 1:
			checkInstallation("com.tencent.mm");
			shareMsg(imgPath, "com.tencent.mm",
					"com.tencent.mm.ui.tools.ShareToTimeLineUI");
			break;
		case 2:
			checkInstallation("com.tencent.mobileqq");
			shareMsg(imgPath, "com.tencent.mobileqq",
					"com.tencent.mobileqq.activity.JumpActivity");

			break;
		case 3:
			checkInstallation("com.tencent.mobileqq");
			shareMsg(imgPath, "com.tencent.mobileqq",
					"com.tencent.connect.common.AssistActivity");

			break;

		default:
			break;
		}
	}

	/**
	 * 自定义shareAdapter
	 */
	private class ShareAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return platforms.length;
		}

		@Override
		public Object getItem(int position) {
			return platforms[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh item layout and ignores convertView; position indexes
			// both parallel arrays.
			View view = LayoutInflater.from(mActivity).inflate(
					R.layout.umeng_socialize_shareboard_item2, null);
			ImageView iv = (ImageView) view
					.findViewById(R.id.umeng_socialize_shareboard_image);
			TextView tv = (TextView) view
					.findViewById(R.id.umeng_socialize_shareboard_pltform_name);
			iv.setImageResource(platforms_icons[position]);
			tv.setText(platforms[position]);

			return view;
		}

	}

	/**
	 * Must match platforms in length and order, since getView reads both at the same position.
	 */
	private int[] platforms_icons = { R.drawable.umeng_socialize_wechat,
			R.drawable.umeng_socialize_wxcircle,
			R.drawable.umeng_socialize_qq_on,
			R.drawable.umeng_socialize_qzone_on, };
	private boolean autoNext = true;

}
