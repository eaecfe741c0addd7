/*
 * A self-drawn toggle with no child views: the click handler set in the constructor flips the
 * state through setChecked, which only stores it and redraws, and then tells the listener.
 * onMeasure asks for a fixed size in dp, and onDraw paints from whatever size the view was given.
 */
package com.jalrarix.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a track with a knob at its right end when on; a click flips it and tells the
 * listener.
 */
public class Switch extends View {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(Switch view, boolean isChecked);
	}

	private boolean checked;
	private OnCheckedChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public Switch(Context context) {
		this(context, null);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setChecked runs before the listener is called, so the listener reads the new
				// state; setChecked alone never notifies, so changes made from code stay silent.
				setChecked(!checked);
				if (listener != null) {
					listener.onCheckedChanged(Switch.this, checked);
				}
			}
		});
	}

	/** Sets the state without telling the listener. */
	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		// r is half the height, so the corners round the track ends fully and the knob centre sits
		// r from either end; at 56 px high, r is 28 and the knob radius is 26.
		float r = h / 2;
		rect.set(0, 0, getWidth(), h);
		paint.setColor(checked ? Color.rgb(0x4c, 0xaf, 0x50) : Color.rgb(0xbd, 0xbd, 0xbd));
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(checked ? getWidth() - r : r, r, r - 2, paint);
	}
}
