package com.jalrarix.sdecoration.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A CheckBox the user can only change while its condition allows it; the code can always set it.
 */
public class ConditionCheckBox extends CheckBox {
	private ConditionListener conditionListener;

	public interface ConditionListener {
		/**
		 * @return whether the box may become checked (or unchecked)
		 */
		boolean canChange(boolean checked);
	}

	public ConditionCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setConditionListener(ConditionListener listener) {
		conditionListener = listener;
	}

	/**
	 * @param force true sets the state without asking the condition
	 */
	public void setChecked(boolean checked, boolean force) {
		if (force || conditionListener == null || conditionListener.canChange(checked)) {
			super.setChecked(checked);
		}
	}

	@Override
	public void toggle() {
		// A user's tap goes through toggle and so asks the condition. Plain setChecked(boolean)
		// does not ask.
		setChecked(!isChecked(), false);
	}
}
