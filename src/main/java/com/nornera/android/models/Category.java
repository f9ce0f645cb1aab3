package com.nornera.android.models;

/**
 * An ad category, named in the locale it was requested in.
 */
public class Category
{

    private final String id;
    private final String name;

    public Category(String id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }
}
