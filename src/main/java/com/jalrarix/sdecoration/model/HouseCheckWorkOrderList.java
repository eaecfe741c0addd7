package com.jalrarix.sdecoration.model;

import com.jalrarix.core.bean.BaseBean;

/**
 * Bean for one work order in a list: its id w_id, c_name, c_address, the w_time timestamp string
 * and the is_new flag. Plain accessors store and return each value unchanged.
 */
public class HouseCheckWorkOrderList extends BaseBean {
    private static final String TAG = HouseCheckWorkOrderList.class.getSimpleName();
    private static final long serialVersionUID = 4504034806310115263L;
    private String w_id;
    private String c_name;
    private String c_address;
    private String w_time;// string timestamp
    /**
     * As an int this field reads 0 when never set, while the String fields stay null.
     */
    private int is_new;

    public String getW_id() {
        return w_id;
    }

    public void setW_id(String w_id) {
        this.w_id = w_id;
    }
    public String getC_name() {
        return c_name;
    }

    public void setC_name(String c_name) {
        this.c_name = c_name;
    }

    public String getC_address() {
        return c_address;
    }

    public void setC_address(String c_address) {
        this.c_address = c_address;
    }

    public String getW_time() {
        return w_time;
    }

    public void setW_time(String w_time) {
        this.w_time = w_time;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }
    
}
