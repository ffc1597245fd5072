/*
 * Turns session-view gestures into remote mouse and touch input and drives the side menu slide.
 * Its state lives in SessionActivity fields shared with other code. A press runs through onDown
 * (which records the start and sets pressPending), onDrag (which sends the deferred press once,
 * then moves), and onUp (which sends the release), while onLongPress turns the sequence into a
 * right click. In mouse mode with a cursor view, positions come from the cursor plus the scroll;
 * otherwise they come from the gesture point, and either is divided by zoomScale and rounded half
 * up. Nearly every handler does nothing while the side menu is shown.
 */
package com.huawei.ahdp.session;

import android.os.Message;
import android.widget.FrameLayout;

import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.utils.TouchInputListener;
import com.huawei.ctworkspace.R;

import java.util.List;

final class TouchInputHandler implements GestureCallbacks, TouchInputListener
{
    /**
     * Finger spread at the previous scroll callback; it is 0 between multi-touch gestures, so the
     * first delta is the whole spread.
     */
    private float lastDistance;
    /**
     * View position where the press began, used to send the deferred press there rather than where
     * the drag has reached.
     */
    private float touchStartX;
    private float touchStartY;
    final SessionActivity activity;

    TouchInputHandler(SessionActivity activity)
    {
        this.activity = activity;
        this.lastDistance = 0.0F;
    }

    @Override
    public final void onMultiTouchStart()
    {
        // Scrolling is switched back on in onMultiTouchEnd.
        this.activity.sessionView.setScrollEnabled(false);
    }

    @Override
    public final void onSingleTap(float x, float y)
    {
        if (1 == this.activity.uiState)
        {
            this.activity.resetUiState();
        }
        if (!this.activity.sideMenuShown)
        {
        	if (this.activity.tapListener != null)
            {
        		this.activity.tapListener.onTap();
            }
			if (this.activity.mouseMode && this.activity.cursorView != null)
			{
				
				float gridCursorX = this.activity.cursorView.getCursorX();
				float gridCursorY = this.activity.cursorView.getCursorY();

				if (this.activity.gestureTracker != null)
				{
					this.activity.gestureTracker.onTap(gridCursorX, gridCursorY);
				}

				// Example: cursor x 100, scroll 50, zoomScale 1.5 give (100 + 50) / 1.5 + 0.5 =
				// 100.5, sent as 100.
				this.activity.mouseController.leftSingleClick(
						(int)((gridCursorX + activity.sessionView.getScrollX()) / activity.zoomScale + 0.5F),
						(int)((gridCursorY + activity.sessionView.getScrollY()) / activity.zoomScale + 0.5F));
			}
			else
			{
				if (this.activity.gestureTracker != null)
				{
					// The tracker gets x and y minus the scroll while the click gets them
					// unshifted, so here x and y are taken to include the scroll already.
					this.activity.gestureTracker.onTap(x - this.activity.sessionView.getScrollX(), y - this.activity.sessionView.getScrollY());
				}

				this.activity.mouseController.leftSingleClick((int) (x / this.activity.zoomScale + 0.5F), (int) (y / this.activity.zoomScale + 0.5F));
			}
        }
    }

    @Override
    public final void onTwoFingerScroll(float x, float y, float distance)
    {
        if (!this.activity.sideMenuShown)
        {
        	// Example: with wheelThreshold 10, spread changes of 4, 4 and 3 dp add up to 11, which
        	// resets the sum and sends one wheel event; it carries -wheelStep if the latest change
        	// widened the spread, and +wheelStep otherwise.
        	this.activity.wheelAccum += this.activity.toDp(distance - this.lastDistance);
        	if (Math.abs(this.activity.wheelAccum) >= this.activity.wheelThreshold)
        	{
        		this.activity.wheelAccum = 0.0F;
        		if (distance - this.lastDistance > 0)
        		{
        			this.activity.mouseController.processMouseEvent(this.activity.wheelFlag, 1, (int)(x / this.activity.zoomScale + 0.5F), (int)(y / this.activity.zoomScale
                            + 0.5F), -this.activity.wheelStep);
        		}
        		else
        		{
        			this.activity.mouseController.processMouseEvent(this.activity.wheelFlag, 1, (int)(x / this.activity.zoomScale + 0.5F), (int)(y / this.activity.zoomScale
                            + 0.5F), this.activity.wheelStep);
        		}
        	}
            // Updated even when no event is sent, so the deltas chain from call to call.
            this.lastDistance = distance;
        }
    }

    @Override
    public final void onDrag(float startX, float startY, float distX, float distY)
    {
        if (!this.activity.sideMenuShown)
        {
        	distX = this.activity.toDp(distX);
        	distY = this.activity.toDp(distY);
        	// While the press is still pending, movement under dragThreshold dp on both axes is
        	// ignored, so a small wobble keeps the gesture a tap; once the press has been sent,
        	// every move passes.
        	if (!this.activity.pressPending || (Math.abs(distX) >= this.activity.dragThreshold || Math.abs(distY) >= this.activity.dragThreshold))
        	{
        		// All events below depend on gestureTracker; without it a drag sends nothing.
        		if (this.activity.gestureTracker != null)
        		{
            		if (!this.activity.dragStarted)
            		{
            			this.activity.gestureTracker.onDragStart();
            			this.activity.dragStarted = true;
            		}
        			
        			if (this.activity.mouseMode && this.activity.cursorView != null)
        			{
        				float gridTouchX = this.activity.cursorView.getCursorX();
        				float gridTouchY = this.activity.cursorView.getCursorY();
        				// After a long press the trail is no longer extended, but moves are still
        				// sent.
        				if(!this.activity.longPressed)
        				{
        					this.activity.gestureTracker.onMove(gridTouchX, gridTouchY);
        				}
        				this.activity.mouseX = (int)((gridTouchX + this.activity.sessionView.getScrollX()) / activity.zoomScale + 0.5F);
						this.activity.mouseY = (int)((gridTouchY + this.activity.sessionView.getScrollY()) / activity.zoomScale + 0.5F);
						// The deferred press is sent once, at the start position, and then
						// cleared, so it always comes before the first move.
						if (this.activity.pressPending)
                        {
                        	this.activity.mouseX = (int)((this.touchStartX + this.activity.sessionView.getScrollX()) / activity.zoomScale + 0.5F);
							this.activity.mouseY = (int)((this.touchStartY + this.activity.sessionView.getScrollY()) / activity.zoomScale + 0.5F);
                            this.activity.mouseController.processMouseEvent(this.activity.pressFlag, 1, this.activity.mouseX, this.activity.mouseY, 0);
                            this.activity.pressPending = false;
                        }
                        this.activity.mouseController.processMouseEvent(this.activity.moveFlag, 1, this.activity.mouseX, this.activity.mouseY, 0);
					}
					else
					{
						if (!this.activity.longPressed)
						{
							this.activity.gestureTracker.onMove(startX - this.activity.sessionView.getScrollX(), startY - this.activity.sessionView.getScrollY());
						}
						
						this.activity.mouseX = (int)(startX / activity.zoomScale + 0.5F);
						this.activity.mouseY = (int)(startY / activity.zoomScale + 0.5F);
						if (this.activity.pressPending)
                        {
                        	this.activity.mouseX = (int)(this.touchStartX / activity.zoomScale + 0.5F);
							this.activity.mouseY = (int)(this.touchStartY / activity.zoomScale + 0.5F);
                            this.activity.mouseController.processMouseEvent(this.activity.pressFlag, 1, this.activity.mouseX, this.activity.mouseY, 0);
                            this.activity.pressPending = false;
                        }
                        this.activity.mouseController.processMouseEvent(this.activity.moveFlag, 1, this.activity.mouseX, this.activity.mouseY, 0);
					}
        		}
        	}
        }
    }

    @Override
    public final void onMenuSlide(int x)
    {
        // While the menu is shown, x is the absolute margin; otherwise x is an offset from
        // minLeftMargin. Either way the result is clamped to [minLeftMargin, maxLeftMargin].
        if (this.activity.sideMenuShown)
        {
            this.activity.slideLayoutParams.leftMargin = x;
        }
        else
        {
            // Example: min -300, max 0; when closed, x 120 gives -180; when open, x 120 is clamped
            // to 0.
            this.activity.slideLayoutParams.leftMargin = this.activity.minLeftMargin + x;
        }
        if (this.activity.slideLayoutParams.leftMargin < this.activity.minLeftMargin)
        {
            this.activity.slideLayoutParams.leftMargin = this.activity.minLeftMargin;
        }
        else if (this.activity.slideLayoutParams.leftMargin > this.activity.maxLeftMargin)
        {
            this.activity.slideLayoutParams.leftMargin = this.activity.maxLeftMargin;
        }
        this.activity.slideLayout.setLayoutParams(this.activity.slideLayoutParams);
    }

    @Override
    public final void onCursorMove(int distanceX, int distanceY, long timeInterval)
    {
        if (!this.activity.sideMenuShown && this.activity.cursorView != null)
        {
			float persistVelocityX;
			float persistVelocityY;
			
        	int cursorX = this.activity.cursorView.getCursorX();
        	int cursorY = this.activity.cursorView.getCursorY();
			
            // A zero interval would divide by zero, so 1 ms is assumed.
            if (0 == timeInterval)
            {
                timeInterval = 1;
            }
            // This is long division, truncated before widening: 25 / 10 gives 2, not 2.5.
            persistVelocityX = distanceX/timeInterval;
            persistVelocityY = distanceY/timeInterval;
            // Example: cursorSpeed 1.5, distanceX 25, interval 10 give 25 * 1.5 + 2 * 0.1 * 1.5 =
            // 37.8, so the move is 37.
            distanceX = (int)(distanceX * this.activity.cursorSpeed + persistVelocityX * 0.1 * this.activity.cursorSpeed);
            distanceY = (int)(distanceY * this.activity.cursorSpeed + persistVelocityY * 0.1 * this.activity.cursorSpeed);
            cursorX += distanceX;
            cursorY += distanceY;
            FrameLayout flImgTouch = (FrameLayout) this.activity.findViewById(R.id.sessionViewRoot);
            // The new point is checked against the sessionViewRoot size, and the edges themselves
            // are allowed.
            if (cursorX >= 0 && cursorX <= flImgTouch.getWidth() && cursorY >= 0 && cursorY <= flImgTouch.getHeight())
            {
            	this.activity.cursorView.moveBy(distanceX, distanceY);
            	// Read back from the cursor view after moveBy, which clamps only the frame and not
            	// the cursor point.
            	this.activity.pointerX = (int)((this.activity.cursorView.getCursorX() + activity.sessionView.getScrollX()) / activity.zoomScale + 0.5F);
				this.activity.pointerY = (int)((this.activity.cursorView.getCursorY() + activity.sessionView.getScrollY()) / activity.zoomScale + 0.5F);
				this.activity.mouseController.processMouseEvent(this.activity.moveFlag, 1, this.activity.pointerX, this.activity.pointerY, 0);
			}
			else
			{
				// Cursor would leave the view: scroll the session view instead
				distanceX = 0;
				distanceY = 0;
				if (cursorX < 0)
				{
					// Each axis that overflows scrolls a fixed 30 scaled by cursorSpeed, and the
					// cursor itself does not move.
					distanceX = -30;
				}
				else
				{
					if (cursorX > flImgTouch.getWidth())
					{
						distanceX = 30;
					}
				}
				if (cursorY < 0)
				{
					distanceY = -30;
				}
				else
				{
					if (cursorY > flImgTouch.getHeight())
					{
						distanceY = 30;
					}
				}
				
				this.activity.sessionView.scrollBy((int)(distanceX * this.activity.cursorSpeed), (int)(distanceY * this.activity.cursorSpeed));
			}
        }
    }

    @Override
    public final void onTouchPointers(List pointers)
    {
        if (!this.activity.sideMenuShown)
        {
        	if (1 == this.activity.uiState)
            {
                this.activity.resetUiState();
            }
        	// The raw pointer list and zoomScale are passed on together; no coordinate mapping is
        	// done here.
        	SessionState.getInstance().injectTouchToServer(pointers, this.activity.zoomScale);
        }
    }

    @Override
    public final void onMultiTouchEnd()
    {
        // Reset so the next two-finger scroll measures its first delta from zero.
        this.lastDistance = 0.0F;
        this.activity.sessionView.setScrollEnabled(true);
    }

    @Override
    public final void onDoubleTap(float x, float y)
    {
        if (!this.activity.sideMenuShown)
        {
			if (this.activity.mouseMode && this.activity.cursorView != null)
			{
				float cursorX = this.activity.cursorView.getCursorX();
				float cursorY = this.activity.cursorView.getCursorY();
				this.activity.mouseController.leftDoubleClick((int)((cursorX + this.activity.sessionView.getScrollX()) / this.activity.zoomScale + 0.5F), (int)((cursorY + this.activity.sessionView.getScrollY()) / this.activity.zoomScale + 0.5F));
			}
			else
			{
				this.activity.mouseController.leftDoubleClick((int) (x / this.activity.zoomScale + 0.5F), (int) (y / this.activity.zoomScale + 0.5F));
			}
        }
    }

    @Override
    public final void onRightClick()
    {
        // Only mouse mode right-clicks here; touch mode right-clicks through onLongPress.
        if (!this.activity.sideMenuShown && this.activity.mouseMode && this.activity.cursorView != null)
        {
        	float cursorX = this.activity.cursorView.getCursorX();
        	float cursorY = this.activity.cursorView.getCursorY();
        	this.activity.mouseController.rightClick((int)((cursorX + this.activity.sessionView.getScrollX()) / this.activity.zoomScale + 0.5F), (int)((cursorY + this.activity.sessionView.getScrollY()) / this.activity.zoomScale + 0.5F));
        }
    }

    @Override
    public final void onDown(float x, float y)
    {
        if (!this.activity.sideMenuShown)
        {
        	// Reset flags      	
			this.activity.dragStarted = false;
			this.activity.longPressed = false;
			// Defers the button press to onDrag, so onDown itself sends nothing.
			this.activity.pressPending = true;
			if (this.activity.mouseMode && this.activity.cursorView != null)
			{      		
				float gridCursorX = this.activity.cursorView.getCursorX();
				float gridCursorY = this.activity.cursorView.getCursorY();
				
				// In mouse mode the start is the cursor point, not the finger.
				this.touchStartX = gridCursorX;
				this.touchStartY = gridCursorY;

				if (this.activity.gestureTracker != null)
				{
					this.activity.gestureTracker.onDown(gridCursorX, gridCursorY);
				}
				
				// mouseX and mouseY are also used by onLongPress in touch mode.
				this.activity.mouseX = (int)((gridCursorX + this.activity.sessionView.getScrollX()) / activity.zoomScale + 0.5F);
				this.activity.mouseY = (int)((gridCursorY + this.activity.sessionView.getScrollY()) / activity.zoomScale + 0.5F);
			}
			else
			{
				if (this.activity.gestureTracker != null)
				{
					this.activity.gestureTracker.onDown(x - this.activity.sessionView.getScrollX(), y - this.activity.sessionView.getScrollY());
				}
				
				this.touchStartX = x;
				this.touchStartY = y;

				this.activity.mouseX = (int) (x / this.activity.zoomScale + 0.5F);
				this.activity.mouseY = (int) (y / this.activity.zoomScale + 0.5F);
			}
        }
    }

    @Override
    public final void onKeyboardRequest()
    {
        if (!this.activity.sideMenuShown)
        {
        	this.activity.showSoftKeyboard();
            // contentView must be set before KeyboardLayoutListener runs, because the listener
            // reads it.
            this.activity.contentView = this.activity.contentFrame.getChildAt(0);
            this.activity.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));
        }
    }

    @Override
    public final void onUp(float x, float y)
    {
        if (!this.activity.sideMenuShown)
        {
        	this.activity.pressPending = false;
			if (this.activity.mouseMode && this.activity.cursorView != null)
			{
				float gridCursorX = this.activity.cursorView.getCursorX();
				float gridCursorY = this.activity.cursorView.getCursorY();

				if (this.activity.gestureTracker != null)
				{
					// onDragStart is forced when no drag happened, so onDragEnd always follows a
					// start.
					if (!this.activity.dragStarted)
					{
						this.activity.gestureTracker.onDragStart();
  	            		this.activity.dragStarted = true;
					}
					
	  	        	this.activity.gestureTracker.onDragEnd();
					this.activity.mouseX = (int)((gridCursorX + this.activity.sessionView.getScrollX()) / activity.zoomScale + 0.5F);
					this.activity.mouseY = (int)((gridCursorY + this.activity.sessionView.getScrollY()) / activity.zoomScale + 0.5F);
					// The release goes to the cursor point; in touch mode it goes to the lift
					// point.
					this.activity.mouseController.processMouseEvent(this.activity.releaseFlag, 1, this.activity.mouseX, this.activity.mouseY, 0);
			    }
			}
			else
			{
				if (this.activity.gestureTracker != null)
				{
					if (!this.activity.dragStarted)
					{
						this.activity.gestureTracker.onDragStart();
		            	this.activity.dragStarted = true;
					}

		            this.activity.gestureTracker.onDragEnd();
					this.activity.mouseX = (int) (x / this.activity.zoomScale + 0.5F);
					this.activity.mouseY = (int) (y / this.activity.zoomScale + 0.5F);
					this.activity.mouseController.processMouseEvent(this.activity.releaseFlag, 1, this.activity.mouseX, this.activity.mouseY, 0);
				}
			}
        }
    }

    @Override
    public final boolean isDirectTouch()
    {
        return this.activity.directTouch;
    }

    @Override
    public final void onPanelDismiss()
    {
        if (this.activity.panelShown)
        {
            this.activity.setPanelShown(false);
        }
    }

    @Override
    public final void onMenuOpen()
    {
        if (this.activity.menuCallback != null)
        {
            this.activity.menuCallback.onMenuShown();
        }
        // SessionHandler handles code 11 by refreshing the menu adapter.
        Message message = new Message();
        message.what = 11;
        if (this.activity.uiHandler != null)
        {
            this.activity.uiHandler.sendMessage(message);
        }
        // A step of +50 slides toward maxLeftMargin; the task sets sideMenuShown again when it
        // finishes, but setting it here stops gestures at once.
        new LayoutSlideTask(this.activity).execute(new Integer[]{50});
        this.activity.sideMenuShown = true;
    }

    @Override
    public final void onMenuClose()
    {
        // Refreshed directly here, so menuAdapter must be set.
        this.activity.menuAdapter.notifyDataSetChanged();
        new LayoutSlideTask(this.activity).execute(new Integer[]{-50});
        this.activity.sessionView.menuDragging = false;
        this.activity.sideMenuShown = false;
    }

    @Override
    public final boolean isZoomAllowed()
    {
        return this.activity.zoomAllowed;
    }

    @Override
    public final void onLongPress()
    {
        if (!this.activity.sideMenuShown && this.activity.gestureTracker != null)
        {
        	this.activity.gestureTracker.onLongPress(this.activity.gestureTracker.lastX, this.activity.gestureTracker.lastY);
            // Marking the drag started and the long press stops onDrag from extending the trail
            // and stops onUp from calling onDragStart; clearing pressPending keeps onDrag from
            // sending the left press.
            this.activity.dragStarted = true;
            this.activity.longPressed = true;
            this.activity.pressPending = false;
            if (this.activity.mouseMode)
            {
            	int cursorX = this.activity.cursorView.getCursorX();
            	int cursorY = this.activity.cursorView.getCursorY();
            	this.activity.mouseController.rightClick((int)((cursorX + this.activity.sessionView.getScrollX()) / this.activity.zoomScale + 0.5F), (int)((cursorY + this.activity.sessionView.getScrollY()) / this.activity.zoomScale + 0.5F));
            }
            else
            {
                // Touch mode moves to the position from onDown or the last drag before it
                // right-clicks.
                this.activity.mouseController.processMouseEvent(this.activity.moveFlag, 1, this.activity.mouseX, this.activity.mouseY, 0);
                this.activity.mouseController.rightClick(this.activity.mouseX, this.activity.mouseY);
            }
        }
    }

}
