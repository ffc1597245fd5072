/*
 * Turns a stream of MotionEvents into touch-down, scroll, single-tap, double-tap, long-press and
 * touch-up callbacks on an OnGestureListener that is also a SimpleGestureListener. onTouchEvent
 * keeps the state of each gesture in fields and posts delayed messages to its own GestureHandler.
 * Message 2 fires the long press 200 ms after a down. A pending message 3 marks the 200 ms after a
 * down in which a second down can be a double tap. Message 1 is posted and removed along with
 * them. GestureHandler writes inLongPress back into this object, and the up reads it to choose
 * between onShowPress and onSingleTapUp.
 */
package com.huawei.ahdp.utils;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public final class GestureDetector {
    /**
     * The three *SlopSquare fields hold squared pixel distances, so checks compare dx*dx + dy*dy
     * against them without a square root.
     */
    private int doubleTapSlopSquare;

    private int touchSlopSquare;

    private int doubleTapTouchSlopSquare;

    /**
     * Added to the 100 ms base when the long press is scheduled, so it fires 200 ms after the
     * down.
     */
    private int doubleTapTimeoutOffset = 100;

    /**
     * Set true in the constructor; while true, a second finger cancels pending messages and moves
     * made with several fingers are not reported.
     */
    private boolean ignoreMultiTouch;

    private boolean showPressEnabled;

    /**
     * Set by GestureHandler when the long-press message runs; on the up it selects onShowPress
     * instead of a single tap.
     */
    boolean inLongPress;

    /**
     * True from a down until the finger passes the touch slop; only then can the up report a
     * single tap.
     */
    private boolean alwaysInTapRegion;

    /**
     * Survives from one gesture into the next down, where it gates the double-tap test; a move
     * beyond the double-tap touch slop clears it.
     */
    private boolean alwaysInDoubleTapRegion;

    boolean stillDown;

    private boolean doubleTapInProgress;

    private float lastMotionY;

    private float lastMotionX;

    /** 当前Touch事件，向下触摸 */
    MotionEvent currentDownEvent;

    /** 前一触屏事件 */
    private MotionEvent previousUpEvent;

    /** 触屏事件分类Handler */
    final Handler handler;

    /** 双击监听者 */
    SimpleGestureListener doubleTapListener;

    /** 触屏事件监听者 */
    final OnGestureListener listener;

    /**
     * The listener is cast to SimpleGestureListener to reach onDoubleTap, so it has to be one.
     * Messages go to a GestureHandler created here, which is bound to the Looper of the
     * constructing thread.
     */
    public GestureDetector(Context context, OnGestureListener listener,
            Handler handler, boolean ignoreMultitouch) {
        this.handler = new GestureHandler(this);
        this.listener = listener;
        this.doubleTapListener = ((SimpleGestureListener) listener);
        if (this.listener == null)
            throw new NullPointerException(
                    "OnGestureListener must not be null");
        showPressEnabled = true;
        this.ignoreMultiTouch = true;

        int touchSlop, doubleTapSlop, doubleTapTouchSlop;
        // Fallback without a Context: doubleTapSlop 100 gives doubleTapSlopSquare 10000.
        if (context == null) {
            touchSlop = ViewConfiguration.getTouchSlop();
            doubleTapTouchSlop = touchSlop + 2;
            doubleTapSlop = 100;
        } else {
            final float density = context.getResources().getDisplayMetrics().density;
            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            // 18 dp rounded to pixels, e.g. at density 2.0 (int)(36 + 0.5) = 36, squared 1296.
            doubleTapTouchSlop = (int) (18.0F * density + 0.5f);// 双击手势
            doubleTapSlop = configuration.getScaledDoubleTapSlop();// 二次点击
        }

        touchSlopSquare = (touchSlop * touchSlop);
        doubleTapTouchSlopSquare = (doubleTapTouchSlop * doubleTapTouchSlop);
        doubleTapSlopSquare = (doubleTapSlop * doubleTapSlop);
    }

    /**
     * Drops all pending messages and the per-gesture flags, but keeps the stored down and up
     * events and alwaysInDoubleTapRegion.
     */
    private void resetState() {
        this.handler.removeMessages(1);
        this.handler.removeMessages(2);
        this.handler.removeMessages(3);
        this.alwaysInTapRegion = false;
        this.doubleTapInProgress = false;
        this.stillDown = false;
        if (this.inLongPress)
            this.inLongPress = false;
    }

    public final boolean onTouchEvent(MotionEvent event) {
        boolean bool = false;
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_POINTER_DOWN:
            // Clearing alwaysInTapRegion here means a gesture that gains a second finger never
            // ends in a single tap or a long press.
            if (ignoreMultiTouch)
                resetState();
            return bool;
        case MotionEvent.ACTION_POINTER_UP:
            if ((ignoreMultiTouch) && (event.getPointerCount() == 2)) {
                // Moves the scroll reference to the finger that stays, so the next move reports no
                // jump; e.g. if index 1 lifts, index 0 is read.
                int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int newPointerIndex = (pointerIndex == 0 ? 1 : 0);
                this.lastMotionX = event.getX(newPointerIndex);
                this.lastMotionY = event.getY(newPointerIndex);
            }
            break;
        case MotionEvent.ACTION_DOWN:
            boolean descended = false;
            if (null != this.doubleTapListener) {
                // 双击判定，发送双击事件
                boolean singleCallback = this.handler
                        .hasMessages(3);
                if (singleCallback)
                    this.handler.removeMessages(3);
                if ((null == this.currentDownEvent)
                        || (null == this.previousUpEvent) || (!singleCallback)) {
                    this.handler.sendEmptyMessageDelayed(3, 200L);
                } else {
                    MotionEvent secondDownEvent = event;
                    MotionEvent previousUpEv = this.previousUpEvent;
                    boolean isDoubleTapping;
                    // This needs three things: the previous gesture stayed in the double-tap
                    // region, this down comes at most 200 ms after the previous up, and the two
                    // downs are closer than doubleTapSlop. currentDownEvent still holds the
                    // previous down here, because it is replaced only below. With slop 100, downs
                    // 60 and 80 px apart give 3600 + 6400 = 10000, which is not below 10000, so
                    // this is no double tap.
                    if ((this.alwaysInDoubleTapRegion)
                            && (secondDownEvent.getEventTime()
                                    - previousUpEv.getEventTime() <= 200L)) {
                        int deltaX = (int) this.currentDownEvent.getX()
                                - (int) secondDownEvent.getX();

                        int deltaY = (int) this.currentDownEvent.getY()
                                - (int) secondDownEvent.getY();

                        isDoubleTapping = deltaX * deltaX + deltaY * deltaY < this.doubleTapSlopSquare;
                    } else {
                        isDoubleTapping = false;
                    }
                    if (isDoubleTapping) {
                        this.doubleTapInProgress = true;
                        // onDoubleTap gets the first tap's down event; doubleTapInProgress then
                        // mutes the moves and skips tap handling on the second up.
                        descended |= this.doubleTapListener
                                .onDoubleTap(this.currentDownEvent);
                    } else {
                        this.handler.sendEmptyMessageDelayed(3, 200L);
                    }
                }
            }

            this.lastMotionX = x;
            this.lastMotionY = y;
            // The passed event stays with the caller, so a copy from obtain is kept and the older
            // copy is recycled first.
            if (null != this.currentDownEvent) {
                currentDownEvent.recycle();
            }

            this.currentDownEvent = MotionEvent.obtain(event);
            // Reset only after the double-tap test above, which needed the previous gesture's
            // values.
            this.alwaysInTapRegion = true;
            this.alwaysInDoubleTapRegion = true;
            this.stillDown = true;
            this.inLongPress = false;

            if (this.showPressEnabled) {
                // 长按判定，发送长按事件
                this.handler.removeMessages(2);
                // Times use the event's uptime base, e.g. a down at 5000 posts message 1 for 5100
                // and the long press for 5200.
                this.handler.sendEmptyMessageAtTime(
                        2,
                        this.currentDownEvent.getDownTime()
                                + 100L
                                + doubleTapTimeoutOffset);
            }

            this.handler.sendEmptyMessageAtTime(
                    1,
                    this.currentDownEvent.getDownTime()
                            + 100L);
            descended |= this.listener.onTouchDown();
            return descended;
        case MotionEvent.ACTION_MOVE:
            if ((this.ignoreMultiTouch) && (event.getPointerCount() > 1))
                return bool;

            boolean handled = false;
            // x、y轴改变量
            final float scrollX = this.lastMotionX - x;
            final float scrollY = this.lastMotionY - y;

            if (this.doubleTapInProgress) {
                return bool;
            } else if (this.alwaysInTapRegion) {
                // Deltas are truncated to int before squaring; e.g. with touch slop 16 (square
                // 256), a move of 12,12 gives 288 and leaves the tap region.
                int deltaX = (int) (x - this.currentDownEvent.getX());
                int deltaY = (int) (y - this.currentDownEvent.getY());
                int distance = deltaX * deltaX + deltaY * deltaY;
                if (distance > this.touchSlopSquare) {
                    // The reference restarts where the slop was crossed, but the onScroll below
                    // still gets the offset measured from the down point.
                    this.lastMotionX = x;
                    this.lastMotionY = y;
                    this.alwaysInTapRegion = false;
                    this.handler.removeMessages(3);
                    this.handler.removeMessages(1);
                    this.handler.removeMessages(2);
                }

                if (distance > this.doubleTapTouchSlopSquare) {
                    this.alwaysInDoubleTapRegion = false;
                }

                // Inside the tap region lastMotionX/Y stay at the down point, so each onScroll
                // gets the total offset from the down.
                handled = this.listener.onScroll(event, scrollX, scrollY);
            } else if ((Math.abs(scrollX) >= 1.0F)
                    || (Math.abs(scrollY) >= 1.0F)) {
                // Sub-pixel moves add up until one axis changes by a full pixel, and only then
                // does the reference move.
                handled = this.listener.onScroll(event, scrollX, scrollY);
                this.lastMotionX = x;
                this.lastMotionY = y;
            }

            return handled;
        case MotionEvent.ACTION_UP:
            // 触屏结束，抬起
            this.stillDown = false;
            // The copy becomes previousUpEvent, against which the next down's 200 ms double-tap
            // limit is measured.
            MotionEvent currentUpEvent = MotionEvent.obtain(event);
            if (this.doubleTapInProgress) {
                // 双击过程中不做单击处理
            } else if (this.inLongPress) {
                // After a long press, message 3 is removed so a quick next down cannot form a
                // double tap.
                this.handler.removeMessages(3);
                this.inLongPress = false;
                this.listener.onShowPress(event);
            } else if (this.alwaysInTapRegion) {
                // 单击完成
                bool = this.listener.onSingleTapUp(this.currentDownEvent);
            }

            if (null != this.previousUpEvent) {
                previousUpEvent.recycle();
            }
            this.previousUpEvent = currentUpEvent;

            this.doubleTapInProgress = false;
            // Removing messages 1 and 2 stops a long press firing after the lift; message 3 stays
            // pending so the next down can still be a double tap.
            this.handler.removeMessages(1);
            this.handler.removeMessages(2);
            return bool |= this.listener.onTouchUp(event);
        // A cancel only resets state; no callback is made and false is returned.
        case MotionEvent.ACTION_CANCEL:
            // 触屏结束
            resetState();
        }

        return bool;
    }
}
