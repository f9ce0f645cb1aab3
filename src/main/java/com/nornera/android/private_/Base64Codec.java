/*
 * Turns text into the Base64 of its UTF-8 bytes and back, always on one line with no wrapping.
 */
package com.nornera.android.private_;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * UTF-8 text to and from Base64.
 */
public final class Base64Codec
{

    private Base64Codec()
    {
    }

    public static String encode(String text)
    {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String text)
    {
        // Input that is not valid Base64 makes the Android decoder throw IllegalArgumentException.
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
