/*
 * key() derives the same AES key on every call, so text written by encrypt in one run can be read
 * by decrypt in any later run. decrypt splits the data at byte 16, where encrypt joined the IV and
 * the cipher text.
 */
package com.huawei.ahdp.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of stored values (server addresses, passwords, tokens): AES/CBC with a
 * random IV in front of the cipher text, Base64 encoded. Either call returns null on null input or
 * on data it cannot read.
 */
public final class CryptoUtil
{
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_SEED = "com.huawei.ahdp.local.store";

    private CryptoUtil()
    {
    }

    private static SecretKeySpec key() throws GeneralSecurityException
    {
        // The key is the first 16 bytes of the SHA-256 digest of KEY_SEED, which gives AES-128.
        // The digest is computed again on each call.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, 0, 16, "AES");
    }

    public static String encrypt(String plain)
    {
        if (plain == null)
        {
            return null;
        }
        try
        {
            // A fresh IV per call makes equal inputs encrypt to different text. For "secret", 6
            // bytes pad to one 16-byte block, and 16 + 16 = 32 bytes come out as 44 Base64
            // characters on one line.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        }
        catch (GeneralSecurityException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String encoded)
    {
        if (encoded == null)
        {
            return null;
        }
        try
        {
            byte[] data = Base64.decode(encoded, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Input shorter than 16 bytes fails here with IllegalArgumentException, as bad Base64
            // does in decode. Both are caught, so such input returns null, as wrong padding does.
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        }
        catch (GeneralSecurityException | IllegalArgumentException e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
