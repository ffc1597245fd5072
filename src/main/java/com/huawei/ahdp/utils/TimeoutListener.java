package com.huawei.ahdp.utils;

/**
 * Told by TimeoutTimer when its time has passed; type is the value the timer was made with.
 */
public interface TimeoutListener
{
    void onTimeOut(int type);
}
