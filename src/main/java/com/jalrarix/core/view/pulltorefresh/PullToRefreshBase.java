package com.jalrarix.core.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarix.core.R;
import com.jalrarix.core.view.ListFooterView;

/**
 * A refreshable view with a header above it and a footer below it, both hidden. Pulling down at
 * the top shows the header, and releasing it once fully shown starts a refresh
 * (OnRefreshListener.onHeaderRefresh); pulling up at the bottom does the same with the footer
 * (onFooterRefresh, load more). The header or footer stays shown until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		/** Pulled down: reload from the start. */
		void onHeaderRefresh();

		/** Pulled up: load more. */
		void onFooterRefresh();
	}

	/**
	 * Finger travel per pixel of pull: a 120 px drag scrolls 60 px.
	 */
	private static final float FRICTION = 2f;
	private static final int PULL = 0;
	/**
	 * Pulled at least the full height of the header or footer, so letting go refreshes.
	 */
	private static final int RELEASE = 1;
	/**
	 * Touches are ignored until onRefreshComplete.
	 */
	private static final int REFRESHING = 2;

	private final T refreshableView;
	private final FrameLayout contentWrapper;
	private final TextView headerText;
	private final TextView headerUpdated;
	private final View headerProgress;
	private final ListFooterView footer;
	private final int touchSlop;
	private final int headerHeight;
	private final int footerHeight;
	private OnRefreshListener listener;
	private View emptyView;

	private int state = PULL;
	/** True while the header is pulled or refreshing, false for the footer. */
	private boolean headerMode;
	private boolean beingDragged;
	private float initialY, lastY, lastX;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		View header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerUpdated = (TextView) header.findViewById(R.id.pull_to_refresh_updated_at);
		headerProgress = header.findViewById(R.id.pull_to_refresh_progress);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		refreshableView = createRefreshableView(context, attrs);
		contentWrapper = new FrameLayout(context);
		contentWrapper.addView(refreshableView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Height 0 with weight 1, so the content takes all the room left by the header and footer.
		addView(contentWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

		footer = new ListFooterView(context);
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Labels are set before measuring, so the heights are those of the idle header and footer,
		// with the wheel hidden.
		resetLabels();

		// Header and footer sit in the negative padding, out of sight until scrolled into view.
		measureView(header);
		measureView(footer);
		headerHeight = header.getMeasuredHeight();
		footerHeight = footer.getMeasuredHeight();
		// A scroll y below 0 shows the header, above 0 the footer, and 0 neither.
		setPadding(0, -headerHeight, 0, -footerHeight);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the content is at its top, so that a pull down shows the header. */
	protected abstract boolean isReadyForPullDown();

	/** Whether the content is at its bottom, so that a pull up shows the footer. */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** Ends a header or footer refresh and hides it. */
	public void onRefreshComplete() {
		state = PULL;
		resetLabels();
		scrollTo(0, 0);
	}

	/** Ends the refresh and shows lastUpdated as the time of the last refresh in the header. */
	public void onRefreshComplete(String lastUpdated) {
		headerUpdated.setText(lastUpdated);
		// A null value hides the line.
		headerUpdated.setVisibility(lastUpdated == null ? View.GONE : View.VISIBLE);
		onRefreshComplete();
	}

	/** Shows the header as refreshing without telling the listener. */
	public void showRefreshView() {
		headerMode = true;
		// Shows only the header. Touches stay ignored until onRefreshComplete.
		setRefreshing();
	}

	/** Shows the view while the content has nothing to show; it goes in place of the content. */
	protected void setEmptyViewInternal(View view) {
		if (emptyView != null) {
			contentWrapper.removeView(emptyView);
		}
		emptyView = view;
		if (view != null) {
			// A view has one parent at a time; addView throws if it is still attached elsewhere.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			// Added after the content, so it is drawn over it.
			contentWrapper.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	private void setRefreshing() {
		state = REFRESHING;
		headerText.setText(R.string.pull_to_refresh_refreshing_label);
		headerProgress.setVisibility(View.VISIBLE);
		// Both get the refreshing label, since either one may be the one shown.
		footer.setState(R.string.pull_to_refresh_refreshing_label, true);
		// Scrolls by the full height, so the header or footer shows whole.
		scrollTo(0, headerMode ? -headerHeight : footerHeight);
	}

	private void resetLabels() {
		headerText.setText(R.string.pull_to_refresh_pull_label);
		headerProgress.setVisibility(View.GONE);
		footer.setState(R.string.pull_to_load_more_label, false);
	}

	private static void measureView(View child) {
		// UNSPECIFIED gives the natural height before any layout has happened.
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// No new pull while refreshing; the content gets every touch.
		if (state == REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initialY = lastY = event.getY();
			lastX = event.getX();
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - lastY;
			// A move must pass the slop and be more vertical than horizontal, so sideways swipes
			// stay with the content.
			if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(event.getX() - lastX)) {
				// A direction counts only at the matching edge; otherwise the content keeps
				// scrolling.
				if (dy > 0 && isReadyForPullDown()) {
					headerMode = true;
					beingDragged = true;
				} else if (dy < 0 && isReadyForPullUp()) {
					headerMode = false;
					beingDragged = true;
				}
				// The pull is measured from here, so it does not jump by the slop.
				initialY = lastY = event.getY();
			}
			break;
		default:
			beingDragged = false;
		}
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (state == REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initialY = lastY = event.getY();
			// Claims the gesture only at an edge, where a pull can start.
			return isReadyForPullDown() || isReadyForPullUp();
		case MotionEvent.ACTION_MOVE:
			if (!beingDragged) {
				float dy = event.getY() - initialY;
				if (Math.abs(dy) <= touchSlop) {
					return true;
				}
				headerMode = dy > 0;
				// The first move past the slop fixes the direction for the whole gesture.
				beingDragged = headerMode ? isReadyForPullDown() : isReadyForPullUp();
				initialY = event.getY();
				return beingDragged;
			}
			lastY = event.getY();
			// Pulling down makes initialY - lastY negative, which is the header side.
			pullTo(Math.round((initialY - lastY) / FRICTION));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!beingDragged) {
				return false;
			}
			beingDragged = false;
			if (state == RELEASE && listener != null) {
				// The state is set before the listener runs, so a listener that completes at once
				// ends with everything hidden.
				setRefreshing();
				if (headerMode) {
					listener.onHeaderRefresh();
				} else {
					listener.onFooterRefresh();
				}
			} else {
				// Short of full size, or with no listener: springs back with no refresh.
				state = PULL;
				scrollTo(0, 0);
			}
			return true;
		}
		return false;
	}

	private void pullTo(int scrollY) {
		// Each side is clamped at 0, so a header pull cannot show the footer, nor the reverse.
		scrollY = headerMode ? Math.min(0, scrollY) : Math.max(0, scrollY);
		scrollTo(0, scrollY);
		int size = headerMode ? headerHeight : footerHeight;
		// The state flips once the header or footer is fully shown; labels change only on a flip.
		int newState = Math.abs(scrollY) >= size ? RELEASE : PULL;
		if (newState != state) {
			state = newState;
			if (headerMode) {
				headerText.setText(state == RELEASE ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
			} else {
				footer.setState(state == RELEASE ? R.string.pull_to_load_more_release_label
						: R.string.pull_to_load_more_label, false);
			}
		}
	}
}
