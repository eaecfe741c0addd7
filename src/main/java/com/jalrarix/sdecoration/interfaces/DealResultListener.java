package com.jalrarix.sdecoration.interfaces;

/**
 * 线程处理的具备同步处理特征的回调接口
 *
 * @param <V>
 */
public interface DealResultListener<V> {
	/**
	 * Receives the result of the work; V is whatever type the producer supplies.
	 */
	public void dealResult(V v);      //处理返回结果
}
