/*
 * Shows a QR code built from the string in the "wxsport" intent extra, plus a button that launches
 * the app with package com.tencent.mm if it is installed and then closes this screen.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.util.Utils;
import com.zenbeza.microcomm.healthy.view.TitleView;

/**
 * 微信运动
 */
public class WXSportActivity extends BaseActivity{

	private TitleView titleView;
	private ImageView iv_wxsport;
	private Button bt_wxsport;
	private String wxsport = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxsport);
		// getStringExtra returns null when the extra is absent, which replaces the empty default.
		wxsport = getIntent().getStringExtra("wxsport");
		initView();
	}
	
	private void initView(){
		titleView = (TitleView) findViewById(R.id.wxsport_title);
		titleView.setTitle(getResources().getString(R.string.wechat_movement));
	
		iv_wxsport = (ImageView) findViewById(R.id.iv_wxsport);
		// If encoding throws WriterException, the stack trace is printed and no QR bitmap is set
		// on the image view.
		try {
			Bitmap qrBitmap = Utils.Create2DCode(mContext, wxsport);
			iv_wxsport.setImageBitmap(qrBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		
		bt_wxsport = (Button) findViewById(R.id.bt_wxsport);
		bt_wxsport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");  
				// null when WeChat is not installed
				if (i != null) {
					startActivity(i);
				}
				// The screen closes whether or not the app was found.
				finish();
			}
		});
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
