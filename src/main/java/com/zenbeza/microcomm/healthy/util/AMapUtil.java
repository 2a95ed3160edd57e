/*
 * Converts a search-service LatLonPoint into the map's LatLng with the same latitude and
 * longitude.
 */
package com.zenbeza.microcomm.healthy.util;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

public class AMapUtil {

	public static LatLng convertToLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
