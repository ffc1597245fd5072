/*
 * hexStringToBytes reverses bytesToHexString, and every cipher call goes through the pair.
 * encryptAes and decryptAes work as a pair under one key string. The two decrypt overloads only
 * read the older format and differ in how the salt is given.
 */
package com.huawei.ahdp.wi;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key material and AES for the locally stored secrets. Cipher text is hex. encryptAes is
 * deterministic (AES/ECB with the 16-character key), so equal input gives equal text. The old
 * format that decrypt reads is AES/CBC under a PBKDF2 key made from a password and a salt, with
 * the IV in front of the cipher text.
 */
public final class PasswordUtil
{
    private static final int PBKDF2_ITERATIONS = 1000;

    private PasswordUtil()
    {
    }

    /**
     * Eight random bytes, which bytesToHexString turns into the 16-character key.
     */
    public static byte[] getSalt() throws NoSuchAlgorithmException
    {
        byte[] salt = new byte[8];
        // SHA1PRNG is requested by name, and NoSuchAlgorithmException passes to the caller if no
        // provider has it.
        SecureRandom.getInstance("SHA1PRNG").nextBytes(salt);
        return salt;
    }

    public static String bytesToHexString(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
        {
            // Masking with 0xFF prints a negative byte as its unsigned value, so -1 becomes "ff"
            // rather than "ffffffff", and each byte is always two digits.
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] hexStringToBytes(String hex)
    {
        // Each pair of digits becomes one byte, so "0aff" gives {10, -1}. An odd trailing digit is
        // dropped, and a pair that is not hex throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Returns null when the data cannot be encrypted with this key.
     */
    public static String encryptAes(String data, String key)
    {
        try
        {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key string's UTF-8 bytes are the AES key, so a 16-character ASCII key gives
            // AES-128. A length other than 16, 24 or 32 bytes fails in init and yields null.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return bytesToHexString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        }
        catch (GeneralSecurityException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike encryptAes, this method throws its failures to the caller rather than returning null.
     * A wrong key usually ends in BadPaddingException.
     */
    public static String decryptAes(String data, String key) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException
    {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(hexStringToBytes(data)), StandardCharsets.UTF_8);
    }

    public static String decrypt(String data, String password, String salt) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException
    {
        // The salt text is used as its UTF-8 bytes, so the same text must be given that produced
        // the key.
        return decrypt(data, password, salt.getBytes(StandardCharsets.UTF_8));
    }

    public static String decrypt(String data, String password, byte[] salt) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException
    {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // PBKDF2 with HMAC-SHA1 and 1000 rounds gives a 128-bit key from the password and salt.
        byte[] key = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, PBKDF2_ITERATIONS, 128)).getEncoded();
        byte[] bytes = hexStringToBytes(data);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 16 bytes of the decoded hex are the IV, and the rest is the cipher text.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(bytes, 16)));
        return new String(cipher.doFinal(bytes, 16, bytes.length - 16), StandardCharsets.UTF_8);
    }
}
