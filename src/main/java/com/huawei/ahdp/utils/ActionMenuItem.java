/*
 * One view on the menu arc, holding its measured size and the top-left position that
 * ActionMenu.open computes.
 */
package com.huawei.ahdp.utils;

import android.view.View;

public final class ActionMenuItem
{
	public View view;
	public int width, height;
	public int x, y;

	public ActionMenuItem(View view, int width, int height)
	{
		this.view = view;
		this.width = width;
		this.height = height;
		this.x = 0;
		this.y = 0;
	}
}
