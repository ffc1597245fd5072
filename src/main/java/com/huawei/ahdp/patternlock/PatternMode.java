package com.huawei.ahdp.patternlock;

/**
 * What LockPatternActivity does with a drawn pattern; intent extra value 0, 1 and 2.
 */
public enum PatternMode
{
    CreatePattern,
    ModifyPattern,
    ClearPattern
}
