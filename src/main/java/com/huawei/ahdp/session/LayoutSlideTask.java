/*
 * Animates the side menu: a background loop steps the layout's leftMargin by the given amount and
 * publishes each step until the next one would pass minLeftMargin or maxLeftMargin, and the
 * clamped bound is applied when the loop finishes. AsyncTask delivers progress and result on the
 * UI thread, so the layout params are changed there. The sign of the step decides sideMenuShown.
 */
package com.huawei.ahdp.session;

import android.os.AsyncTask;

final class LayoutSlideTask extends AsyncTask
{

    private SessionActivity activity;
    
    LayoutSlideTask(SessionActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    protected final Object doInBackground(Object[] params)
    {
        Integer[] lengths = (Integer[])params;
        int finalMargin;
        int resultMargin = this.activity.slideLayoutParams.leftMargin;
        // Step the margin until it reaches one of the bounds, publishing each step
        while (true)
        {
            // Example: min -300, max 0, start -280, step 50 publishes -230 up to -30; the next
            // value, 20, passes the max, so the loop ends at 0 without publishing 20.
            resultMargin += lengths[0];
            if (resultMargin > this.activity.maxLeftMargin)
            {
                finalMargin = this.activity.maxLeftMargin;
                break;
            }
            if (resultMargin < this.activity.minLeftMargin)
            {
                finalMargin = this.activity.minLeftMargin;
                break;
            }
            this.publishProgress(new Integer[]{resultMargin});
            SessionActivity.sleep(20L);
        }
        // Set once the loop ends: a positive step means the menu is open.
        if (lengths[0] > 0)
        {
            this.activity.sideMenuShown = true;
        }
        else
        {
            this.activity.sideMenuShown = false;
        }
        return finalMargin;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        this.activity.slideLayoutParams.leftMargin = (Integer) result;
        this.activity.slideLayout.setLayoutParams(this.activity.slideLayoutParams);
    }
    
    @Override
    protected final void onProgressUpdate(Object[] values)
    {
        Integer[] margins = (Integer[])values;
        this.activity.slideLayoutParams.leftMargin = margins[0];
        this.activity.slideLayout.setLayoutParams(this.activity.slideLayoutParams);
    }
    
}
