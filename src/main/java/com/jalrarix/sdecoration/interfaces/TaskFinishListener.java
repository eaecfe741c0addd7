package com.jalrarix.sdecoration.interfaces;

/**
 * 线程处理的结果反馈处理接口
 *
 * @param <T> 返回的数据类型
 */
public interface TaskFinishListener<T> {
    /**
     * 线程处理完成后主线程中的后续结果处理
     *
     * @param result 结果
     */
    public void onFinish(T result);
}
