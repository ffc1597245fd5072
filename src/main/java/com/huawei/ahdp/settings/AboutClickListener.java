package com.huawei.ahdp.settings;

import android.preference.Preference;

/**
 * Opens the about page from the settings screen and consumes the click.
 */
final class AboutClickListener implements Preference.OnPreferenceClickListener
{
    private UserIntSettings settings;

    AboutClickListener(UserIntSettings settings)
    {
        this.settings = settings;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        UserIntSettings.showAbout(settings);
        return true;
    }
}
