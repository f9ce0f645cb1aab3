package com.nornera.android.private_;

import com.nornera.android.resources.exception.NorneRaException;

/**
 * The result of an SDK request: either a value or the failure.
 */
public interface ConfigCallback<T>
{

    void onSuccess(T result);

    /**
     * The calling thread depends on the caller: the main thread in BackendRequest, a background
     * thread in ContentFetcher.
     */
    void onFailure(NorneRaException error);
}
