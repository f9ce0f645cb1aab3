package com.nornera.android.private_;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of models.
 */
public class ModelList<T> extends ArrayList<T>
{

    public ModelList(List<T> items)
    {
        super(items);
    }
}
