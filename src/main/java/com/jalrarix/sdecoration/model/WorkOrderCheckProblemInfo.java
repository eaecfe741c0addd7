package com.jalrarix.sdecoration.model;

import com.jalrarix.core.bean.BaseBean;

import java.util.List;

/**
 * A problem found in a failed secondary item; also sent back as JSON, so the field names are the wire names.
 */
public class WorkOrderCheckProblemInfo extends BaseBean {
    private static final long serialVersionUID = 1L;
    private String p_desc;// 问题描述
    private String p_advice;// 整改意见
    private List<DecorationImage> p_imgs;// 问题图集

    public String getP_desc() {
        return p_desc;
    }

    public void setP_desc(String p_desc) {
        this.p_desc = p_desc;
    }

    public String getP_advice() {
        return p_advice;
    }

    public void setP_advice(String p_advice) {
        this.p_advice = p_advice;
    }

    public List<DecorationImage> getP_imgs() {
        return p_imgs;
    }

    /**
     * All three fields are writable because the app fills them in before sending the problem back.
     */
    public void setP_imgs(List<DecorationImage> p_imgs) {
        this.p_imgs = p_imgs;
    }
}
