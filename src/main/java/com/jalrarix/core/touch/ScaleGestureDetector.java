/*
 * Tracks a two-finger pinch from raw touch events. A second pointer going down starts a gesture
 * when the fingers are apart and onScaleBegin accepts; each later move measures the distance
 * between pointers 0 and 1 and calls onScale at their midpoint. prevSpan only advances when
 * onScale returns true, so a rejected call lets the factor keep growing: spans 100, then 120
 * rejected, gives 1.2, then 150 accepted gives 1.5.
 */
package com.jalrarix.core.touch;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Detects a two-finger pinch. The listener gets the scale factor since the last onScale it
 * accepted, through getScaleFactor, and the point between the fingers.
 */
public class ScaleGestureDetector {

	public interface OnScaleGestureListener {
		boolean onScale(ScaleGestureDetector detector, float focusX, float focusY);

		boolean onScaleBegin(ScaleGestureDetector detector);

		void onScaleEnd(ScaleGestureDetector detector);
	}

	/**
	 * Accepts every begin but rejects every scale, so by default prevSpan stays at the starting
	 * span.
	 */
	public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {
		public boolean onScale(ScaleGestureDetector detector, float focusX, float focusY) {
			return false;
		}

		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}

	private final OnScaleGestureListener listener;
	/**
	 * While set, a further pointer going down does not restart the gesture.
	 */
	private boolean inProgress;
	private float prevSpan;
	private float currSpan;

	public ScaleGestureDetector(Context context, OnScaleGestureListener listener) {
		this.listener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2 && !inProgress) {
				prevSpan = currSpan = span(event);
				// Coinciding fingers, with span 0, never start a gesture.
				inProgress = prevSpan > 0 && listener.onScaleBegin(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (inProgress && event.getPointerCount() >= 2) {
				currSpan = span(event);
				float focusX = (event.getX(0) + event.getX(1)) / 2;
				float focusY = (event.getY(0) + event.getY(1)) / 2;
				if (listener.onScale(this, focusX, focusY)) {
					prevSpan = currSpan;
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		// Lifting any one pointer ends the gesture, even when two others remain down.
		case MotionEvent.ACTION_CANCEL:
			if (inProgress) {
				inProgress = false;
				listener.onScaleEnd(this);
			}
			break;
		}
		// Every event is reported as consumed.
		return true;
	}

	private static float span(MotionEvent event) {
		float dx = event.getX(1) - event.getX(0);
		float dy = event.getY(1) - event.getY(0);
		// Pointers at dx 30 and dy 40 give a span of 50.
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/** Current finger distance over the distance at the last accepted onScale. */
	public float getScaleFactor() {
		// Before any gesture prevSpan is 0 and the factor is 1.
		return prevSpan > 0 ? currSpan / prevSpan : 1f;
	}

	public boolean isInProgress() {
		return inProgress;
	}
}
