package com.huawei.ahdp.session;

/**
 * Holds a position starting at (0, 0).
 */
final class CursorPosition
{
    public int posX;
    public int posY;
    
    CursorPosition()
    {
        this.posX = 0;
        this.posY = 0;
    }
}
