/*
 * Bean holding three strings for one image: img_ip, img_s and img_l. Each has a plain getter and
 * setter and stays null until set.
 */
package com.jalrarix.sdecoration.model;

import com.jalrarix.core.bean.BaseBean;

public class DecorationImage extends BaseBean{
    private static final long serialVersionUID = 1L;
    private String img_ip;
    private String img_s;
    private String img_l;

    public String getImg_ip() {
        return img_ip;
    }

    public void setImg_ip(String img_ip) {
        this.img_ip = img_ip;
    }

    public String getImg_s() {
        return img_s;
    }

    public void setImg_s(String img_s) {
        this.img_s = img_s;
    }

    public String getImg_l() {
        return img_l;
    }

    public void setImg_l(String img_l) {
        this.img_l = img_l;
    }
}
