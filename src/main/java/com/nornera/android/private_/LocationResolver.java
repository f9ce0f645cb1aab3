/*
 * Builds a value of type T from a LocationEngine.
 */
package com.nornera.android.private_;

import com.nornera.android.location.LocationEngine;

public interface LocationResolver<T>
{

    public T create(LocationEngine services);

}
