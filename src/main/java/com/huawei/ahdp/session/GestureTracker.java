/*
 * Draws touch feedback over the session. Each call records the finger position or the holding flag
 * and invalidates the view. onDraw then paints a ring of radius 30 at the last position while a
 * touch is down, outlined normally and filled while holding.
 */
package com.huawei.ahdp.session;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Touch feedback over the session: a ring where the finger is down, filled while a drag or a long
 * press holds the button. Positions are view pixels.
 */
final class GestureTracker extends View
{
    float lastX;
    float lastY;
    private boolean down = false;
    private boolean holding = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GestureTracker(Context context)
    {
        super(context);
        // Alpha 160 of 255 keeps the session visible through the ring.
        paint.setColor(Color.argb(160, 22, 126, 255));
        paint.setStrokeWidth(4);
    }

    private void at(float x, float y)
    {
        lastX = x;
        lastY = y;
        invalidate();
    }

    /**
     * A new touch always starts unfilled; only onDragStart or onLongPress fill it.
     */
    void onDown(float x, float y)
    {
        down = true;
        holding = false;
        at(x, y);
    }

    void onMove(float x, float y)
    {
        at(x, y);
    }

    /**
     * A tap ends the touch, so the redraw shows no ring, though the position is still updated.
     */
    void onTap(float x, float y)
    {
        down = false;
        at(x, y);
    }

    void onDragStart()
    {
        holding = true;
        invalidate();
    }

    void onDragEnd()
    {
        down = false;
        holding = false;
        invalidate();
    }

    void onLongPress(float x, float y)
    {
        holding = true;
        at(x, y);
    }

    /** Forgets the current touch. */
    void reset()
    {
        down = false;
        holding = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (down)
        {
            paint.setStyle(holding ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(lastX, lastY, 30, paint);
        }
    }
}
