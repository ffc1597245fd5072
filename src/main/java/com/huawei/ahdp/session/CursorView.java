/*
 * Draws a pointer bitmap, scaled by a factor, at a tracked cursor point while visible. The cursor
 * point sits on the bitmap's hotspot: each move places the view's frame at cursor minus hotspot,
 * clamped at zero, and measure and layout keep that frame at the scaled bitmap's size. The hotspot
 * is scaled when the bitmap is set, so the scale in force at that call decides where the hotspot
 * lands.
 */
package com.huawei.ahdp.session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.huawei.ctworkspace.R;

@SuppressLint("DrawAllocation")
public final class CursorView extends ImageView
{
	private boolean visible = false;
	private Bitmap cursorBitmap = null;
	private float scale = 1.0f;
	private Context context = null;
	private int left = 0;
	private int top = 0;
    /**
     * Cursor point in view coordinates; left and top are derived from it and the hotspot on every
     * move.
     */
    private int cursorX = 0;
    private int cursorY = 0;
    private int hotspotX = 0;
    private int hotspotY = 0;
	
	public CursorView(Context context)
	{
		super(context);
		this.context = context;
		this.cursorBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.default_cursor)).getBitmap();
		// Without this the view would skip onDraw.
		this.setWillNotDraw(false);
	}
	
	public final void showCursor()
	{
		visible = true;
		invalidate();
	}
	
    public final void setScale(float scale)
    {
        this.scale = scale;
        // requestLayout remeasures to the new scaled size; moveBy(0, 0) then re-places the frame
        // without moving the cursor.
        requestLayout();
        if (visible)
        {
        	moveBy(0, 0);
            invalidate();
        }
    }
	
	public final void moveBy(int dx, int dy)
	{
		this.cursorX += dx;
        this.cursorY += dy;
        // Example: cursor 10 and hotspot 4 give left 6; cursor 2 gives -2, clamped to 0, so near
        // the top-left edge the hotspot no longer meets the cursor.
        this.left = cursorX - hotspotX > 0 ? cursorX - hotspotX : 0;
        this.top = cursorY - hotspotY > 0 ? cursorY - hotspotY : 0;
        // Only the origin changes; the current width and height are kept.
        this.setFrame(left, top, left + this.getWidth(), top + this.getHeight());
	}
	
	public final void setCursorBitmap(Bitmap bitmap, int x, int y)
	{
		if (bitmap != null)
		{
			cursorBitmap = bitmap;
			requestLayout();
			// Bitmap coordinates become view pixels using the scale in force now; a later setScale
			// does not rescale them.
			hotspotX = (int) (scale * x);
	        hotspotY = (int) (scale * y);
		}
		
		if (visible)
        {
			moveBy(0, 0);
            invalidate();
        }
	}
	
    /**
     * Passing true only re-places the frame; false goes back to the default bitmap at scale 1.
     */
    public final void setCustomCursorEnabled(boolean enabled)
    {
        if (!enabled)
        {
        	cursorBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.default_cursor)).getBitmap();
        	this.scale = 1.0f;
        }
        
        if (visible)
        {
        	moveBy(0, 0);
            invalidate();
        }
    }
	
	public final void hideCursor()
	{
		visible = false;
		invalidate();
	}
	
	/**
	 * Same frame math as moveBy, but from an absolute cursor point.
	 */
	public final void setPosition(int x, int y)
	{
		this.cursorX = x;
        this.cursorY = y;
        this.left = cursorX - hotspotX > 0 ? cursorX - hotspotX : 0;
        this.top = cursorY - hotspotY > 0 ? cursorY - hotspotY : 0;
        this.setFrame(left, top, left + this.getWidth(), top + this.getHeight());
	}
	
	public final int getCursorX()
	{
		return cursorX;
	}
	
	public final int getCursorY()
	{
		return cursorY;
	}
	
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The view has no drawable: it is as large as the scaled bitmap that it draws.
		setMeasuredDimension((int) (cursorBitmap.getWidth() * scale), (int) (cursorBitmap.getHeight() * scale));
	}

	@Override
	public final void layout(int l, int t, int r, int b)
	{
		// The parent's layout passes keep the frame where the cursor put it.
		super.layout(left, top, left + r - l, top + b - t);
	}

	@Override
    @SuppressLint("DrawAllocation")
    protected final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Paint paint = new Paint();

        // The matrix scales the bitmap from the view origin to the measured size; a hidden cursor
        // draws nothing but keeps its frame.
        if (visible)
        {
            canvas.drawBitmap(cursorBitmap, matrix, paint);
        }
    }
	
}
