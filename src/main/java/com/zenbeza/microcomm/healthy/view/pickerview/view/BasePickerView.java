/*
 * Overlay host for pickers. The constructor inflates a root layout and keeps its content_container
 * for subclasses to fill. show and dismiss add that root to the activity's content frame or remove
 * it. isShowing is simply whether the root currently has a parent.
 */
package com.zenbeza.microcomm.healthy.view.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenbeza.microcomm.healthy.R;

/**
 * 精仿iOSPickerView控件: an overlay added on top of the activity's content, its own view going
 * into contentContainer at the bottom.
 */
public class BasePickerView {
    protected Context context;
    protected ViewGroup contentContainer;
    private ViewGroup decorView;//activity的根View
    private ViewGroup rootView;//附加View 的 根View
    /**
     * False by default, so touches on the overlay dismiss nothing until setCancelable(true) is
     * called.
     */
    private boolean cancelable;

    public BasePickerView(Context context) {
        this.context = context;
        // The context must be an Activity; any other Context fails this cast.
        decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        // Inflated against the frame to get its layout params, but not attached; show attaches it.
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_basepickerview, decorView, false);
        contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
        // a touch outside the picker dismisses it when cancelable
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && cancelable) {
                    dismiss();
                }
                // Every touch is consumed, so none reaches the views beneath the overlay.
                return true;
            }
        });
    }

    /**
     * 添加View到根视图
     */
    public void show() {
        // Skips adding a root that already has a parent, which ViewGroup.addView would reject.
        if (isShowing()) {
            return;
        }
        decorView.addView(rootView);
    }

    /**
     * 检测该View是不是已经添加到根视图
     */
    public boolean isShowing() {
        return rootView.getParent() != null;
    }

    public void dismiss() {
        decorView.removeView(rootView);
    }

    public BasePickerView setCancelable(boolean isCancelable) {
        this.cancelable = isCancelable;
        return this;
    }

    public View findViewById(int id) {
        // Returns the picker itself so the call can be chained.
        return contentContainer.findViewById(id);
    }
}
