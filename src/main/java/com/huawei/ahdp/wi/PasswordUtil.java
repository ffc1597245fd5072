package com.huawei.ahdp.wi;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Key material and hex helpers for the locally stored secrets.
 */
public final class PasswordUtil
{
    private PasswordUtil()
    {
    }

    /**
     * Eight random bytes, which bytesToHexString turns into the 16-character key.
     */
    public static byte[] getSalt() throws NoSuchAlgorithmException
    {
        byte[] salt = new byte[8];
        SecureRandom.getInstance("SHA1PRNG").nextBytes(salt);
        return salt;
    }

    public static String bytesToHexString(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
        {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
