/*
 * Draws the watermark text in a grid. Rows are a fixed step apart, and copies within a row are
 * spaced by the text width plus that step. Rows and copies start only inside the watermark
 * rectangle scaled by the zoom. setData stores the data and scale and redraws.
 */
package com.huawei.ahdp.session;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.huawei.ahdp.model.WaterMaskData;

/**
 * The watermark layer over the display: the engine's text, repeated over its area (session pixels
 * times the zoom).
 */
final class WaterMarkView extends View
{
    WaterMaskData data;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float scale = 1.0f;

    WaterMarkView(Context context)
    {
        super(context);
        paint.setColor(Color.argb(70, 128, 128, 128));
        paint.setTextSize(28);
    }

    void setData(WaterMaskData data, float scale)
    {
        this.data = data;
        this.scale = scale;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (data == null || data.text.isEmpty())
        {
            return;
        }
        // The step is four text sizes: with the size of 28 set in the constructor it is 112, so
        // rows are 112 pixels apart.
        float step = paint.getTextSize() * 4;
        // A width or height of zero or less falls back to the view's own size. For example, an
        // area at 0,0 with no size at scale 2 spans twice the view.
        float right = (data.x + (data.width > 0 ? data.width : getWidth())) * scale;
        float bottom = (data.y + (data.height > 0 ? data.height : getHeight())) * scale;
        for (float y = data.y * scale + step; y < bottom; y += step)
        {
            for (float x = data.x * scale; x < right; x += paint.measureText(data.text) + step)
            {
                canvas.drawText(data.text, x, y, paint);
            }
        }
    }
}
