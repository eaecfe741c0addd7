/*
 * Bean for a supervision work order: its name, the community, the project manager's contact
 * details and the secondary items to check. It is read-only after parsing.
 */
package com.jalrarix.sdecoration.model;

import com.jalrarix.core.bean.BaseBean;

import java.util.List;

/**
 * A supervision work order with its secondary items.
 */
public class WorkOrderDetailsInfo extends BaseBean {
    private static final long serialVersionUID = 1L;
    private String w_name;
    private String c_name;
    private String c_address;
    private String pm_name;// 项目经理
    private String pm_tel;// 项目经理电话
    private List<WorkOrderSecondaryItemInfo> secondary_items;// 二级项目

    public String getW_name() {
        return w_name;
    }

    public String getC_name() {
        return c_name;
    }

    public String getC_address() {
        return c_address;
    }

    public String getPm_name() {
        return pm_name;
    }

    public String getPm_tel() {
        return pm_tel;
    }

    /**
     * Returns the list as it is held, or null if it was never filled.
     */
    public List<WorkOrderSecondaryItemInfo> getSecondary_items() {
        return secondary_items;
    }
}
