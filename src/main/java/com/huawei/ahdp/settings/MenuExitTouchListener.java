package com.huawei.ahdp.settings;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * The settings screen's exit icon: white while pressed, and the release closes the screen.
 */
final class MenuExitTouchListener implements View.OnTouchListener
{
    private UserIntSettings settings;
    private ImageView exitView;

    MenuExitTouchListener(UserIntSettings settings, ImageView exitView)
    {
        this.settings = settings;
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
            settings.finish();
        }
        return true;
    }
}
