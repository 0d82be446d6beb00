package com.zenteno.smckihnoapp.kbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * Book view over the leaves of a PageProvider. One page mode shows the front of the current leaf;
 * two page mode shows the back of the leaf before it on the left and the current front on the
 * right. Index pageCount means every leaf is turned. A horizontal swipe turns one leaf (to the left:
 * forward) and reports the new index through PageProvider.mp3position; the first size, and each
 * resume once laid out (as a GL surface is made again), report the index shown. Pages are drawn flat
 * on a Canvas, with no curl animation.
 */
public class CurlView extends View {

	public static final int SHOW_ONE_PAGE = 1;
	public static final int SHOW_TWO_PAGES = 2;

	public interface PageProvider {
		public int getPageCount();
		public void updatePage(CurlPage page, int width, int height, int index);
		public void mp3position(int position);
	}

	public interface SizeChangedObserver {
		public void onSizeChanged(int width, int height);
	}

	private PageProvider mPageProvider;
	private SizeChangedObserver mSizeChangedObserver;
	private int mCurrentIndex = 0;
	private int mViewMode = SHOW_ONE_PAGE;
	// Leaves loaded at the current page size, by index
	private final SparseArray<CurlPage> mPages = new SparseArray<CurlPage>();
	private float mDownX;

	public CurlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageProvider(PageProvider pageProvider) {
		mPageProvider = pageProvider;
		clearPages();
	}

	public void setSizeChangedObserver(SizeChangedObserver observer) {
		mSizeChangedObserver = observer;
	}

	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	public void setCurrentIndex(int index) {
		int count = mPageProvider == null ? 0 : mPageProvider.getPageCount();
		mCurrentIndex = Math.max(0, Math.min(index, count));
		invalidate();
	}

	public void setViewMode(int viewMode) {
		mViewMode = viewMode;
		clearPages();
	}

	public void onPause() {
		clearPages();
	}

	public void onResume() {
		invalidate();
		if (getWidth() > 0 && mPageProvider != null) {
			reportIndex();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		clearPages();
		if (mSizeChangedObserver != null) {
			mSizeChangedObserver.onSizeChanged(w, h);
		}
		if (oldw == 0 && oldh == 0 && mPageProvider != null) {
			reportIndex();
		}
	}

	private void reportIndex() {
		// After layout, so the provider may start its sound and turn pages
		post(new Runnable() {
			public void run() {
				mPageProvider.mp3position(mCurrentIndex);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - mDownX;
			if (mPageProvider != null && Math.abs(dx) > getWidth() / 10) {
				int index = mCurrentIndex + (dx < 0 ? 1 : -1);
				if (index >= 0 && index <= mPageProvider.getPageCount()) {
					mCurrentIndex = index;
					invalidate();
					mPageProvider.mp3position(index);
				}
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mPageProvider == null || getWidth() == 0) return;
		int count = mPageProvider.getPageCount();
		int w = mViewMode == SHOW_TWO_PAGES ? getWidth() / 2 : getWidth();
		int h = getHeight();
		if (mViewMode == SHOW_TWO_PAGES && mCurrentIndex > 0 && mCurrentIndex - 1 < count) {
			Bitmap back = getPage(mCurrentIndex - 1, w, h).getTexture(CurlPage.SIDE_BACK);
			if (back != null) {
				// The back comes mirrored; turn it round again
				canvas.save();
				canvas.scale(-1, 1, w / 2f, h / 2f);
				canvas.drawBitmap(back, 0, 0, null);
				canvas.restore();
			}
		}
		if (mCurrentIndex < count) {
			Bitmap front = getPage(mCurrentIndex, w, h).getTexture(CurlPage.SIDE_FRONT);
			if (front != null) {
				canvas.drawBitmap(front, getWidth() - w, 0, null);
			}
		}
	}

	private CurlPage getPage(int index, int w, int h) {
		CurlPage page = mPages.get(index);
		if (page == null) {
			// Only the leaves on show stay loaded
			for (int i = mPages.size() - 1; i >= 0; i--) {
				int key = mPages.keyAt(i);
				if (key != mCurrentIndex && key != mCurrentIndex - 1) mPages.removeAt(i);
			}
			page = new CurlPage();
			mPageProvider.updatePage(page, w, h, index);
			mPages.put(index, page);
		}
		return page;
	}

	private void clearPages() {
		mPages.clear();
		invalidate();
	}
}
