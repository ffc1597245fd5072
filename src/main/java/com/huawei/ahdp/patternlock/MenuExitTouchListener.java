package com.huawei.ahdp.patternlock;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * The exit icon of the pattern screen: leaves with nothing changed (RESULT_CANCELED).
 */
final class MenuExitTouchListener implements View.OnTouchListener
{
    private LockPatternActivity activity;
    private ImageView exitView;

    MenuExitTouchListener(LockPatternActivity activity, ImageView exitView)
    {
        this.activity = activity;
        this.exitView = exitView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            exitView.setBackgroundColor(Color.WHITE);
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            exitView.setBackgroundColor(Color.TRANSPARENT);
            activity.finish();
        }
        return true;
    }
}
