/*
 * Pairs each preference widget with the integer value it stands for. Every field starts at 0 or
 * null until the settings screen fills it.
 */
package com.huawei.ahdp.settings;

import android.preference.CheckBoxPreference;

import com.huawei.ahdp.utils.MyCheckBoxPreference;
import com.huawei.ahdp.utils.SeekBarPreference;

/**
 * The settings screen's other preferences and their values, 1 for on.
 */
final class GeneralPrefHolder
{
    int bgRun = 0;
    CheckBoxPreference bgRunBox = null;
    int autoLock = 0;
    MyCheckBoxPreference autoLockBox = null;
    int unicodeInput = 0;
    CheckBoxPreference unicodeBox = null;
    CheckBoxPreference serverCursorBox = null;
    CheckBoxPreference serverGestureBox = null;
    SeekBarPreference cursorSeekBar = null;
    int cursorSize = 0;
    int serverCursor = 0;
    int serverGesture = 0;
}
