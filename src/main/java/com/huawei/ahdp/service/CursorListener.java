package com.huawei.ahdp.service;

import android.graphics.Bitmap;

/**
 * The server's cursor shape and its hotspot.
 */
public interface CursorListener
{
    void changeCursor(Bitmap cursor, int hotX, int hotY);
}
