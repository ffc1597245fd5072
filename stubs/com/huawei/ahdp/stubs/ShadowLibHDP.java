/*
 * Swaps LibHDP's native methods for static Java ones under Robolectric: each logs its name and
 * arguments, and connect, start, stop and resolution changes call LibHDP's callbacks at once on
 * the caller's thread, before returning. The log, handle counter, size and credential flag are
 * statics kept across tests, so a test relies on reset() to start clean, and callbacks see the
 * size and credentials set by the latest calls.
 */
package com.huawei.ahdp.stubs;

import android.graphics.Bitmap;
import android.view.Surface;

import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.service.LibHDP;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the display-protocol engine behind LibHDP's native methods, which can't be had. It
 * is plain: hdp_new gives a new non-zero handle; hdp_connect answers onConnection with 0 when the
 * server, user and password it was given are not empty, and with CONNECT_REFUSED otherwise;
 * hdp_start answers onStart and onCreateMainSurface with the size of hdp_set_display_info (1280x720
 * before any); hdp_stop answers onClose; hdp_change_resolution answers a new onCreateMainSurface;
 * calls that return a boolean return true. It draws nothing and talks to no server. Every call is
 * recorded with its arguments, in order (calls()). Events the engine starts on its own are raised
 * with raise(), which calls LibHDP's private callback as the engine does.
 */
@Implements(LibHDP.class)
public class ShadowLibHDP
{
    public static final int CONNECT_REFUSED = 1;

    /** One recorded native call. */
    public static final class Call
    {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args)
        {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString()
        {
            return name + Arrays.deepToString(args);
        }
    }

    private static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    private static int nextHandle = 1;
    private static int width = 1280;
    private static int height = 720;
    private static boolean credentialsGiven = false;

    /** Forgets the record and the engine's state, for a test's start. */
    public static void reset()
    {
        calls.clear();
        nextHandle = 1;
        width = 1280;
        height = 720;
        credentialsGiven = false;
    }

    public static List<Call> calls()
    {
        synchronized (calls)
        {
            return new ArrayList<Call>(calls);
        }
    }

    /** The names of the recorded calls, in order. */
    public static List<String> names()
    {
        List<String> names = new ArrayList<String>();
        for (Call call : calls())
        {
            names.add(call.name);
        }
        return names;
    }

    /** Calls LibHDP's private static callback of that name, as the engine does. */
    public static void raise(String callback, Object... args)
    {
        for (Method method : LibHDP.class.getDeclaredMethods())
        {
            if (method.getName().equals(callback))
            {
                try
                {
                    method.setAccessible(true);
                    method.invoke(null, args);
                    return;
                }
                catch (ReflectiveOperationException e)
                {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(callback);
    }

    private static void record(String name, Object... args)
    {
        calls.add(new Call(name, args));
    }

    private static boolean given(String value)
    {
        return value != null && !value.isEmpty();
    }

    @Implementation
    protected static int hdp_new(boolean isCanvas)
    {
        record("hdp_new", isCanvas);
        return nextHandle++;
    }

    @Implementation
    protected static void hdp_set_connection_info(int inst, String server, String user, String password, String domain)
    {
        record("hdp_set_connection_info", inst, server, user, password, domain);
        credentialsGiven = given(server) && given(user) && given(password);
    }

    @Implementation
    protected static void hdp_set_connection_info(int inst, int encPassLen, String encPassword)
    {
        record("hdp_set_connection_info", inst, encPassLen, encPassword);
        credentialsGiven = given(encPassword);
    }

    @Implementation
    protected static void hdp_connect(int inst)
    {
        record("hdp_connect", inst);
        raise("onConnection", inst, credentialsGiven ? 0 : CONNECT_REFUSED);
    }

    @Implementation
    protected static void hdp_set_display_info(int inst, int w, int h, double factor)
    {
        record("hdp_set_display_info", inst, w, h, factor);
        width = w;
        height = h;
    }

    @Implementation
    protected static void hdp_start(int inst)
    {
        record("hdp_start", inst);
        raise("onStart", inst, 0);
        raise("onCreateMainSurface", inst, width, height);
    }

    @Implementation
    protected static void hdp_stop(int inst)
    {
        record("hdp_stop", inst);
        raise("onClose", inst, 0);
    }

    @Implementation
    protected static void hdp_free(int inst)
    {
        record("hdp_free", inst);
    }

    @Implementation
    protected static boolean hdp_change_resolution(int inst, int w, int h)
    {
        record("hdp_change_resolution", inst, w, h);
        width = w;
        height = h;
        raise("onCreateMainSurface", inst, w, h);
        return true;
    }

    @Implementation
    protected static void hdp_setMainSurface(int inst, Surface surface)
    {
        record("hdp_setMainSurface", inst, surface);
    }

    @Implementation
    protected static void hdp_unsetMainSurface(int inst)
    {
        record("hdp_unsetMainSurface", inst);
    }

    @Implementation
    protected static void hdp_setClientInformation(int inst, String address, String sn, String deviceType, String version,
            String networkType)
    {
        record("hdp_setClientInformation", inst, address, sn, deviceType, version, networkType);
    }

    @Implementation
    protected static void hdp_notifyMouseMessage(int inst, int action, int x, int y, int button, int remoteState)
    {
        record("hdp_notifyMouseMessage", inst, action, x, y, button, remoteState);
    }

    @Implementation
    protected static void hdp_notifykeyboardMessage(int inst, int keyCode, int state)
    {
        record("hdp_notifykeyboardMessage", inst, keyCode, state);
    }

    @Implementation
    protected static void hdp_sendBackspace(int inst, int state)
    {
        record("hdp_sendBackspace", inst, state);
    }

    @Implementation
    protected static void hdp_insertUnicode(int inst, short keyCode, int state)
    {
        record("hdp_insertUnicode", inst, keyCode, state);
    }

    @Implementation
    protected static void hdp_sendCtrlAltDel(int inst)
    {
        record("hdp_sendCtrlAltDel", inst);
    }

    @Implementation
    protected static void hdp_startRailApp(int inst, String app)
    {
        record("hdp_startRailApp", inst, app);
    }

    @Implementation
    protected static boolean hdp_sendCameraList(int inst, int w, int h)
    {
        record("hdp_sendCameraList", inst, w, h);
        return true;
    }

    @Implementation
    protected static void hdp_sendCamerBuffer2Server(int inst, int finish, byte[] data)
    {
        record("hdp_sendCamerBuffer2Server", inst, finish, data == null ? null : data.clone());
    }

    @Implementation
    protected static void hdp_sendWindowStatusToServer(int inst, boolean active)
    {
        record("hdp_sendWindowStatusToServer", inst, active);
    }

    @Implementation
    protected static void hdp_clearLastBitmap()
    {
        record("hdp_clearLastBitmap");
    }

    @Implementation
    protected static void hdp_getCacheBitmap(int inst, Bitmap bitmap)
    {
        record("hdp_getCacheBitmap", inst, bitmap);
    }

    @Implementation
    protected static void hdp_setRailWindowActive(int inst, int windowId)
    {
        record("hdp_setRailWindowActive", inst, windowId);
    }

    @Implementation
    protected static void hdp_requestCaretinfo(int inst, int state)
    {
        record("hdp_requestCaretinfo", inst, state);
    }

    @Implementation
    protected static void hdp_injectTouchToServer(int inst, List touches, float scale)
    {
        record("hdp_injectTouchToServer", inst, new ArrayList<Object>(touches), scale);
    }

    @Implementation
    protected static void hdp_authUnlockAction(int inst, String user, String password, String domain, String token)
    {
        record("hdp_authUnlockAction", inst, user, password, domain, token);
    }

    @Implementation
    protected static void hdp_setHdpSettings(HDPSettings.NativeSettings settings)
    {
        record("hdp_setHdpSettings", settings.userIntSettings.clone());
    }

    @Implementation
    protected static void hdp_setNativeIp(String ip)
    {
        record("hdp_setNativeIp", ip);
    }

    @Implementation
    protected static void hdp_enableFps(int inst, boolean show)
    {
        record("hdp_enableFps", inst, show);
    }

    @Implementation
    protected static void hdp_getRunningAppList(int inst)
    {
        record("hdp_getRunningAppList", inst);
    }

    @Implementation
    protected static void hdp_setAppinfo(int inst)
    {
        record("hdp_setAppinfo", inst);
    }

    @Implementation
    protected static void hdp_makeSpeechAction(int inst, short[] text, int length, int finish, int state)
    {
        record("hdp_makeSpeechAction", inst, text.clone(), length, finish, state);
    }

    @Implementation
    protected static int native_setDeviceType(boolean deviceType)
    {
        record("native_setDeviceType", deviceType);
        return 0;
    }

    @Implementation
    protected static int native_getDeviceType()
    {
        record("native_getDeviceType");
        return 0;
    }

    @Implementation
    protected static boolean hdp_sendResolutionList(int inst, int[][] resolutions)
    {
        record("hdp_sendResolutionList", inst, (Object) resolutions);
        return true;
    }
}
