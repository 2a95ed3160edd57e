package com.quavolix.chartview;

/**
 * A marker interface with no methods; implementing it adds nothing.
 */
public interface OnChatViewTouchListener {
}
