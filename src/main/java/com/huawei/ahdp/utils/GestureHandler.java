/*
 * Runs the delayed messages that GestureDetector posts on the Looper of its creating thread,
 * reading and writing the detector's package-private fields.
 */
package com.huawei.ahdp.utils;

import android.os.Handler;
import android.os.Message;

/**
 * 触屏事件分类Handler
 * 
 */
final class GestureHandler extends Handler {

    private GestureDetector detector;

    GestureHandler(GestureDetector detector) {
        this.detector = detector;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:// 触屏开始
            if (null == detector.doubleTapListener)
                return;
            break;
        case 2:// 长按事件
            // A long press closes the double-tap window and sets inLongPress, so the coming up
            // reports onShowPress instead of a tap.
            detector.handler.removeMessages(3);
            detector.inLongPress = true;
            detector.listener.onLongPress(detector.currentDownEvent);
            break;
        case 3:// 双击判定超时
            break;
        default:
            throw new RuntimeException("Unknown message " + msg);
        }
    }
}
