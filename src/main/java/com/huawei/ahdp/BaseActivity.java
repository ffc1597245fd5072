package com.huawei.ahdp;

import android.app.Activity;

/**
 * The common base of the app's own screens.
 */
public class BaseActivity extends Activity
{
}
