/*
 * Turns MotionEvents into lists of PointerInfo passed to a PointerListener with a code for the
 * event: 0 first down, 2 extra finger down, 3 move, 1 finger up, 4 last up, 5 timeout, 6
 * cancelAll. The pointers map, keyed by pointer id, holds each finger's latest state. Every report
 * copies its values into pointerList, which onTimeOut sends again. pointerActive marks fingers
 * that went down and have not moved since, and a TimeoutTimer given this tracker as its listener
 * runs while any mark is set.
 */
package com.huawei.ahdp.utils;

import android.annotation.SuppressLint;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MultiTouchTracker implements TimeoutListener {
    /**
     * Bit flags for PointerInfo.pointFlag: a phase bit (start, move or end) in the upper half,
     * OR'd with the touching and active bits while the finger is down; end entries carry flagEnd
     * alone.
     */
    private int flagNone = 0x00000000;
    private int flagTouching = 0x00000002;
    private int flagActive = 0x00000004;

    private int flagStart = 0x00010000;
    private int flagMove = 0x00020000;
    private int flagEnd = 0x00040000;
    /**
     * maxPointers sizes pointerActive below; this works because instance field initializers run in
     * declaration order. Ids of 16 or more are never marked or released.
     */
    private int maxPointers = 16;
    private int timeoutMs = 200;

    /**
     * 点活动检测超时处理定时器
     */
    private TimeoutTimer timer = null;

    /**
     * 点活动标志，用于检测超时后哪些点需要取消处理
     */
    private int[] pointerActive = new int[maxPointers];

    /**
     * 点信息
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, PointerInfo> pointers = new HashMap<Integer, PointerInfo>();

    /**
     * The list sent in the last report, null until the first one; onTimeOut sends it again.
     */
    private List pointerList = null;

    /**
     * 点信息监听者
     */
    private PointerListener listener = null;

    public MultiTouchTracker(PointerListener listener) {
        this.listener = listener;
        for (int i = 0; i < maxPointers; i++)
            this.pointerActive[i] = 0;
    }

    /**
     * Clears one mark and stops the timer only when no mark is left; e.g. with ids 0 and 1 marked,
     * releasing 0 keeps the timer running.
     */
    private void releasePointer(int pointerId) {
        if ((pointerId < 0) || (pointerId >= this.maxPointers))
            return;
        this.pointerActive[pointerId] = 0;
        for (int i = 0; i < this.maxPointers; i++)
            if (this.pointerActive[i] == 1)
                return;
        if ((this.timer != null) && (this.timer.isRunning()))
            this.timer.stop();
    }

    /**
     * The timer is created once, with the id and timeout of the first activation, and later only
     * restarted if stopped. A blocked listener gets no mark and no timer.
     */
    private void activatePointer(int pointerId, int timeoutMs) {
        if ((pointerId < 0) || (pointerId >= this.maxPointers))
            return;
        if ((this.listener != null) && (this.listener.isBlocked()))
            return;
        this.pointerActive[pointerId] = 1;
        if (this.timer == null) {
            this.timer = new TimeoutTimer(this, timeoutMs, pointerId);
            this.timer.start(true);
        } else if (!this.timer.isRunning())
            this.timer.start(true);
    }

    private void resetPointers() {
        for (int i = 0; i < this.maxPointers; i++)
            this.pointerActive[i] = 0;
        if ((this.timer != null) && (this.timer.isRunning()))
            this.timer.stop();
    }

    /**
     * Sends an entry for every id from 0 to 15 with the move flag at (0,0), whichever fingers are
     * down; marks and timer are cleared before the listener hears of it.
     */
    public final void cancelAll() {
        List pointers = new ArrayList();
        for (int i = 0; i < this.maxPointers; i++) {
            PointerInfo p = new PointerInfo(i, this.flagMove, 0, 0);
            pointers.add(p);
        }
        resetPointers();
        if (this.listener != null)
            this.listener.onPointers(pointers, 6);
    }

    public final boolean onTouchEvent(MotionEvent event) {
        PointerInfo pinfo;
        int pflag;

        int action = event.getAction();
        // The pointer index sits in the bits above the action code; it is used only by the
        // POINTER_DOWN and POINTER_UP cases.
        int index = action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;// 获取点的索引
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            pflag = flagStart | flagTouching | flagActive;
            // A new gesture drops entries left by an earlier one that ended without an up or
            // cancel.
            if ((this.pointers != null) && (this.pointers.size() > 0))
                this.pointers.clear();

            pinfo = new PointerInfo(event.getPointerId(0), pflag,
                    (int) event.getX(0), (int) event.getY(0));
            this.pointers.put(pinfo.id, pinfo);
            if (this.listener != null) {
                this.pointerList = new ArrayList(this.pointers.values());
                this.listener.onPointers(this.pointerList, 0);
            }

            // The list just sent holds this same object, so the change reaches pointerList too,
            // and a later timeout sends this finger with the move flag.
            pinfo.pointFlag = flagMove | flagTouching | flagActive;
            this.pointers.put(pinfo.id, pinfo);
            activatePointer(pinfo.id, this.timeoutMs);
            break;

        case MotionEvent.ACTION_UP:
            if (this.listener != null) {
                this.pointerList = new ArrayList(this.pointers.values());
                // The end flag is set on the shared objects, and only when a listener exists.
                for (Iterator i = this.pointerList.iterator(); i.hasNext();) {
                    PointerInfo p = (PointerInfo) i.next();
                    p.pointFlag = this.flagEnd;
                }
                this.listener.onPointers(this.pointerList, 4);
            }
            this.pointers.clear();
            resetPointers();
            break;

        case MotionEvent.ACTION_MOVE:
            // Moves are reported only while the event's first pointer has an entry under its id.
            // Otherwise the event is dropped.
            pinfo = this.pointers.get(event.getPointerId(0));
            if (pinfo != null) {
                pflag = flagMove | flagTouching | flagActive;
                // Each finger becomes a new entry at its current position, and its mark is
                // cleared; once every marked finger has moved, the timer stops.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    pinfo = new PointerInfo(event.getPointerId(i), pflag,
                            (int) event.getX(i), (int) event.getY(i));
                    this.pointers.put(event.getPointerId(i), pinfo);
                    releasePointer(event.getPointerId(i));
                }

                if (this.listener != null) {
                    this.pointerList = new ArrayList(this.pointers.values());
                    this.listener.onPointers(this.pointerList, 3);
                }
            }
            break;

        case MotionEvent.ACTION_POINTER_DOWN:
            pflag = flagStart | flagTouching | flagActive;
            // The new finger is reported once with the start flag, then the same object switches
            // to the move flag.
            pinfo = new PointerInfo(event.getPointerId(index), pflag, (int) event.getX(index),
                    (int) event.getY(index));
            this.pointers.put(pinfo.id, pinfo);
            activatePointer(pinfo.id, this.timeoutMs);
            if (this.listener != null) {
                this.pointerList = new ArrayList(this.pointers.values());
                this.listener.onPointers(this.pointerList, 2);
            }

            pflag = flagMove | flagTouching | flagActive;
            pinfo.pointFlag = pflag;
            pinfo.x = (int) event.getX(index);
            pinfo.y = (int) event.getY(index);
            this.pointers.put(pinfo.id, pinfo);
            break;

        case MotionEvent.ACTION_POINTER_UP:
            // An id with no entry, e.g. a finger whose down was not seen, is ignored.
            pinfo = this.pointers.get(event.getPointerId(index));
            if (pinfo != null) {
                pflag = this.flagEnd;
                pinfo = new PointerInfo(pinfo.id, pflag,
                        (int) event.getX(index), (int) event.getY(index));
                this.pointers.put(pinfo.id, pinfo);
                releasePointer(pinfo.id);
                if (this.listener != null) {
                    this.pointerList = new ArrayList(this.pointers.values());
                    // The report still lists the lifting finger with flagEnd; it is removed
                    // afterwards so later reports leave it out.
                    this.listener.onPointers(this.pointerList, 1);
                }
                this.pointers.remove(pinfo.id);
            }
            break;

        case MotionEvent.ACTION_CANCEL:
            // A cancel clears all state without notifying the listener.
            this.pointers.clear();
            resetPointers();
            break;
        }

        // Every event is reported as consumed.
        return true;
    }

    @Override
    public final void onTimeOut(int timerExpireType) {
        // Nothing is sent before the first report, since pointerList is still null.
        if ((this.listener != null) && (this.pointerList != null))
            this.listener.onPointers(this.pointerList, 5);
    }
}
