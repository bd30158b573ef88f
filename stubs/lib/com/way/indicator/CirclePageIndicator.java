/*
 * A small stand-in for the view pager indicator library's CirclePageIndicator, written for this app from
 * its callers. Draws one circle per page of the ViewPager's adapter in a centred row, the current page's
 * circle filled and the others outlined. It redraws whenever the pager scrolls, so it keeps following the
 * page even after the app replaces the pager's OnPageChangeListener.
 */
package com.way.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * setViewPager moves the scroll listener from the old pager's view tree observer to the new one
 * and sets a page-change listener on the new pager. onMeasure and onDraw both size the row from
 * the adapter's page count: circles 8 dp wide with 6 dp gaps, so 3 pages take 36 dp before stroke
 * and padding.
 */
public class CirclePageIndicator extends View {

	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;
	private float mGap;
	private ViewPager mViewPager;

	private final ViewTreeObserver.OnScrollChangedListener mScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			invalidate();
		}
	};

	public CirclePageIndicator(Context context) {
		super(context);
		init();
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		mRadius = 4 * density;
		mGap = 6 * density;
		mFillPaint.setStyle(Paint.Style.FILL);
		mFillPaint.setColor(0xFFFFFFFF);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeWidth(Math.max(1, density));
		mStrokePaint.setColor(0xFFBBBBBB);
	}

	public void setViewPager(ViewPager viewPager) {
		if (mViewPager == viewPager)
			return;
		if (mViewPager != null)
			mViewPager.getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
		mViewPager = viewPager;
		if (viewPager != null) {
			viewPager.getViewTreeObserver().addOnScrollChangedListener(mScrollListener);
			viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					invalidate();
				}
			});
		}
		requestLayout();
		invalidate();
	}

	private int getPageCount() {
		if (mViewPager == null)
			return 0;
		PagerAdapter adapter = mViewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0)
			return;
		int current = mViewPager.getCurrentItem();
		float stroke = mStrokePaint.getStrokeWidth();
		float rowWidth = count * 2 * mRadius + (count - 1) * mGap;
		float available = getWidth() - getPaddingLeft() - getPaddingRight();
		float x = getPaddingLeft() + (available - rowWidth) / 2 + mRadius;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float outline = mRadius - stroke / 2;
		for (int i = 0; i < count; i++) {
			if (i == current)
				canvas.drawCircle(x, y, mRadius, mFillPaint);
			else
				canvas.drawCircle(x, y, outline, mStrokePaint);
			x += 2 * mRadius + mGap;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		float stroke = mStrokePaint.getStrokeWidth();
		int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + stroke
				+ (count == 0 ? 0 : count * 2 * mRadius + (count - 1) * mGap));
		int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius + stroke);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}
