/*
 * Checks the file logger's read, dump and clear operations on its SQLite database. Entries are
 * inserted straight into the "entries" table with dates out of order. They are read back newest
 * first, written to a file under external storage and then cleared. The static instance is cleared
 * before each test so the logger reopens its database.
 */
package com.nornera.android.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileLoggerTest {

    private Application app;

    @Before
    public void freshLogger() {
        app = RuntimeEnvironment.getApplication();
        // Without this, getEntries would reuse a logger left over from an earlier test.
        ReflectionHelpers.setStaticField(FileLogger.class, "instance", null);
    }

    @Test
    public void entriesAreListedAndDumpedNewestFirstThenCleared() throws Exception {
        // Opening through the logger creates its table; nothing in the SDK writes entries.
        assertTrue(FileLogger.getEntries(app).isEmpty());
        // The test opens the logger's database directly by the same name, because it is the only
        // writer of entries.
        SQLiteDatabase db = app.openOrCreateDatabase("nornera_eoitnhdentuiolceaoafdsfasueid", 0, null);
        insert(db, 1000L, "older");
        insert(db, 3000L, "newest");
        insert(db, 2000L, "middle");
        db.close();

        List<FileLogger.LogEntry> entries = FileLogger.getEntries(app);
        assertEquals(3, entries.size());
        // Dates 3000, 2000 and 1000 come back in that order, so sorting is by date, not by
        // insertion order.
        assertEquals("newest", entries.get(0).message);
        assertEquals("middle", entries.get(1).message);
        assertEquals(1000L, entries.get(2).date);

        FileLogger.dumpToFile(app);
        List<String> lines = Files.readAllLines(
                new File(Environment.getExternalStorageDirectory(), "nornera_logs/sdk_logs").toPath());
        assertEquals(3, lines.size());
        // 1000 and 3000 ms are whole seconds, so each line's time ends in ".000" before the
        // message.
        assertTrue(lines.get(0), lines.get(0).endsWith(".000: newest"));
        assertTrue(lines.get(2), lines.get(2).endsWith(".000: older"));

        FileLogger.clearDatabase(app);
        assertTrue(FileLogger.getEntries(app).isEmpty());
    }

    private static void insert(SQLiteDatabase db, long date, String message) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("message", message);
        db.insert("entries", null, values);
    }
}
