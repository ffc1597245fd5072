/*
 * Preference click handler that shows the helper screen's progress indicator and then asks that
 * screen to clear its cache.
 */
package com.huawei.ahdp.settings;

import android.preference.Preference;

final class ClearCacheClickListener implements Preference.OnPreferenceClickListener
{
    private HelperActivity activity;
    
    ClearCacheClickListener(HelperActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        activity.showProgress();
        HelperActivity.clearCache(activity);
        
        // Returning true tells the preference framework the click was handled.
        return true;
    }
}
