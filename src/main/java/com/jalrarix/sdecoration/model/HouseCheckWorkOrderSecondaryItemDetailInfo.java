package com.jalrarix.sdecoration.model;

import com.jalrarix.core.bean.BaseBean;

import java.util.List;

/**
 * Bean carrying one list of DecorationImage items under h_check_imgs. The setter stores the given
 * list reference itself, so later changes to that list show through the getter.
 */
public class HouseCheckWorkOrderSecondaryItemDetailInfo extends BaseBean {
    private static final String TAG = HouseCheckWorkOrderSecondaryItemDetailInfo.class
            .getSimpleName();
    private static final long serialVersionUID = 6012422903996167170L;

    private List<DecorationImage> h_check_imgs;

    public List<DecorationImage> getH_check_imgs() {
        return h_check_imgs;
    }

    public void setH_check_imgs(List<DecorationImage> h_check_imgs) {
        this.h_check_imgs = h_check_imgs;
    }
}
