/*
 * Hands out one shared ObjectPool of nine-element double arrays, built on the first call; releases
 * beyond 200 stored arrays are dropped.
 */
package com.nornera.android.private_;

/**
 * Lazily created pool of up to 200 3x3 matrix arrays.
 */
final class MatrixPool
{

    private static ObjectPool<double[]> pool = null;

    static synchronized ObjectPool<double[]> getPool()
    {
        if (pool == null)
        {
            pool = new ObjectPool<>(new ObjectFactory<double[]>()
            {
                @Override
                public double[] create()
                {
                    // Nine entries hold one 3x3 matrix.
                    return new double[9];
                }
            }, 200);
        }
        return pool;
    }
}
