/*
 * Frame layout parameters for the floating button, created with right-bottom gravity;
 * DraggableActionButton then sets the gravity from its position value.
 */
package com.huawei.ahdp.utils;

import android.view.Gravity;
import android.widget.FrameLayout;

public final class FloatingLayoutParams extends FrameLayout.LayoutParams
{
	public FloatingLayoutParams(int width, int height, int gravity)
	{
		super(width, height, Gravity.RIGHT | Gravity.BOTTOM);
	}
}
