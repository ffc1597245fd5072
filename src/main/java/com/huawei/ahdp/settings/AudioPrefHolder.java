package com.huawei.ahdp.settings;

import android.preference.CheckBoxPreference;

/**
 * The settings screen's audio box and its value (setting 0).
 */
final class AudioPrefHolder
{
    int audioEnable = 0;
    CheckBoxPreference audioBox = null;
}
