package com.nornera.android.private_;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public final class IoUtils
{

    private IoUtils()
    {
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readString(InputStream in) throws IOException
    {
        // Always decoded as UTF-8, whatever the source's own charset.
        return new String(readBytes(in), "UTF-8");
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readBytes(InputStream in) throws IOException
    {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } finally {
            // The finally closes the input even when copying throws.
            closeQuietly(in);
        }
    }

    /**
     * Copies the rest of the input to the output; neither is closed.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException
    {
        // Copies in 8 KiB chunks. read may return fewer bytes than asked, and -1 only at end of
        // stream.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * Closes a stream that may be null, ignoring any failure.
     */
    public static void closeQuietly(Closeable closeable)
    {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // Nothing left to do with a stream that fails to close.
            }
        }
    }
}
