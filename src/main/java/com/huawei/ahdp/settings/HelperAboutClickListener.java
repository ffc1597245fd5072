/*
 * Preference click handler that opens the about page through the helper screen's static showAbout
 * and reports the click as handled.
 */
package com.huawei.ahdp.settings;

import android.preference.Preference;

final class HelperAboutClickListener implements Preference.OnPreferenceClickListener
{
    private HelperActivity activity;
    
    HelperAboutClickListener(HelperActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        HelperActivity.showAbout(activity);
        
        return true;
    }
}
