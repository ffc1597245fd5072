package com.huawei.ahdp.session;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;

import com.huawei.ahdp.LauncherSteps;
import com.huawei.ahdp.stubs.ShadowLibHDP;
import com.huawei.ahdp.stubs.ShadowSessionState;

import org.junit.Before;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the session screen as the launcher does, with the engine stand-in answering.
 */
abstract class SessionTestBase
{
    ActivityController<SessionActivity> controller;
    SessionActivity activity;

    @Before
    public void resetEngine()
    {
        ShadowLibHDP.reset();
        ShadowSessionState.reset();
    }

    /** Waits for the engine stand-in to record a call, then runs the UI thread's messages. */
    static void waitFor(String call) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 5000;
        while (!ShadowLibHDP.names().contains(call) && System.currentTimeMillis() < end)
        {
            Thread.sleep(10);
        }
        assertTrue(call + " in " + ShadowLibHDP.names(), ShadowLibHDP.names().contains(call));
        ShadowLooper.idleMainLooper();
    }

    SessionActivity open(String password) throws InterruptedException
    {
        controller = Robolectric.buildActivity(SessionActivity.class,
                LauncherSteps.tapConnection("10.0.0.5", "alice", password, "corp")).setup();
        activity = controller.get();
        waitFor("hdp_connect");
        if (!password.isEmpty())
        {
            waitFor("hdp_start");
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.surfaceView).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
            {
                callback.surfaceCreated(holder);
            }
        }
        return activity;
    }

    /** The arguments of each recorded call of that name, as text. */
    static List<String> args(String name)
    {
        List<String> found = new ArrayList<String>();
        for (ShadowLibHDP.Call call : ShadowLibHDP.calls())
        {
            if (call.name.equals(name))
            {
                String text = java.util.Arrays.deepToString(call.args);
                found.add(text.substring(1, text.length() - 1));
            }
        }
        return found;
    }
}
