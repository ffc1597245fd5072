/*
 * Callbacks DraggableActionButton uses with its top-left position and size to report and limit
 * dragging.
 */
package com.huawei.ahdp.utils;

public interface FloatingDragListener
{
	public void onDragStart(int x, int y);
	public void onDragEnd(int x, int y);
	public boolean isDragLocked();
	public int constrainDrag(int x, int y, int width, int height);
}
