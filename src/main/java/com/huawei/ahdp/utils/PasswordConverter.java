package com.huawei.ahdp.utils;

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
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
            {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
