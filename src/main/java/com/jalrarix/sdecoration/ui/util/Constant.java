/*
 * Holds shared constants: a title length limit, a page size, and the action strings that name
 * broadcasts passed between screens. The string fields are not final, so code can reassign them at
 * runtime. A sender and a receiver only match if they read the same field value.
 */
package com.jalrarix.sdecoration.ui.util;

public class Constant {

    public static final int THREAD_TITLE_LENGTH_LIMITED = 40; // 发帖、回帖标题限制字符数（包括汉字和英文、数字字符）
    public static final int PAGESIZE = 20;
    public static String LOGINSUCCESS = "com.jalrarix.sdecoration.login_success";
    /**
     * 刷新成功的广播
     */
    public static String YBREFRESHSUCCESS = "yb_refresh_success";
    /**
     * 当在表单中有新添加时，广播给 收藏表单，使用
     */
    public static String FAVFORMCHANGED = "fav_form_changed";
    /**
     * 当在帖子中有新添加时，广播给 收藏帖子，使用
     */
    public static String FAVTHREADCHANGED = "fav_thread_changed";
    /**
     * 地址变化的广播
     */
    public static String ADDRESSCHANGED = "address_changed";
    /**
     * 回复帖子成功的广播
     */
    public static String MYTHREADREPLYSUCCESS = "my_thread_reply";
    /**
     * 数量变化的广播
     */
    public static String GOODSNUMCHANGE = "goods_num_change";
    /**
     * 当 绑定小区成功的时候，
     */
    public static String BINDCOMMUNITYSUCCESS = "bind_community_success";

    /**
     * 退出登录的广播
     */
    public static String MYLOGOUT = "my_logout";
    /**
     * 在楼层回复的时候，发送广播给 帖子，让他加1
     */
    public static String REPLYNUMCHANGE = "reply_changed";

    /**
     * 是否不是首次登录
     */
    public static String IS_NOT_FIRST = "is_not_first_login";

}
