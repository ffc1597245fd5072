/*
 * Repeatedly posts itself on the item view's queue until layout gives the view a nonzero measured
 * width. It then records the width and height, makes the view opaque again and removes it from the
 * content view.
 */
package com.huawei.ahdp.utils;

import android.view.ViewGroup;

final class ActionMenuItemMeasurer implements Runnable
{
	private ActionMenuItem item;
	private ActionMenu menu;

	public ActionMenuItemMeasurer(ActionMenu menu, ActionMenuItem item)
	{
		this.menu = menu;
		this.item = item;
	}

	@Override
	public final void run()
	{
		if(item.view.getMeasuredWidth() == 0)
		{
			item.view.post(this);
		} else
		{
			item.width = item.view.getMeasuredWidth();
			item.height = item.view.getMeasuredHeight();
			item.view.setAlpha(1);
			((ViewGroup)menu.getContentView()).removeView(item.view);
		}
	}
}
