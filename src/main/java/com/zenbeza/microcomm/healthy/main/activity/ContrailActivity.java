/*
 * Hosts MovementTrackFragment inside fl_movement, under a title bar whose right button opens a
 * two-item menu. Item 0 starts SetAimDistanceActivity and item 1 starts MovementHistoryActivity.
 * Both the title's back view and the hardware back key call the fragment's canFinish instead of
 * closing the activity here.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseFragment;
import com.zenbeza.microcomm.healthy.base.BaseFragmentActivity;
import com.zenbeza.microcomm.healthy.main.fragment.MovementTrackFragment;
import com.zenbeza.microcomm.healthy.view.MenuListPopupWindow;
import com.zenbeza.microcomm.healthy.view.TitleView;

public class ContrailActivity extends BaseFragmentActivity implements BaseFragment.OnFragmentInteractionListener,View.OnClickListener{
	
	private static final String TAG = "ContrailActivity";
	private TitleView titleView;
	Fragment movementTrackFragment;
	private MenuListPopupWindow listPopupWindow;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contrail);
		initView();
	}
	private void initView() {
		titleView = (TitleView) findViewById(R.id.layout_title);		
		titleView.setRightBtnResources(R.drawable.nav_btn_more_sel_selector);
		titleView.setRightBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickMore();				
			}
		});
		titleView.setBackListener(this);
        titleView.setTitle(getResources().getString(R.string.movement_track_title));
        
        movementTrackFragment = new MovementTrackFragment();
        // The fragment is kept in movementTrackFragment so the back handlers can call canFinish on
        // it, and their casts rely on it being a MovementTrackFragment.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_movement,movementTrackFragment).commit();
		initPopupWindow();
	}
	private void initPopupWindow() {
		listPopupWindow = new MenuListPopupWindow(this);
		listPopupWindow.setItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The menu closes before any screen starts, and positions other than 0 and 1 only
				// close it.
				listPopupWindow.dismiss();
				if(position==0){
					startActivity(new Intent(mContext, SetAimDistanceActivity.class));
				}else if(position==1){
					startActivity(new Intent(mContext, MovementHistoryActivity.class));
				}				
			}
		});
	}	
	private void clickMore() {
		if (listPopupWindow.isShowing()) {
			listPopupWindow.dismiss();
		} else {
			// The item strings are set after the popup is shown, so each opening sets both entries
			// again, with a 0 in the int array for each.
			listPopupWindow.showAsDropDown(titleView.getRightButton());
			listPopupWindow.setStringsImgs(
					new String[] {
							getResources().getString(R.string.sport_set_aim),
							getResources().getString(R.string.sport_title_history) },
					new int[] { 0, 0 });
		}
	}
	@Override
	public void onFragmentInteraction(int uri) {

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_tv:
			((MovementTrackFragment)movementTrackFragment).canFinish();
			break;
			
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true marks the back press as handled, so super.onKeyDown is skipped and
		// canFinish is the only response to the back key.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK ){
			((MovementTrackFragment)movementTrackFragment).canFinish();
			
			return true;
		}
		
		return super.onKeyDown(keyCode, event); 
	}
}
