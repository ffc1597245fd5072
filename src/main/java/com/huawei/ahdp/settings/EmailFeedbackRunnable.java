/*
 * Builds a feedback email and hands it to the first installed app whose package or class name
 * contains the filter keyword. The recipient, subject and body depend on which client build LibHDP
 * reports. A block with device type, model, OS release and app version is appended to the body.
 * When apps answer the send intent but none matches the keyword, message 2001 goes to the helper
 * screen's handler instead; when no app answers at all, nothing happens.
 */
package com.huawei.ahdp.settings;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Message;

import com.huawei.ahdp.service.LibHDP;
import com.huawei.ctworkspace.R;

import java.util.List;

final class EmailFeedbackRunnable implements Runnable
{
    private HelperActivity activity;
    private String filterKeyword;
    
    EmailFeedbackRunnable(HelperActivity activity, String filterKeyword)
    {
        this.activity = activity;
        this.filterKeyword = filterKeyword;
    }
    
    @Override
    public final void run()
    {
        String[] recipient = null;
        String subject = "";
        String body = "";
        // The default and SSL builds share one fixed support recipient and the plain feedback
        // strings.
        if (LibHDP.isDefaultClient() || LibHDP.isSSLClient())
        {
            recipient = new String[] {"support@mail.example"};
            subject = activity.getString(R.string.email_feedback_title);
            body = activity.getString(R.string.email_feedback_content);
        }
        else
        {
            // Stays empty when none of the three other client checks hold, so the subject and body
            // then join their two halves with nothing in between.
            String strName = "";

            if (LibHDP.isChinaLifeClient())
            {
                strName = activity.getString(R.string.chinalife_name);
            }
            else if (LibHDP.isTelecomClient())
            {
                strName = activity.getString(R.string.dianxin_name);
            }
            else if (LibHDP.isUnicomClient())
            {
                strName = activity.getString(R.string.liantong_name);
            }
            
            recipient = new String[] {""};
            subject = activity.getString(R.string.email_feedback_title1)
                    + strName + activity.getString(R.string.email_feedback_title2);
            body = activity.getString(R.string.email_feedback_content1)
                    + strName + activity.getString(R.string.email_feedback_content2);
        }
        
        String type = activity.getString(R.string.email_device_type) + "Android";
        String model = activity.getString(R.string.email_device_model) + Build.MODEL;
        String version = activity.getString(R.string.email_device_version) + Build.VERSION.RELEASE;
        String appVersion = activity.getString(R.string.email_app_version) 
                + LibHDP.getAppVersionName(activity.context);
        
        // Five newlines leave blank space above the device details, which follow one per line.
        body = body + "\n\n\n\n\n" + type + "\n" + model + "\n" + version + "\n" + appVersion;
        
        // get all require activity.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The query lists every activity that accepts ACTION_SEND with this generic type; the loop
        // below narrows that list by name.
        emailIntent.setType("application/octet-stream");
        
        List<ResolveInfo> resolveInfo = 
            activity.getPackageManager().queryIntentActivities(emailIntent, 0);
        
        if(!resolveInfo.isEmpty())
        {
            boolean selected = false;
            for (ResolveInfo info : resolveInfo)
            {
                // Both names are lowercased before the test, so only a lowercase keyword can
                // match. The first hit receives the extras, and its package pins the intent to
                // that app before the chooser is shown.
                if (info.activityInfo.packageName.toLowerCase()
                        .contains(filterKeyword) 
                        || info.activityInfo.name.toLowerCase().contains(filterKeyword))
                {
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, recipient);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                    emailIntent.setPackage(info.activityInfo.packageName);

                    selected = true;
                    break;
                }
            }
            
            if (selected)
            {
                activity.startActivity(Intent
                        .createChooser(emailIntent, "Select"));
            }
            else
            {
                // 2001: no mail app found
                Message msg = new Message();
                // The handler decides what 2001 shows; this runnable only reports that no listed
                // app matched.
                msg.what = 2001;
                activity.handler.sendMessage(msg);
            }
        }
    }
}
