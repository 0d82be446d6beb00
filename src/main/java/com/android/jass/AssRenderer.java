package com.android.jass;

/**
 * Wraps a native renderer handle. Zero means not created or already disposed, and every setter
 * throws while it is zero.
 */
public class AssRenderer {
	private AssLibrary	library = null;
	private int			renderer = 0;

	public AssRenderer(AssLibrary library) {
		if (library == null)
			throw new NullPointerException("ASS_Library is null.");

		this.library = library;
		// The renderer is built from the library handle, so the library must outlive this object.
		this.renderer = AssLib.initRenderer(library.getHandle());
	}

	/**
	 * Zeroing the handle makes repeated calls, including the one from finalize, free it only once.
	 */
	public void dispose() {
		if (renderer != 0) {
			AssLib.disposeRenderer(renderer);
			renderer = 0;
		}
	}

	/**
	 * Frees the native renderer on collection when dispose was never called.
	 */
	@Override
	protected void finalize() {
		dispose();
	}

	public AssLibrary getLibrary () {
		return library;
	}

	public int getHandle() {
		return renderer;
	}
	
	// output frame size and margins

	/**
	 * @param	maxW	bitmap width
	 * @param	maxH	bitmap height
	 */
	public void setFrameSize(int maxW, int maxH) {
		// The frame size should equal the width and height later passed to renderFrame, or
		// rendering will not line up with the buffer.
		if (renderer == 0)
			throw new NullPointerException("ASS_Renderer is not initialized.");

		AssLib.setFrameSize(renderer, maxW, maxH);
	}
	/**
	 * @param	top		top margin
	 * @param	bottom	bottom margin
	 * @param	left	left margin
	 * @param	right	right margin
	 */
	public void setMargins(int top, int bottom, int left, int right) {
		if (renderer == 0)
			throw new NullPointerException("ASS_Renderer is not initialized.");

		AssLib.setMargins(renderer, top, bottom, left, right);
	}
	/**
	 * @param	opt		whether margins are used
	 */
	public void setUseMargins(int opt) {
		if (renderer == 0)
			throw new NullPointerException("ASS_Renderer is not initialized.");

		AssLib.setUseMargins(renderer, opt);
	}
	/**
	 * @param	dar	display aspect ratio
	 * @param	sar	source aspect ratio
	 */
	public void setAspectRatio(double dar, double sar) {
		if (renderer == 0)
			throw new NullPointerException("ASS_Renderer is not initialized.");

		AssLib.setAspectRatio(renderer, dar, sar);
	}
	/**	font scale */
	public void setFontScale(double scale) {
		if (renderer == 0)
			throw new NullPointerException("ASS_Renderer is not initialized.");

		AssLib.setFontScale(renderer, scale);
	}
	/** line spacing */
	public void setLineSpacing(double spacing) {
		if (renderer == 0)
			throw new NullPointerException("ASS_Renderer is not initialized.");

		AssLib.setLineSpacing(renderer, spacing);
	}

	// font selection

	/**
	 * @param	defaultFont path to the default font file
	 * @param	defaultFamily fallback font family
	 * @param	defaultProvider	font provider
	 * @param	fontConfigConf path to fontconfig configuration file (may be null)
	 * @param	updateFontCache whether the font cache should be built/updated now
	 */
	public void setFonts(String defaultFont, String defaultFamily, int defaultProvider, String fontConfigConf, int updateFontCache) {
		if (renderer == 0)
			throw new NullPointerException("ASS_Renderer is not initialized.");

		// Strings are passed as byte arrays. fontConfigConf may be null.
		AssLib.setFonts(renderer, 
				AssLib.toByteArray (defaultFont),
				AssLib.toByteArray (defaultFamily),
				defaultProvider, 
				AssLib.toByteArray (fontConfigConf),
				updateFontCache);
	}

	/**
	 * Updates the font cache.
	 */
	public int fontsUpdate()	{
		if (renderer == 0)
			throw new NullPointerException("ASS_Renderer is not initialized.");

		return AssLib.fontsUpdate(renderer);
	}

	// 	cache limits
	/**
	 * @param	glyphMax	maximum numbers of cached glyphs
	 * @param	bitmapMax	maximum size of glyph bitmap cache
	 */
	public void setCacheLimits(int glyphMax, int bitmapMax) {
		if (renderer == 0)
			throw new NullPointerException("ASS_Renderer is not initialized.");

		AssLib.setCacheLimits(renderer, glyphMax, bitmapMax);
	}
}
