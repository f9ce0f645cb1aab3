/*
 * Encrypts text with AES in CBC mode and returns the Base64 of a fresh 16-byte IV followed by the
 * ciphertext; decryption splits that IV off again. The key is derived the same way on each call,
 * so text stored in one run decrypts in the next.
 */
package com.nornera.android.private_;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of stored text, with a key that is the same on every run: AES-CBC with a
 * random IV, which leads the Base64 text.
 */
public final class CryptoCodec
{

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_SEED = "com.nornera.android.private_.CryptoCodec";
    private static final int IV_LENGTH = 16;

    private CryptoCodec()
    {
    }

    public static String encrypt(String text) throws GeneralSecurityException
    {
        byte[] iv = new byte[IV_LENGTH];
        // A new random IV per call makes the same text encrypt to different output each time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // With PKCS5 padding the ciphertext fills whole 16-byte blocks, so 5 bytes of text give 16
        // sealed bytes and 32 stored bytes.
        byte[] stored = new byte[IV_LENGTH + sealed.length];
        System.arraycopy(iv, 0, stored, 0, IV_LENGTH);
        System.arraycopy(sealed, 0, stored, IV_LENGTH, sealed.length);
        return Base64.encodeToString(stored, Base64.NO_WRAP);
    }

    public static String decrypt(String text) throws GeneralSecurityException
    {
        byte[] stored = Base64.decode(text, Base64.NO_WRAP);
        // Anything no longer than the IV holds no ciphertext and is rejected before the cipher
        // sees it.
        if (stored.length <= IV_LENGTH) {
            throw new GeneralSecurityException("Not an encrypted text");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(stored, 0, IV_LENGTH));
        return new String(cipher.doFinal(stored, IV_LENGTH, stored.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec getKey() throws GeneralSecurityException
    {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(StandardCharsets.UTF_8));
        // The first 16 bytes of the SHA-256 digest make an AES-128 key.
        return new SecretKeySpec(digest, 0, 16, "AES");
    }
}
