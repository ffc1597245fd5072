package com.huawei.ahdp.session;

/**
 * Holds a position starting at (0, 0); the activity argument is not kept.
 */
final class CursorPosition
{
    public int posX;
    public int posY;
    
    private CursorPosition(SessionActivity session)
    {
        this.posX = 0;
        this.posY = 0;
    }

    CursorPosition(SessionActivity session, byte b)
    {
        this(session);
    }
}
