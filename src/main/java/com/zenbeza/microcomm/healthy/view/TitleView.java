/*
 * Inflates a title bar layout and keeps its back, title and two right-side views. The back view
 * starts with the shared FINISH listener, which setBackListener replaces. The right image and
 * right text share one listener through setRightBtnListener. setRightBtnResources, setRightBtnText
 * and getRightTextView each make their own view visible.
 */
package com.zenbeza.microcomm.healthy.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;

/**
 * 标题栏: back (back_tv), title, and a right button that is an image (right_img) or a text
 * (right_tv). Without a back listener the back finishes the activity.
 */
public class TitleView extends LinearLayout {
	private TextView back_tv, title_tv, right_tv;
	private ImageView right_img;

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_title, this, true);
		back_tv = (TextView) findViewById(R.id.back_tv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		right_tv = (TextView) findViewById(R.id.right_tv);
		right_img = (ImageView) findViewById(R.id.right_img);
		// This is the default back action: until another listener is set, the back view closes the
		// hosting activity.
		back_tv.setOnClickListener(FINISH);
	}

	/**
	 * 返回键的默认动作：关掉所在的 activity（TranTitleView 也用）
	 */
	static final OnClickListener FINISH = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Finishing is skipped when the view's context is not an Activity, for example a
			// wrapped context.
			if (v.getContext() instanceof Activity) {
				((Activity) v.getContext()).finish();
			}
		}
	};

	public void setTitle(String title) {
		title_tv.setText(title);
	}

	public void setBackListener(OnClickListener listener) {
		back_tv.setOnClickListener(listener);
	}

	public void setRightBtnListener(OnClickListener listener) {
		right_img.setOnClickListener(listener);
		right_tv.setOnClickListener(listener);
	}

	public void setRightBtnResources(int resId) {
		right_img.setImageResource(resId);
		right_img.setVisibility(View.VISIBLE);
	}

	public void setRightBtnText(String text) {
		right_tv.setText(text);
		right_tv.setVisibility(View.VISIBLE);
	}

	public void setRightTextSize(float size) {
		right_tv.setTextSize(size);
	}

	/**
	 * Returns only the image button, not the text one.
	 */
	public View getRightButton() {
		return right_img;
	}

	/**
	 * Getting the text view also makes it visible, so callers that style it need not show it
	 * themselves.
	 */
	public TextView getRightTextView() {
		right_tv.setVisibility(View.VISIBLE);
		return right_tv;
	}
}
