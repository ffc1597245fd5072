/*
 * Lays item views out on a circular arc around an anchor button and adds them to, or removes them
 * from, the activity's content view. Clicking the anchor toggles the menu through
 * ActionMenuClickListener. Opening computes each item's top-left position from the arc and nudges
 * the anchor vertically when the arc would leave the screen. It then either places the items
 * directly or lets a MenuAnimator animate them out from the anchor's center. Item sizes come from
 * ActionMenuItemMeasurer, and both open and close drop the request while the animator is still
 * running.
 */
package com.huawei.ahdp.utils;

import android.app.Activity;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public final class ActionMenu
{
	private View anchorView;
	private int startAngle, endAngle, radius;
	private ArrayList<ActionMenuItem> items;
	private MenuAnimator animator;
	private boolean opened;
	private ActionMenuListener listener;
	/**
	 * Package-private so ActionMenuClickListener can read them: enabled gates clicks, and animate
	 * selects animated or instant toggling on click.
	 */
	boolean enabled, animate;

	public ActionMenu(View anchorView, int startAngle, int endAngle, int radius, ArrayList<ActionMenuItem> items, MenuAnimator animator, boolean animate, ActionMenuListener listener, int scale)
	{
		this.anchorView = anchorView;
		this.startAngle = startAngle;
		this.endAngle = endAngle;
		this.radius = radius;
		this.items = items;
		this.animator = animator;
		this.enabled = true;
		this.animate = animate;
		this.opened = false;
		this.listener = listener;
		this.anchorView.setClickable(true);
		this.anchorView.setOnClickListener(new ActionMenuClickListener(this));
		
		if (animator != null)
		{
			animator.attach(this);
		}

		for (ActionMenuItem item : items)
		{
			// A zero width or height means the size is unknown. The view is added fully
			// transparent so layout can measure it, and the measurer removes it again once it is
			// sized.
			if(item.width == 0 || item.height == 0)
			{
				((ViewGroup)getContentView()).addView(item.view);
				item.view.setAlpha(0);
				item.view.post(new ActionMenuItemMeasurer(this, item));
			}
		}
	}

	private Point getDisplaySize()
	{
		Point point = new Point();
		((Activity) anchorView.getContext()).getWindowManager().getDefaultDisplay().getSize(point);
		return point;
	}

	/**
	 * Measures the new item the same way the constructor does, so its size is known before the
	 * next open.
	 */
	public final int addItem(ActionMenuItem item)
	{
		items.add(item);
		((ViewGroup)getContentView()).addView(item.view);
		item.view.setAlpha(0);
		item.view.post(new ActionMenuItemMeasurer(this, item));
		return items.indexOf(item);
	}

	/**
	 * Positions at or past the end are ignored. Only the list entry is dropped here.
	 */
	public final void removeItem(int pos)
	{
		if (pos < items.size())
		{
			items.remove(pos);
		}
	}

	public final void setAngles(int start, int end)
	{
		startAngle = start;
		endAngle = end;
	}

	public final void setListener(ActionMenuListener listener)
	{
		this.listener = listener;
	}

	/**
	 * If the animator is mid-animation, the call returns without touching the opened flag or the
	 * listener. Without animation, every item view is removed from the content view at once.
	 */
	public final void close(boolean animate)
	{
		if(animate && animator != null)
		{
			if (animator.isAnimating())
			{
				return;
			}
			animator.animateClose(getCenterPoint());
			
		} else
		{
			for (int i = 0; i < items.size(); i++)
			{
				((ViewGroup)getContentView()).removeView(items.get(i).view);
			}
		}
		
		opened = false;
		
		if(listener != null)
		{
			listener.onClose();
		}
	}

	public final boolean isOpen()
	{
		return opened;
	}

	/**
	 * Opens or closes the menu without animation; open toggles, so nothing happens when the menu
	 * is already in that state.
	 */
	public final void setExpanded(boolean expanded)
	{
		if (expanded != opened)
		{
			open(false);
		}
	}

	/**
	 * Puts back a state saved as 1 (open) or 0 (closed).
	 */
	public final void restoreState(int state)
	{
		setExpanded(state == 1);
	}

	/**
	 * When already open, this delegates to close, so one call toggles the menu.
	 */
	public final void open(boolean animate)
	{
		if(opened)
		{
			close(animate);	
		} else
		{
			Point display = getDisplaySize();
			// itemY is the lowest point the arc can reach below the anchor, and itemY1 is the
			// highest point above it.
			float itemY = radius + anchorView.getY() + anchorView.getHeight();
			float itemY1 = anchorView.getY() - radius;
			Point centerPt = getCenterPoint();

			// Example: display height 1920, anchor y 1700, height 100, radius 200 gives itemY
			// 2000. Then 0.5-80 = -79.5 truncates to -79, so the anchor and the center move up 79
			// px. If the arc instead rises above the top, both move down by |itemY1+5|.
			if ((itemY > display.y) )
			{
				((DraggableActionButton)anchorView).snapVertical(((int)(0.5f+(display.y-itemY))));
				centerPt.y = centerPt.y + (int)(0.5f+(display.y-itemY));
			}
			else if( itemY1 < 0)
			{
				((DraggableActionButton)anchorView).snapVertical((int)(Math.abs(itemY1+5f)));
				centerPt.y = centerPt.y + (int)(Math.abs(itemY1+5f));
			}

			if(centerPt == null)
			{
				centerPt = getCenterPoint();
			}

			// Path.addArc takes degrees measured clockwise from the positive x axis, so the
			// builder's default of 180 to 270 runs from the left side up to the top.
			RectF mOval = new RectF(centerPt.x - radius, centerPt.y - radius, centerPt.x + radius, centerPt.y + radius);
			Path mPath = new Path();
			mPath.addArc(mOval, startAngle, endAngle - startAngle);
			PathMeasure pmf = new PathMeasure(mPath, false);
			int curve = Math.abs(endAngle - startAngle);
			// Arcs shorter than a full circle spread the items over count-1 gaps, so the first and
			// last items sit on the arc's ends. A full circle uses count gaps so the last item
			// does not land on the first. With three items on a 90 degree arc, the distances are
			// 0, L/2 and L.
			int itemsCount = (curve < 360 && items.size() > 1) ? items.size() - 1 : items.size();

			for (int i = 0; i < items.size(); i++)
			{
				float[] coords = { 0, 0 };
				float dist = ((pmf.getLength() * i) / itemsCount);
				pmf.getPosTan(dist, coords, null);
				// The arc point is the item's center, so half the measured size is subtracted to
				// get its top-left corner.
				items.get(i).x = (int) coords[0] - items.get(i).width / 2;
				items.get(i).y = (int) coords[1] - items.get(i).height / 2;
			}

			if (animate && animator != null)
			{
				if (animator.isAnimating())
				{
					return;
				}

				for (int i = 0; i < items.size(); i++)
				{
					// Every item starts stacked on the center, using margins as its position,
					// before the animator takes over. An item that still has a parent throws
					// instead.
					if(items.get(i).view.getParent() == null)
					{
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(items.get(i).width, items.get(i).height, Gravity.LEFT|Gravity.TOP);
						params.setMargins(centerPt.x - items.get(i).width/2, centerPt.y - items.get(i).height/2, 0, 0);
						((ViewGroup)getContentView()).addView(items.get(i).view, params);
					}
					else
					{
						throw new RuntimeException("All of the sub action items have to be independent from a parent.");
					}
				}
				animator.animateOpen(centerPt);
			} else
			{
				// Without animation, the computed x and y become left and top margins directly.
				for (int i = 0; i < items.size(); i++)
				{
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(items.get(i).width, items.get(i).height, Gravity.LEFT|Gravity.TOP);
					params.setMargins(items.get(i).x, items.get(i).y, 0, 0);
					items.get(i).view.setLayoutParams(params);
					((ViewGroup)getContentView()).addView(items.get(i).view, params);
				}
			}
			opened = true;

			if(listener != null)
			{
				listener.onOpen();
			}
		}
	}

	public final boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Turns the anchor's screen location into content-view coordinates. On x it subtracts the
	 * display width minus the content width. On y it subtracts the bottom of the visible frame
	 * minus the content height. It then adds half the anchor's measured size to reach the anchor's
	 * middle.
	 */
	public final Point getCenterPoint()
	{
		int[] locationArray = new int[2];
		anchorView.getLocationOnScreen(locationArray);
		
		Rect rect = new Rect();   
		getContentView().getWindowVisibleDisplayFrame(rect);

		locationArray[0] -= (getDisplaySize().x - getContentView().getMeasuredWidth());
		locationArray[1] -= (rect.top + rect.height()-getContentView().getMeasuredHeight()) ;
		Point location = new Point(locationArray[0], locationArray[1]);
		location.x += anchorView.getMeasuredWidth() / 2;
		location.y += anchorView.getMeasuredHeight() / 2;
		
		return location;
	}

	public final void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public final ArrayList<ActionMenuItem> getItems()
	{
		return items;
	}

	/**
	 * The anchor's context must be an Activity; otherwise this cast, and the one in
	 * getDisplaySize, throws ClassCastException.
	 */
	public final View getContentView()
	{
		return ((Activity) anchorView.getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
	}
}
