package com.huawei.ahdp.wi;

import android.graphics.Bitmap;

/**
 * A published application: its name, type (1 is left out of the session's list), icon and
 * favourite flag (0 not a favourite).
 */
public final class AppModel
{
    private final String name;
    private final int appType;
    private final Bitmap icon;
    private int favoriteFlag;

    public AppModel(String name, int appType, Bitmap icon, int favoriteFlag)
    {
        this.name = name;
        this.appType = appType;
        this.icon = icon;
        this.favoriteFlag = favoriteFlag;
    }

    public String getName()
    {
        return name;
    }

    public int getAppType()
    {
        return appType;
    }

    public Bitmap getIcon()
    {
        return icon;
    }

    public int getFavoriteFlag()
    {
        return favoriteFlag;
    }

    public void setFavoriteFlag(int favoriteFlag)
    {
        this.favoriteFlag = favoriteFlag;
    }
}
