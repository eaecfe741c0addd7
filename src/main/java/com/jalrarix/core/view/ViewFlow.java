/*
 * Children exist only for positions first to first plus childCount minus one, each laid out at its
 * position times the width, so scrolling to current times the width shows current. setSelection
 * jumps there and snapTo animates, and both rebuild the children around current through loadViews;
 * the data-set observer calls setSelection again when the adapter changes. Touch drags scrollX
 * and, on release, picks a page by rounding or by fling speed. The child for position p is at
 * index p minus first.
 */
package com.jalrarix.core.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

/**
 * Shows one adapter view at a time, full size; a horizontal swipe moves to the next or previous
 * one. Views are kept for sideBuffer positions on each side of the current one.
 */
public class ViewFlow extends ViewGroup {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private static final int SNAP_VELOCITY = 1000;
	private Adapter adapter;
	/**
	 * With 2 and current 5, positions 3 to 7 are kept; a change applies only at the next rebuild.
	 */
	private int sideBuffer = 2;
	private int current;
	private int first;
	private ViewSwitchListener listener;
	private final Scroller scroller;
	private final int touchSlop;
	private VelocityTracker velocityTracker;
	private float downX, lastX;
	private boolean dragging;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			setSelection(current);
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		this.listener = listener;
	}

	public void setmSideBuffer(int sideBuffer) {
		this.sideBuffer = sideBuffer;
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		setSelection(0);
	}

	/** Shows the view at position at once. */
	public void setSelection(int position) {
		int count = adapter == null ? 0 : adapter.getCount();
		// An empty adapter gives min(position, -1) = -1, which is clamped back to 0.
		current = Math.max(0, Math.min(position, count - 1));
		// Stops a running snap so that computeScroll does not move the view away from the jump.
		scroller.forceFinished(true);
		loadViews();
		scrollTo(current * getWidth(), 0);
		notifySwitched();
	}

	private void loadViews() {
		// Every rebuild asks getView with no view to reuse, and the layout request is made once,
		// at the end.
		removeAllViewsInLayout();
		first = Math.max(0, current - sideBuffer);
		int last = Math.min(adapter.getCount() - 1, current + sideBuffer);
		for (int i = first; i <= last; i++) {
			addViewInLayout(adapter.getView(i, null, this), -1,
					new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		}
		requestLayout();
	}

	private void notifySwitched() {
		if (listener != null && getChildCount() > 0) {
			listener.onSwitched(getChildAt(current - first), current);
		}
	}

	private void snapTo(int page) {
		// Animates over 300 ms from the present scrollX; the rebuild happens at once, which works
		// because children sit at absolute positions.
		scroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0, 300);
		invalidate();
		if (page != current) {
			current = page;
			loadViews();
			notifySwitched();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			int x = (first + i) * w;
			getChildAt(i).layout(x, 0, x + w, b - t);
		}
		// Re-aligns to current after a resize, but not during a snap, where it would cut the
		// animation short.
		if (changed && scroller.isFinished()) {
			scrollTo(current * w, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			// A touch during a snap is taken at once, so the user can catch the moving page.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
			}
			break;
		default:
			dragging = false;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A zero width would divide by zero when the page is picked on release.
		if (adapter == null || getWidth() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			int max = (adapter.getCount() - 1) * getWidth();
			int x = (int) Math.max(0, Math.min(max, getScrollX() + lastX - ev.getX()));
			scrollTo(x, 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// In pixels per second; a positive value means the finger moves right, towards the
			// previous page.
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			// Nearest page: width 480 and scrollX 1000 give (1000 + 240) / 480 = 2; a fling faster
			// than SNAP_VELOCITY instead takes the page next to current.
			int page = (getScrollX() + getWidth() / 2) / getWidth();
			if (velocity > SNAP_VELOCITY && current > 0) {
				page = current - 1;
			} else if (velocity < -SNAP_VELOCITY && current < adapter.getCount() - 1) {
				page = current + 1;
			}
			snapTo(page);
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}
}
