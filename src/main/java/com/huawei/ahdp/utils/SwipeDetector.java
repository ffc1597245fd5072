/*
 * Sorts horizontal drags into left or right swipes for a SwipeListener, using raw screen X and a
 * VelocityTracker. A drag is tracked only if it starts within 50 px of the left edge, or while
 * swipeAllowed is false; a right swipe or any tracked move sets it false. Each tracked move
 * reports the offset from the down point. The up picks a direction from the distance against half
 * of swipeWidth, or from the speed. onTouch always returns false and never consumes the event.
 */
package com.huawei.ahdp.utils;

import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * 屏幕滑动检测
 * 
 */
public final class SwipeDetector {
    /** 触屏监听者 */
    private SwipeListener listener = null;

    /** 是否正在跟踪滑动 */
    private boolean tracking = false;

    /** 为 true 时只有从左边缘按下才开始跟踪滑动 */
    private boolean swipeAllowed = true;

    /** 按下控件X坐标 */
    private float downX;

    /** 抬起控件X坐标 */
    private float upX;

    /** 当前控件X坐标 */
    private float currentX;

    /** 逆向滑动判定时附加的偏移 */
    private int touchOffset = 80;

    /** 滑动判定宽度，滑动距离超过其一半视为有效 */
    private int swipeWidth = 0;

    private VelocityTracker velocityTracker;

    /**
     * 构造方法
     * 
     * @param listener
     *            触屏监听者
     * @param width
     *            滑动判定宽度px
     */
    public SwipeDetector(SwipeListener listener, int width) {
        this.listener = listener;
        this.swipeWidth = width;
    }

    /**
     * For a menu closed elsewhere: tracking starts again only on a down at the left edge.
     */
    public void reset() {
        swipeAllowed = true;
    }

    /**
     * computeCurrentVelocity(1000) gives pixels per second; the sign is dropped, so a fast release
     * counts for the direction of the net movement.
     */
    private int getAbsVelocityX() {
        velocityTracker.computeCurrentVelocity(1000);
        int result = (int) velocityTracker.getXVelocity();
        if (result < 0) {
            return -result;
        }
        return result;
    }

    /**
     * touch事件
     * 
     * @param event
     *            MotionEvent
     * @return 消息是否被消耗
     */
    public boolean onTouch(MotionEvent event) {
        // Recycled only after a tracked up, so gestures that are not tracked keep adding movements
        // to the same tracker.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        // getAction is not masked, so pointer down and up actions of extra fingers fall to
        // default.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getRawX();
            // E.g. a down at x 30 is tracked anywhere in the cycle; a down at x 300 is tracked
            // only while swipeAllowed is false.
            if ((downX < 50) || (!swipeAllowed)) {
                tracking = true;
            }
            break;

        case MotionEvent.ACTION_UP:
            if (tracking) {
                upX = event.getRawX();
                // 正向滑动事件，用户进行了正向滑动
                if (upX - downX > 0) {
                    // 根据滑动距离或速度判定滑动方向
                    if ((upX - downX > swipeWidth / 2)
                            || (getAbsVelocityX() > 200)) {
                        if (listener != null) {
                            listener.onSwipeRight();
                            // swipeAllowed changes only when a listener is set.
                            swipeAllowed = false;
                        }
                    } else {
                        if (listener != null) {
                            listener.onSwipeLeft();
                            swipeAllowed = true;
                        }
                    }
                }
                // 逆向滑动事件，用户进行了逆向滑动
                else if (upX - downX < 0) {
                    // 根据滑动距离或速度判定滑动方向
                    if (((downX - upX + touchOffset) > swipeWidth / 2)
                            || (getAbsVelocityX() > 200)) {
                        if (listener != null) {
                            listener.onSwipeLeft();
                            swipeAllowed = true;
                        }
                    } else {
                        if (listener != null) {
                            listener.onSwipeRight();
                            swipeAllowed = false;
                        }
                    }
                }
                // With no net movement neither callback runs, but the tracker is still released
                // and tracking ends.
                velocityTracker.recycle();
                velocityTracker = null;
                tracking = false;
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (tracking) {
                currentX = event.getRawX();
                int offset = (int) (currentX - downX);
                // Any tracked move clears swipeAllowed, so until a left swipe or reset, the next
                // down is tracked wherever it lands.
                swipeAllowed = false;
                // 通知当前滑动偏移量
                if (listener != null) {
                    listener.onSwipeMove(offset);
                }
            }
            break;
        default:
            break;
        }

        return false;
    }
}
