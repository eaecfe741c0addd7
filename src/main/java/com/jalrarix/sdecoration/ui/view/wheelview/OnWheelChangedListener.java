package com.jalrarix.sdecoration.ui.view.wheelview;

/**
 * Wheel changed listener interface.
 * <p>
 * The onChanged() method is called whenever current wheel positions is changed:
 * <li>New Wheel position is set
 * <li>Wheel view is scrolled
 * 滚轮滚动停止的监听器，当滚轮滚动时oldValue会不断变化，滚动结束后触发该接口回调，newValue 表示最终位置，跟滚轮联动的其他滚轮可以根据即显示值的最新位置重设数据
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed 滚轮的View对象
	 * @param oldValue
	 *            the old value of current item 滚轮位置，下同
	 * @param newValue
	 *            the new value of current item 当前滚轮停止后的最新位置
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
