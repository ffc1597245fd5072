/*
 * Shows a single centred text view, built in code with no layout resource: the app name on the
 * first line and, on the second, the version string filled from LibHDP.getAppVersionName.
 */
package com.huawei.ahdp;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.huawei.ahdp.service.LibHDP;
import com.huawei.ctworkspace.R;

/**
 * The about page: the app's name and version.
 */
public class AboutActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(getString(R.string.app_name) + "\n" + getString(R.string.about_version, LibHDP.getAppVersionName(this)));
        setContentView(text);
    }
}
