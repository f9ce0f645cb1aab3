package com.nornera.android.private_;

import java.security.GeneralSecurityException;

/**
 * Reversible encryption of stored text, with a key that is the same on every run.
 */
public final class CryptoCodec
{

    private CryptoCodec()
    {
    }

    public static String encrypt(String text) throws GeneralSecurityException
    {
        throw new GeneralSecurityException("Not available"); // pending #6
    }

    public static String decrypt(String text) throws GeneralSecurityException
    {
        throw new GeneralSecurityException("Not available"); // pending #6
    }
}
