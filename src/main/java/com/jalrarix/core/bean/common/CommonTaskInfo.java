package com.jalrarix.core.bean.common;

/**
 * Outcome of a task: a result code and the data it got.
 */
public class CommonTaskInfo<T> {
	/**
	 * Unlike BaseBean this is not Serializable. Both fields stay unset until set.
	 */
	private int result;
	private T data;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
