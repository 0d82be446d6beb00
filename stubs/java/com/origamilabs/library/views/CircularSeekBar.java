package com.origamilabs.library.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for com.origamilabs.library.views.CircularSeekBar, a circular seek bar view that no
 * package registry serves. Only the members the app calls: a ring whose arc from the top,
 * clockwise, shows progress of max, with a thumb at its end; touching or dragging sets the progress
 * at the touched angle (the middle of the ring takes no touches). Like SeekBar, every change of progress, by setProgress or by the user, is
 * reported to the listener.
 */
public class CircularSeekBar extends View {

	public interface OnCircularSeekBarChangeListener {
		void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser);
		void onStartTrackingTouch(CircularSeekBar seekBar);
		void onStopTrackingTouch(CircularSeekBar seekBar);
	}

	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mMax = 100;
	private int mProgress = 0;
	private OnCircularSeekBarChangeListener mListener;

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setColor(0x40FFFFFF);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setColor(Color.WHITE);
		mThumbPaint.setColor(Color.WHITE);
	}

	public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
		mListener = listener;
	}

	public void setMax(int max) {
		mMax = max;
		if (mProgress > max) setProgress(max, false);
		invalidate();
	}

	public int getMax() {
		return mMax;
	}

	public void setProgress(int progress) {
		setProgress(progress, false);
	}

	private void setProgress(int progress, boolean fromUser) {
		progress = Math.max(0, Math.min(progress, mMax));
		if (progress == mProgress) return;
		mProgress = progress;
		invalidate();
		if (mListener != null) mListener.onProgressChanged(this, progress, fromUser);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = Math.min(getWidth(), getHeight()) / 20f;
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		mRingPaint.setStrokeWidth(stroke);
		mProgressPaint.setStrokeWidth(stroke);
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawCircle(cx, cy, radius, mRingPaint);
		float sweep = mMax > 0 ? 360f * mProgress / mMax : 0;
		canvas.drawArc(mOval, -90, sweep, false, mProgressPaint);
		double angle = Math.toRadians(sweep - 90);
		canvas.drawCircle(cx + radius * (float) Math.cos(angle), cy + radius * (float) Math.sin(angle), stroke, mThumbPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only the ring takes touches, not its middle
			if (Math.hypot(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f) < Math.min(getWidth(), getHeight()) / 4f) return false;
			getParent().requestDisallowInterceptTouchEvent(true);
			if (mListener != null) mListener.onStartTrackingTouch(this);
			// fall through: the touch point sets the progress
		case MotionEvent.ACTION_MOVE:
			// Clockwise degrees from the top
			double degrees = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
			if (degrees < 0) degrees += 360;
			setProgress((int) Math.round(mMax * degrees / 360), true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mListener != null) mListener.onStopTrackingTouch(this);
			break;
		}
		return true;
	}
}
