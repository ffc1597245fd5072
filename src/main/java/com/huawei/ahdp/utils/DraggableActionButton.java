/*
 * A floating button that adds itself to the activity's content view when constructed, optionally
 * wrapping one centered content view. A touch down records where the finger is inside the button.
 * Moves shift the button by the finger's travel, limited by the drag listener, and touch down and
 * up report the position to that listener. snapVertical and snapHorizontal animate the Y or X
 * property; ActionMenu uses snapVertical to keep its arc on screen.
 */
package com.huawei.ahdp.utils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huawei.ctworkspace.R;

public final class DraggableActionButton extends FrameLayout
{
	private View actionView;
	private FloatingDragListener dragListener = null;  // 拖动回调
	private boolean dragging = false; //是否在拖动
	private float touchDownX = 0; //触摸位置x
	private float touchDownY = 0; //触摸位置y
	/**
	 * Static, so the most recent constructor's scale is shared by all instances; it sizes the
	 * content margin.
	 */
	private static int scaleBase = 0;

	public DraggableActionButton(Activity activity, FloatingLayoutParams params, int position, View contentView, FrameLayout.LayoutParams contentParams, int scale)
	{
		super(activity);
		scaleBase = scale;
		// Positions run clockwise from top-center: 1 top, 2 top-right, 3 right, 5 bottom, 6
		// bottom-left, 7 left, 8 top-left. Any other value, including 4, gives bottom-right.
		switch (position)
		{
		case 8:
			params.gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case 1:
			params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
			break;
		case 2:
			params.gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		case 7:
			params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			break;
		case 3:
			params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			break;
		case 6:
			params.gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case 5:
			params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			break;
		default:
			params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		}
		setLayoutParams(params);

		if (contentView != null)
		{
			actionView = contentView;
			// The default content margin scales like the button, as the resource times scale
			// divided by 1200.
			if (contentParams == null)
			{
				contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
				int margin = scaleBase*getResources().getDimensionPixelSize(R.dimen.action_button_content_margin)/1200;
				contentParams.setMargins(margin, margin, margin, margin);
			}
			// Centering is forced even on params supplied by the caller.
			contentParams.gravity = Gravity.CENTER;
			// The content is made non-clickable so taps reach this button and its click listener.
			actionView.setClickable(false);
			addView(actionView, contentParams);
		}

		setClickable(true);
		// The context must be an Activity; the same params object is used both for setLayoutParams
		// and for this addView.
		ViewGroup group = (ViewGroup) (((Activity) getContext()).getWindow().getDecorView().findViewById(android.R.id.content));
		group.addView(this, params);
	}

	/**
	 * The picture behind the button's content.
	 */
	public final void setCenterIcon(Drawable icon)
	{
		if (actionView != null)
		{
			actionView.setBackground(icon);
		}
	}

	/**
	 * The network latency in ms, shown by a NetworkLatencyView content.
	 */
	public final void setButtonState(int latency)
	{
		if (actionView instanceof NetworkLatencyView)
		{
			((NetworkLatencyView) actionView).setLatency(latency);
		}
	}

	public final void moveTo(float x, float y)
	{
		setX(x);
		setY(y);
	}

	/**
	 * A positive target is treated as the right edge, so the width is subtracted to land the
	 * button's right side there; zero or negative targets are used as given. The duration is a
	 * third of the distance in ms, so 300 px takes 100 ms.
	 */
	public final void snapHorizontal(int newX)
	{
		if(newX > 0)
		{
			newX -= getWidth();
		}
		int duration = Math.abs((int) (newX - getX()) / 3);
		ObjectAnimator anim = ObjectAnimator.ofFloat(this, "X", newX);
		anim.setDuration(duration);
		anim.start();
	}

	public final void setDragListener(FloatingDragListener listener){
		dragListener = listener;
	}

	/**
	 * newY is an offset from the current Y rather than an absolute position; -79 moves up 79 px
	 * over |-79/3| = 26 ms.
	 */
	public final void snapVertical(int newY)
	{
		int duration = Math.abs(newY/3);
		ObjectAnimator anim = ObjectAnimator.ofFloat(this, "Y", getY()+newY);
		anim.setDuration(duration);
		anim.start();
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// These are offsets inside the button, so adding event.getX()-touchDownX to getX()
			// keeps the same spot under the finger.
			dragging = true;
			touchDownX = event.getX();
			touchDownY = event.getY();
			if(dragListener != null){
				dragListener.onDragStart((int)getX(),(int)getY());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// While the listener reports a lock, moves leave the button where it is.
			if(dragListener != null && dragListener.isDragLocked()){
				break;
			}
			// The button moves only when it has a content view and a drag listener. A constraint
			// other than 0, 1 or 2 leaves it in place.
			if (dragging && actionView != null){
				float newX = getX() + event.getX() - touchDownX;
				float newY = getY() + event.getY() - touchDownY;
				if(dragListener != null) {
					// 0: 两个方向都可移动, 1: 仅水平移动, 2: 仅垂直移动
					int constraint = dragListener.constrainDrag((int)newX, (int)newY, getWidth(), getHeight());
					if(0 == constraint)
					{
						setX(newX);
						setY(newY);
					}
					else
					{
						if(1 == constraint)
						{
							setX(newX);
						}
						else if(2 == constraint)
						{
							setY(newY);
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			dragging = false;
			if(dragListener != null){
				dragListener.onDragEnd((int)getX(), (int)getY());
			}
			break;
		}
		// Passing every event to the superclass keeps click handling working, which is how a tap
		// reaches the anchor's ActionMenu click listener.
		return super.onTouchEvent(event);
	}
}
