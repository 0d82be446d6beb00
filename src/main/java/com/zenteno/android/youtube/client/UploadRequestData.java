package com.zenteno.android.youtube.client;

import java.io.InputStream;

/**
 * One video to upload: its metadata, the (URL-encoded) file name and the file's bytes.
 */
public class UploadRequestData {

	public String title;
	public String category;
	public String description;
	public String privacy;
	public String fileName;
	public InputStream fileData;
}
