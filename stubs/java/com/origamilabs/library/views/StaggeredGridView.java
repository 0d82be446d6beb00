/*
 * Lays out adapter items in columns inside a vertical scroll view. populate() reuses or creates
 * one child per adapter position on the inner Grid and wires that child's click to the item
 * listener. The Grid's measure pass places each item under the currently shortest column, and its
 * layout pass applies those positions.
 */
package com.origamilabs.library.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ScrollView;

/**
 * Stand-in for com.origamilabs.library.views.StaggeredGridView, the origamilabs StaggeredGridView
 * library view, which no package registry serves. Only the members the app calls: a vertically
 * scrolling grid of setColumnCount columns over a ListAdapter, each item at the column width and
 * its own height, placed in the shortest column, setItemMargin apart; the selector drawn over a
 * pressed item; a tap reports the item through OnItemClickListener. All items stay created (no
 * view recycling).
 */
public class StaggeredGridView extends ScrollView {

	public interface OnItemClickListener {
		void onItemClick(StaggeredGridView parent, View view, int position, long id);
	}

	private final Grid mGrid;
	private ListAdapter mAdapter;
	private OnItemClickListener mOnItemClickListener;
	private Drawable mSelector;
	private int mColCount = 2;
	private int mItemMargin;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGrid = new Grid(context);
		addView(mGrid);
	}

	public void setColumnCount(int colCount) {
		mColCount = colCount;
		mGrid.requestLayout();
	}

	public void setItemMargin(int margin) {
		mItemMargin = margin;
		mGrid.requestLayout();
	}

	public void setSelector(Drawable selector) {
		mSelector = selector;
		mGrid.invalidate();
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (adapter != null) adapter.registerDataSetObserver(mObserver);
		populate();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	private void populate() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < mGrid.getChildCount() ? mGrid.getChildAt(i) : null;
			View child = mAdapter.getView(i, old, mGrid);
			if (child != old) {
				if (old != null) mGrid.removeViewAt(i);
				mGrid.addView(child, i);
			}
			final int position = i;
			child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null)
						mOnItemClickListener.onItemClick(StaggeredGridView.this, v, position, mAdapter.getItemId(position));
				}
			});
		}
		while (mGrid.getChildCount() > count) mGrid.removeViewAt(count);
	}

	/** The scrolled content: the items laid out column by column. */
	private class Grid extends ViewGroup {
		private int[] mLefts = new int[0];
		private int[] mTops = new int[0];

		Grid(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int colWidth = (width - mItemMargin * (mColCount - 1)) / mColCount;
			int[] colBottoms = new int[mColCount];
			int n = getChildCount();
			mLefts = new int[n];
			mTops = new int[n];
			for (int i = 0; i < n; i++) {
				View child = getChildAt(i);
				int lpHeight = child.getLayoutParams().height;
				child.measure(MeasureSpec.makeMeasureSpec(colWidth, MeasureSpec.EXACTLY), lpHeight >= 0
						? MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				int col = 0;
				for (int c = 1; c < mColCount; c++) {
					if (colBottoms[c] < colBottoms[col]) col = c;
				}
				mLefts[i] = col * (colWidth + mItemMargin);
				mTops[i] = colBottoms[col];
				colBottoms[col] += child.getMeasuredHeight() + mItemMargin;
			}
			int height = 0;
			for (int bottom : colBottoms) height = Math.max(height, bottom - mItemMargin);
			setMeasuredDimension(width, Math.max(height, 0));
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			for (int i = 0; i < getChildCount() && i < mLefts.length; i++) {
				View child = getChildAt(i);
				child.layout(mLefts[i], mTops[i], mLefts[i] + child.getMeasuredWidth(), mTops[i] + child.getMeasuredHeight());
			}
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
			if (mSelector == null) return;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child.isPressed()) {
					mSelector.setState(child.getDrawableState());
					mSelector.setBounds(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
					mSelector.draw(canvas);
				}
			}
		}

		@Override
		public void childDrawableStateChanged(View child) {
			super.childDrawableStateChanged(child);
			invalidate();
		}
	}
}
