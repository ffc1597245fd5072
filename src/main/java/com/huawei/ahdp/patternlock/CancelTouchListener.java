/*
 * Keeps the button drawn pressed only while the finger is down and dismisses the activity's
 * password dialog when the finger lifts. Every touch is consumed, so the button's own click
 * handling never runs.
 */
package com.huawei.ahdp.patternlock;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * Cancel of the password dialog closes it.
 */
final class CancelTouchListener implements View.OnTouchListener
{
    private LockPatternActivity activity;
    private Button button;

    CancelTouchListener(LockPatternActivity activity, Button button)
    {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        button.setPressed(event.getAction() == MotionEvent.ACTION_DOWN);
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            activity.passwordDialog.dismiss();
        }
        return true;
    }
}
