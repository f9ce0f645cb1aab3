/*
 * A SQLite-backed log store: a lazily created singleton on top of DatabaseHelper holds an
 * "entries" table of timestamps and messages. Static methods clear the table, read every entry
 * newest first, and write them as text lines to a file on external storage. dumpToFile reads
 * through getEntries. Database errors go to the helper's handleError, and configure does nothing.
 */
package com.nornera.android.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;

import com.nornera.android.private_.DatabaseHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FileLogger extends DatabaseHelper
{
  /**
   * Created on the first call to getInstance. The Context passed to that call is the one the
   * database keeps.
   */
  private static FileLogger instance;

  private static final String TAG = LogTags.getTag(FileLogger.class);

  /**
   * SimpleDateFormat is not thread-safe. Its only use is inside the synchronized dumpToFile.
   */
  @SuppressLint("SimpleDateFormat")
  private final static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd - HH:mm:ss.SSS");

  /**
   * Database version 1. Any other stored version triggers onUpgrade or onDowngrade.
   */
  protected FileLogger(Context context, Thread.UncaughtExceptionHandler exceptionHandler)
  {
    super(context, "nornera_eoitnhdentuiolceaoafdsfasueid", null, 1, exceptionHandler);
  }

  /**
   * Double-checked creation under the class lock. The handler passed in rethrows any error wrapped
   * in a RuntimeException.
   */
  private static FileLogger getInstance(Context context)
  {
    if (instance == null)
    {
      synchronized (FileLogger.class)
      {
        if (instance == null)
        {
          instance = new FileLogger(context, new Thread.UncaughtExceptionHandler()
          {
            @Override
            public void uncaughtException(Thread thread, Throwable ex)
            {
              throw new RuntimeException(ex);
            }
          });
        }
      }
    }
    return instance;
  }

  @Override
  public synchronized void onCreate(SQLiteDatabase db)
  {
    try
    {
      db.execSQL("CREATE TABLE entries(_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, message TEXT);");
    }
    catch (Throwable th)
    {
      handleError(th);
    }
  }

  @Override
  public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // Any version change drops the table and recreates it empty, so stored entries are lost.
    try
    {
      db.execSQL("DROP TABLE IF EXISTS entries");
      onCreate(db);
    }
    catch (Throwable th)
    {
      handleError(th);
    }
  }

  @Override
  public synchronized void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // Same as onUpgrade: a downgrade also recreates an empty table.
    try
    {
      db.execSQL("DROP TABLE IF EXISTS entries");
      onCreate(db);
    }
    catch (Throwable th)
    {
      handleError(th);
    }
  }

  /**
   * Deletes every row. If openDatabase returns null, nothing is deleted and closeDatabase is
   * skipped.
   */
  public static void clearDatabase(Context context)
  {
    FileLogger fileLogger = getInstance(context);
    SQLiteDatabase db = null;
    try
    {
      db = fileLogger.openDatabase();
      if (db != null)
      {
        db.delete("entries", null, null);
      }
    }
    catch (Throwable th)
    {
      fileLogger.handleError(th);
    }
    finally
    {
      // Closed even when the delete throws, so the open and close calls stay paired.
      if (db != null) fileLogger.closeDatabase();
    }
  }

  /**
   * Returns null only when openDatabase returns null. If a query step throws, the list is returned
   * as far as it was built, possibly unsorted.
   */
  @Nullable
  public synchronized static List<LogEntry> getEntries(Context context)
  {
    List<LogEntry> entries = new ArrayList<LogEntry>();
    Cursor cursor = null;
    FileLogger fileLogger = getInstance(context);
    try
    {
      SQLiteDatabase db = fileLogger.openDatabase();
      if (db == null) return null;
      cursor = db.query("entries", null, null, null, null, null, null);
      int dateColumnIndex = cursor.getColumnIndex("date");
      int messageColumnIndex = cursor.getColumnIndex("message");
      while (cursor.moveToNext())
      {
        // Inserting at index 0 reverses the cursor order before the sort. Collections.sort is
        // stable, so rows with equal dates stay in reversed query order.
        entries.add(0, new LogEntry(cursor.getLong(dateColumnIndex), cursor.getString(messageColumnIndex)));
      }
      Collections.sort(entries, new Comparator<LogEntry>()
      {
        @Override
        public int compare(LogEntry lhs, LogEntry rhs)
        {
          long lhsDate = lhs.date;
          long rhsDate = rhs.date;

          // Sorts by date, newest first, by comparing rather than subtracting, so large dates
          // cannot overflow. For example, dates 5, 9, 9 come out as 9, 9, 5.
          if (rhsDate > lhsDate) return 1;
          if (lhsDate > rhsDate) return -1;
          return 0;
        }
      });
    }
    catch (Throwable th)
    {
      fileLogger.handleError(th);
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
      fileLogger.closeDatabase();
    }
    return entries;
  }

  public synchronized static void dumpToFile(Context context)
  {
    BufferedWriter bufferedWriter = null;
    try
    {
      File externalStorageDir = Environment.getExternalStorageDirectory();
      // mkdirs returns false when the directory already exists, so only a missing directory counts
      // as a failure.
      File fileLogDir = new File(externalStorageDir.getAbsolutePath() + "/nornera_logs/");
      //noinspection ResultOfMethodCallIgnored
      if (!fileLogDir.mkdirs() && !fileLogDir.exists()) throw new IllegalStateException("Failed to create log file at: " + fileLogDir);

      List<LogEntry> entries = getEntries(context);
      File file = new File(fileLogDir, "sdk_logs");
      // The old dump is deleted first, so the append-mode writer starts a fresh file.
      if (file.exists()) //noinspection ResultOfMethodCallIgnored
        file.delete();
      bufferedWriter = new BufferedWriter(new FileWriter(file, true));

      // Each entry becomes one line of the formatted date, ": " and the message.
      for (LogEntry logEntry : entries)
      {
        bufferedWriter.write(dateFormat.format(new Date(logEntry.date)));
        bufferedWriter.write(": ");
        bufferedWriter.write(logEntry.message);
        bufferedWriter.write("\n");
      }
      bufferedWriter.flush();
    }
    catch (Exception e)
    {
      // Failures are only logged as warnings. The caller is never told that the dump failed.
      Log.w(TAG, e);
    }
    finally
    {
      if (bufferedWriter != null)
      {
        try
        {
          bufferedWriter.close();
        }
        catch (IOException e)
        {
          // Errors closing the writer are ignored
        }
      }
    }
  }

  /**
   * Ignores both arguments.
   */
  public static void configure(Context context, String migMediaId)
  {
    //do nothing
  }

  /**
   * An immutable pair. date is in milliseconds since the epoch, as passed to new Date.
   */
  public static class LogEntry
  {
    public final long date;
    public final String message;

    public LogEntry(long date, String message)
    {
      this.date = date;
      this.message = message;
    }
  }
}
