/*
 * Checks what a bound band pushes to the phone and the QR screen reached from the hub. Each test
 * starts from hub(), which binds a W030P band and opens DeviceSettingActivity. The Config shadows
 * replace the platform camera with PhoneCamera's classes, so Camera2Activity can open a device and
 * write photos. Native graphics gives the QR bitmap real pixels for ZXing to read back. The
 * shutter and find-phone tests trigger the band object and poll with until() for files,
 * notifications and media players. The QR test compares the URL in the started intent with the
 * text decoded from the shown image.
 */
package com.zenbeza.microcomm.healthy.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.widget.ImageView;

import camera.PhoneCamera;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.main.activity.Camera2Activity;
import com.zenbeza.microcomm.healthy.main.activity.DeviceSettingActivity;
import com.zenbeza.microcomm.healthy.main.activity.WXSportActivity;
import com.zenbeza.microcomm.healthy.main.photo.Const;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Issue 11, jobs 22-24: what the band pushes (shutter, find phone) and the WeChat sport QR. */
@Config(shadows = { PhoneCamera.Preview.class, PhoneCamera.Device.class, PhoneCamera.Session.class, PhoneCamera.Reader.class,
		PhoneCamera.Picture.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command draws
public class BandPushJobsTest extends BandJobsBase {

	@Test
	public void job22_theBandsShutterTakesOnePhotoInTheRemoteCamera() {
		DeviceSettingActivity d = hub();
		PhoneCamera.install(app);
		// The shadow's static set holds each camera device a screen opened; it must stay empty
		// after a Deny.
		Set<?> devices = ReflectionHelpers.getStaticField(ShadowCameraManager.class, "createdCameras"); // the camera devices opened
		Camera2Activity c = tapTo(d, R.id.device_set_rela_photo, Camera2Activity.class);
		answer(c, -1); // Deny: not asked again, no preview, and Back leaves
		// After a Deny, the next intent started for a result is not a second permission request.
		assertNotEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(c).getNextStartedActivityForResult().intent.getAction());
		assertTrue(devices.isEmpty());
		c.onBackPressed();
		assertTrue(c.isFinishing());
		// The second visit grants CAMERA before allowing, and exactly one camera device opens.
		c = tapTo(d, R.id.device_set_rela_photo, Camera2Activity.class);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		answer(c, 0);
		assertEquals(1, devices.size());
		// Photos go to Const.ImagePath, or to DCIM/Camera on external storage when that is null.
		File dir = new File(Const.ImagePath == null ? android.os.Environment.getExternalStorageDirectory() + "/DCIM/Camera" : Const.ImagePath);
		// taken counts the pictures PhoneCamera produced, so counting from this value separates
		// this test's shots.
		int before = PhoneCamera.taken;
		band.shutter();
		until(() -> PhoneCamera.taken > before && dir.list() != null && dir.list().length > 0);
		// The pause gives any second picture time to appear, so a count of one shows that one
		// shutter takes one photo.
		pause(1000);
		assertEquals(1, PhoneCamera.taken - before);
		File[] photos = dir.listFiles((f, n) -> n.endsWith(".jpg"));
		assertEquals(1, photos.length);
		assertTrue(photos[0].length() > 0);
		band.shutter();
		pause(100);
		band.shutter(); // within the same second: each photo keeps its own file
		// Three files, not two, show that two shots in the same second get separate names.
		until(() -> dir.list().length == 3);
		pause(1000);
		assertEquals(3, PhoneCamera.taken - before);
		assertEquals(3, dir.list().length);
		c.finish();
	}

	@Test
	public void job23_theBandFindsThePhoneWhichRingsUntilTheNotificationIsDismissed() throws Exception {
		hub();
		List<MediaPlayer> players = new CopyOnWriteArrayList<>();
		// Each media source reports a 3000 ms duration so the app's players can prepare and play;
		// the list records every player created, even while the test is reading it.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0)); // the phone's decoder
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		band.findPhone();
		until(() -> !shadowOf(nm).getAllNotifications().isEmpty() && !players.isEmpty() && players.get(0).isPlaying());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.str_device_find_phone_success), shadowOf(n).getContentText());
		// The last player created is the ring, and it must play and loop until the notification
		// goes.
		MediaPlayer ring = players.get(players.size() - 1);
		assertTrue(ring.isPlaying());
		assertTrue(ring.isLooping());

		n.deleteIntent.send(); // the user swipes the notification away
		// Dismissing must cancel the notification and release every player created, which leaves
		// each one in END.
		until(() -> shadowOf(nm).getAllNotifications().isEmpty() && shadowOf(ring).getState() == ShadowMediaPlayer.State.END);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring).getState());
		for (MediaPlayer p : players) assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
	}

	@Test
	public void job24_weChatSportShowsTheQrOfTheUrlFromTheServer() throws Exception {
		DeviceSettingActivity d = hub();
		tap(d, R.id.device_set_rela_weichat);
		// The tap starts WXSportActivity only once the URL is available, so the started intent is
		// polled for; the array lets the lambda hand it out.
		Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(d).getNextStartedActivity()) != null);
		String qr = next[0].getStringExtra("wxsport");
		// The URL carries the band's MAC without colons and the user id.
		assertTrue(qr, qr.contains("mac=" + MAC.replace(":", "")) && qr.contains("uid=" + user.getUser_id()));
		WXSportActivity w = open(WXSportActivity.class, next[0]);
		Bitmap b = ((BitmapDrawable) ((ImageView) w.findViewById(R.id.iv_wxsport)).getDrawable()).getBitmap();
		// The pixels are read row by row into one ARGB array, the input RGBLuminanceSource takes;
		// the decoded text must equal the URL exactly.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))))
				.getText();
		assertEquals(qr, read);
	}
}
