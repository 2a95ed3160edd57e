/*
 * Places a title and left and right image buttons over a background TextView, all inflated from
 * one layout. The background starts as an opaque grey; callers reach it through getBgTextView to
 * change its colour while scrolling. The left button starts with TitleView.FINISH, which
 * setBackListener replaces. Both button setters go through setImage, where -1 hides the button and
 * any other id shows that drawable.
 */
package com.zenbeza.microcomm.healthy.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;

/**
 * 透明标题栏: the buttons tran_title_img_left / tran_title_img_right over a background TextView
 * whose colour the screens fade while scrolling. A resource of -1 hides a button. Without a back
 * listener the back finishes the activity.
 */
public class TranTitleView extends FrameLayout {
	private TextView bg_tv, title_tv;
	private ImageView img_left, img_right;

	public TranTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_tran_title, this, true);
		bg_tv = (TextView) findViewById(R.id.tran_title_bg);
		title_tv = (TextView) findViewById(R.id.tran_title_tv);
		img_left = (ImageView) findViewById(R.id.tran_title_img_left);
		img_right = (ImageView) findViewById(R.id.tran_title_img_right);
		// Alpha 255 makes the bar fully opaque from the start.
		bg_tv.setBackgroundColor(Color.argb(255, 144, 151, 166));
		img_left.setOnClickListener(TitleView.FINISH);
	}

	public void setTitle(String title) {
		title_tv.setText(title);
	}

	public void setBackBtnResources(int resId) {
		setImage(img_left, resId);
	}

	public void setRightBtnResources(int resId) {
		setImage(img_right, resId);
	}

	private void setImage(ImageView img, int resId) {
		// INVISIBLE keeps the hidden button's space in the layout.
		if (resId == -1) {
			img.setVisibility(View.INVISIBLE);
		} else {
			img.setImageResource(resId);
			img.setVisibility(View.VISIBLE);
		}
	}

	public void setBackListener(OnClickListener listener) {
		img_left.setOnClickListener(listener);
	}

	public void setRightBtnListener(OnClickListener listener) {
		img_right.setOnClickListener(listener);
	}

	public TextView getBgTextView() {
		return bg_tv;
	}
}
