package com.huawei.ahdp.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Point;
import android.view.ViewGroup;

/**
 * Moves each item between the menu's centre and its place on the arc in 300 ms; a closed item is
 * taken off the content view when its move ends.
 */
public final class DefaultMenuAnimator implements MenuAnimator
{
    private static final long DURATION = 300;
    private ActionMenu menu;
    private int running = 0;

    @Override
    public void attach(ActionMenu menu)
    {
        this.menu = menu;
    }

    @Override
    public boolean isAnimating()
    {
        return running > 0;
    }

    @Override
    public void animateOpen(Point center)
    {
        for (ActionMenuItem item : menu.getItems())
        {
            // Items start with their top-left at the centre less half their size.
            item.view.setTranslationX(0);
            item.view.setTranslationY(0);
            animate(item, item.x - (center.x - item.width / 2), item.y - (center.y - item.height / 2), false);
        }
    }

    @Override
    public void animateClose(Point center)
    {
        for (ActionMenuItem item : menu.getItems())
        {
            animate(item, 0, 0, true);
        }
    }

    private void animate(final ActionMenuItem item, float dx, float dy, final boolean remove)
    {
        running++;
        item.view.animate().translationX(dx).translationY(dy).setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        running--;
                        if (remove)
                        {
                            ((ViewGroup) menu.getContentView()).removeView(item.view);
                        }
                    }
                });
    }
}
