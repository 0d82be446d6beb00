package com.zenteno.smckihnoapp.kbook;

import android.graphics.Bitmap;

/**
 * One leaf of the CurlView book: the bitmap of its front and of its back. The provider hands the
 * back in already mirrored, as it shows through the turned leaf.
 */
public class CurlPage {

	public static final int SIDE_FRONT = 1;
	public static final int SIDE_BACK = 2;

	private Bitmap mFront;
	private Bitmap mBack;

	public void setTexture(Bitmap texture, int side) {
		if (side == SIDE_FRONT) {
			mFront = texture;
		} else {
			mBack = texture;
		}
	}

	Bitmap getTexture(int side) {
		return side == SIDE_FRONT ? mFront : mBack;
	}
}
