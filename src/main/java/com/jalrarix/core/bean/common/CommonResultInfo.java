package com.jalrarix.core.bean.common;

import com.jalrarix.core.bean.BaseBean;

/**
 * Server answer: result 1 means success, msg is the text to show.
 */
public class CommonResultInfo extends BaseBean {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays 0 when the key is missing, because ReflectUtil skips absent keys.
	 */
	private int result;
	private String msg;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}
}
