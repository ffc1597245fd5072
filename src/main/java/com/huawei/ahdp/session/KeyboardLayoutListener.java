/*
 * On each global layout, compares the root view's height with the bottom of the visible window
 * frame to decide whether the soft keyboard is open. When it is open, it calls requestCareInfo(0)
 * on the session state, scrolls the session view if the caret lies below the visible bottom, and
 * shows the key bar and the float button.
 */
package com.huawei.ahdp.session;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.huawei.ahdp.model.SessionState;

final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{

    private TouchInputHandler owner;
    
    KeyboardLayoutListener(TouchInputHandler handler)
    {
        this.owner = handler;
    }
    
    @Override
    public final void onGlobalLayout()
    {
        Rect r = new Rect();
        this.owner.activity.contentView.getWindowVisibleDisplayFrame(r);
        int screenHeight = this.owner.activity.contentView.getRootView().getHeight();
        // Example: root height 1800 and visible bottom 1000 give 800, which is more than 600, so
        // the keyboard counts as open.
        int heightDiff = screenHeight - r.bottom;
        // Soft keyboard is considered shown when it covers more than a third of the screen
        if (heightDiff > screenHeight / 3)
        {
            SessionState.getInstance().requestCareInfo(0);
            if (this.owner.activity.caretY > r.bottom)
            {
                this.owner.activity.sessionView.scrollTo(this.owner.activity.caretX, r.bottom);
            }

            this.owner.activity.setKeyBarVisibility(View.VISIBLE);
            this.owner.activity.floatButton.setVisibility(View.VISIBLE);
        }
    }

}
