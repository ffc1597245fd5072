package com.huawei.ahdp.patternlock;

import android.widget.ImageView;

/**
 * The exit icon of the pattern screen, which behaves as the settings screen's one.
 */
final class MenuExitTouchListener extends com.huawei.ahdp.settings.MenuExitTouchListener
{
    MenuExitTouchListener(LockPatternActivity activity, ImageView exitView)
    {
        super(activity, exitView);
    }
}
