/*
 * Wraps a nonzero native image handle and reads its properties through the static AssLib bindings.
 * Images form a chain: getNext wraps the following handle, so callers walk the chain until null is
 * returned.
 */
package com.android.jass;

public class AssImage {
	
	private int image = 0;
	
	public AssImage(int image) {
		// A zero handle is rejected with NullPointerException, so every AssImage holds a nonzero
		// handle, and the checks in the getters repeat this rule.
		if(image == 0) 
			throw new NullPointerException("AssImage is not initialized.");

		this.image = image;
	}
	
	public int getHandle() {
		return image;
	}
	
	public int getW() {
		if(image == 0) 
			throw new NullPointerException("AssImage is not initialized.");
		
		return AssLib.getImageW(image);
	}
	
	public int getH() {
		if(image == 0) 
			throw new NullPointerException("AssImage is not initialized.");
		
		return AssLib.getImageH(image);
	}
	
	public int getStride() {
		if(image == 0) 
			throw new NullPointerException("AssImage is not initialized.");
		
		return AssLib.getImageStride(image);
	}
	
	public byte[] getBitmap() {
		if(image == 0) 
			throw new NullPointerException("AssImage is not initialized.");
		
		return AssLib.getImageBitmap(image);
	}
	
	public int getColor() {
		if(image == 0) 
			throw new NullPointerException("AssImage is not initialized.");
		
		return AssLib.getImageColor(image);
	}
	
	public int getDstX() {
		if(image == 0) 
			throw new NullPointerException("AssImage is not initialized.");
		
		return AssLib.getImageDstX(image);
	}
	
	public int getDstY() {
		if(image == 0) 
			throw new NullPointerException("AssImage is not initialized.");
		
		return AssLib.getImageDstY(image);
	}
	
	public AssImage getNext() {
		if(image == 0) 
			throw new NullPointerException("AssImage is not initialized.");
		
		int next = AssLib.getImageNext(image);
		// Zero from the native side marks the end of the chain and is mapped to null, since the
		// constructor would throw on it.
		if(next == 0) {
			return null;
		}
		return new AssImage(next);
	}
}
