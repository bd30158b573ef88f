/*
 * A small stand-in for the XListView pull-to-refresh list library (me.maxwin.view), written for this app
 * from its callers. A ListView with a header row (R.layout.xlistview_header) that grows while the user
 * pulls the top of the list down and starts a refresh when released far enough, and a footer row
 * (R.layout.xlistview_footer, shown after setPullLoadEnable(true)) that loads more when tapped, when the
 * user pulls up at the end of the list, or when a scroll brings the last row into view. The header is
 * position 0, so the first data row is position 1.
 */
package me.maxwin.view;

import ahhf.aoyuan.weather.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AdapterView;

public class XListRView extends PLA_AdapterView<ListAdapter> {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** The header grows by the finger's distance divided by this. */
	private static final float PULL_RESISTANCE = 1.8f;
	/** Header height (dp) past which a release starts a refresh. */
	private static final int REFRESH_HEIGHT_DP = 60;

	private IXListViewListener mListener;

	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mRefreshHeight;
	/** Header height while pulling, in pixels. */
	private float mPulled;
	private boolean mRefreshing;

	private LinearLayout mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private boolean mPullLoadEnabled;
	private boolean mLoading;
	private boolean mFooterReady;
	/** Row count when load more last started, so an unchanged list does not load again by itself. */
	private int mLastLoadCount = -1;

	private float mLastY;
	private boolean mTracking;
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	public XListRView(Context context) {
		super(context);
		init(context);
	}

	public XListRView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListRView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mRefreshHeight = (int) (REFRESH_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		setOverScrollMode(View.OVER_SCROLL_NEVER);

		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		inflater.inflate(R.layout.xlistview_header, mHeaderView, true);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		if (mHeaderContent == null)
			mHeaderContent = mHeaderView.getChildAt(0);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		setHeaderHeight(0);
		setHeaderHint(R.string.xlistview_header_hint_normal);
		addHeaderView(mHeaderView, null, false);

		mFooterView = new LinearLayout(context);
		mFooterView.setOrientation(LinearLayout.VERTICAL);
		inflater.inflate(R.layout.xlistview_footer, mFooterView, true);
		mFooterContent = mFooterView.getChildAt(0);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, true);

		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				onListScrollStateChanged(scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				onListScroll(firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** Shows the footer row and lets it load more; false hides it. */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnabled = enable;
		if (!enable)
			mLoading = false;
		mFooterReady = false;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		setFooterHint(R.string.xlistview_footer_hint_normal);
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderHeight(0);
			setHeaderHint(R.string.xlistview_header_hint_normal);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			setFooterHint(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setRefreshTime(String time) {
		if (mHeaderTime != null)
			mHeaderTime.setText(time);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (view == mHeaderView || position < getHeaderViewsCount())
			return false;
		if (view == mFooterView || position >= getCount() - getFooterViewsCount()) {
			startLoadMore();
			return true;
		}
		return super.performItemClick(view, position, id);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mTracking = true;
			mFooterReady = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mTracking) {
				mLastY = ev.getRawY();
				mTracking = true;
			}
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0 && (mPulled > 0 || dy > 0)) {
				// Kept as a float so that many small moves still add up.
				float pulled = Math.max(0f, mPulled + dy / PULL_RESISTANCE);
				setHeaderHeight((int) pulled);
				mPulled = pulled;
				if (!mRefreshing) {
					setHeaderHint(getHeaderHeight() > mRefreshHeight ? R.string.xlistview_header_hint_ready
							: R.string.xlistview_header_hint_normal);
				}
				setSelection(0);
			} else if (dy < 0 && mPullLoadEnabled && !mLoading && getLastVisiblePosition() >= getCount() - 1) {
				mFooterReady = true;
				setFooterHint(R.string.xlistview_footer_hint_ready);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (mPulled > 0) {
				if (release && !mRefreshing && getHeaderHeight() > mRefreshHeight)
					startRefresh();
				setHeaderHeight(mRefreshing ? mRefreshHeight : 0);
			}
			if (mFooterReady) {
				mFooterReady = false;
				if (release)
					startLoadMore();
				else
					setFooterHint(R.string.xlistview_footer_hint_normal);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Called for every scroll state change of the list. */
	protected void onListScrollStateChanged(int scrollState) {
		mScrollState = scrollState;
	}

	/**
	 * Called for every scroll of the list. Loads more once the last row is in view after the list was
	 * scrolled (not while the header is pulled or refreshing), unless the row count is the same as when
	 * loading last started.
	 */
	protected void onListScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int dataRows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		boolean scrolled = firstVisibleItem > 0
				|| mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
		if (mPullLoadEnabled && !mLoading && !mRefreshing && mPulled == 0 && scrolled && dataRows > 0
				&& visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != mLastLoadCount) {
			startLoadMore();
		}
	}

	private void startRefresh() {
		mRefreshing = true;
		mLastLoadCount = -1;
		setHeaderHint(R.string.xlistview_header_hint_loading);
		if (mListener != null)
			mListener.onRefresh();
	}

	private void startLoadMore() {
		if (!mPullLoadEnabled || mLoading)
			return;
		mLoading = true;
		mLastLoadCount = getCount();
		setFooterHint(R.string.xlistview_header_hint_loading);
		if (mListener != null)
			mListener.onLoadMore();
	}

	private int getHeaderHeight() {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		return lp == null || lp.height < 0 ? 0 : lp.height;
	}

	private void setHeaderHeight(int height) {
		if (height < 0)
			height = 0;
		mPulled = height;
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		if (lp == null) {
			lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else if (lp.height == height) {
			return;
		}
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
	}

	private void setHeaderHint(int text) {
		if (mHeaderHint != null)
			mHeaderHint.setText(text);
	}

	private void setFooterHint(int text) {
		if (mFooterHint != null)
			mFooterHint.setText(text);
	}
}
