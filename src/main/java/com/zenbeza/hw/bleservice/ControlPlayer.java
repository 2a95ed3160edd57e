/*
 * Turns band button events into phone media actions: key presses and music-volume steps are posted
 * to the supplied Handler and run there through AudioManager.
 */
package com.zenbeza.hw.bleservice;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;

/**
 * 手环按键控制手机播放器：媒体按键与音量
 */
public class ControlPlayer {

	private Context mContext;
	private Handler mHandler;
	private AudioManager audioManager;

	public ControlPlayer(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * 发送媒体按键（按下+抬起）给当前播放器
	 * @param keyCode KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE / PREVIOUS / NEXT
	 */
	public void sendKeyCtroPlayAciton(final int keyCode) {
		// A down event followed by an up event with the same time forms one complete press, so the
		// player sees a single click.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				long eventTime = SystemClock.uptimeMillis();
				audioManager.dispatchMediaKeyEvent(new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyCode, 0));
				audioManager.dispatchMediaKeyEvent(new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, keyCode, 0));
			}
		});
	}

	/**
	 * @param direction AudioManager.ADJUST_RAISE / ADJUST_LOWER
	 */
	public void controVolume(final int direction) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// FLAG_SHOW_UI makes the system show its volume panel for each step.
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI);
			}
		});
	}
}
