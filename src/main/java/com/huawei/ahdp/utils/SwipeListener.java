package com.huawei.ahdp.utils;

/**
 * 左右滑动监听
 * 
 */
public interface SwipeListener {
    /**
     * 左滑动事件
     */
    void onSwipeLeft();

    /**
     * 滑动过程事件
     * 
     * @param offset
     *            手指X坐标偏移量
     */
    boolean onSwipeMove(int offset);

    /**
     * 右滑动事件
     */
    void onSwipeRight();
}
