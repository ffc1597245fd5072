/*
 * Implements every OnGestureListener callback as a no-op that returns false and adds onDoubleTap;
 * GestureDetector casts its listener to this type, so subclasses override only what they need.
 */
package com.huawei.ahdp.utils;

import android.view.MotionEvent;

/**
 * 简单双击手势监听
 */
public class SimpleGestureListener implements OnGestureListener {
    @Override
    public boolean onTouchDown() {
        return false;
    }

    @Override
    public boolean onTouchUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    // 双击
    public boolean onDoubleTap(MotionEvent e) {
        // A true result is OR'd into what GestureDetector.onTouchEvent returns for the second
        // down.
        return false;
    }
}
