package com.huawei.ahdp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

/**
 * Steps through the launcher for tests of other packages.
 */
public final class LauncherSteps
{
    private LauncherSteps()
    {
    }

    /** Saves a connection in the launcher and taps it; returns the intent that the launcher started. */
    public static Intent tapConnection(String server, String user, String password, String domain)
    {
        MainActivity launcher = MainActivityTest.launch();
        MainActivityTest.add(launcher, "desk", server, user, password, domain);
        launcher.listView.performItemClick(MainActivityTest.row(launcher, 0), 0, 0);
        return shadowOf(launcher).getNextStartedActivity();
    }
}
