package com.huawei.ahdp.utils;

import android.view.MotionEvent;

/**
 * Callbacks from GestureDetector. Their boolean results become the return value of its
 * onTouchEvent.
 */
public abstract interface OnGestureListener {
    /**
     * 手指按下屏幕
     */
    boolean onTouchDown();

    /**
     * 手指离开屏幕
     * 
     * @param e
     *            对应Motion事件
     */
    boolean onTouchUp(MotionEvent e);

    /**
     * 手指在屏幕上滑动
     * 
     * @param e2
     *            对应Motion事件
     * @param distanceX
     *            距离偏移X量
     * @param distanceY
     *            距离偏移Y量
     */
    boolean onScroll(MotionEvent e2, float distanceX, float distanceY);

    /**
     * 长按屏幕
     * 
     * @param e
     *            对应Motion事件
     */
    void onLongPress(MotionEvent e);

    /**
     * 长按后手指抬起
     * 
     * @param e
     *            对应Motion事件
     */
    void onShowPress(MotionEvent e);

    /**
     * 当一次单击事件确认
     * 
     * @param e
     *            对应Motion事件
     */
    boolean onSingleTapUp(MotionEvent e);
}
