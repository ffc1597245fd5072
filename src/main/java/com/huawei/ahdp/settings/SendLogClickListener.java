package com.huawei.ahdp.settings;

import android.os.Message;
import android.preference.Preference;

final class SendLogClickListener implements Preference.OnPreferenceClickListener
{
    private HelperActivity activity;
    
    SendLogClickListener(HelperActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        activity.showProgress();
        // The flag is set before zipLog runs, so the zip step can already see that it was
        // requested.
        HelperActivity.zipRequested = true;

        // Runs on a thread of its own, so the click callback returns and the progress indicator is
        // drawn. The indicator stays up until the result has been posted.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                boolean result = activity.zipLog();
                HelperActivity.setZipResult(activity, result);

                Message msg = new Message();
                // 2002: zip done, 2003: zip failed
                if (result)
                {
                    msg.what = 2002;
                }
                else
                {
                    msg.what = 2003;
                }

                activity.handler.sendMessage(msg);
                activity.dismissProgress();
            }
        }).start();
        
        return true;
    }
}
