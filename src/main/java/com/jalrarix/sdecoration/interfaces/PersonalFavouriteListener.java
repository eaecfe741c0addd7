/*
 * A single callback that receives a HasHeadResult for a favourite action.
 */
package com.jalrarix.sdecoration.interfaces;

import com.jalrarix.sdecoration.model.HasHeadResult;

/**
 * 收藏功能的结果处理监听
 */
public interface PersonalFavouriteListener {


    public void dealFavourite(HasHeadResult hasHeadResult);
}
