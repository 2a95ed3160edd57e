/*
 * Shows a full-width, focusable popup built from the popupwindow_sex layout, with two image
 * choices that both report to the caller's single click listener. The two overridden show methods
 * dim the host activity to 0.8 alpha through Utils.backgroundAlpha, and the dismiss listener sets
 * it back to 1, so each show is undone by the following dismissal.
 */
package com.zenbeza.microcomm.healthy.view.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.util.Utils;

public class SexPopupWindow extends PopupWindow {

	private View mMenuView;
	private Activity activity;
	private ImageView img_boy, img_girl;
	/**
	 * The same listener is attached to both images, so the caller must tell them apart by the
	 * clicked view's id.
	 */
	public SexPopupWindow(Activity activity, View.OnClickListener itemsOnClick) {
		super(activity);
		this.activity=activity;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindow_sex, null);
		img_boy=(ImageView)mMenuView.findViewById(R.id.pop_sex_img_boy);
		img_girl=(ImageView)mMenuView.findViewById(R.id.pop_sex_img_girl);
		img_boy.setOnClickListener(itemsOnClick);
		img_girl.setOnClickListener(itemsOnClick);
		// 设置SexPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SexPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SexPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SexPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SexPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.main_menu_animstyle);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SexPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// Runs on every dismissal, whatever closes the popup, so the dimming applied on show is
		// always reversed.
		setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				Utils.backgroundAlpha(SexPopupWindow.this.activity, 1f);
			}
		});
	}

	@Override
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
		// Dimming happens only after the popup has been shown.
		Utils.backgroundAlpha(activity, 0.8f);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		Utils.backgroundAlpha(activity, 0.8f);
	}
}
