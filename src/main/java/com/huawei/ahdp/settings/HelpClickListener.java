package com.huawei.ahdp.settings;

import android.preference.Preference;

/**
 * Opens the help page from the settings screen and consumes the click.
 */
final class HelpClickListener implements Preference.OnPreferenceClickListener
{
    private UserIntSettings settings;

    HelpClickListener(UserIntSettings settings)
    {
        this.settings = settings;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        UserIntSettings.showHelp(settings);
        return true;
    }
}
