/*
 * Declares the package-private static native bindings of the jass library. Libraries, tracks,
 * renderers, styles, events and images pass through them as int handles returned by calls such as
 * initLibrary, newTrack, newStyle and initRenderer. Two helpers convert between Java strings and
 * UTF-8 byte arrays, and AssLibrary builds its byte[] arguments with toByteArray.
 */
package com.android.jass;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class AssLib {
	
	/**
	 * One charset serves both directions, so bytes produced by toByteArray decode back to the same
	 * string in toString.
	 */
	private static final String CP_NATIVE = "UTF-8";
	
	static {
		// Runs once, on class initialization, before any native method here can be invoked.
		System.loadLibrary("jass");
	}
	
	static byte[] toByteArray(String str) {
		// Null becomes a zero-length array, so native calls receive a buffer instead of null. The
		// catch is not reached in practice, because every Java platform must support UTF-8.
		if(str == null) return new byte[0];
		try {
			return str.getBytes(CP_NATIVE);
		} catch(UnsupportedEncodingException ex) {
			Log.d("error", ex.getMessage());
		}
		
		return null;
		
	}
	
	static String toString(byte[] buffer) {
		// Null maps to the empty string, mirroring toByteArray.
		if(buffer == null) return "";
		try {
			return new String(buffer, CP_NATIVE);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
	
	/**
	 * Receives the Android API level from AssLibrary and returns the handle that AssLibrary then
	 * passes as the first argument of its library calls.
	 */
	static native int initLibrary(int sdk);
	static native void setExtractFonts(int library, int extract);
	static native void setFontsDir(int library, byte[] dir);
	static native byte[] processData(int track, int cp);
	static native int readStyles(int track, byte[] fname, byte[] encoding);
	static native int readFile(int library, byte[] fname, byte[] encoding);
	static native int readMemory(int library, String chunk);
	static native void processForceStyle(int track);
	static native void disposeStyle(int track, int style);
	static native void disposeLibrary(int library);
	static native void disposeTrack(int track);
	static native int initRenderer(int library);
	static native int renderFrameToBuffer(int renderer, int track, int[] buffer,
			long tm, int bufferWidth, int bufferHeight);
	static native void setFonts(int renderer, byte[] defaultFont, byte[] defaultFamily, int fc, byte[] config,
			int update);
	static native void setFontScale(int renderer, double font_scale);
	static native void setFrameSize(int renderer, int width, int height);
	static native void setMargins(int renderer, int top, int bottom, int left, int right);
	static native void setCacheLimits(int renderer, int glyph_max, int bitmap_max_size);
	static native byte[] getImageBitmap(int image);
	static native int getImageColor(int image);
	static native int getImageW(int image);
	static native int getImageH(int image);
	static native int getImageStride(int image);
	static native int getImageDstX(int image);
	static native int getImageDstY(int image);
	static native int getImageNext(int image);
	static native int textChange(int track, byte[] old, byte[] newStr, int replace);
	static native int textChange(int track, byte[] old, byte[] newStr, int[] replace);
	static native void addFont(int library, byte[] name);
	static native void clearFonts(int library);
	static native int fontsUpdate(int renderer);
	static native void disposeEvent(int track, int id);
	static native long stepSub(int track, long tm, int movement);
	static native void setAspectRatio(int renderer, double dar, double sar);
	static native int newEvent(int track);
	static native void disposeRenderer(int renderer);
	static native int newTrack(int library);
	static native void setUseMargins(int renderer,int use);
	static native byte[] processCodecPrivate(int track, int max_size);
	static native void setLineSpacing(int renderer, double line_spacing);
	static native byte[] processChunk(int track, int max_size, long tm, long duration);
	/**
	 * AssLibrary passes a flat array of byte[] entries here, twelve per style.
	 */
	static native void setStyleOverrides(int library, Object[] overrides);
	static native void EnableColor(int renderer,int enable, int color);

	//method for testing
	static native void jstringPassingTest(String str);
	static native String jstringReturnTest();
	static native byte[] jbyteArrayReturnTest();
	static native void jbyteArrayPassingTest(byte[] byteArr);
	static native int newStyle(int track);
}
