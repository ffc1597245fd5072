/*
 * Builds an email that carries the zipped log and hands it to the first installed app whose
 * package or class name contains the filter keyword. It expects the archive written by the zip
 * step to exist as log.zip in a folder on external storage. It stores that File on the helper
 * screen and stops with a log line if the file is absent. Device details are appended to the body.
 * Message 2001 reaches the helper screen's handler when no listed app matches.
 */
package com.huawei.ahdp.settings;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.util.Log;

import com.huawei.ahdp.service.LibHDP;
import com.huawei.ctworkspace.R;

import java.io.File;
import java.util.List;

final class EmailLogRunnable implements Runnable
{
    private HelperActivity activity;
    private String filterKeyword;
    
    EmailLogRunnable(HelperActivity activity, String filterKeyword)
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
        if (LibHDP.isDefaultClient() || LibHDP.isSSLClient())
        {
            recipient = new String[] {"support@mail.example"};
            subject = activity.getString(R.string.email_log_title);
            body = activity.getString(R.string.email_log_content);
        }
        else
        {
            // Customized builds send with an empty recipient list and use their own log strings.
            recipient = new String[0];
            subject = activity.getString(R.string.email_log_title_customized);
            body = activity.getString(R.string.email_log_content_customized);
        }

        String type = activity.getString(R.string.email_device_type) + "Android";
        String model = activity.getString(R.string.email_device_model) + Build.MODEL;
        String version = activity.getString(R.string.email_device_version) + Build.VERSION.RELEASE;
        String appVersion = activity.getString(R.string.email_app_version) 
                + LibHDP.getAppVersionName(activity.context);
        
        // Five newlines leave space above the device type, model, OS release and app version
        // lines.
        body = body + "\n\n\n\n\n" + type + "\n" + model + "\n" + version + "\n" + appVersion;
        
        String logFolder = Environment.getExternalStorageDirectory() + "/FusionAccess";
        
        // The path must agree with the archive written by ZipLogRunnable. The File is stored on
        // the activity before the existence check, so it is set even when the method returns
        // early.
        activity.logFile = new File(logFolder + "/log.zip");
        if (!activity.logFile.exists())
        {
            Log.e("HelperActivity", "Email Log don't exist");
            return;
        }
        // get all require activity.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("application/octet-stream");
        
        List<ResolveInfo> resolveInfo = 
                activity.getPackageManager().queryIntentActivities(emailIntent, 0);
        if(!resolveInfo.isEmpty())
        {
            boolean selected = false;
            for (ResolveInfo info : resolveInfo)
            {
                // Names are lowercased, so only a lowercase keyword can match. The first match
                // gets the extras and pins the package.
                if (info.activityInfo.packageName.toLowerCase().contains(filterKeyword)
                        || info.activityInfo.name.toLowerCase().contains(filterKeyword))
                {
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, recipient);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                    // The attachment is a file Uri pointing at the archive on external storage.
                    emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(activity.logFile));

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
                // 2001 reports that apps answered the send intent but none matched the keyword; an
                // empty query result sends nothing.
                msg.what = 2001;
                activity.handler.sendMessage(msg);
            }
        }
    }
}
