/*
 * A button that can latch: when toggleable is 1, each click flips a solid highlight before the
 * caller's listener runs. It registers itself with the platform as the click listener and keeps
 * the caller's listener separately, which fixes that order.
 */
package com.huawei.ahdp.session;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

final class ExtendKeyButton extends Button implements View.OnClickListener
{

    private boolean selected;
    private final int highlightColor;
    private Drawable normalBackground;
    private View.OnClickListener clickListener;
    public int toggleable;

    public ExtendKeyButton(Context context)
    {
        super(context);
        this.toggleable = 0;
        this.selected = false;
        this.highlightColor = Color.rgb(22, 126, 255);
        this.normalBackground = null;
        super.setOnClickListener(this);
        // Saved after construction so unhighlighting can restore the original background.
        this.normalBackground = this.getBackground();
    }

    public final void setHighlighted(boolean toggle)
    {
        this.selected = toggle;
        // When highlighting, the solid color is set; when unhighlighting, the transparent color is
        // replaced at once by the saved drawable.
        this.setBackgroundColor(this.selected ? this.highlightColor : Color.TRANSPARENT);
        if (!this.selected)
        {
            this.setBackgroundDrawable(this.normalBackground);
        }
    }

    public final boolean isHighlighted()
    {
        return this.selected;
    }

    @Override
    public final void onClick(View view)
    {
        if (this.toggleable == 1)
        {
            this.setHighlighted(!this.selected);
        }
        if (this.clickListener != null)
        {
            this.clickListener.onClick(this);
        }
    }

    @Override
    public final void setOnClickListener(View.OnClickListener l)
    {
        this.clickListener = l;
    }

}
