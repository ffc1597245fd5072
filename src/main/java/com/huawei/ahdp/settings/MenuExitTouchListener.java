package com.huawei.ahdp.settings;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * The exit icon of the settings and pattern screens: white while pressed, and the release closes
 * the screen with nothing changed (RESULT_CANCELED).
 */
public class MenuExitTouchListener implements View.OnTouchListener
{
    private Activity activity;
    private ImageView exitView;

    protected MenuExitTouchListener(Activity activity, ImageView exitView)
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
