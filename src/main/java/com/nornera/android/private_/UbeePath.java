package com.nornera.android.private_;

/**
 * Paths of the in-page bridge ("ubee://<path>").
 */
public enum UbeePath
{
    MRAID("mraid");

    private final String path;

    UbeePath(String path)
    {
        this.path = path;
    }

    @Override
    public String toString()
    {
        return path;
    }
}
