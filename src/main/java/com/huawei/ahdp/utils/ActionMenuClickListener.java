/*
 * On a click, opens or closes the menu using the menu's own animate flag, but only while the menu
 * is enabled.
 */
package com.huawei.ahdp.utils;

import android.view.View;

public final class ActionMenuClickListener implements View.OnClickListener
{
	private ActionMenu menu;


	public ActionMenuClickListener(ActionMenu menu)
	{
		this.menu = menu;
	}
	@Override
	public final void onClick(View v)
	{
		if (menu.enabled)
		{
			menu.open(menu.animate);
		}
	}
}
