/*
 * Replaces the base screen's Camera preview with a camera2 pipeline: a TextureView shows the
 * preview and an ImageReader receives still JPEGs, which go to ControlPhotoActivity.savePhoto.
 * Opening is asynchronous, so the preview starts from whichever comes last, the camera's onOpened
 * or onSurfaceTextureAvailable, and startPreview ignores calls without a device or with an
 * existing session. takePhoto works only once a session is configured. releaseCamera, which the
 * base class calls on pause, closes and nulls everything so the next onResume can reopen.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.util.Lug;
import com.zenbeza.microcomm.healthy.util.ToastUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 遥控拍照（camera2，5.0 及以上）：后置摄像头预览，点按钮或手环发来拍照（TakePhotoMessage）时
 * 拍一张 JPEG，与 ControlPhotoActivity 一样保存到 DCIM/Camera。
 */
@TargetApi(21)
public class Camera2Activity extends ControlPhotoActivity implements TextureView.SurfaceTextureListener {
	private static final String TAG = "Camera2Activity";
	private TextureView textureView;
	private CameraDevice mCameraDevice;
	/**
	 * Set only in onConfigured; takePhoto checks it to know that captures can be issued.
	 */
	private CameraCaptureSession mSession;
	private ImageReader mImageReader;
	/**
	 * Wraps the TextureView's SurfaceTexture; it is created in startPreview and released in
	 * releaseCamera.
	 */
	private Surface mPreviewSurface;

	@Override
	protected void initPreview() {
		// The base onCreate looks up the title and button right after this call, so this layout
		// must hold those ids.
		setContentView(R.layout.activity_camera2);
		textureView = (TextureView) findViewById(R.id.camera2_texture);
		textureView.setSurfaceTextureListener(this);
	}

	/**
	 * 打开后置摄像头（没有则用第一个），JPEG 取最大尺寸
	 */
	@SuppressLint("MissingPermission")
	@Override
	protected void openCamera() {
		// A device that is already open is kept, so repeated onResume calls do not open it twice.
		if (mCameraDevice != null) {
			return;
		}
		CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
		try {
			String[] ids = manager.getCameraIdList();
			if (ids.length == 0) {
				ToastUtil.showTextToast(getResources().getString(R.string.msg_no_camera));
				return;
			}
			// Falls back to the first camera when none reports a back-facing lens.
			String cameraId = ids[0];
			for (String id : ids) {
				Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
				if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
					cameraId = id;
					break;
				}
			}
			// Baseline size; the loop replaces it only with a JPEG size of larger area, so the
			// largest one wins, e.g. 4032x3024 (12,192,768 pixels) beats 1280x960 (1,228,800).
			Size size = new Size(1280, 960);
			StreamConfigurationMap map = manager.getCameraCharacteristics(cameraId)
					.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
			if (map != null && map.getOutputSizes(ImageFormat.JPEG) != null) {
				for (Size s : map.getOutputSizes(ImageFormat.JPEG)) {
					if (s.getWidth() * s.getHeight() > size.getWidth() * size.getHeight()) {
						size = s;
					}
				}
			}
			// The reader holds at most two images at once.
			mImageReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.JPEG, 2);
			mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
				@Override
				public void onImageAvailable(ImageReader reader) {
					// acquireLatestImage keeps only the newest image and may return null when none
					// is queued.
					Image image = reader.acquireLatestImage();
					if (image == null) {
						return;
					}
					// A JPEG image has a single plane holding the encoded bytes, copied out here.
					ByteBuffer buffer = image.getPlanes()[0].getBuffer();
					byte[] data = new byte[buffer.remaining()];
					buffer.get(data);
					// Closing before the save returns the reader's slot; data is already a copy.
					image.close();
					ControlPhotoActivity.savePhoto(mContext, data);
				}
			}, null);
			manager.openCamera(cameraId, new CameraDevice.StateCallback() {
				@Override
				public void onOpened(CameraDevice camera) {
					// If the camera was released before opening finished, the reader is gone, so
					// the new device is closed at once.
					if (mImageReader == null) {
						camera.close();
						return;
					}
					mCameraDevice = camera;
					// When the texture is not ready yet, onSurfaceTextureAvailable starts the
					// preview later.
					if (textureView.isAvailable()) {
						startPreview();
					}
				}

				@Override
				public void onDisconnected(CameraDevice camera) {
					camera.close();
					// Clearing the field lets a later openCamera open the device again.
					mCameraDevice = null;
				}

				@Override
				public void onError(CameraDevice camera, int error) {
					Lug.e(TAG, "camera error " + error);
					camera.close();
					mCameraDevice = null;
				}
			}, null);
		} catch (CameraAccessException e) {
			Lug.e(TAG, "open camera failed", e);
		}
	}

	private void startPreview() {
		// Needs an open device, and a second session is never created.
		if (mCameraDevice == null || mSession != null) {
			return;
		}
		mPreviewSurface = new Surface(textureView.getSurfaceTexture());
		try {
			// Both surfaces are registered up front, so still captures can target the reader
			// without reconfiguring the session.
			mCameraDevice.createCaptureSession(Arrays.asList(mPreviewSurface, mImageReader.getSurface()),
					new CameraCaptureSession.StateCallback() {
						@Override
						public void onConfigured(CameraCaptureSession session) {
							// The camera may have been released while the session was being
							// configured.
							if (mCameraDevice == null) {
								return;
							}
							mSession = session;
							try {
								CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
								builder.addTarget(mPreviewSurface);
								// The repeating request targets only the preview surface; the
								// reader receives frames only from takePhoto.
								mSession.setRepeatingRequest(builder.build(), null, null);
							} catch (CameraAccessException e) {
								Lug.e(TAG, "preview failed", e);
							}
						}

						@Override
						public void onConfigureFailed(CameraCaptureSession session) {
							Lug.e(TAG, "configure failed");
						}
					}, null);
		} catch (CameraAccessException e) {
			Lug.e(TAG, "session failed", e);
		}
	}

	@Override
	protected void takePhoto() {
		if (mCameraDevice == null || mSession == null) {
			return;
		}
		try {
			CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
			builder.addTarget(mImageReader.getSurface());
			// A fixed 90 degrees, matching the portrait preview orientation the base class uses.
			builder.set(CaptureRequest.JPEG_ORIENTATION, 90);
			mSession.capture(builder.build(), null, null);
		} catch (CameraAccessException e) {
			Lug.e(TAG, "capture failed", e);
		}
	}

	@Override
	protected void releaseCamera() {
		// The session is closed before the device, then the reader and the surface.
		if (mSession != null) {
			mSession.close();
			mSession = null;
		}
		if (mCameraDevice != null) {
			mCameraDevice.close();
			mCameraDevice = null;
		}
		if (mImageReader != null) {
			mImageReader.close();
			mImageReader = null;
		}
		if (mPreviewSurface != null) {
			mPreviewSurface.release();
			mPreviewSurface = null;
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// If the camera is not open yet this returns early, and onOpened starts the preview
		// instead.
		startPreview();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning true lets the system release the SurfaceTexture.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}
