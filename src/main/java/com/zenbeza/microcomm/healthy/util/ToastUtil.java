package com.zenbeza.microcomm.healthy.util;

import android.widget.Toast;

import com.zenbeza.microcomm.healthy.MovnowApplication;

/**
 * Toast显示工具。
 */
public class ToastUtil {
	/**
	 * One shared Toast is reused so a new message replaces the visible one instead of queueing
	 * behind it.
	 */
	public static Toast toast;

	/**
	 * 以默认方式显示短时间Toast
	 * @param text
	 */
	public static void showTextToast(String text){
		if(toast == null){
			toast = Toast.makeText(MovnowApplication.getInstance().getmContext(), text, Toast.LENGTH_SHORT);
		}
		else{
			toast.setText(text);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}
	public static void showTextToast(int stringId){
		if(toast == null){
			toast = Toast.makeText(MovnowApplication.getInstance().getmContext(), stringId, Toast.LENGTH_SHORT);
		}
		else{
			toast.setText(stringId);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}
	
	/**
	 * 以默认方式显示长的Toast
	 * @param text
	 */
	public static void showTextToastLong(String text){
		if(toast == null){
			// Duration is set when the Toast is first created and again on each later call.
			toast = Toast.makeText(MovnowApplication.getInstance().getmContext(), text, Toast.LENGTH_LONG);
		}
		else{
			toast.setText(text);
			toast.setDuration(Toast.LENGTH_LONG);
		}
		toast.show();
	}
}
