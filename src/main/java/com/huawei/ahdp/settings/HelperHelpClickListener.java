/*
 * Preference click handler that opens help through the helper screen's static showHelp and reports
 * the click as handled.
 */
package com.huawei.ahdp.settings;

import android.preference.Preference;

final class HelperHelpClickListener implements Preference.OnPreferenceClickListener
{
    private HelperActivity activity;
    
    HelperHelpClickListener(HelperActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        HelperActivity.showHelp(activity);
        
        return true;
    }
}
