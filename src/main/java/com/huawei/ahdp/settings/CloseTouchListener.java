/*
 * Touch handler for a close image. While the image is pressed it turns white. On release it turns
 * black, returns a cancelled result to the helper screen's caller and finishes that screen.
 */
package com.huawei.ahdp.settings;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

final class CloseTouchListener implements View.OnTouchListener
{
    private HelperActivity activity;
    private ImageView cellView = null;
    
    CloseTouchListener(HelperActivity activity, ImageView cellView)
    {
        this.activity = activity;
        this.cellView = cellView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        // Returning true for every event, including the down event, keeps the rest of the gesture
        // coming to this listener, among them the up event that closes the screen.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            cellView.setBackgroundColor(Color.WHITE);
        }
        
        if (MotionEvent.ACTION_UP == event.getAction())
        {
            cellView.setBackgroundColor(Color.BLACK);
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
        
        return true;
    }
}
