package com.huawei.ahdp.session;

import android.graphics.Rect;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;

/**
 * The scrolling view that holds the remote display. Its scroll stays within the display, seen
 * from the part of the view above the soft keyboard, and stops while scrolling is disabled
 * (during two-finger gestures). It hands every touch to the session's gesture path and the soft
 * keyboard's text to the session.
 */
final class SessionView extends FrameLayout
{
    private final SessionActivity activity;
    private boolean scrollEnabled = true;
    /** True while a left-edge swipe drags the side menu; the gesture path then sends nothing. */
    boolean menuDragging = false;

    SessionView(SessionActivity activity)
    {
        super(activity);
        this.activity = activity;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    void setScrollEnabled(boolean enabled)
    {
        scrollEnabled = enabled;
    }

    @Override
    public void scrollTo(int x, int y)
    {
        if (!scrollEnabled)
        {
            return;
        }
        View display = getChildCount() > 0 ? getChildAt(0) : null;
        Rect visible = new Rect();
        getWindowVisibleDisplayFrame(visible);
        int[] location = new int[2];
        getLocationOnScreen(location);
        int maxX = display == null ? 0 : Math.max(0, display.getWidth() - getWidth());
        int maxY = display == null ? 0 : Math.max(0, display.getHeight() - Math.min(getHeight(), visible.bottom - location[1]));
        super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return activity.touchDispatcher.onTouchEvent(event);
    }

    @Override
    public boolean onCheckIsTextEditor()
    {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        return new BaseInputConnection(this, false)
        {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition)
            {
                activity.sendText(text);
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength)
            {
                for (int i = 0; i < Math.max(1, beforeLength); i++)
                {
                    activity.sendBackspace();
                }
                return true;
            }

            @Override
            public boolean sendKeyEvent(KeyEvent event)
            {
                return activity.dispatchKeyEvent(event);
            }
        };
    }
}
