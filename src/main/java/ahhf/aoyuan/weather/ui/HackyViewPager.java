/*
 * A ViewPager whose intercept step catches IllegalArgumentException from the base class, prints
 * it, and goes on instead of crashing.
 */
package ahhf.aoyuan.weather.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 缩放图片时ViewPager可能抛出IllegalArgumentException(pointerIndex out of range),这里吞掉它
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Returning false does not intercept, so the event goes on to the child view.
			return false;
		}
	}
}
