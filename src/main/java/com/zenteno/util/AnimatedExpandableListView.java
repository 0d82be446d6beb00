package com.zenteno.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

/**
 * ExpandableListView that opens and closes a group with its children growing or shrinking in
 * height. While a group animates, it shows one row holding all its real child rows, whose height
 * runs between 0 and the adapter's child height times the number of children.
 */
public class AnimatedExpandableListView extends ExpandableListView {
	private static final int ANIMATION_DURATION = 300;
	private AnimatedExpandableListAdapter adapter;

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		this.adapter = (AnimatedExpandableListAdapter) adapter;
	}

	public boolean expandGroupWithAnimation(int groupPos) {
		adapter.animating.put(groupPos, new Animating(true));
		return expandGroup(groupPos);
	}

	public boolean collapseGroupWithAnimation(int groupPos) {
		adapter.animating.put(groupPos, new Animating(false));
		adapter.notifyDataSetChanged();
		return true;
	}

	private static class Animating {
		final boolean expanding;
		LinearLayout row;

		Animating(boolean expanding) {
			this.expanding = expanding;
		}
	}

	/**
	 * Subclasses give their child rows through getRealChildView and getRealChildrenCount, and the
	 * height of one child row through setChildHeight.
	 */
	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
		private final SparseArray<Animating> animating = new SparseArray<Animating>();
		private int childHeight;

		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		public void setChildHeight(int height) {
			childHeight = height;
		}

		@Override
		public int getChildTypeCount() {
			return 2;
		}

		@Override
		public int getChildType(int groupPosition, int childPosition) {
			return animating.get(groupPosition) != null ? 0 : 1;
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			return animating.get(groupPosition) != null ? 1 : getRealChildrenCount(groupPosition);
		}

		@Override
		public final View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
			final Animating a = animating.get(groupPosition);
			if (a == null)
				return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			if (a.row != null)
				return a.row;
			int count = getRealChildrenCount(groupPosition);
			final LinearLayout row = new LinearLayout(parent.getContext());
			row.setOrientation(LinearLayout.VERTICAL);
			for (int i = 0; i < count; i++)
				row.addView(getRealChildView(groupPosition, i, i == count - 1, null, row));
			int full = childHeight * count;
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, a.expanding ? 0 : full));
			a.row = row;
			ValueAnimator animator = a.expanding ? ValueAnimator.ofInt(0, full) : ValueAnimator.ofInt(full, 0);
			animator.setDuration(ANIMATION_DURATION);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator animation) {
					row.getLayoutParams().height = (Integer) animation.getAnimatedValue();
					row.requestLayout();
				}
			});
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					animating.remove(groupPosition);
					if (a.expanding)
						notifyDataSetChanged();
					else
						((ExpandableListView) parent).collapseGroup(groupPosition);
				}
			});
			animator.start();
			return row;
		}
	}
}
