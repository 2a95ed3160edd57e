/*
 * Builds Fresco RoundingParams for circular images. The first overload adds a 1-pixel white
 * border; the second paints the given colour outside the circle.
 */
package com.zenbeza.microcomm.healthy.util;

import android.graphics.Color;

import com.facebook.drawee.generic.RoundingParams;

public class FrecoUtils {

	public static RoundingParams getRoundImageParam() {
		RoundingParams roundingParam = RoundingParams.fromCornersRadius(5);
		roundingParam.setBorder(Color.WHITE, 1);
		roundingParam.setRoundAsCircle(true);
		return roundingParam;
	}

	public static RoundingParams getRoundImageParam(int colour) {
		RoundingParams roundingParam = RoundingParams.asCircle();
		roundingParam.setOverlayColor(colour);
		return roundingParam;
	}
}
