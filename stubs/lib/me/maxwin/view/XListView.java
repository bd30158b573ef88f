/*
 * A small stand-in for the XListView library's list with a scroll-bar panel (me.maxwin.view), written for
 * this app from its callers. Besides pull to refresh and load more (XListRView) it inflates the layout
 * named by the app attribute scrollBarPanel; while the list scrolls it hands that panel and the first
 * visible position to the OnPositionChangedListener, then draws the panel at the right edge beside the
 * scroll position, and hides it again a second after scrolling stops. With no listener to fill it, the
 * panel is not shown.
 */
package me.maxwin.view;

import ahhf.aoyuan.weather.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class XListView extends XListRView {

	public interface OnPositionChangedListener {
		void onPositionChanged(XListView listView, int position, View scrollBarPanel);
	}

	private static final long PANEL_HIDE_DELAY = 1000;

	private View mPanel;
	private OnPositionChangedListener mPositionListener;
	private boolean mPanelShown;
	private int mPanelLeft;
	private int mPanelTop;
	private int mLastPosition;
	private boolean mScrolling;

	private final Runnable mHidePanel = new Runnable() {
		@Override
		public void run() {
			mPanelShown = false;
			invalidate();
		}
	};

	public XListView(Context context) {
		super(context);
		initPanel(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPanel(context, attrs);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPanel(context, attrs);
	}

	private void initPanel(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { R.attr.scrollBarPanel });
		int layout = a.getResourceId(0, 0);
		a.recycle();
		if (layout != 0)
			mPanel = LayoutInflater.from(context).inflate(layout, this, false);
	}

	public void setOnPositionChangedListener(OnPositionChangedListener listener) {
		mPositionListener = listener;
	}

	@Override
	protected void onListScrollStateChanged(int scrollState) {
		super.onListScrollStateChanged(scrollState);
		mScrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
		if (!mScrolling && mPanelShown) {
			removeCallbacks(mHidePanel);
			postDelayed(mHidePanel, PANEL_HIDE_DELAY);
		}
	}

	@Override
	protected void onListScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onListScroll(firstVisibleItem, visibleItemCount, totalItemCount);
		if (mPanel == null || mPositionListener == null || visibleItemCount == 0)
			return;
		// A layout pass reports the same position again; only a real move shows the panel.
		if (!mScrolling && firstVisibleItem == mLastPosition)
			return;
		mLastPosition = firstVisibleItem;
		mPositionListener.onPositionChanged(this, firstVisibleItem, mPanel);
		showPanel();
	}

	private void showPanel() {
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0)
			return;
		ViewGroup.LayoutParams lp = mPanel.getLayoutParams();
		int widthSpec = lp != null && lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
		int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		mPanel.measure(widthSpec, heightSpec);
		int panelWidth = mPanel.getMeasuredWidth();
		int panelHeight = mPanel.getMeasuredHeight();
		mPanel.layout(0, 0, panelWidth, panelHeight);

		// Centre of the scroll bar thumb, in pixels from the top of the list.
		int range = computeVerticalScrollRange();
		int centre = height / 2;
		if (range > 0) {
			long middle = computeVerticalScrollOffset() + computeVerticalScrollExtent() / 2;
			centre = (int) (height * middle / range);
		}
		mPanelTop = Math.max(0, Math.min(centre - panelHeight / 2, height - panelHeight));
		mPanelLeft = Math.max(0, width - getPaddingRight() - getVerticalScrollbarWidth() - panelWidth);
		mPanelShown = true;
		removeCallbacks(mHidePanel);
		postDelayed(mHidePanel, PANEL_HIDE_DELAY);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mPanelShown && mPanel != null && mPanel.getVisibility() == View.VISIBLE) {
			int save = canvas.save();
			canvas.translate(mPanelLeft, mPanelTop);
			mPanel.draw(canvas);
			canvas.restoreToCount(save);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mHidePanel);
		mPanelShown = false;
		super.onDetachedFromWindow();
	}
}
