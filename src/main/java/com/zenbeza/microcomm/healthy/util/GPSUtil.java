package com.zenbeza.microcomm.healthy.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.zenbeza.microcomm.healthy.R;

public class GPSUtil {

	public static boolean isConn(Context context) {
		return Utils.isNetworkConnected(context);
	}

	public static boolean isOpenGps(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Opens the location settings when GPS is off.
	 */
	public static void setGPS(Context context) {
		if (!isOpenGps(context)) {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Asks whether to open the network settings.
	 */
	public static void setNetworkMethod(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage(R.string.core_network_off)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
