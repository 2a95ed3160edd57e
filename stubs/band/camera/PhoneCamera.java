/*
 * STAND-IN for the phone's camera (test scope; there is no camera on these machines). Robolectric's camera hands
 * the app an empty picture; this one hands it a JPEG of the frame it sees (a plain frame drawn here), as a camera
 * does when the app takes a picture. Use it with @Config(shadows = PhoneCamera.class).
 */
package camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {

	/** pictures taken since the JVM started */
	public static volatile int taken;

	@RealObject
	private Camera camera;

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		taken++;
		if (shutter != null) shutter.onShutter();
		Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.rgb(90, 140, 200));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
		if (jpeg != null) jpeg.onPictureTaken(out.toByteArray(), camera);
	}
}
