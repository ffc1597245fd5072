/*
 * Collects an anchor and item views and builds an ActionMenu with a 180 to 270 degree arc, the
 * default animator and animation turned on. The radius follows the same scale/1200 rule as the
 * button.
 */
package com.huawei.ahdp.utils;

import android.app.Activity;
import android.view.View;

import com.huawei.ctworkspace.R;

import java.util.ArrayList;

public final class ActionMenuBuilder
{
	private View anchorView;
	private int startAngle, endAngle, radius;
	private ArrayList<ActionMenuItem> items;
	private MenuAnimator animator;
	private boolean animate;
	private int size = 0;

	public ActionMenuBuilder(Activity activity, int scale)
	{
		items = new ArrayList<ActionMenuItem>();
		size = scale;
		radius = size*activity.getResources().getDimensionPixelSize(R.dimen.action_menu_radius)/1200;
		startAngle = 180;
		endAngle = 270;
		animator = new DefaultMenuAnimator();
		animate = true;
	}

	public final ActionMenu build()
	{
		// No listener is passed in; one can be set on the built menu through setListener.
		return new ActionMenu(anchorView, startAngle, endAngle, radius, items, animator, animate, null, size);
	}

	public final ActionMenuBuilder addItem(View view)
	{
		// Width and height are 0 so that the ActionMenu constructor measures each view.
		items.add(new ActionMenuItem(view, 0, 0));
		return this;
	}
	public final ActionMenuBuilder setAnchorView(View anchor)
	{
		anchorView = anchor;
		return this;
	}
}
