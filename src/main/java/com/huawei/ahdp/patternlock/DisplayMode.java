package com.huawei.ahdp.patternlock;

/**
 * How LockPatternView shows the drawn pattern: as drawn, or marked wrong.
 */
public enum DisplayMode
{
    Correct,
    Wrong
}
