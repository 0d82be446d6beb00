/*
 * Converts a numeric string between pixel values fixed at density 1.5 and the device density,
 * truncating toward zero.
 */
package com.zenteno.smckihnoapp.Book;

import android.content.Context;

public class DisplayUtil {
	private static final float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;

	public static int DPFromPixel(String pixel, Context context) {
		final float density = context.getResources().getDisplayMetrics().density;
		// Example: "30" at density 3.0 gives 30 / 1.5 * 3 = 60; a non-numeric string throws
		// NumberFormatException.
		final float px = Integer.valueOf(pixel) / DEFAULT_HDIP_DENSITY_SCALE
	            * density;
		return (int)px;
	}
	
	public static int PixelFromDP(String dp, Context context) {
		final float density = context.getResources().getDisplayMetrics().density;
		final float px = Integer.valueOf(dp) / density
	            * DEFAULT_HDIP_DENSITY_SCALE;
		return (int)px;
	}
	
}
