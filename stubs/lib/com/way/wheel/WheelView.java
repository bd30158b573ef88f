/*
 * A small stand-in for the wheel picker library's WheelView, written for this app from its callers. A
 * vertical ScrollView holding one row per adapter item (adapter.getView). The current row is kept in the
 * middle; tapping a row picks it, and a scroll or fling that ends picks the row nearest the centre. A change
 * of the current row is told to every OnWheelChangedListener.
 */
package com.way.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends ScrollView {

	/** Rows shown when the height is not fixed by the layout. */
	private static final int VISIBLE_ROWS = 5;
	/** How often the scroll is checked for having come to rest after the finger is lifted. */
	private static final long SETTLE_CHECK_DELAY = 80;

	private final List<OnWheelChangedListener> mListeners = new ArrayList<OnWheelChangedListener>();
	private LinearLayout mItems;
	private int mCurrentItem;
	private boolean mScrollPending;
	private int mSettleY;

	private final Runnable mSettleCheck = new Runnable() {
		@Override
		public void run() {
			int y = getScrollY();
			if (y != mSettleY) {
				mSettleY = y;
				postDelayed(this, SETTLE_CHECK_DELAY);
			} else {
				setCurrentItem(getCentreItem());
			}
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		mItems = new LinearLayout(context);
		mItems.setOrientation(LinearLayout.VERTICAL);
		addView(mItems, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Rebuilds the rows from the adapter; the current index is kept, clamped to the new row count. */
	public void setViewAdapter(ListAdapter adapter) {
		mItems.removeAllViews();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View row = adapter.getView(i, null, this);
			final int index = i;
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(index);
				}
			});
			mItems.addView(row);
		}
		if (mCurrentItem >= count)
			mCurrentItem = Math.max(0, count - 1);
		scrollToCurrent(false);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Scrolls row index (clamped) to the middle and makes it current; the listeners hear of it only when
	 * it differs from the current row. Does nothing while there are no rows.
	 */
	public void setCurrentItem(int index) {
		int count = mItems.getChildCount();
		if (count == 0)
			return;
		index = Math.max(0, Math.min(index, count - 1));
		int old = mCurrentItem;
		mCurrentItem = index;
		scrollToCurrent(true);
		if (index != old) {
			List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>(mListeners);
			for (OnWheelChangedListener listener : listeners)
				listener.onChanged(this, old, index);
		}
	}

	private void scrollToCurrent(boolean smooth) {
		if (getHeight() == 0 || mItems.getChildCount() == 0 || mItems.isLayoutRequested()) {
			mScrollPending = true;
			return;
		}
		mScrollPending = false;
		View row = mItems.getChildAt(mCurrentItem);
		int y = row.getTop() + row.getHeight() / 2 - getHeight() / 2;
		if (smooth)
			smoothScrollTo(0, y);
		else
			scrollTo(0, y);
	}

	/** The row whose middle is closest to the middle of the wheel. */
	private int getCentreItem() {
		int centre = getScrollY() + getHeight() / 2;
		int best = mCurrentItem;
		int bestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < mItems.getChildCount(); i++) {
			View row = mItems.getChildAt(i);
			int distance = Math.abs(row.getTop() + row.getHeight() / 2 - centre);
			if (distance < bestDistance) {
				bestDistance = distance;
				best = i;
			}
		}
		return best;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			removeCallbacks(mSettleCheck);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// A fling may still be moving; pick the centre row once the scroll has come to rest.
			mSettleY = getScrollY();
			removeCallbacks(mSettleCheck);
			postDelayed(mSettleCheck, SETTLE_CHECK_DELAY);
		}
		return handled;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int rowHeight = 0;
		if (mItems.getChildCount() > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int rowWidthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0
					? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
					: MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
			View row = mItems.getChildAt(0);
			row.measure(rowWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			rowHeight = row.getMeasuredHeight();
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY && rowHeight > 0) {
			int height = rowHeight * VISIBLE_ROWS;
			if (heightMode == MeasureSpec.AT_MOST)
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		// Room above the first and below the last row, so every row can reach the middle.
		int pad = Math.max(0, (MeasureSpec.getSize(heightMeasureSpec) - rowHeight) / 2);
		if (mItems.getPaddingTop() != pad || mItems.getPaddingBottom() != pad)
			mItems.setPadding(0, pad, 0, pad);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mScrollPending || changed)
			scrollToCurrent(false);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mSettleCheck);
		super.onDetachedFromWindow();
	}
}
