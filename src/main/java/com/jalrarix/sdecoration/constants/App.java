/*
 * Holds shared string constants: an app key, a pull-account password, three intent action names
 * and, in the nested Category class, four category names.
 */
package com.jalrarix.sdecoration.constants;

public interface App {
    public static final String APP_KEY = "community";
    public static final String PULL_ACCOUNT_PASSWORD = "123456";

    public static final String INTENT_ACTION_SHOWNUM = "intent_action_shownum";
    public static final String INTENT_ACTION_REFRESHLIST = "intent_action_refreshlist";
    public static final String INTENT_ACTION_SHOW_TOAST = "intent_action_show_toast";

    /**
     * Groups the category names for index, sign and the two binding categories.
     */
    public static class Category {
        public static final String INDEX = "index";
        public static final String SIGN = "sign";
        public static final String BIND_XQB_PHONE = "bind_xqb_phone";
        public static final String BIND_COMMUNITY = "bind_community";
    }
}
