/*
 * Keeps SDK error reports in a local SQLite table named error and turns them back into JSON log
 * lines for upload. insert writes one row per error. getErrors reads rows and maps each _id to a
 * JSON string built by composeLogLine. deleteErrors removes rows by id once they are sent, and
 * trim caps the table at 1000 rows. The four operations are synchronized on the instance and gated
 * by the enabled flag. They open the database through the helper, close it again, and route caught
 * Throwables to handleException instead of throwing.
 */
package com.nornera.android.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.nornera.android.NorneRaOptions;
import com.nornera.android.private_.CommunicationProvider;
import com.nornera.android.private_.IdMappedList;
import com.nornera.android.private_.SafeSQLiteOpenHelper;
import com.nornera.android.private_.SdkSettings;
import com.nornera.android.private_.SdkVersion;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;

import org.json.JSONException;
import org.json.JSONObject;

final class ErrorLogDatabase
        extends SafeSQLiteOpenHelper
        implements ErrorLogStore
{
    /**
     * Pattern pinned to Locale.US and UTC, so epoch millis 0 always formats as
     * 1970-01-01T00:00:00.000Z whatever the device locale or time zone.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    static {
        DATE_FORMAT.setTimeZone(new SimpleTimeZone(0, "UTC"));
    }

    /**
     * Gates every operation. When false, the schema callbacks do nothing, insert returns -1,
     * getErrors returns null, and deleteErrors and trim return at once. Nothing in this class
     * changes it.
     */
    private boolean enabled = true;

    protected ErrorLogDatabase(Context context, Thread.UncaughtExceptionHandler exceptionHandler)
    {
        // Schema version 8. A stored database with any other version goes through onUpgrade or
        // onDowngrade, and both recreate the table empty.
        super(context, "nornera_othudatoneuhdantehu", null, 8, exceptionHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        if (enabled) {
            try {
                // dev is left NULL for rows written outside the development environment.
                // error_sdk_version_code records which SDK build wrote the row.
                String sql =
                        "CREATE TABLE error(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "date INTEGER, " +
                        "tag TEXT, " +
                        "module TEXT, " +
                        "error TEXT, " +
                        "stacktrace TEXT, " +
                        "error_sdk_version_code INTEGER, " +
                        "dev INTEGER" +
                        ");";
                db.execSQL(sql);
            } catch (Throwable error) {
                handleException(error);
            }
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if (enabled) {
            try {
                // Replacing the current table with a new empty one.
                db.execSQL("DROP TABLE IF EXISTS error");
                // onCreate rebuilds the table with the current columns, so on any version increase
                // stored errors are discarded rather than migrated.
                onCreate(db);
            } catch (Throwable error) {
                handleException(error);
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if (enabled) {
            try {
                // Replacing the current table with a new empty one.
                db.execSQL("DROP TABLE IF EXISTS error");
                // Same drop-and-recreate as onUpgrade, so a downgrade also loses every stored row.
                onCreate(db);
            } catch (Throwable error) {
                handleException(error);
            }
        }
    }

    /**
     * Returns the new row's _id, or -1 when disabled, when openDatabase yields null, or when a
     * Throwable is caught. SQLiteDatabase.insert itself also returns -1 on failure. ErrorReporter
     * treats -1 as a failed save.
     */
    synchronized long insert(Context context, String tag, SdkSettings.Feature module, String error, String errorStackTrace)
    {
        long newRowId = -1;
        if (enabled) {
            try {
                ContentValues values = new ContentValues();
                // Stored as epoch milliseconds; composeLogLine formats it as a UTC timestamp only
                // when reading.
                values.put("date", System.currentTimeMillis());
                values.put("tag", tag);
                // String.valueOf turns a null module into the text "null" instead of failing.
                values.put("module", String.valueOf(module));
                values.put("error", error);
                values.put("stacktrace", errorStackTrace);
                // Stamped at write time, so a row keeps the version code that recorded it even if
                // a later build reads it.
                values.put("error_sdk_version_code", 20310);

                NorneRaOptions options = NorneRaOptions.getInstance(context);
                // Outside the development environment no dev value is put, so the column stays
                // NULL and composeLogLine omits the dev key.
                if (options.isDevelopmentEnvironment()) {
                    values.put("dev", 1);
                }

                SQLiteDatabase db = openDatabase();
                if (db != null) {
                    newRowId = db.insert("error", null, values);
                    closeDatabase();
                }
            } catch (Throwable any) {
                handleException(any);
            }
        }
        return newRowId;
    }

    @Override
    @Nullable
    public synchronized IdMappedList<String> getErrors(Context context, int count)
    {
        if (!enabled) {
            return null;
        }
        SQLiteDatabase db;
        Cursor cursor = null;
        try {
            db = openDatabase();
            SdkVersion.checkNotNull(db, "Analytics Database");

            // The last argument is the LIMIT clause, e.g. count 500 gives "500", while count 0
            // gives null and no limit.
            cursor = db.query("error", null, null, null, null, null, null, count > 0 ? String.valueOf(count) : null);
            IdMappedList<String> eventList = new IdMappedList<>();
            // The column index is looked up once; each loop step reads only the current row's
            // values.
            int idIndex = cursor.getColumnIndex("_id");
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                eventList.add(id, composeLogLine(context, cursor));
            }
            return eventList;
        }
        catch (Throwable any) {
            handleException(any);
            return null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
    }

    /**
     * Builds one JSON line from the cursor's current row. Fixed SDK, device and app fields come
     * from constants, DeviceInfo, CommunicationProvider and the context, followed by the row's own
     * columns. A JSONException is rethrown as a RuntimeException, which getErrors catches.
     */
    protected String composeLogLine(Context context, Cursor cursor)
    {
        try {
            JSONObject logDocument = new JSONObject();
            logDocument.put("type", "sdk_error_log");
            logDocument.put("sdk_version_code", 20310);
            logDocument.put("sdk_code_version", 20310);
            logDocument.put("sender_name", "Android-API");
            logDocument.put("os", "android");
            logDocument.put("os_version", com.nornera.android.profile.DeviceInfo.osVersion);
            logDocument.put("device_model", com.nornera.android.profile.DeviceInfo.model);
            logDocument.put("device_manufacturer", com.nornera.android.profile.DeviceInfo.manufacturer);
            logDocument.put("@version", 8);
            logDocument.put("app_id", CommunicationProvider.getIdentifier(context));
            logDocument.put("mad_id", com.nornera.android.profile.DeviceInfo.getAdvertisingId(context));
            logDocument.put("app_package_name", context.getPackageName());

            String module = cursor.getString(cursor.getColumnIndex("module"));
            logDocument.put("module", module);

            // Dates
            long date = cursor.getLong(cursor.getColumnIndex("date"));
            // Example: a stored date of 0 becomes "1970-01-01T00:00:00.000Z".
            logDocument.put("sdt", DATE_FORMAT.format(date));

            // DEV
            int dev = cursor.getColumnIndex("dev");
            // A NULL dev leaves the key out entirely; a stored 1 becomes true and any other number
            // false.
            if (!cursor.isNull(dev)) {
                logDocument.put("dev", cursor.getInt(dev) == 1);
            }

            // The stored tag is sanitized only here, on output, so the table keeps it as given.
            logDocument.put("tag", sanitizeTag(cursor.getString(cursor.getColumnIndex("tag"))));
            logDocument.put("error_msg", cursor.getString(cursor.getColumnIndex("error")));
            logDocument.put("stacktrace", cursor.getString(cursor.getColumnIndex("stacktrace")));
            logDocument.put("error_sdk_version_code", cursor.getInt(cursor.getColumnIndex("error_sdk_version_code")));

            return logDocument.toString();
        } catch (JSONException e) {
            throw new RuntimeException("LogCentralLogLineComposer failed: ", e);
        }
    }

    @Override
    public synchronized void deleteErrors(List<Long> ids)
    {
        if (!enabled) {
            return;
        }
        try {
            SQLiteDatabase db = openDatabase();
            if (db != null) {
                String sql = String.format("DELETE FROM %s WHERE %s IN (%s);", "error", "_id", TextUtils.join(", ", ids));
                db.execSQL(sql);
                closeDatabase();
            }
        } catch (Throwable any) {
            handleException(any);
        }
    }

    @Override
    public synchronized void trim()
    {
        if (!enabled) {
            return;
        }
        try {
            SQLiteDatabase db = openDatabase();
            if (db == null) return;

            final long ROW_COUNT_LIMIT = 1000;
            long count = DatabaseUtils.queryNumEntries(db, "error");
            if (count > ROW_COUNT_LIMIT) {
                final long excess = count - ROW_COUNT_LIMIT;
                String sql = String.format(
                        "DELETE FROM %s WHERE %s IN (%s);",
                        "error",
                        "_id",
                        "SELECT _id FROM error ORDER BY _id ASC LIMIT " + excess);
                db.execSQL(sql);
            }
            // Closes the database whether or not any rows were deleted.
            closeDatabase();
        } catch (Throwable any) {
            handleException(any);
        }
    }

    /**
     * Replaces spaces and tabs with underscores, e.g. "net error\tx" becomes "net_error_x". Other
     * whitespace, such as newlines, is kept.
     */
    protected static String sanitizeTag(String tag)
    {
        return tag.replace(' ', '_').replace('\t', '_');
    }

}
