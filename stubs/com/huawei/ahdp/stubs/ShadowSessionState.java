package com.huawei.ahdp.stubs;

import com.huawei.ahdp.model.SessionState;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for loading the engine's ten native libraries, which can't be had: SessionState's
 * constructor loads nothing. reset() forgets the process-wide session, for a test's start.
 */
@Implements(SessionState.class)
public class ShadowSessionState
{
    @Implementation
    protected void __constructor__()
    {
    }

    public static void reset()
    {
        ReflectionHelpers.setStaticField(SessionState.class, "sessionInstance", null);
    }
}
