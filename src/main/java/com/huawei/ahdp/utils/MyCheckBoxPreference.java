package com.huawei.ahdp.utils;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/**
 * The check box preference of the settings screen's auto screen lock.
 */
public class MyCheckBoxPreference extends CheckBoxPreference
{
    public MyCheckBoxPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
