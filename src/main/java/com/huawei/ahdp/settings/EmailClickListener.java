/*
 * Preference click handler that passes the helper screen and the keyword "email" to its static
 * sendEmail routine and reports the click as handled.
 */
package com.huawei.ahdp.settings;

import android.preference.Preference;

final class EmailClickListener implements Preference.OnPreferenceClickListener
{
    private HelperActivity activity;
    
    EmailClickListener(HelperActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        HelperActivity.sendEmail(activity, "email");

        return true;
    }
}
