package com.huawei.ahdp.settings;

import android.preference.Preference;

/**
 * Clears the web cache from the settings screen and consumes the click.
 */
final class ClearWebCacheListener implements Preference.OnPreferenceClickListener
{
    private UserIntSettings settings;

    ClearWebCacheListener(UserIntSettings settings)
    {
        this.settings = settings;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        settings.clearWebCache();
        return true;
    }
}
