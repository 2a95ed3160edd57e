package com.zenbeza.microcomm.healthy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

/**
 * 输入框, shaken to point at a wrong entry.
 */
public class ClearEditText extends EditText {

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 晃动动画: five shakes in one second.
	 */
	public void setShakeAnimation() {
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
		translateAnimation.setInterpolator(new CycleInterpolator(5));
		translateAnimation.setDuration(1000);
		startAnimation(translateAnimation);
	}
}
