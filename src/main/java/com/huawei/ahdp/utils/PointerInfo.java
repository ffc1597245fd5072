package com.huawei.ahdp.utils;

/**
 * One pointer of a MultiTouchTracker snapshot: its id, its flags and its position in view pixels.
 */
public final class PointerInfo
{
    public int id;
    public int pointFlag;
    public int x;
    public int y;

    public PointerInfo(int id, int flag, int x, int y)
    {
        this.id = id;
        this.pointFlag = flag;
        this.x = x;
        this.y = y;
    }
}
