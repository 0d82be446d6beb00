/*
 * Builds a drag shadow two-thirds the size of the dragged view, drawn from a copy of the
 * ImageView's bitmap scaled to that same size. The touch point is at one third of the view size,
 * which is the centre of the shadow. For example, a 300x150 view gives a 200x100 shadow touched at
 * (100, 50).
 */
package com.zenteno.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

public class ScaleDownDragShadowBuilder extends View.DragShadowBuilder {
	Bitmap	bitmap;
	
	/**
	 * This constructor has no view and creates no bitmap.
	 */
	public ScaleDownDragShadowBuilder() {
		super();
		
    }
	
	
	/**
	 * recycle frees the scaled bitmap's pixels. After this call the shadow must not be drawn.
	 */
	public void clrearShadowImage(){
		if(bitmap !=null)
			bitmap.recycle();
		bitmap = null;
	}
	
    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        // Uses the same two-thirds size as the scaled bitmap, so drawing it at (0, 0) fills the
        // shadow exactly.
        outShadowSize.set(getView().getWidth()*2/3, getView().getHeight()*2/3);        
        outShadowTouchPoint.set(getView().getWidth()*1/3, getView().getHeight()*1/3);
        
    }
    
    public ScaleDownDragShadowBuilder(View v) {
    	super(v);
        // The view must be an ImageView showing a BitmapDrawable, or the casts throw. It must also
        // be laid out, because a width or height of 0 makes createScaledBitmap throw.
        bitmap = ((BitmapDrawable)((ImageView)getView()).getDrawable()).getBitmap();    
        final int resizeWidth =  getView().getWidth()*2/3;
        final int resizeheight = getView().getHeight()*2/3;
        bitmap = Bitmap.createScaledBitmap(bitmap, resizeWidth, resizeheight, true);	 
       
     }
       
    @Override
    public void onDrawShadow(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
    }
   
}
