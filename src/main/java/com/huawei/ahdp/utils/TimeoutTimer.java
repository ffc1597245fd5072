/*
 * Posts itself to a main-looper Handler, so the listener runs on the main thread whichever thread
 * calls start.
 */
package com.huawei.ahdp.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls its listener timeoutMs after start, on the main thread, and again every timeoutMs when it
 * repeats, until stop.
 */
public final class TimeoutTimer implements Runnable
{
    private final TimeoutListener listener;
    private final int timeoutMs;
    private final int type;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running = false;
    private boolean repeat = false;

    public TimeoutTimer(TimeoutListener listener, int timeoutMs, int type)
    {
        this.listener = listener;
        this.timeoutMs = timeoutMs;
        this.type = type;
    }

    public void start(boolean repeat)
    {
        // Stopping first means a second start restarts the delay rather than leaving two posts
        // queued.
        stop();
        this.repeat = repeat;
        running = true;
        handler.postDelayed(this, timeoutMs);
    }

    public void stop()
    {
        running = false;
        handler.removeCallbacks(this);
    }

    public boolean isRunning()
    {
        return running;
    }

    @Override
    public void run()
    {
        // The flag and the next post are set before the listener runs, so a one-shot timer reads
        // as not running inside onTimeOut, and a stop() there cancels the repeat.
        running = repeat;
        if (repeat)
        {
            handler.postDelayed(this, timeoutMs);
        }
        listener.onTimeOut(type);
    }
}
