/*
 * Hosts one content child between a header above and a footer below in a vertical LinearLayout,
 * and turns drags past the content's top or bottom edge into refresh or load-more requests. The
 * header's topMargin is the only scroll state: it starts at minus the header height, which hides
 * the header, and changing it shifts every child. onInterceptTouchEvent takes the gesture from the
 * content once canPull agrees, and onTouchEvent then moves the margin and updates the bar's label.
 * On release it either pins the bar open and calls a listener, or snaps back. The caller must then
 * call onHeaderRefreshComplete or onFooterRefreshComplete to clear mRefreshing and hide the bars
 * again.
 */
package com.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.toys.R;

import java.util.Date;

/**
 * 下拉刷新、上拉加载的容器：头部(refresh_header)、内容(布局里的唯一子View)、尾部(refresh_footer)竖排，
 * 头部用负的 topMargin 藏起来；内容到顶再下拉露出头部，到底再上拉露出尾部，松手超过其高度即刷新。
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private final View mHeader, mFooter;
	/**
	 * Natural heights measured once in the constructor; every margin limit below is derived from
	 * them.
	 */
	private int mHeaderHeight, mFooterHeight;
	/**
	 * Y of the last handled event in this view's coordinates; each move applies only the change
	 * since then.
	 */
	private int mLastY;
	/** 1 下拉，-1 上拉，0 无 */
	private int mPull;
	/**
	 * True from a release that starts a refresh until a complete call; canPull refuses new drags
	 * while it is set.
	 */
	private boolean mRefreshing;
	private final int mTouchSlop;
	private OnHeaderRefreshListener mHeaderListener;
	private OnFooterRefreshListener mFooterListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Smallest finger travel counted as a drag, so taps and jitter still reach the content.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeader = inflater.inflate(R.layout.refresh_header, this, false);
		mFooter = inflater.inflate(R.layout.refresh_footer, this, false);
		// measure(0, 0) passes UNSPECIFIED specs, so each bar reports the height its layout wants
		// before any layout pass has run.
		mHeader.measure(0, 0);
		mHeaderHeight = mHeader.getMeasuredHeight();
		mFooter.measure(0, 0);
		mFooterHeight = mFooter.getMeasuredHeight();
		// Added at index 0 before the inflater appends the XML child, which is why the content
		// later sits at index 1; a negative margin equal to its height pushes it fully above the
		// top edge.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		lp.topMargin = -mHeaderHeight;
		addView(mHeader, 0, lp);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Appended after the inflated children so it sits below the content, out of sight until a
		// pull-up raises everything by the footer height.
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mHeaderListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mFooterListener = listener;
	}

	/**
	 * Stamps the header's time view with the current time in the device's time format, then hides
	 * the header again.
	 */
	public void onHeaderRefreshComplete() {
		((TextView) findViewById(R.id.pull_to_refresh_updated_at)).setText(DateFormat.getTimeFormat(getContext()).format(new Date()));
		mRefreshing = false;
		setMargin(-mHeaderHeight);
	}

	/**
	 * Ends a load-more: resetting the margin to minus the header height drops the raised content
	 * back.
	 */
	public void onFooterRefreshComplete() {
		mRefreshing = false;
		setMargin(-mHeaderHeight);
	}

	/** 内容能否朝 dy 方向再拉：下拉要求内容已在顶部，上拉要求已到底部 */
	private boolean canPull(int dy) {
		// Child 1 is the content; when the layout supplied none, it is the footer, and pulling is
		// refused.
		View content = getChildAt(1);
		if (mRefreshing || content == mFooter || Math.abs(dy) < mTouchSlop) {
			return false;
		}
		// A downward drag counts only with a header listener and content that cannot scroll
		// further up; an upward drag needs a footer listener and content at its bottom. mPull
		// keeps an earlier direction until release resets it.
		if (dy > 0 && mHeaderListener != null && !content.canScrollVertically(-1)) {
			mPull = 1;
		} else if (dy < 0 && mFooterListener != null && !content.canScrollVertically(1)) {
			mPull = -1;
		}
		return mPull != 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getY();
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// Recorded on down so the first move measures travel from the touch point.
			mLastY = y;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && canPull(y - mLastY)) {
			// Resetting here makes the margin move from the point of interception rather than from
			// the down, so the slop distance does not show up as a jump.
			mLastY = y;
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			// A drag that began on this view itself must still pass canPull; until then moves are
			// swallowed and nothing moves.
			if (mPull == 0 && !canPull(y - mLastY)) {
				return true;
			}
			// Half the finger travel goes to the margin. With a 60 px header the margin starts at
			// -60; a 120 px downward drag adds 60 and reaches 0, where the header is fully shown
			// and the label switches to release.
			int margin = getMargin() + (y - mLastY) / 2;
			mLastY = y;
			if (mPull == 1) {
				// Pull-down never raises the header above its hidden position and pull-up never
				// lowers it below that point, so one gesture cannot turn into the other.
				margin = Math.max(margin, -mHeaderHeight);
				showState(mHeader, R.id.pull_to_refresh_text, R.id.pull_to_refresh_image, R.id.pull_to_refresh_progress, margin >= 0
						? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label, false);
			} else {
				margin = Math.min(margin, -mHeaderHeight);
				// Release is offered once the content has risen by the whole footer height, i.e.
				// the margin is a further mFooterHeight below -mHeaderHeight.
				showState(mFooter, R.id.pull_to_load_text, R.id.pull_to_load_image, R.id.pull_to_load_progress, margin <= -mHeaderHeight - mFooterHeight
						? R.string.pull_to_refresh_footer_release_label : R.string.pull_to_refresh_footer_pull_label, false);
			}
			setMargin(margin);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Past the threshold the bar is pinned fully open and the listener runs; otherwise a
			// view that is not refreshing snaps back. canPull sets mPull only when the matching
			// listener is non-null, so these calls always have one.
			if (mPull == 1 && getMargin() >= 0) {
				mRefreshing = true;
				setMargin(0);
				showState(mHeader, R.id.pull_to_refresh_text, R.id.pull_to_refresh_image, R.id.pull_to_refresh_progress, R.string.pull_to_refresh_refreshing_label, true);
				mHeaderListener.onHeaderRefresh(this);
			} else if (mPull == -1 && getMargin() <= -mHeaderHeight - mFooterHeight) {
				mRefreshing = true;
				setMargin(-mHeaderHeight - mFooterHeight);
				showState(mFooter, R.id.pull_to_load_text, R.id.pull_to_load_image, R.id.pull_to_load_progress, R.string.pull_to_refresh_footer_refreshing_label, true);
				mFooterListener.onFooterRefresh(this);
			} else if (!mRefreshing) {
				setMargin(-mHeaderHeight);
			}
			// Cleared on every release so the next gesture picks its direction afresh.
			mPull = 0;
			return true;
		}
		return super.onTouchEvent(e);
	}

	/** 文字、箭头(松手时翻转)和转圈 */
	private void showState(View bar, int text, int image, int progress, int label, boolean refreshing) {
		((TextView) bar.findViewById(text)).setText(label);
		// The arrow is hidden while refreshing and turned 180° while a release label shows; the
		// spinner shows only while refreshing.
		View arrow = bar.findViewById(image);
		arrow.setVisibility(refreshing ? GONE : VISIBLE);
		arrow.setRotation(label == R.string.pull_to_refresh_release_label || label == R.string.pull_to_refresh_footer_release_label ? 180 : 0);
		bar.findViewById(progress).setVisibility(refreshing ? VISIBLE : GONE);
	}

	private int getMargin() {
		// The header's top margin serves as the scroll offset of the whole column.
		return ((LayoutParams) mHeader.getLayoutParams()).topMargin;
	}

	private void setMargin(int margin) {
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		lp.topMargin = margin;
		// Reassigning the params requests a new layout, which is what moves the bars on screen.
		mHeader.setLayoutParams(lp);
	}
}
