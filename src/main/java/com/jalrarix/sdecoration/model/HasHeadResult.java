package com.jalrarix.sdecoration.model;

import com.jalrarix.core.bean.common.CommonResultInfo;

/**
 * Server answer with a payload: result and msg as in CommonResultInfo, plus data.
 */
public class HasHeadResult extends CommonResultInfo {
    private static final long serialVersionUID = 1L;
    private String data;// the payload's JSON text, an object or an array

    /**
     * This is JSON text, so callers parse it a second time into the expected type.
     */
    public String getData() {
        return data;
    }
}
