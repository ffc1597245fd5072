package com.huawei.ahdp.utils;

import android.content.res.Resources;

public final class DeviceTypeUtils
{
    private DeviceTypeUtils()
    {
    }

    /** A tablet has a smallest screen width of 600 dp or more. */
    public static boolean isTablet()
    {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
