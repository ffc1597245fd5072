package com.huawei.ahdp.utils;

import java.util.List;

/**
 * Pointer-level input of the session: one finger (down, up, tap, double tap, long press, drag), two
 * fingers (start, scroll, end) and raw pointers in direct-touch mode. Coordinates include the
 * session view's scroll offset.
 */
public interface TouchInputListener
{
    void onDown(float x, float y);
    void onUp(float x, float y);
    void onSingleTap(float x, float y);
    void onDoubleTap(float x, float y);
    void onLongPress();
    void onDrag(float startX, float startY, float distX, float distY);
    void onMultiTouchStart();
    void onTwoFingerScroll(float x, float y, float distance);
    void onMultiTouchEnd();
    void onTouchPointers(List pointers);
    boolean isDirectTouch();
    boolean isZoomAllowed();
}
