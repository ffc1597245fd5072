/*
 * Zips the app's log folder on external storage into log.zip inside a second folder there,
 * creating that folder first if it is missing. On failure it dismisses the helper screen's
 * progress indicator and prints the exception.
 */
package com.huawei.ahdp.settings;

import android.os.Environment;

import com.huawei.ahdp.utils.ZipUtils;

import java.io.File;

final class ZipLogRunnable implements Runnable
{
    private HelperActivity activity;
    
    ZipLogRunnable(HelperActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void run()
    {
        String srcFileStr = Environment.getExternalStorageDirectory() + "/Hdplog";
        
        String desFileStr = Environment.getExternalStorageDirectory() + "/FusionAccess";
        File file = new File(desFileStr);
        
        if (!file.exists())
        {
            file.mkdir();
        }
        
        desFileStr = desFileStr + "/log.zip";
        
        try
        {
            ZipUtils.zip(srcFileStr, desFileStr);
        }
        catch (Exception e)
        {
            // Only the failure path touches the progress indicator; on success it is left as it
            // is.
            activity.dismissProgress();
            e.printStackTrace();
        }
    }
}
