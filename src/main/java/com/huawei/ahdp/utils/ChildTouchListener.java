package com.huawei.ahdp.utils;

import android.view.MotionEvent;
import android.view.View;

import com.huawei.ahdp.wi.AppModel;

/**
 * The favourite star of an application row: a tap toggles the application's favourite flag. The
 * star's view id is the row's child position.
 */
final class ChildTouchListener implements View.OnTouchListener
{
    private AppExpandListAdapter adapter;
    private int groupPosition;

    ChildTouchListener(AppExpandListAdapter adapter, int groupPosition)
    {
        this.adapter = adapter;
        this.groupPosition = groupPosition;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            AppModel app = (AppModel) adapter.getChild(groupPosition, v.getId());
            if (app != null)
            {
                app.setFavoriteFlag(app.getFavoriteFlag() == 0 ? 1 : 0);
                adapter.notifyDataSetChanged();
            }
        }
        return true;
    }
}
