package com.jalrarix.sdecoration.model;

import com.jalrarix.core.bean.BaseBean;

/**
 * Users' info as a list.
 */
public class UserInfoListInfo extends BaseBean {
    /**
     * Declares no fields here; only the serial version is set.
     */
    private static final long serialVersionUID = 1L;
}
