package com.jalrarix.sdecoration.ui.view.wheelview;

/**
 * Wheel adapter.
 * 滚轮对象的数据适配器接口，可使用静态的字符串数组，或动态的变长数组，作为变量值
 */
public interface WheelAdapter {
	
    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * Gets a wheel item by index.
     *
     * @param index the item index
     * @return the wheel item text or null
     * 滚轮的内容文字
     */
    public String getItem(int index);
    
    /**
     * Gets maximum item length. It is used to determine the wheel width.
     * If -1 is returned there will be used the default wheel width.
     * 
     * @return the maximum item length or -1
     * 返回ItemsCount中最大文本长度的值，作为滚轮可视化宽度的最大值，控制留白内容
     */
    public int getMaximumLength();
}
