package com.android.jass;

/**
 * One ASS style override: the name of a style in the script and the field values that
 * AssLibrary.setStyleOverrides writes as "Name.Field=value". Colours are ASS colour strings
 * (&HBBGGRR&), the scales are fractions (1.0 = 100 %). A style made from its name alone carries the
 * defaults of AssRenderView.init().
 */
public class Style {

	private String name;
	private int fontSize = 20;
	private String primaryColor = "&HC0FF60&";
	private String secondaryColor = "&HFFFFFF&";
	private String outlineColor = "&H000000&";
	private String backColor = "&H000000&";
	private float scaleX = 1;
	private float scaleY = 1;
	private int bold = 1;
	private int italic = 0;
	private int outline = 1;
	private int shadow = 1;
	private int encoding = 129;

	public Style(String name) {
		this.name = name;
	}

	public Style(String name, int fontSize, String primaryColor, String secondaryColor, String outlineColor, String backColor,
			float scaleX, float scaleY, int bold, int italic, int outline, int shadow, int encoding) {
		this.name = name;
		this.fontSize = fontSize;
		this.primaryColor = primaryColor;
		this.secondaryColor = secondaryColor;
		this.outlineColor = outlineColor;
		this.backColor = backColor;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.bold = bold;
		this.italic = italic;
		this.outline = outline;
		this.shadow = shadow;
		this.encoding = encoding;
	}

	public void setPrimaryColor(String primaryColor) {
		this.primaryColor = primaryColor;
	}

	public String getName() {
		return name;
	}

	public int getFontSize() {
		return fontSize;
	}

	public String getPrimaryColor() {
		return primaryColor;
	}

	public String getSecondaryColor() {
		return secondaryColor;
	}

	public String getOutlineColor() {
		return outlineColor;
	}

	public String getBackColor() {
		return backColor;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public int getBold() {
		return bold;
	}

	public int getItalic() {
		return italic;
	}

	public int getOutline() {
		return outline;
	}

	public int getShadow() {
		return shadow;
	}

	public int getEncoding() {
		return encoding;
	}
}
