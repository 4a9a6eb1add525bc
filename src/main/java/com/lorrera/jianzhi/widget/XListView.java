/*
 * As touches come in, the header moves through DONE, PULL, RELEASE and REFRESHING. setState
 * updates the arrow, spinner, tip text and padding together. The footer is driven separately by
 * mCanLoadMore and mIsLoading. Callers must call onRefreshComplete and onLoadMoreComplete when
 * their work ends; otherwise the header stays open and further pulls and loads are refused.
 */
package com.lorrera.jianzhi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrera.jianzhi.R;

/**
 * ListView with a pull-down refresh header and a load-more footer. The footer shows "load more"
 * only after listResOver reported a full page; it loads on click or when scrolled to the end.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener, View.OnClickListener {

	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	private View headView;
	private ImageView arrowImageView;
	private ProgressBar headProgressBar, footProgressBar;
	private TextView tipsTextView, loadMoreText;
	/**
	 * startY is -1 while no pull is being tracked. headHeight is both the hidden offset and the
	 * release threshold.
	 */
	private int headHeight, state = DONE, startY = -1;
	private boolean mCanLoadMore = false, mIsLoading = false, mIsAutoRefresh = false;
	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public interface OnAutoRefreshListener {
		void onAutoRefresh();
	}

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.plug_head, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		headProgressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		// Measured with unspecified specs before layout, so the height is known in time to hide
		// the header at once.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		headView.measure(spec, spec);
		headHeight = headView.getMeasuredHeight();
		setState(DONE);
		// Added with no data and not selectable.
		addHeaderView(headView, null, false);

		View footView = inflater.inflate(R.layout.plug_listfooter_more, this, false);
		loadMoreText = (TextView) footView.findViewById(R.id.load_more);
		footProgressBar = (ProgressBar) footView.findViewById(R.id.pull_to_refresh_progress);
		footView.setOnClickListener(this);
		addFooterView(footView, null, false);
		// The footer starts with no text and no spinner until listResOver reports.
		showFoot(0, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	public void setmIsAutoRefresh(boolean isAutoRefresh) {
		mIsAutoRefresh = isAutoRefresh;
	}

	/** With auto refresh on, shows the refreshing header and calls the listener at once. */
	public void setAutoRefreshListener(OnAutoRefreshListener listener) {
		// Does nothing unless setmIsAutoRefresh(true) was called first.
		if (mIsAutoRefresh && listener != null) {
			setState(REFRESHING);
			listener.onAutoRefresh();
		}
	}

	public void onRefreshComplete() {
		setState(DONE);
	}

	public void onLoadMoreComplete() {
		// mCanLoadMore is not checked here; listResOver is what sets the flag and the final footer
		// text.
		if (mIsLoading) {
			mIsLoading = false;
			showFoot(R.string.p2refresh_end_click_load_more, false);
		}
	}

	/** A full page (count >= pageSize) means more may follow; otherwise the list is complete. */
	public void listResOver(int pageNum, int pageSize, int count) {
		// Example with pageSize 10: a count of 10 shows the click-to-load text; a count of 4 on
		// page 2 shows the end text; a count of 0 on page 1 hides the footer text.
		mCanLoadMore = count >= pageSize;
		showFoot(mCanLoadMore ? R.string.p2refresh_end_click_load_more
				: (pageNum > 1 || count > 0) ? R.string.p2refresh_end_load_more : 0, false);
	}

	private void showFoot(int textRes, boolean loading) {
		footProgressBar.setVisibility(loading ? VISIBLE : GONE);
		loadMoreText.setVisibility(textRes == 0 ? GONE : VISIBLE);
		if (textRes != 0) {
			loadMoreText.setText(textRes);
		}
	}

	private void loadMore() {
		// A footer click and an idle scroll at the end both arrive here. These conditions allow
		// one load at a time, and none while refreshing.
		if (mLoadMoreListener != null && mCanLoadMore && !mIsLoading && state != REFRESHING) {
			mIsLoading = true;
			showFoot(R.string.p2refresh_doing_end_refresh, true);
			mLoadMoreListener.onLoadMore();
		}
	}

	private void setState(int newState) {
		state = newState;
		arrowImageView.setVisibility(state == REFRESHING ? GONE : VISIBLE);
		// The arrow is flipped in RELEASE to show that letting go will refresh.
		arrowImageView.setRotation(state == RELEASE ? 180 : 0);
		headProgressBar.setVisibility(state == REFRESHING ? VISIBLE : GONE);
		tipsTextView.setText(state == RELEASE ? R.string.p2refresh_release_refresh
				: state == REFRESHING ? R.string.p2refresh_doing_head_refresh : R.string.p2refresh_pull_to_refresh);
		// In PULL and RELEASE the padding is left alone; onTouchEvent sets it from the finger
		// offset.
		if (state == DONE) {
			headView.setPadding(0, -headHeight, 0, 0);
		} else if (state == REFRESHING) {
			headView.setPadding(0, 0, 0, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a refresh listener, or while refreshing, touches go straight to the list.
		if (mRefreshListener != null && state != REFRESHING) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull can begin only if the first row is visible when the finger goes down.
				startY = getFirstVisiblePosition() == 0 ? y : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began mid-list can still start a pull once it reaches the top.
				if (startY < 0 && getFirstVisiblePosition() == 0) {
					startY = y;
				}
				if (startY >= 0) {
					// The header follows a third of the finger's travel.
					int offset = (y - startY) / 3;
					// Example with headHeight 60: a 150-pixel drag gives offset 50, so PULL with
					// top padding -10; a 180-pixel drag gives 60, so RELEASE with padding 0.
					if (offset > 0) {
						setState(offset >= headHeight ? RELEASE : PULL);
						headView.setPadding(0, offset - headHeight, 0, 0);
					} else if (state != DONE) {
						setState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				// Letting go in RELEASE starts the refresh with the header fully shown. Letting go
				// in PULL hides it again.
				if (state == RELEASE) {
					setState(REFRESHING);
					mRefreshListener.onRefresh();
				} else if (state == PULL) {
					setState(DONE);
				}
				break;
			}
		}
		// The event is always passed on, so the list scrolls as well.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		loadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount() includes the header and footer rows, so this is true when the footer is the
		// last visible row.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
