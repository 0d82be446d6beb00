/*
 * A text view that wraps its own text. setTextInfo splits the text into lines with Paint.breakText
 * and stores them along with a total height, onMeasure reports that height unless a fixed one is
 * given, and onDraw paints the stored lines one line height apart. Once lines and a height are
 * stored, later calls return the cached height without rewrapping.
 */
package com.zenteno.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CTextView extends TextView{
	private Paint mPaint;
	private int mAvailableWidth = 0;
	private List<String> mCutStr = new ArrayList<String>();
	private int alreadyHeight = 0;
	public CTextView(Context context) {
		super(context);
	}

	public CTextView(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
	
	public int setTextInfo(String text, int width, int height){
		Log.i("","setTextInfo");
		if (mCutStr!=null && mCutStr.size() > 0 && alreadyHeight != 0) {
			Log.i("","mCutStr.size() : "+mCutStr.size());
			return alreadyHeight;
		}
		mPaint = getPaint();
		mPaint.setColor(getTextColors().getDefaultColor());
		mPaint.setTextSize(getTextSize());
		
		if(width > 0){
			mAvailableWidth = width - getPaddingLeft() - getPaddingRight();
			mCutStr.clear();
			String remainStr = text;
			// height grows by one line per cut line only when no height was given
			int totalHeight = height;
			
			int lines = 0;
			int numOfChar;
			// Stops once breakText fits no characters, which happens when the remainder is empty.
			do{
				Log.i("","do while "+lines);
				// Drops one leading space per line so a wrapped line does not start with a blank.
				if (remainStr.startsWith(" ")) {
					remainStr = remainStr.replaceFirst(" ", "");
					Log.i("","text.replaceFirst : "+lines);
				}
				lines++;
				numOfChar = mPaint.breakText(remainStr, true, mAvailableWidth, null);
				
				if(numOfChar > 0){
					String cutStr = remainStr.substring(0, numOfChar);
					
					// A newline inside the fitted chunk ends the line there, and the text after it
					// starts the next line.
					if (cutStr.contains("\n")) {
						int indexOfn = cutStr.indexOf("\n");
						cutStr = cutStr.substring(0, indexOfn);
						mCutStr.add(cutStr);
						remainStr = remainStr.substring(indexOfn+1);
						if (height == 0) {
							totalHeight += getLineHeight();
						}
					}else {
						mCutStr.add(cutStr);
						remainStr = remainStr.substring(numOfChar);
						if (height == 0) {
							totalHeight += getLineHeight();
						}
					}
				}	
			}while(numOfChar > 0);
			height = totalHeight;
		}
	
		// Adds padding and one extra line height; for example, height 0, three lines of 40 and
		// padding of 10 at top and bottom give 120 + 20 + 40 = 180.
		return alreadyHeight = height + (getPaddingTop() + getPaddingBottom() + getLineHeight());
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The first baseline sits one line height below the top padding, plus the bottom padding.
		float startY = getPaddingTop() + getLineHeight() + getPaddingBottom();
		for (String cStr : mCutStr) {
			canvas.drawText(cStr, getPaddingLeft(), startY, mPaint);
			startY += getLineHeight();
		}
	}
		
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		CharSequence cs = getText();
		String curText = cs.toString();
		int measuredHeight = setTextInfo(curText, width, height);
		if(height != 0) {
			measuredHeight = height;
		}
		setMeasuredDimension(width, measuredHeight);
	}
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		setTextInfo(text.toString(), getWidth(), getHeight());
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only a change of width triggers setTextInfo here.
		if(w != oldw){
			setTextInfo(getText().toString(), w, h);
		}
	}
	
}
