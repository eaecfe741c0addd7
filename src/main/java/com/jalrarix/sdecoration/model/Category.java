/*
 * Category bean with an id, a display name and a list of child categories. Each child can have its
 * own children, so the categories form a tree.
 */
package com.jalrarix.sdecoration.model;

import com.jalrarix.core.bean.BaseBean;

import java.util.List;

/**
 * A selectable category, with its children.
 */
public class Category extends BaseBean {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private List<Category> list;// 子类

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Category> getList() {
        return list;
    }
}
