package com.huawei.ahdp.session;

import android.view.MotionEvent;

import com.huawei.ahdp.utils.GestureDetector;
import com.huawei.ahdp.utils.MultiTouchTracker;
import com.huawei.ahdp.utils.PointerInfo;
import com.huawei.ahdp.utils.PointerListener;
import com.huawei.ahdp.utils.SimpleGestureListener;
import com.huawei.ahdp.utils.SwipeDetector;
import com.huawei.ahdp.utils.SwipeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The touch path of the session view. In direct-touch mode every touch goes to MultiTouchTracker
 * and on to the server as pointers. Otherwise a left-edge swipe drags the side menu
 * (SwipeDetector), two fingers scroll the wheel, a two-finger tap is a right click in mouse mode
 * and a three-finger tap asks for the keyboard, and one finger is read by GestureDetector. A touch
 * down also dismisses a shown panel.
 */
final class SessionTouchDispatcher extends SimpleGestureListener implements PointerListener, SwipeListener
{
    /** Two-finger travel in view pixels below which the fingers count as a tap. */
    private static final float TAP_SLOP = 20;

    private final SessionActivity activity;
    private final TouchInputHandler handler;
    private final GestureDetector detector;
    private final MultiTouchTracker tracker;
    private final SwipeDetector swipe;
    private MotionEvent current;
    private float downX;
    private float downY;
    private long lastMoveTime;
    private boolean multiTouch = false;
    private boolean fingersMoved = false;
    private int fingers = 0;
    private float startCentroidY;
    private float startSpread;
    private float startZoom;

    SessionTouchDispatcher(SessionActivity activity, TouchInputHandler handler, int menuWidth)
    {
        this.activity = activity;
        this.handler = handler;
        this.detector = new GestureDetector(activity, this, null, true);
        this.tracker = new MultiTouchTracker(this);
        this.swipe = new SwipeDetector(this, menuWidth);
    }

    private float x(MotionEvent e)
    {
        return e.getX() + activity.sessionView.getScrollX();
    }

    private float y(MotionEvent e)
    {
        return e.getY() + activity.sessionView.getScrollY();
    }

    private static float centroid(MotionEvent e, boolean vertical)
    {
        float sum = 0;
        for (int i = 0; i < e.getPointerCount(); i++)
        {
            sum += vertical ? e.getY(i) : e.getX(i);
        }
        return sum / e.getPointerCount();
    }

    private static float spread(MotionEvent e)
    {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    boolean onTouchEvent(MotionEvent e)
    {
        current = e;
        if (handler.isDirectTouch())
        {
            return tracker.onTouchEvent(e);
        }
        swipe.onTouch(e);
        if (activity.sessionView.menuDragging)
        {
            if (e.getAction() == MotionEvent.ACTION_UP && !activity.sideMenuShown)
            {
                // A stroke that went neither right nor left leaves the menu closed.
                closeMenu();
            }
            // The finger drags the menu: the gesture that began with it is dropped, so no long
            // press fires later.
            MotionEvent cancel = MotionEvent.obtain(e);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            detector.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        switch (e.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                handler.onPanelDismiss();
                multiTouch = false;
                fingers = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                fingers = Math.max(fingers, e.getPointerCount());
                if (!multiTouch)
                {
                    multiTouch = true;
                    fingersMoved = false;
                    startCentroidY = centroid(e, true);
                    startSpread = spread(e);
                    startZoom = activity.zoomScale;
                    handler.onMultiTouchStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (multiTouch && e.getPointerCount() >= 2 && handler.isZoomAllowed()
                        && Math.abs(spread(e) - startSpread) > TAP_SLOP)
                {
                    // Fingers moving apart or together zoom the display.
                    fingersMoved = true;
                    activity.setZoom(startZoom * spread(e) / startSpread);
                }
                else if (multiTouch && e.getPointerCount() >= 2)
                {
                    float distance = centroid(e, true) - startCentroidY;
                    fingersMoved |= Math.abs(distance) > TAP_SLOP;
                    handler.onTwoFingerScroll(centroid(e, false) + activity.sessionView.getScrollX(),
                            centroid(e, true) + activity.sessionView.getScrollY(), distance);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (multiTouch && e.getPointerCount() == 2)
                {
                    handler.onMultiTouchEnd();
                    if (!fingersMoved && fingers >= 3)
                    {
                        handler.onKeyboardRequest();
                    }
                    else if (!fingersMoved && activity.mouseMode)
                    {
                        handler.onRightClick();
                    }
                }
                break;
            default:
                break;
        }
        detector.onTouchEvent(e);
        return true;
    }

    @Override
    public boolean onTouchDown()
    {
        downX = current.getX();
        downY = current.getY();
        lastMoveTime = current.getEventTime();
        handler.onDown(x(current), y(current));
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e2, float distanceX, float distanceY)
    {
        if (activity.mouseMode)
        {
            // The finger moves the cursor like a touchpad; after a long press the moves also
            // reach the server.
            handler.onCursorMove((int) -distanceX, (int) -distanceY, e2.getEventTime() - lastMoveTime);
            lastMoveTime = e2.getEventTime();
            if (!activity.longPressed)
            {
                return true;
            }
        }
        handler.onDrag(x(e2), y(e2), e2.getX() - downX, e2.getY() - downY);
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        handler.onSingleTap(x(e), y(e));
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        handler.onDoubleTap(x(e), y(e));
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
        handler.onLongPress();
    }

    @Override
    public boolean onTouchUp(MotionEvent e)
    {
        handler.onUp(x(e), y(e));
        return true;
    }

    /** The engine takes each pointer as a map of id, flag, x and y. */
    @Override
    public void onPointers(List listPointer, int pointerType)
    {
        List<HashMap<String, Integer>> touches = new ArrayList<HashMap<String, Integer>>();
        for (Object item : listPointer)
        {
            PointerInfo pointer = (PointerInfo) item;
            HashMap<String, Integer> touch = new HashMap<String, Integer>();
            touch.put("id", pointer.id);
            touch.put("flag", pointer.pointFlag);
            touch.put("x", pointer.x);
            touch.put("y", pointer.y);
            touches.add(touch);
        }
        handler.onTouchPointers(touches);
    }

    @Override
    public boolean isBlocked()
    {
        return activity.sideMenuShown;
    }

    @Override
    public void onSwipeRight()
    {
        handler.onMenuOpen();
    }

    /** Closes the side menu, also when it is closed elsewhere than by a swipe. */
    void closeMenu()
    {
        swipe.reset();
        handler.onMenuClose();
    }

    @Override
    public void onSwipeLeft()
    {
        if (activity.sideMenuShown || activity.sessionView.menuDragging)
        {
            handler.onMenuClose();
        }
    }

    @Override
    public boolean onSwipeMove(int offset)
    {
        activity.sessionView.menuDragging = true;
        handler.onMenuSlide(offset);
        return true;
    }
}
