package com.huawei.ahdp.utils;

import com.huawei.ahdp.wi.PasswordUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way form of an account password (SHA-256, hex), so that the pattern screen can check a typed
 * password without holding the password itself.
 */
public final class PasswordConverter
{
    private PasswordConverter()
    {
    }

    public static String convert(String password)
    {
        if (password == null)
        {
            return null;
        }
        try
        {
            return PasswordUtil.bytesToHexString(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
