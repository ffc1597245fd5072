/*
 * Collects settings for a floating button and passes them to a DraggableActionButton, whose
 * constructor adds itself to the activity's content view. Sizes are a dimension resource times
 * scale divided by 1200, so a scale of 1200 keeps the resource value unchanged.
 */
package com.huawei.ahdp.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.huawei.ctworkspace.R;

public final class ActionButtonBuilder
{
	private Activity activity;
	private int position, offset;
	private View anchorView;
	private FloatingLayoutParams buttonParams, actionParams;
	private int scale;

	public ActionButtonBuilder(Activity activity, int scale)
	{
		this.activity = activity;
		this.scale = scale;
		// Multiplying before dividing keeps integer precision: with a 60 px resource and scale
		// 600, the size is 36000/1200 = 30 px.
		final int size = scale*activity.getResources().getDimensionPixelSize(R.dimen.action_button_size)/1200;
		final int margin = scale*activity.getResources().getDimensionPixelSize(R.dimen.action_button_margin)/1200;
		final FloatingLayoutParams params = new FloatingLayoutParams(size, size, Gravity.RIGHT | Gravity.BOTTOM);
		params.setMargins(margin, margin, margin, margin);
		buttonParams = params;
		offset = 0;
		position = 4; // 右下角
	}

	public final DraggableActionButton build()
	{
		return new DraggableActionButton(activity, buttonParams, position, anchorView, actionParams, scale);
	}

	public final ActionButtonBuilder setContentView(View contentView, FloatingLayoutParams params)
	{
		anchorView = contentView;
		// A null actionParams makes DraggableActionButton build centered wrap-content params with
		// a scaled margin.
		actionParams = null;
		return this;
	}

	public final ActionButtonBuilder setPosition(int pos)
	{
		position = pos;
		return this;
	}
}
