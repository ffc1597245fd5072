package com.huawei.ahdp.utils;

/**
 * Build variant flags. hasUserConfig is set at start when the assets hold UserConfigs.ini.
 */
public final class ClientFlags
{
    public static boolean hasUserConfig = false;

    private ClientFlags()
    {
    }
}
