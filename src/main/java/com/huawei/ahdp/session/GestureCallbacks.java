package com.huawei.ahdp.session;

/**
 * Session-level gestures: the side menu (open, slide, close), the touchpad cursor, the right click
 * of mouse mode, the soft keyboard and the dismissal of a shown panel.
 */
interface GestureCallbacks
{
    void onMenuOpen();
    void onMenuSlide(int x);
    void onMenuClose();
    void onCursorMove(int distanceX, int distanceY, long timeInterval);
    void onRightClick();
    void onKeyboardRequest();
    void onPanelDismiss();
}
