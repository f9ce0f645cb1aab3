package com.nornera.android.models;

/**
 * A retail (a chain or a mall) whose maps, stores and images the SDK serves.
 */
public class Retail
{

    private String id;
    private String name;

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }
}
