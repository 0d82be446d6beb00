/*
 * Wraps a native subtitle track handle from AssLib, tied to the AssRenderer whose library created
 * it. Tracks come from readFile or readMemory, which return null when the native call gives handle
 * 0, or from the constructor as an empty track. Most methods check that the handle is non-zero and
 * throw NullPointerException otherwise, then forward the handle to AssLib.
 * ChangePrimaryColorWithStyle rewrites the track text, then applies style overrides through the
 * library and reprocesses the forced style.
 */
package com.android.jass;

public class AssTrack {

	protected AssRenderer	renderer = null;
	/**
	 * Zero means no native track, either never created or already disposed.
	 */
	protected int			track = 0;

	public AssTrack(AssRenderer renderer) {		
		if (renderer == null)
			throw new NullPointerException("ASS_Renderer is null.");
				
		this.renderer = renderer;
		// Creates an empty native track from the library handle rather than from the renderer.
		this.track = AssLib.newTrack(renderer.getLibrary().getHandle()); 
	}
	
	/**
	 * Wraps an existing handle; zero is rejected because every later call would fail.
	 */
	public AssTrack(AssRenderer renderer, int track) {
		if (renderer == null)
			throw new NullPointerException("ASS_Renderer is null.");
		if (track == 0)
			throw new NullPointerException("ASS_Track is not initialized.");
				
		this.renderer = renderer;
		this.track = track;		
	}

	public int getHandle() {
		return track;
	}
	
	/**
	 * Setting the handle to zero makes repeated calls, including the one from finalize, do
	 * nothing.
	 */
	public void dispose() {
		if (track != 0) {
			AssLib.disposeTrack(track);
			track = 0;
		}
	}
	
	@Override
	protected void finalize() {
		dispose();
	}

	static public AssTrack readFile (AssRenderer renderer, String filePath, String encoding) {
		if (renderer == null)
			throw new NullPointerException("ASS_Renderer is null.");
		if (renderer.getHandle() == 0)
			throw new NullPointerException("ASS_Renderer is not initialized.");
		
		int handle = AssLib.readFile(
				renderer.getLibrary().getHandle(), 
				AssLib.toByteArray(filePath), 
				AssLib.toByteArray(encoding));

		// Callers must check for null, as AssRenderView does, since a failed parse yields no
		// object.
		if (handle == 0)
			return null;
		
		return new AssTrack(renderer, handle);		
	}
	
	static public AssTrack readMemory (AssRenderer renderer, String data) {
		if (renderer == null)
			throw new NullPointerException("ASS_Renderer is null.");
		if (renderer.getHandle() == 0)
			throw new NullPointerException("ASS_Renderer is not initialized.");
		
		// Unlike readFile, the data goes to AssLib as a String, with no conversion to bytes and no
		// encoding argument.
		int handle = AssLib.readMemory(
				renderer.getLibrary().getHandle(), 
				data);

		if (handle == 0)
			return null;
		
		return new AssTrack(renderer, handle);		
	}

	/**
	 * buffer must hold width*height ints; the native result is returned unchanged.
	 */
	public int renderFrame(int[] buffer, long millisec, int width, int height) {
		if (track == 0)
			throw new NullPointerException("ASS_Track is not initialized.");
			
		return AssLib.renderFrameToBuffer(renderer.getHandle(), track, buffer, millisec, width, height);
	}

	public void newStyle() {
		if (track == 0)
			throw new NullPointerException("ASS_Track is not initialized.");

		AssLib.newStyle(track);
	}

	public void disposeStyle(int sid) {
		if (track == 0)
			throw new NullPointerException("ASS_Track is not initialized.");

		AssLib.disposeStyle(track, sid);
	}
	
	public void newEvent() {
		if (track == 0)
			throw new NullPointerException("ASS_Track is not initialized.");

		AssLib.newEvent(track);
	}
	
	public void disposeEvent(int eid) {
		if (track == 0)
			throw new NullPointerException("ASS_Track is not initialized.");

		AssLib.disposeEvent(track, eid);
	}
	
	public String processData(int type) {
		if (track == 0)
			throw new NullPointerException("ASS_Track is not initialized.");
		
		// The native result is converted to a Java String by AssLib.toString.
		return AssLib.toString(AssLib.processData(track, type));
	}

	public String processCodecPrivate(int type) {
		if (track == 0)
			throw new NullPointerException("ASS_Track is not initialized.");
		
		return AssLib.toString(AssLib.processCodecPrivate(track, type));
	}

	public void processForceStyle() {
		if (track == 0)
			throw new NullPointerException("ASS_Track is not initialized.");
		
		AssLib.processForceStyle(track);
	}
	
	public String processChunk(int type, long timecode, long duration) {
		if (track == 0)
			throw new NullPointerException("ASS_Track is not initialized.");
		
		return AssLib.toString(AssLib.processChunk(track, type, timecode, duration));
	}
		
	public int readStyles(String filePath, String encoding) {
		if (track == 0)
			throw new NullPointerException("ASS_Track is not initialized.");

		return AssLib.readStyles(track, AssLib.toByteArray(filePath), AssLib.toByteArray(encoding));
	}
	
	public long stepSub (long timecode, int next) {
		if (track == 0)
			throw new NullPointerException("ASS_Track is not initialized.");

		return AssLib.stepSub(track, timecode, next);
	}
	
	public void PrimaryEnableColor(boolean isSuccess, int color)
	{
		// Uses only the renderer handle, so it does not check whether the track is disposed; the
		// boolean is passed as 1 or 0.
		AssLib.EnableColor(renderer.getHandle(), isSuccess ? 1 : 0, color);
	}
	
	public void ChangePrimaryColorWithStyle(boolean isSuccess, int color) {

    	Style[]	style = { new Style("lyr1"), new Style("lyr2") };
    	
		if (isSuccess) {			
			// Replaces "\\1c&" with "\\0c&" in the track text; the else branch swaps them back,
			// and in that case the styles carry no primary color.
			AssLib.textChange(track, 
					AssLib.toByteArray("\\1c&"), 
					AssLib.toByteArray("\\0c&"), 
					0);

			String str =  "&H%s&";
			// The alpha byte is dropped and RRGGBB is written in ASS order, BBGGRR. For example,
			// 0xFF112233 becomes "&H332211&".
			str = String.format(str, "" + String.format("%02X%02X%02X", color & 0xFF, (color >> 8) & 0xFF, (color >> 16) & 0xFF));
			style[0].setPrimaryColor(str);
			style[1].setPrimaryColor(str);
		}
		else {
			AssLib.textChange(track, 
					AssLib.toByteArray("\\0c&"), 
					AssLib.toByteArray("\\1c&"), 
					0);
		}
		
		// Update styles
		renderer.getLibrary().setStyleOverrides(style);
		// Overrides are set on the library first, so this reprocessing picks up the new styles.
		processForceStyle();
		
		style[0] = null;
		style[1] = null;
		
	}
	
	/**
	 * Passes mode 0; the overload below passes the caller's change_mode array instead.
	 */
	public int subTextChange(String oldStr, String newStr) {		 
		return AssLib.textChange(track, 
				AssLib.toByteArray(oldStr), 
				AssLib.toByteArray(newStr), 
				0);
	}

	public int subTextChange(String oldStr, String newStr, int[] change_mode) {		 
		return AssLib.textChange(track, 
				AssLib.toByteArray(oldStr), 
				AssLib.toByteArray(newStr), 
				change_mode);
	}
}
