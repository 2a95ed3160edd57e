/*
 * Inflates a settings row layout into itself and keeps its left label, right value text and arrow
 * view, which the setters then change. The row adds no click handling of its own.
 */
package com.zenbeza.microcomm.healthy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;

/**
 * 设置行: left label, right value and an arrow.
 */
public class MineRelativeLayout extends LinearLayout {
	private TextView tv_left, tv_right;
	private View img_arrow;

	public MineRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching with true makes the inflated views children of this layout, so the
		// findViewById calls below find them; the lookups must run after inflation or they return
		// null.
		LayoutInflater.from(context).inflate(R.layout.view_mine_relativelayout, this, true);
		setOrientation(VERTICAL);
		tv_left = (TextView) findViewById(R.id.mine_rela_tv_left);
		tv_right = (TextView) findViewById(R.id.mine_rela_tv_right);
		img_arrow = findViewById(R.id.mine_rela_img_arrow);
	}

	public void setLeftTxt(String text) {
		tv_left.setText(text);
	}

	public void setRightTxt(String text) {
		tv_right.setText(text);
	}

	public String getRightString() {
		return tv_right.getText().toString();
	}

	public void setRightTxtColor(int color) {
		tv_right.setTextColor(color);
	}

	/**
	 * INVISIBLE hides the arrow but keeps its space in the layout.
	 */
	public void setArrowInvisible() {
		img_arrow.setVisibility(View.INVISIBLE);
	}
}
