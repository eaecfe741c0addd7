/*
 * Pairs the key string LOGIN_RETURN with a callback that handles a login return.
 */
package com.jalrarix.sdecoration.interfaces;

/**
 * 页面返回的返回参数值Key以及处理
 *
 */
public interface OnPageReturnListener {
    public final static String LOGIN_RETURN = "login_return";

    /**
     * 响应登录返回结果
     */
    public void loginReturn();
}
