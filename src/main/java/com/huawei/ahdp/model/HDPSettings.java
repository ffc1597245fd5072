/*
 * Holds one process-wide settings object: fourteen integer settings in an array that the engine
 * reads through nativeSettings, and an ordered list of extend-key indices into EXTEND_KEY_NAMES.
 * loadSettings fills both from shared preferences, falling back to the default for each value not
 * stored. saveSettings writes them back as user_int_0 to user_int_13 plus one comma-separated key
 * string. The constructor starts from the defaults, so anything read before loadSettings gets the
 * default values.
 */
package com.huawei.ahdp.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * The user's settings, kept in the shared preferences "HDPSettings": the user int settings by
 * index (0 audio, 1 background run, 6 resolution, 9 auto screen lock, 10 Unicode input, 11 cursor
 * size, 12 mouse to touch, 13 gesture to mouse) and the chosen extend keys (indices 0..30).
 */
public final class HDPSettings
{
    private static final String PREFS = "HDPSettings";
    /**
     * Index 0 defaults to 1, index 11 to 50 and the rest to 0. The array length also sets how many
     * values loadSettings and saveSettings handle.
     */
    private static final int[] DEFAULT_USER_SETTINGS = {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 50, 0, 0};
    /**
     * These are indices into EXTEND_KEY_NAMES: 0 Ctrl, 2 Alt, 3 Shift, 4 Esc, 1 Tab, 28
     * Ctrl+Alt+Del, kept in this order.
     */
    private static final String DEFAULT_EXTEND_KEYS = "0,2,3,4,1,28";
    private static final String[] EXTEND_KEY_NAMES = {"Ctrl", "Tab", "Alt", "Shift", "Esc", "Win", "Del", "Home",
            "End", "PgUp", "PgDn", "Up", "Down", "Left", "Right", "Ins", "F1", "F2", "F3", "F4", "F5", "F6", "F7", "F8",
            "F9", "F10", "F11", "F12", "Ctrl+Alt+Del", "PrtSc", "Enter"};

    private static HDPSettings instance = null;

    /** The settings as the engine takes them; LibHDP.newInstance hands them over. */
    public final NativeSettings nativeSettings = new NativeSettings();
    public ArrayList<Integer> extendKeyList = new ArrayList<Integer>();

    public static final class NativeSettings
    {
        /**
         * A clone, so setUserIntSetting never changes the defaults that loadSettings falls back
         * on.
         */
        public final int[] userIntSettings = DEFAULT_USER_SETTINGS.clone();
    }

    private HDPSettings()
    {
        setExtendKeys(DEFAULT_EXTEND_KEYS);
    }

    /**
     * Synchronized, so threads that call it at the same time still get one shared object.
     */
    public static synchronized HDPSettings getInstance()
    {
        if (instance == null)
        {
            instance = new HDPSettings();
        }
        return instance;
    }

    public int getUserIntSetting(int index)
    {
        // There is no range check; an index outside 0 to 13 throws ArrayIndexOutOfBoundsException.
        return nativeSettings.userIntSettings[index];
    }

    public void setUserIntSetting(int index, int value)
    {
        nativeSettings.userIntSettings[index] = value;
    }

    public String getExtendKeyName(int key)
    {
        // Keys run from 0 to 30; any other value throws.
        return EXTEND_KEY_NAMES[key];
    }

    private void setExtendKeys(String keys)
    {
        extendKeyList.clear();
        for (String key : keys.split(","))
        {
            // Empty pieces are skipped, so an empty string gives an empty list; a piece that is
            // not a number makes Integer.valueOf throw.
            if (!key.isEmpty())
            {
                extendKeyList.add(Integer.valueOf(key));
            }
        }
    }

    /** Values never saved keep their defaults. */
    public void loadSettings(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (int i = 0; i < DEFAULT_USER_SETTINGS.length; i++)
        {
            setUserIntSetting(i, prefs.getInt("user_int_" + i, DEFAULT_USER_SETTINGS[i]));
        }
        setExtendKeys(prefs.getString("extend_keys", DEFAULT_EXTEND_KEYS));
    }

    public void saveSettings(Context context)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        for (int i = 0; i < DEFAULT_USER_SETTINGS.length; i++)
        {
            editor.putInt("user_int_" + i, getUserIntSetting(i));
        }
        StringBuilder keys = new StringBuilder();
        for (Integer key : extendKeyList)
        {
            // A comma goes only between keys, so [0, 2] becomes "0,2". An empty list is saved as
            // "", which loads back as an empty list rather than the defaults.
            keys.append(keys.length() > 0 ? "," : "").append(key);
        }
        editor.putString("extend_keys", keys.toString()).apply();
    }
}
