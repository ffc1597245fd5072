/*
 * Opens the password dialog through LockPatternActivity.openPasswordDialog, passing false, when
 * the finger lifts. Every touch is consumed, so the view's own click handling never runs.
 */
package com.huawei.ahdp.patternlock;

import android.view.MotionEvent;
import android.view.View;

/**
 * The action bar's "enter password" link opens the password dialog.
 */
final class EnterPasswordTouchListener implements View.OnTouchListener
{
    private LockPatternActivity activity;

    EnterPasswordTouchListener(LockPatternActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            LockPatternActivity.openPasswordDialog(activity, false);
        }
        return true;
    }
}
