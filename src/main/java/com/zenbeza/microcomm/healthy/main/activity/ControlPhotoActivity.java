/*
 * Shows a camera preview with a take-photo button, and also takes a photo when a TakePhotoMessage
 * arrives over EventBus; each JPEG is written by the static savePhoto, which Camera2Activity
 * reuses. The camera is opened in onResume only when permission is granted and released in
 * onPause. The SurfaceHolder callbacks track the preview surface, so the preview starts from
 * whichever runs second, openCamera or surfaceCreated. initPreview, openCamera, takePhoto and
 * releaseCamera are the hooks a subclass overrides.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.event.TakePhotoMessage;
import com.zenbeza.microcomm.healthy.main.photo.Const;
import com.zenbeza.microcomm.healthy.util.Constant;
import com.zenbeza.microcomm.healthy.util.Lug;
import com.zenbeza.microcomm.healthy.util.StorageUtil;
import com.zenbeza.microcomm.healthy.util.ToastUtil;
import com.zenbeza.microcomm.healthy.view.TitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 遥控拍照（Camera API，5.0 以下）：预览，点按钮或手环发来拍照（SmsAndPhoneReceiver 发
 * TakePhotoMessage）时拍一张，保存到 DCIM/Camera。
 */
public class ControlPhotoActivity extends BaseActivity implements SurfaceHolder.Callback {
	private static final String TAG = "ControlPhotoActivity";
	private TitleView titleView;
	private SurfaceView surfaceView;
	private TextView btn_take;
	private Camera mCamera;
	private SurfaceHolder mHolder;
	/**
	 * Blocks a second takePicture until the first one's callback has run.
	 */
	private boolean isTaking = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the findViewById calls, because it sets the content view.
		initPreview();
		titleView = (TitleView) findViewById(R.id.control_photo_title);
		titleView.setTitle(getResources().getString(R.string.control_picture));
		btn_take = (TextView) findViewById(R.id.control_photo_btn);
		btn_take.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		// asked once a visit: the dialog pauses this screen, and onResume opens the camera after Allow
		Constant.getCameraPermession(mContext, this);
	}

	/**
	 * 布局和预览（Camera2Activity 换成 TextureView 的布局，标题和按钮 id 相同）
	 */
	protected void initPreview() {
		setContentView(R.layout.activity_control_photo);
		surfaceView = (SurfaceView) findViewById(R.id.control_photo_surface);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering only while resumed means band messages that arrive while paused are not
		// delivered.
		EventBus.getDefault().register(this);
		if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		EventBus.getDefault().unregister(this);
		// The camera is released before the superclass pause runs.
		releaseCamera();
		super.onPause();
	}

	/**
	 * 手环的拍照按键
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTakePhotoMessage(TakePhotoMessage message) {
		takePhoto();
	}

	protected void openCamera() {
		if (mCamera != null) {
			return;
		}
		try {
			// Camera.open opens the first back-facing camera; it returns null when there is none
			// and throws when the camera is unavailable.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			Lug.e(TAG, "open camera failed", e);
		}
		if (mCamera == null) {
			ToastUtil.showTextToast(getResources().getString(R.string.msg_no_camera));
			return;
		}
		// Rotates the preview for the portrait layout.
		mCamera.setDisplayOrientation(90);
		// Without a surface yet, surfaceCreated starts the preview instead.
		if (mHolder != null) {
			startPreview();
		}
	}

	private void startPreview() {
		try {
			// setPreviewDisplay can throw, so a failure is logged and the camera stays open
			// without a preview.
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (Exception e) {
			Lug.e(TAG, "start preview failed", e);
		}
	}

	protected void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		// Reset here so a capture still pending at pause does not block photos on the next visit.
		isTaking = false;
	}

	protected void takePhoto() {
		if (mCamera == null || isTaking) {
			return;
		}
		isTaking = true;
		// The shutter and raw callbacks are null; only the JPEG callback is used.
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				savePhoto(mContext, data);
				isTaking = false;
				// 拍照后预览停止，重新开始
				if (mCamera != null) {
					mCamera.startPreview();
				}
			}
		});
	}

	/**
	 * 把 JPEG 数据写到 DCIM/Camera 下（main.photo.Const.ImagePath），通知媒体库，返回文件路径（失败为 null）。
	 */
	public static String savePhoto(Context context, byte[] data) {
		// Empty or missing data writes nothing and returns null.
		if (data == null || data.length == 0) {
			return null;
		}
		// The shared static path is built once, on first use, and reused by later saves.
		if (Const.ImagePath == null) {
			Const.ImagePath = Environment.getExternalStorageDirectory().getPath() + File.separator
					+ Const.CleverCamFolder + File.separator + Const.ImageFolder;
		}
		File dir = new File(Const.ImagePath);
		// The result is ignored; if the folder cannot be created, opening the stream fails and
		// null is returned.
		dir.mkdirs();
		File file = new File(dir, StorageUtil.getPhotoFileName("jpg"));
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(data);
		} catch (Exception e) {
			Lug.e(TAG, "save photo failed", e);
			return null;
		} finally {
			// The stream is closed on both paths, and a failure to close is ignored.
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
		}
		// Scanning makes the new file visible in the device gallery.
		MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
		ToastUtil.showTextToast(String.format(context.getString(R.string.photo_saved), file.getPath()));
		Lug.i(TAG, "photo---->" + file.getPath());
		return file.getPath();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Kept so openCamera can start the preview if the camera opens after the surface exists.
		mHolder = holder;
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so openCamera does not start a preview on a destroyed surface.
		mHolder = null;
	}
}
