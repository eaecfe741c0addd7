/*
 * Read-only bean for one work order shown in the order lists. It holds the community name and
 * address, the check node, the time as a string, the new flag and the check result.
 */
package com.jalrarix.sdecoration.model;

import com.jalrarix.core.bean.BaseBean;

/**
 * A supervision work order in the order lists.
 */
public class CheckInfo extends BaseBean {
    private static final long serialVersionUID = 1L;
    private String w_id;
    private String c_name;// 小区名称
    private String c_address;// 小区地址
    private String w_name;// 验收节点名称
    private String w_time;
    private int is_new;// 1 新工单
    private int w_check_result;// 0 不合格 1 合格

    public String getW_id() {
        return w_id;
    }

    public String getC_name() {
        return c_name;
    }

    public String getC_address() {
        return c_address;
    }

    public String getW_name() {
        return w_name;
    }

    public String getW_time() {
        return w_time;
    }

    public int getIs_new() {
        return is_new;
    }

    /**
     * The only setter, so the new mark can change after an order has loaded while every other
     * field keeps its parsed value.
     */
    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public int getW_check_result() {
        return w_check_result;
    }
}
