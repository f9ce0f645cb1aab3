/*
 * Passes its construction arguments to SafeSQLiteOpenHelper unchanged and routes handleError to
 * the inherited handleException.
 */
package com.nornera.android.private_;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * {@link SafeSQLiteOpenHelper} under the name FileLogger uses; handleError is handleException.
 */
public abstract class DatabaseHelper extends SafeSQLiteOpenHelper
{

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
            Thread.UncaughtExceptionHandler exceptionHandler)
    {
        super(context, name, factory, version, exceptionHandler);
    }

    /**
     * Any error given here goes to handleException, so both names reach one handler.
     */
    protected void handleError(Throwable error)
    {
        handleException(error);
    }
}
