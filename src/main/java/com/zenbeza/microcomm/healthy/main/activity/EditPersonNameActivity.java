/*
 * Lets the user edit a name passed in by the caller and returns the trimmed text. The starting
 * text comes from the "information" extra, so callers must supply extras. Save sets RESULT_OK with
 * "resultInformation" and finishes; back finishes without setting a result, which Android reports
 * as RESULT_CANCELED.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.view.TitleView;

public class EditPersonNameActivity extends BaseActivity implements View.OnClickListener {

	private TitleView titleView;
	private EditText editName;
	private String name ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_person_name);
		name = getIntent().getExtras().getString("information");
		initView();
	}

	private void initView() {
		titleView = (TitleView) findViewById(R.id.edit_name_title);
		titleView.setTitle(getString(R.string.name));
		titleView.setRightBtnText(getString(R.string.save));
		titleView.setBackListener(this);
		titleView.setRightBtnListener(this);
		editName = (EditText) findViewById(R.id.et_name);
		editName.setText(name);
		
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_tv:
			finish();
			break;
		case R.id.right_tv:
			// Trimmed, so text made only of spaces is returned as an empty string.
			name = editName.getText().toString().trim();
			Intent intent = new Intent();
			intent.putExtra("resultInformation", name);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

}
