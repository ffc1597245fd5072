package com.huawei.ahdp.session;

import com.huawei.ahdp.model.SessionState;

/**
 * Sends mouse input to the session. Positions are in session pixels; actions are the engine's
 * codes (SessionActivity's MOUSE_* values).
 */
final class MouseController
{
    void processMouseEvent(int action, int device, int x, int y, int wheel)
    {
        // device names the pointing device (1, the touch screen); the engine takes the action,
        // the position and the wheel delta.
        SessionState.getInstance().processMouseEvent(action, x, y, wheel, 0);
    }

    private void click(int down, int up, int x, int y)
    {
        processMouseEvent(SessionActivity.MOUSE_MOVE, 1, x, y, 0);
        processMouseEvent(down, 1, x, y, 0);
        processMouseEvent(up, 1, x, y, 0);
    }

    void leftSingleClick(int x, int y)
    {
        click(SessionActivity.MOUSE_LEFT_DOWN, SessionActivity.MOUSE_LEFT_UP, x, y);
    }

    /**
     * The first tap of a double tap has clicked already, as GestureDetector reports it at once; the
     * second click follows.
     */
    void leftDoubleClick(int x, int y)
    {
        leftSingleClick(x, y);
    }

    void rightClick(int x, int y)
    {
        click(SessionActivity.MOUSE_RIGHT_DOWN, SessionActivity.MOUSE_RIGHT_UP, x, y);
    }
}
