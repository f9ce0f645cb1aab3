package com.nornera.android.private_;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * An SQLiteOpenHelper whose failures go to an UncaughtExceptionHandler instead of the caller.
 */
public abstract class SafeSQLiteOpenHelper extends SQLiteOpenHelper
{

    private final Thread.UncaughtExceptionHandler exceptionHandler;

    /**
     * Callers between openDatabase and closeDatabase.
     */
    private int openCount;

    public SafeSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
            Thread.UncaughtExceptionHandler exceptionHandler)
    {
        super(context, name, factory, version);
        this.exceptionHandler = exceptionHandler;
    }

    /**
     * The writable database, or null after the failure has gone to {@link #handleException}; pair
     * each call with {@link #closeDatabase}.
     */
    protected synchronized SQLiteDatabase openDatabase()
    {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Counted only after a successful open, so a failed open leaves nothing to close.
            openCount++;
            return db;
        } catch (Throwable error) {
            handleException(error);
            return null;
        }
    }

    /**
     * Closes the database once the last opener is done; tolerates a failed open.
     */
    protected synchronized void closeDatabase()
    {
        // The count never drops below zero, and the database closes only when the last successful
        // opener closes it.
        if (openCount > 0 && --openCount == 0) {
            close();
        }
    }

    protected void handleException(Throwable error)
    {
        // Reports on the calling thread without throwing, so the caller carries on with null.
        exceptionHandler.uncaughtException(Thread.currentThread(), error);
    }
}
