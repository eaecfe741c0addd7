package com.jalrarix.core.anim;

/**
 * Enter and exit animation resource ids for overridePendingTransition.
 */
public class AnimBean {
	private int in;
	private int out;

	/**
	 * in is the entering screen's animation, out the leaving one's.
	 */
	public AnimBean(int in, int out) {
		this.in = in;
		this.out = out;
	}

	public int getIn() {
		return in;
	}

	public int getOut() {
		return out;
	}
}
