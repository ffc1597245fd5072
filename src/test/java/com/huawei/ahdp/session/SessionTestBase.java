package com.huawei.ahdp.session;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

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
import java.util.concurrent.TimeUnit;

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

    /** A finger at that point of the window, given to the window as the screen gives it. */
    void touchAt(int action, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Where the middle of the view is drawn in the window, once the screen is laid out. */
    static float[] middle(View view)
    {
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    void tapOn(View view)
    {
        float[] at = middle(view);
        touchAt(MotionEvent.ACTION_DOWN, at[0], at[1]);
        touchAt(MotionEvent.ACTION_UP, at[0], at[1]);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /** Opens the floating button's menu and touches its item of that index. */
    void menuItem(int index)
    {
        tapOn(activity.floatButton);
        tapOn(activity.floatMenu.getItems().get(index).view);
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
