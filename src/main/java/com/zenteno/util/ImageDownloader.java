package com.zenteno.util;

import android.widget.ImageView;

import com.zenteno.loader.ImageLoader;

/**
 * Fetches http images into list rows. The loading, caching and recycled-row handling are those
 * of ImageLoader: a row always ends with the image of its latest download call.
 */
public class ImageDownloader extends ImageLoader {
	public enum Mode {
		CORRECT
	}

	private Mode mode = Mode.CORRECT;

	public ImageDownloader() {
		super(null, false);
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void download(String url, ImageView imageView) {
		DisplayImage(url, imageView);
	}
}
