/*
 * Bean for a house-check work order: the community, the owner's name and phone, and the report
 * images. The image list is the only field that can be replaced after parsing.
 */
package com.jalrarix.sdecoration.model;

import com.jalrarix.core.bean.BaseBean;

import java.util.List;

/**
 * A house-check work order with its report images.
 */
public class HouseWorkOrderDetailInfo extends BaseBean {
    private static final long serialVersionUID = 1L;
    private String w_id;
    private String c_name;
    private String c_address;
    private String owner_name;// 业主姓名
    private String owner_tel;// 业主电话
    private List<DecorationImage> h_check_imgs;// 验房报告图集

    public String getW_id() {
        return w_id;
    }

    public String getC_name() {
        return c_name;
    }

    public String getC_address() {
        return c_address;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public String getOwner_tel() {
        return owner_tel;
    }

    public List<DecorationImage> getH_check_imgs() {
        return h_check_imgs;
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list are seen through the
     * bean.
     */
    public void setH_check_imgs(List<DecorationImage> h_check_imgs) {
        this.h_check_imgs = h_check_imgs;
    }
}
