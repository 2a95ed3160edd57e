/*
 * STAND-IN for the phone's camera (test scope; there is no camera on these machines), played through camera2, the API
 * Camera2Activity uses on this level. install(context) gives CameraManager one back camera whose characteristics list
 * its JPEG size. With its five shadows in @Config (Preview, Device, Session, Reader, Picture): a TextureView's
 * SurfaceTexture becomes available once the view has its size (a phone makes it when it first draws the view on the
 * GPU, which Robolectric leaves out); a capture puts the frame the camera sees into each ImageReader it targets; the
 * image read from the reader holds that frame (a plain frame drawn here) as a JPEG of the reader's size. The readers
 * are Robolectric's Java ones in either graphics mode, so they take the capture in the format they were made with, not
 * a native RGBA buffer.
 */
package camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowTextureView;

public class PhoneCamera {

	/** pictures taken since the JVM started */
	public static volatile int taken;

	/** the phone's back camera (JPEG 1600x1200; 0x21 and 0x22 are the HAL's JPEG and preview formats) */
	public static void install(Context context) {
		CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
		ShadowCameraCharacteristics c = Shadow.extract(back);
		c.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
		StreamConfiguration[] sizes = { new StreamConfiguration(0x21, 1600, 1200, false), new StreamConfiguration(0x22, 1600, 1200, false) };
		StreamConfigurationDuration[] none = {};
		c.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(sizes, none, none, null, null, null,
				null, null, null, null, null, null, null, null, null, null, null, false));
		((ShadowCameraManager) Shadow.extract(context.getSystemService(CameraManager.class))).addCamera("0", back);
	}

	@Implements(TextureView.class)
	public static class Preview extends ShadowTextureView {
		@RealObject
		private TextureView view;

		@Implementation
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			if (view.getSurfaceTexture() == null && w > 0 && h > 0) {
				SurfaceTexture texture = new SurfaceTexture(false);
				view.setSurfaceTexture(texture);
				if (view.getSurfaceTextureListener() != null) view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, w, h);
			}
		}
	}

	@Implements(CameraDeviceImpl.class)
	public static class Device extends ShadowCameraDeviceImpl {
		/** a null handler is the calling thread's looper, as on a phone */
		@Implementation
		protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler)
				throws CameraAccessException {
			super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
		}
	}

	@Implements(CameraCaptureSessionImpl.class)
	public static class Session extends ShadowCameraCaptureSessionImpl {
		@Implementation
		protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
			taken++;
			for (Surface target : request.getTargets()) target.unlockCanvasAndPost(target.lockCanvas(null));
			return 1;
		}
	}

	@Implements(ImageReader.class)
	public static class Reader extends ShadowImageReader {
	}

	@Implements(className = "android.media.ImageReader$SurfaceImage")
	public static class Picture extends ShadowImageReader.ShadowSurfaceImage {
		@Implementation
		protected Image.Plane[] getPlanes() {
			Bitmap frame = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			frame.eraseColor(Color.rgb(90, 140, 200));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			ByteBuffer jpeg = ByteBuffer.wrap(out.toByteArray());
			return new Image.Plane[] { new Image.Plane() {
				@Override public int getRowStride() { return 0; }
				@Override public int getPixelStride() { return 0; }
				@Override public ByteBuffer getBuffer() { return jpeg; }
			} };
		}
	}
}
