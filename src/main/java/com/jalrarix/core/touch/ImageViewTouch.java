package com.jalrarix.core.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * ImageView for zooming and panning a bitmap. The base matrix fits the bitmap into the view;
 * zoom and pan are kept in a second matrix on top of it, so getScale() is 1 when the bitmap fits.
 */
public class ImageViewTouch extends ImageView {

	/** The bitmap shown, null before one is set. */
	public static class DisplayedBitmap {
		private Bitmap bitmap;

		public Bitmap getBitmap() {
			return bitmap;
		}
	}

	public final DisplayedBitmap mBitmapDisplayed = new DisplayedBitmap();
	/** Zoom limits of getScale(). */
	public float mMaxZoom = 3f;
	public float mMinZoom = 1f;
	/** Scale of the bitmap when it fits the view: below 1 when it was shrunk to fit. */
	public float mBaseZoom = 1f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] values = new float[9];

	public ImageViewTouch(Context context) {
		super(context);
		// Only with MATRIX does the view draw through the matrix given to setImageMatrix.
		setScaleType(ScaleType.MATRIX);
	}

	/** Shows bitmap fitted to the view; resetSupp also drops the current zoom and pan. */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		mBitmapDisplayed.bitmap = bitmap;
		super.setImageBitmap(bitmap);
		if (resetSupp) {
			suppMatrix.reset();
		}
		fitBase();
	}

	private void fitBase() {
		Bitmap bitmap = mBitmapDisplayed.bitmap;
		float w = getWidth();
		float h = getHeight();
		baseMatrix.reset();
		// Before layout the size is 0, so the base stays identity; onLayout fits it again once the
		// size is known.
		if (bitmap == null || w <= 0 || h <= 0) {
			return;
		}
		float bw = bitmap.getWidth();
		float bh = bitmap.getHeight();
		// The whole bitmap fits, and small ones are at most doubled: 400x300 in 1000x1000 gives
		// min(2, 2) = 2, and 2000x1000 gives min(0.5, 1) = 0.5.
		mBaseZoom = Math.min(Math.min(w / bw, 2f), Math.min(h / bh, 2f));
		baseMatrix.postScale(mBaseZoom, mBaseZoom);
		baseMatrix.postTranslate((w - bw * mBaseZoom) / 2f, (h - bh * mBaseZoom) / 2f);
		// The limit is at least 3, and four times the shrink factor for large bitmaps: 2000 wide
		// in a 1000 view gives 8.
		mMaxZoom = Math.max(3f, Math.max(bw / w, bh / h) * 4f);
		setImageMatrix(getImageViewMatrix());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			fitBase();
		}
	}

	public Matrix getImageViewMatrix() {
		displayMatrix.set(baseMatrix);
		// Base comes first, so suppMatrix acts in view coordinates.
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	public float getScale() {
		suppMatrix.getValues(values);
		// suppMatrix only gets uniform scales and translations, so its x scale is the zoom.
		return values[Matrix.MSCALE_X];
	}

	/** Zooms about the view's centre. */
	public void zoomTo(float scale) {
		zoomToNoCenterValue(scale, getWidth() / 2f, getHeight() / 2f);
		center(true, true);
	}

	/** Brings the point (x, y) to the centre, then zooms about it. */
	public void zoomToPoint(float scale, float x, float y) {
		// Panning first turns the centre zoom in zoomTo into a zoom about (x, y).
		panBy(getWidth() / 2f - x, getHeight() / 2f - y);
		zoomTo(scale);
	}

	/** Zooms about (cx, cy), kept within mMinZoom and mMaxZoom, without re-centring. */
	public void zoomToNoCenter(float scale, float cx, float cy) {
		zoomToNoCenterValue(Math.max(mMinZoom, Math.min(mMaxZoom, scale)), cx, cy);
	}

	/** Zooms about (cx, cy) to exactly scale, without re-centring. */
	public void zoomToNoCenterValue(float scale, float cx, float cy) {
		// postScale multiplies, so the step is relative: going from 2 to 3 posts 1.5.
		float delta = scale / getScale();
		suppMatrix.postScale(delta, delta, cx, cy);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * Moves the bitmap back into view: centred along an axis where it is smaller than the view,
	 * otherwise so that no gap shows at its edges.
	 */
	public void center(boolean horizontal, boolean vertical) {
		Bitmap bitmap = mBitmapDisplayed.bitmap;
		if (bitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		float dx = horizontal ? delta(rect.left, rect.right, getWidth()) : 0;
		float dy = vertical ? delta(rect.top, rect.bottom, getHeight()) : 0;
		panBy(dx, dy);
	}

	private static float delta(float start, float end, int size) {
		if (end - start < size) {
			// Smaller than the view: 600 wide at 100..700 in 1000 moves by 200 - 100 = 100, to
			// 200..800.
			return (size - (end - start)) / 2f - start;
		}
		// Larger than the view: a gap at the start is closed first, and one at the end only when
		// the start is already covered.
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	public void panBy(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}
}
