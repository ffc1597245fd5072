package com.huawei.ahdp.utils;

import android.graphics.Point;

/**
 * Animates the items of an ActionMenu out of and back into its centre.
 */
public interface MenuAnimator
{
    void attach(ActionMenu menu);
    boolean isAnimating();
    void animateOpen(Point center);
    void animateClose(Point center);
}
