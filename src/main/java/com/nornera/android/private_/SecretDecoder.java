package com.nornera.android.private_;

/**
 * Hidden strings stay hidden: the value is passed on as it is, an opaque credential.
 */
public final class SecretDecoder
{

    private SecretDecoder()
    {
    }

    /**
     * Returns its argument unchanged, null included.
     */
    public static String decode(String hidden)
    {
        return hidden;
    }
}
