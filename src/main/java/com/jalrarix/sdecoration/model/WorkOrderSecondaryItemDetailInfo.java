package com.jalrarix.sdecoration.model;

import com.jalrarix.core.bean.BaseBean;

import java.util.List;

/**
 * Bean for the detail of one secondary check item. It holds the work order id, item id, name and
 * check time, an int check result, the problems found as WorkOrderCheckProblemInfo items, and the
 * qualified images as DecorationImage items.
 */
public class WorkOrderSecondaryItemDetailInfo extends BaseBean{
    private static final long serialVersionUID = 1L;
    
    private String w_id;
    private String secondary_item_id;//	string	二级验房查项id
    private String secondary_item_name;//	string	二级验房查项名称
    private String secondary_item_check_time;//	string	验房时间
    /**
     * An int defaults to 0, so an object whose result was never set reads the same as one carrying
     * the pass value given in the field comment.
     */
    private int secondary_item_check_result;//	int	验房结果 0 合格 1 不合格
    /**
     * Both lists stay null until set. The setters keep the caller's list reference and the getters
     * return it, so callers should check for null before iterating and note that changes to the
     * list are shared.
     */
    private List<WorkOrderCheckProblemInfo> problems;//	array	问题集
    private List<DecorationImage> qualified_imgs;//	array	合格图集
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
    public int getSecondary_item_check_result() {
        return secondary_item_check_result;
    }
    public void setSecondary_item_check_result(int secondary_item_check_result) {
        this.secondary_item_check_result = secondary_item_check_result;
    }
    public List<WorkOrderCheckProblemInfo> getProblems() {
        return problems;
    }
    public void setProblems(List<WorkOrderCheckProblemInfo> problems) {
        this.problems = problems;
    }
    public List<DecorationImage> getQualified_imgs() {
        return qualified_imgs;
    }
    public void setQualified_imgs(List<DecorationImage> qualified_imgs) {
        this.qualified_imgs = qualified_imgs;
    }
    

}
