/*
 * Owns one native library handle for its lifetime and forwards font and style settings to AssLib.
 * The constructor gets the handle from initLibrary, and dispose releases it and resets it to 0.
 * Methods that pass the handle to native code check it first: dispose skips a zero handle, and the
 * others throw NullPointerException. So calls after dispose fail rather than reaching the native
 * side.
 */
package com.android.jass;

import android.os.Build;

import java.util.Locale;

public class AssLibrary {
	
	private int library = 0;

	public AssLibrary() {
		
		// Initialize the ASS library
		if(library == 0) {
			// Build.VERSION.SDK_INT supplies the running Android API level to initLibrary.
			library = AssLib.initLibrary(Build.VERSION.SDK_INT);
		}
	}
	
	public void dispose() {
		// Resetting to 0 makes a second dispose, including the one from finalize, a no-op, so the
		// native library is freed at most once.
		if(library != 0) {
			AssLib.disposeLibrary(library);
			library = 0;
		}
	}
	
	public int getHandle() {
		return library;
	}
	
	/**
	 * Frees the handle when the garbage collector finalizes an object whose owner never called
	 * dispose.
	 */
	protected void finalize() {
		dispose();
	}
	

	public void setFontsDir(String fontsDir)  {
		if(library == 0) 
			throw new NullPointerException("ASS_Library is not initialized.");
		// Rejects a null directory explicitly, since toByteArray would otherwise turn it into an
		// empty array.
		if(fontsDir == null) throw new NullPointerException("fontsDir is null");
		AssLib.setFontsDir(library, AssLib.toByteArray(fontsDir));
	}
	
	public void setExtractFonts(int extract) {
		if(library == 0) 
			throw new NullPointerException("ASS_Library is not initialized.");
		
		AssLib.setExtractFonts(library, extract);
	}
	
	public void setStyleOverrides(Style[] styles) {
		if(library == 0) 
			throw new NullPointerException("ASS_Library is not initialized.");
		// Null or empty input returns without calling the native side.
		if(styles == null || styles.length == 0) {
			return;
		}

		// Twelve "Style.Field=value" override entries per style
		Object[] args = new Object[styles.length * 12];

		for(int i = 0; i < styles.length; i++) {
			// Entry i*12+k holds field k of style i; for example, the second style's Bold sits at
			// index 19. %f uses Locale.US and prints six decimals, such as "100.000000".
			args[i * 12 + 0] = AssLib.toByteArray(String.format("%s.Fontsize=%d", styles[i].getName(), styles[i].getFontSize()));
			args[i * 12 + 1] = AssLib.toByteArray(String.format("%s.PrimaryColour=%s", styles[i].getName(), styles[i].getPrimaryColor()));
			args[i * 12 + 2] = AssLib.toByteArray(String.format("%s.SecondaryColour=%s", styles[i].getName(), styles[i].getSecondaryColor()));
			args[i * 12 + 3] = AssLib.toByteArray(String.format("%s.OutlineColour=%s", styles[i].getName(), styles[i].getOutlineColor()));
			args[i * 12 + 4] = AssLib.toByteArray(String.format("%s.BackColour=%s", styles[i].getName(), styles[i].getBackColor()));
			args[i * 12 + 5] = AssLib.toByteArray(String.format(Locale.US, "%s.ScaleX=%f", styles[i].getName(), styles[i].getScaleX()));
			args[i * 12 + 6] = AssLib.toByteArray(String.format(Locale.US, "%s.ScaleY=%f", styles[i].getName(), styles[i].getScaleY()));
			args[i * 12 + 7] = AssLib.toByteArray(String.format("%s.Bold=%d", styles[i].getName(), styles[i].getBold()));
			args[i * 12 + 8] = AssLib.toByteArray(String.format("%s.Italic=%d", styles[i].getName(), styles[i].getItalic()));
			args[i * 12 + 9] = AssLib.toByteArray(String.format("%s.Outline=%d", styles[i].getName(), styles[i].getOutline()));
			args[i * 12 + 10] = AssLib.toByteArray(String.format("%s.Shadow=%d", styles[i].getName(), styles[i].getShadow()));
			args[i * 12 + 11] = AssLib.toByteArray(String.format("%s.Encoding=%d", styles[i].getName(), styles[i].getEncoding()));
		}

		AssLib.setStyleOverrides(library, args);
	}
	
	public void setMessageCallback() {
		if(library == 0) 
			throw new NullPointerException("ASS_Library is not initialized.");
		
	}
	
	public void addFont(String name) {
		if(library == 0) 
			throw new NullPointerException("ASS_Library is not initialized.");
		
		// A null name reaches native code as a zero-length array, because toByteArray maps null
		// that way.
		AssLib.addFont(library, AssLib.toByteArray(name));
	}
	
	public void clearFonts() {
		if(library == 0) 
			throw new NullPointerException("ASS_Library is not initialized.");
		
		AssLib.clearFonts(library);
	}
	//method for testing
	public void stringPassingTest(String str) 
	{
		// The test helpers call AssLib directly and do not check the library handle, so they run
		// even when the handle is 0.
		AssLib.jstringPassingTest(str);	
	}
	
	public String stringReturnTest()
	{
		return AssLib.jstringReturnTest();
	}
}
