/*
 * Lazily creates one shared ObjectPool of SampleStatistics, which obtain and recycle use.
 */
package com.nornera.android.private_;

final class SampleStatisticsPool
{

    private static volatile ObjectPool<SampleStatistics> pool = null;

    static ObjectPool<SampleStatistics> getPool()
    {
        // The volatile read skips locking once the pool is set, and initPool re-checks under the
        // class lock so that only one pool is created.
        if (pool == null)
        {
            initPool();
        }
        return pool;
    }

    static synchronized void initPool()
    {
        if (pool == null)
        {
            pool = new ObjectPool<>(new ObjectFactory<SampleStatistics>()
            {
                @Override
                public SampleStatistics create()
                {
                    return new SampleStatistics();
                }
            }, 200);
        }
    }

}
