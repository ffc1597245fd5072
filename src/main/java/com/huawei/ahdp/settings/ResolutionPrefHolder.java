package com.huawei.ahdp.settings;

import android.preference.ListPreference;

/**
 * The settings screen's resolution list and its index in resolution_values_str (setting 6).
 */
final class ResolutionPrefHolder
{
    ListPreference resolutionList = null;
    int resolutionIndex = 0;
}
