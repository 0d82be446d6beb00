/*
 * Holds text tags and album-art bytes for one audio file path. The constructor hands the path to
 * the native ID3v2TagProcedure from the CP3File library. Each public String field stays null until
 * one of the private setters assigns it. Every text setter decodes its byte array the same way,
 * picking the charset from the encoding flag. SetAlbumArt keeps the raw image bytes, and
 * GetAlbumArt turns them into a Bitmap when asked.
 */
package VelleNex.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.UnsupportedEncodingException;

/**
 * This class is used to extract ID3v2 tag information such as
 * title, artist, lyric, album artwork, etc.
 */
public class ID3v2Tag {
	/**
	 * Tag values are public and start as null, so readers must treat null as a tag that was never
	 * set.
	 */
	public String title = null;
	public String album = null;
	public String artist = null;
	public String year = null;
	public String tracknum = null;
	public String comment = null;
	public String genre = null;
	public String CP3_FID = null;
	public String lyric = null;
	private byte[] albumArtBuff = null;
	public String length = null;

	public ID3v2Tag(String filePath) {
		// Runs the native parse during construction, so callers have no separate load step.
		ID3v2TagProcedure(filePath);
	}

	static {
		// Loads the native library once, when the class is first initialized, before any
		// constructor can reach the native method. A missing library fails here with
		// UnsatisfiedLinkError.
		System.loadLibrary("CP3File");
	}

	private void SetTitle(int textEncoding, byte[] bytes) {
		try {
			// Flag 0 selects KSC5601, and any other value, such as 1 or 3, selects UTF-16LE, where
			// carriage returns are also stripped before trimming. If the charset is unsupported,
			// the field keeps its previous value and only a stack trace is printed.
			if (textEncoding == 0)
				title = new String(bytes, "KSC5601").trim();
			else
				title = new String(bytes, "UTF-16LE").replaceAll("\r", "").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void SetAlbum(int textEncoding, byte[] bytes) {
		try { 
			
			if (textEncoding == 0)
				album = new String(bytes, "KSC5601").trim();
			else 
				album = new String(bytes, "UTF-16LE").replaceAll("\r", "").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void SetLength(int textEncoding, byte[] bytes) {
		try {
			if(textEncoding == 0)
				length = new String(bytes, "KSC5601").trim();
			else
				length = new String(bytes, "UTF-16LE").replaceAll("\r", "").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void SetArtist(int textEncoding, byte[] bytes) {
		try {
			if(textEncoding == 0)
				artist = new String(bytes, "KSC5601").trim();
			else
				artist = new String(bytes, "UTF-16LE").replaceAll("\r", "").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void SetYear(int textEncoding, byte[] bytes) {
		try {
			if(textEncoding == 0)
				year = new String(bytes, "KSC5601").trim();
			else
				year = new String(bytes, "UTF-16LE").replaceAll("\r", "").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void SetTrackNum(int textEncoding, byte[] bytes) {
		try {
			if(textEncoding == 0)
				tracknum = new String(bytes, "KSC5601").trim();
			else
				tracknum = new String(bytes, "UTF-16LE").replaceAll("\r", "").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void SetCommants(int textEncoding, byte[] bytes) {
		try {
			if(textEncoding == 0)
				comment = new String(bytes, "KSC5601").trim();
			else
				comment = new String(bytes, "UTF-16LE").replaceAll("\r", "").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void SetGenre(int textEncoding, byte[] bytes) {
		try {
			if(textEncoding == 0)
				genre = new String(bytes, "KSC5601").trim();
			else
				genre = new String(bytes, "UTF-16LE").replaceAll("\r", "").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	private void SetCP3_FID(int textEncoding, byte[] bytes) {
		try {
			if(textEncoding == 0)
				CP3_FID = new String(bytes, "KSC5601").trim();
			else
				CP3_FID = new String(bytes, "UTF-16LE").replaceAll("\r", "").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void SetLyrics(int textEncoding, byte[] bytes) {
		try {
			if(textEncoding == 0)
				lyric = new String(bytes, "KSC5601").trim();
			else
				lyric = new String(bytes, "UTF-16LE").replaceAll("\r", "").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void SetAlbumArt(int imgFormat, byte[] buffer) {
		// Stores the array reference itself, so later changes to that array show up in the next
		// GetAlbumArt call.
		albumArtBuff = buffer;
	}

	public Bitmap GetAlbumArt() {
		// Decodes afresh on every call and returns null when no art was stored or when
		// BitmapFactory cannot decode the bytes.
		if (albumArtBuff == null)
			return null;
		return BitmapFactory.decodeByteArray(albumArtBuff, 0, albumArtBuff.length);
	}

	private native boolean ID3v2TagProcedure(String filePath);
}
