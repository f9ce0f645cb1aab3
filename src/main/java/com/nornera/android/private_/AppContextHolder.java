package com.nornera.android.private_;

import android.content.Context;

/**
 * Holds a reference to the application context.
 */
public final class AppContextHolder
{

	/**
	 * Public and mutable, so it can be read or overwritten without going through setContext or the
	 * null check.
	 */
	public static Context appContext;
	
    /**
     * Stores the application context of the given context, to avoid leaks
     * @param context any context of the application
     */
	public static synchronized void setContext(Context context)
	{
        // A null argument is ignored and the previous context is kept.
        if (context != null)
        {
            appContext = context.getApplicationContext();
        }
	}

	/**
	 * Gets the application context
	 *
	 * @return android context
	 */
	public static Context getContext()
	{
		// Fails if setContext has never received a non-null context.
		SdkVersion.checkNotNull(appContext, "Context");
		return appContext;
	}

}
