package com.zenbeza.microcomm.healthy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;

/**
 * 资料行: left label and an editable right value; a row that gets a click listener (filled by a
 * picker) passes its touches to the row instead of taking typing.
 */
public class PersonalRelativeLayout extends LinearLayout {
	private TextView tv_left;
	private EditText et_right;

	public PersonalRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_personal_relativelayout, this, true);
		setOrientation(VERTICAL);
		tv_left = (TextView) findViewById(R.id.personal_rela_tv_left);
		et_right = (EditText) findViewById(R.id.personal_rela_et_right);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		et_right.setFocusable(false);
		et_right.setClickable(false);
		et_right.setLongClickable(false);
	}

	public void setLeftTxt(String text) {
		tv_left.setText(text);
	}

	public void setRightTxt(String text) {
		et_right.setText(text);
	}

	public String getRightTxt() {
		return et_right.getText().toString();
	}
}
