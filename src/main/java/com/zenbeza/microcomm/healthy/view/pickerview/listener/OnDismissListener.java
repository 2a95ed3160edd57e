/*
 * Callback with one method, onDismiss, receiving an untyped Object.
 */
package com.zenbeza.microcomm.healthy.view.pickerview.listener;

public interface OnDismissListener {
	
	public void onDismiss(Object obj);

}
