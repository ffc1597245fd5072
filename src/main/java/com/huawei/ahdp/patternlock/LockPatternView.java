/*
 * Draws and records a 3x3 pattern. A touch down clears the old drawing and reports onPatternStart.
 * The down point, every move sample (including batched history) and the lift point each add the
 * dot under them, and the lift reports a copy of the cells if any were hit. Cells are kept in the
 * order drawn, without repeats, and onDraw joins consecutive cells and colours the hit dots by the
 * display mode. The view measures itself square, and all geometry comes from a third of its
 * smaller side.
 */
package com.huawei.ahdp.patternlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 grid that the user draws a pattern on: a touch that passes over a dot adds it once, and
 * lifting the finger reports the drawing. The drawing is shown in blue, or in red when marked
 * Wrong.
 */
public class LockPatternView extends View
{
    /**
     * Cells in the order they were hit; addCellAt keeps out repeats.
     */
    private final List<PatternCell> pattern = new ArrayList<PatternCell>();
    private DisplayMode displayMode = DisplayMode.Correct;
    private PatternListener listener;
    private boolean tactileFeedback = false;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        pathPaint.setStrokeWidth(12);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Uses the smaller of the two offered sizes for both sides, so the grid is square.
        int size = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    public DisplayMode getDisplayMode()
    {
        return displayMode;
    }

    /** A copy of the cells drawn so far, also while a drawing is under way. */
    public List<PatternCell> getPattern()
    {
        return new ArrayList<PatternCell>(pattern);
    }

    /**
     * Replaces the cells; setDisplayMode then triggers the redraw.
     */
    public void setPattern(DisplayMode mode, List<PatternCell> cells)
    {
        pattern.clear();
        pattern.addAll(cells);
        setDisplayMode(mode);
    }

    public void setDisplayMode(DisplayMode mode)
    {
        displayMode = mode;
        invalidate();
    }

    public void clearPattern()
    {
        pattern.clear();
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean enabled)
    {
        // When enabled, each newly added dot gives a haptic tick.
        tactileFeedback = enabled;
    }

    public void setOnPatternListener(PatternListener listener)
    {
        this.listener = listener;
    }

    private float cellSize()
    {
        // For example, a 300 by 300 view gives cells of 100.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float center(int index)
    {
        // The centre of column or row index along its axis; with cells of 100, index 1 gives 150.
        return (index + 0.5f) * cellSize();
    }

    /** The dot within a third of a cell of the point, if any, added once. */
    private void addCellAt(float x, float y)
    {
        float size = cellSize();
        // Example with cells of 100: the point (160, 40) falls in column 1, row 0, and lies about
        // 14 from the centre (150, 50), within the 33.3 limit, so it is added. The point (190, 40)
        // is about 41 away and is ignored, so paths through the gaps between dots add nothing.
        int column = (int) (x / size);
        int row = (int) (y / size);
        // A size of 0 before layout, or a point outside the grid, adds nothing.
        if (size <= 0 || row < 0 || row > 2 || column < 0 || column > 2
                || Math.hypot(x - center(column), y - center(row)) > size / 3)
        {
            return;
        }
        PatternCell cell = new PatternCell(row, column);
        // PatternCell compares by row and column, so a dot passed over again is not added twice.
        if (!pattern.contains(cell))
        {
            pattern.add(cell);
            if (tactileFeedback)
            {
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Also resets the display mode to Correct, so the red of a rejected attempt goes
                // away when the next drawing starts.
                clearPattern();
                if (listener != null)
                {
                    listener.onPatternStart();
                }
                addCellAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                // Batched samples are checked too, so a fast swipe cannot skip over a dot between
                // two events.
                for (int i = 0; i < event.getHistorySize(); i++)
                {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                addCellAt(event.getX(), event.getY());
                // A drawing that hit no dot is not reported.
                if (!pattern.isEmpty() && listener != null)
                {
                    // A copy is passed, so the listener keeps its cells after the next touch down
                    // clears the view.
                    listener.onPatternDetected(getPattern());
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Red when marked Wrong, otherwise blue; both the lines and the hit dots use this colour.
        int color = displayMode == DisplayMode.Wrong ? Color.rgb(220, 40, 40) : Color.rgb(22, 126, 255);
        pathPaint.setColor(color);
        // The lines are drawn first, so the dots are painted over their ends.
        for (int i = 1; i < pattern.size(); i++)
        {
            PatternCell from = pattern.get(i - 1);
            PatternCell to = pattern.get(i);
            canvas.drawLine(center(from.column), center(from.row), center(to.column), center(to.row), pathPaint);
        }
        // The dot radius is a sixth of a cell, half the one-third hit distance used in addCellAt.
        float radius = cellSize() / 6;
        for (int row = 0; row < 3; row++)
        {
            for (int column = 0; column < 3; column++)
            {
                dotPaint.setColor(pattern.contains(new PatternCell(row, column)) ? color : Color.GRAY);
                canvas.drawCircle(center(column), center(row), radius, dotPaint);
            }
        }
    }
}
