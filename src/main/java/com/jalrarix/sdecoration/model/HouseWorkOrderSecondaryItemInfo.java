/*
 * Bean for one secondary check item of a work order. It pairs the item's id, name and check time
 * with the order's w_id, all held as strings and returned unchanged.
 */
package com.jalrarix.sdecoration.model;

import com.jalrarix.core.bean.BaseBean;

public class HouseWorkOrderSecondaryItemInfo extends BaseBean  {

    private static final String TAG = HouseWorkOrderSecondaryItemInfo.class
            .getSimpleName();

    private static final long serialVersionUID = 7131170484871614869L;

    private String w_id;
    private String secondary_item_id;//	string	二级验房查项id
    private String secondary_item_name;//	string	二级验房查项名称
    /**
     * Parse this timestamp string before comparing or ordering items. As text, "999" sorts after
     * "1000", although it is the smaller number.
     */
    private String secondary_item_check_time;//	string	验房时间 timestamp



    public String getW_id() {
        return w_id;
    }

    public void setW_id(String w_id) {
        this.w_id = w_id;
    }

    public String getSecondary_item_id() {
        return secondary_item_id;
    }

    public void setSecondary_item_id(String secondary_item_id) {
        this.secondary_item_id = secondary_item_id;
    }

    public String getSecondary_item_name() {
        return secondary_item_name;
    }

    public void setSecondary_item_name(String secondary_item_name) {
        this.secondary_item_name = secondary_item_name;
    }

    public String getSecondary_item_check_time() {
        return secondary_item_check_time;
    }

    public void setSecondary_item_check_time(String secondary_item_check_time) {
        this.secondary_item_check_time = secondary_item_check_time;
    }

}
