package com.solrazo.cycle.android.libcommon.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption under two keys. Key 1 is the wire protocol: it encrypts every request
 * payload and decrypts every reply body. Key 2 protects the beans kept in preferences.
 * Format: Base64 (no line breaks) of a random 16-byte IV followed by the AES-128-CBC, PKCS#5-padded
 * cipher text of the UTF-8 text. Null and "" pass through unchanged.
 */
public class CryptoUtils {
    private static final byte[] KEY1 = "x7z+bih8E1vBqyxK".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] KEY2 = "IQvHJPRCzuv2wdsp".getBytes(StandardCharsets.US_ASCII);
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final SecureRandom random = new SecureRandom();

    public static String encryptWithKey1(String text) {
        return encrypt(KEY1, text);
    }

    /** The plain text, or null when the input is not cipher text of key 1. */
    public static String decryptWithKey1(String text) {
        return decrypt(KEY1, text);
    }

    public static String encryptWithKey2(String text) {
        return encrypt(KEY2, text);
    }

    /** The plain text, or null when the input is not cipher text of key 2. */
    public static String decryptWithKey2(String text) {
        return decrypt(KEY2, text);
    }

    private static String encrypt(byte[] key, String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(byte[] key, String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        try {
            byte[] in = Base64.decode(text.trim(), Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
