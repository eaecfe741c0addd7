/*
 * Lays out every adapter view side by side in one row and scrolls them by a horizontal offset
 * driven by a GestureDetector. Any data change rebuilds all children from the adapter without
 * recycling. onMeasure gives children their natural width and sizes the row to the tallest child,
 * and onLayout clamps the offset and places children left to right. Touches go to the children
 * first and then to the detector, which turns drags into offset changes and a tap into an item
 * click.
 */
package com.jalrarix.sdecoration.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A one-row list that scrolls sideways. Every item gets a view (the photo rows are short); a tap
 * reports the item's position and its adapter id.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private int scrollOffset;
	private GestureDetector gestureDetector;
	/**
	 * Both callbacks rebuild all children, so the row follows the adapter's current count and
	 * contents.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// This true becomes dispatchTouchEvent's result for ACTION_DOWN, which keeps the
				// rest of the gesture coming to this view.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which raises the offset and
				// brings later items into view; onLayout clamps the new value.
				scrollOffset += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Only x is tested. The child index equals the adapter position because
					// fillViews adds one child per item, in order.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Detaches from the previous adapter so its changes no longer rebuild this row.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		fillViews();
	}

	private void fillViews() {
		removeAllViewsInLayout();
		for (int i = 0; i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				// A view without params takes its own width and fills the row's height.
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			// With preventRequestLayout set, adding a child triggers no layout pass of its own;
			// the single requestLayout after the loop covers every child.
			addViewInLayout(child, -1, params, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Width is measured unconstrained, so each child takes its full width however narrow
			// the row is; height is bounded by this view's spec minus vertical padding.
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, child.getLayoutParams().width),
					getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		// An exact height keeps the size super.onMeasure set; otherwise the row wraps the tallest
		// child plus padding. Width always stays as super.onMeasure gave it.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			setMeasuredDimension(getMeasuredWidth(), height + getPaddingTop() + getPaddingBottom());
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int total = getPaddingLeft() + getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			total += getChildAt(i).getMeasuredWidth();
		}
		// 不能滚出两端
		scrollOffset = Math.max(0, Math.min(scrollOffset, total - (right - left)));
		// Example: four children 300 wide, no padding and a 500-wide row give a total of 1200 and
		// an offset clamped to 0..700. If the content is narrower than the row, the upper bound is
		// negative and max keeps the offset at 0.
		int x = getPaddingLeft() - scrollOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children see every event first, but the value returned comes only from the detector.
		super.dispatchTouchEvent(ev);
		return gestureDetector.onTouchEvent(ev);
	}
}
