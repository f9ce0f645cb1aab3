/*
 * Exercises error reporting against an in-process log-stream server: notifyError stores a row in
 * the reporter's "error" table, then uploads it to the stream, and a successful upload removes the
 * row. Setup resets SDK state, points the stream client at the server through a system property,
 * and reads the reporter's private database by reflection, so tests can count rows. Result blocks
 * the test until a callback answers, and drainBackgroundThreads covers calls made without one. The
 * tests cover four cases: a successful upload, a failed upload retried by restartUpload, errors
 * under a feature that is off, and trimming a large table.
 */
package com.nornera.android.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.nornera.android.NorneRaOptions;
import com.nornera.android.SdkState;
import com.nornera.android.private_.CommunicationProvider;
import com.nornera.android.private_.ConfigCallback;
import com.nornera.android.private_.LogStreamClient;
import com.nornera.android.private_.SdkSettings;
import com.nornera.android.private_.ThreadUtils;
import com.nornera.android.resources.exception.NorneRaException;
import com.nornera.logstream.LogStreamServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ErrorReporterTest {

    /**
     * Until createStream is called with this name, the server answers uploads with an error, which
     * the failing-stream test relies on.
     */
    private static final String STREAM = "log-central-main-stream";

    private Application app;
    private LogStreamServer server;
    private ErrorLogDatabase database;

    @Before
    public void startReporter() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkState.reset(app);
        server = new LogStreamServer();
        System.setProperty(LogStreamClient.ENDPOINT_PROPERTY, server.getUrl());
        NorneRaOptions.newInstance(app).setDevelopmentEnvironment(true);
        // "app-7" is the id the first test expects in each record's app_id field.
        CommunicationProvider.setCommunication(app, "app-7");
        // As the SDK's start does it.
        database = ReflectionHelpers.getField(ErrorReporter.getOrCreateInstance(app), "database");
    }

    @After
    public void stopServer() {
        // Stopping the server and clearing the property after each test gives the next test its
        // own server and endpoint.
        server.stop();
        System.clearProperty(LogStreamClient.ENDPOINT_PROPERTY);
    }

    @Test
    public void reportedErrorReachesTheStreamAndLeavesTheTable() throws Exception {
        // The stream exists before the report, so the upload succeeds, onSuccess runs and
        // Result.await returns null.
        server.createStream(STREAM);
        Result result = new Result();

        ErrorReporter.notifyError("Config Manager", new IllegalStateException("config broke"),
                SdkSettings.Feature.CONFIGURABLE_MODELS, true, result);

        assertNull(result.await());
        List<LogStreamServer.Batch> batches = server.getBatches(STREAM);
        assertEquals(1, batches.size());
        // The record shows how a report is shaped: the feature becomes its display name
        // "Configurable Models", the tag "Config Manager" has its space turned into
        // "Config_Manager", and app_id and dev come from the communication id and development
        // option set up before the test.
        assertEquals("us-east-1", batches.get(0).region);
        assertEquals(1, batches.get(0).records.size());
        JSONObject record = new JSONObject(batches.get(0).records.get(0));
        assertEquals("sdk_error_log", record.getString("type"));
        assertEquals("Configurable Models", record.getString("module"));
        assertEquals("Config_Manager", record.getString("tag"));
        assertTrue(record.getString("error_msg"), record.getString("error_msg").contains("config broke"));
        assertTrue(record.getString("stacktrace").contains("IllegalStateException"));
        assertEquals("app-7", record.getString("app_id"));
        assertTrue(record.getBoolean("dev"));
        // A successful upload leaves no row behind.
        assertEquals(0, rows());
    }

    @Test
    public void failingStreamKeepsTheRowsUntilRestartUploadSendsThem() throws Exception {
        // No stream is created yet, so this upload fails and onFailure gets a NorneRaException.
        Result failed = new Result();
        ErrorReporter.notifyError("tag", new RuntimeException("lost"), SdkSettings.Feature.LOCATION, true, failed);
        // No such stream yet: the service answers an error.
        assertTrue(failed.await() instanceof NorneRaException);
        // The failed report stays stored as one row for a later retry.
        assertEquals(1, rows());

        server.createStream(STREAM);
        Result sent = new Result();
        // With the stream now present, restartUpload sends the stored row, reports success and
        // empties the table.
        ErrorReporter.restartUpload(app, sent);

        assertNull(sent.await());
        assertTrue(server.getRecords(STREAM).get(0).contains("lost"));
        assertEquals(0, rows());
    }

    @Test
    public void errorUnderAFeatureThatIsOffIsNotStored() throws Exception {
        // No stream exists in this test, yet the first report's callback must still succeed.
        Result first = new Result();
        ErrorReporter.notifyError("tag", new RuntimeException("first"), SdkSettings.Feature.GEOFENCING, false, first);
        assertNull(first.await());

        // The first error switched the feature off.
        ErrorReporter.notifyError("tag", new RuntimeException("second"), SdkSettings.Feature.GEOFENCING, false, null);
        // The second call has no callback, so the test waits for the executor to run it before
        // counting rows.
        drainBackgroundThreads();

        // Only the first error was stored; the second was dropped.
        assertEquals(1, rows());
        assertTrue(DatabaseUtils.stringForQuery(database.getReadableDatabase(), "SELECT error FROM error", null)
                .contains("first"));
    }

    @Test
    public void uploadTrimsTheTableToItsLastThousandRows() throws Exception {
        // Worked numbers: 1502 rows inserted straight into the table get ids 1 to 1502; one upload
        // sends 500 records and keeps exactly the 1000 newest rows, those with _id above 502.
        server.createStream(STREAM);
        SQLiteDatabase db = database.getWritableDatabase();
        // One transaction commits all 1502 inserts at once instead of once per row.
        db.beginTransaction();
        for (int i = 0; i < 1502; i++) {
            ContentValues values = new ContentValues();
            values.put("tag", "tag");
            values.put("error", "row " + i);
            db.insert("error", null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        Result sent = new Result();

        ErrorReporter.restartUpload(app, sent);

        assertNull(sent.await());
        assertEquals(500, server.getRecords(STREAM).size());
        assertEquals(1000, rows());
        assertEquals(1000, DatabaseUtils.longForQuery(database.getReadableDatabase(),
                "SELECT COUNT(*) FROM error WHERE _id > 502", null));
    }

    private long rows() {
        // Counts through the reporter's own helper, so rows committed by the SDK's threads are
        // included.
        return DatabaseUtils.queryNumEntries(database.getReadableDatabase(), "error");
    }

    /** Returns once both threads of the SDK's executor are free, so every earlier task has run. */
    private static void drainBackgroundThreads() throws Exception {
        // Three parties: the two tasks and this thread. Each task blocks in an executor thread
        // until all three arrive, so the barrier opens only once two threads have picked up these
        // tasks, after any tasks queued before them. The 5 s timeout makes this await throw
        // instead of hanging, and exceptions inside the tasks are ignored.
        final CyclicBarrier barrier = new CyclicBarrier(3);
        for (int i = 0; i < 2; i++) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        barrier.await();
                    } catch (Exception ignored) {
                    }
                }
            });
        }
        barrier.await(5, TimeUnit.SECONDS);
    }

    /** The callback's outcome: null for success, else the failure. */
    private static class Result implements ConfigCallback<Void> {
        /**
         * Opens on the first answer, whichever callback it comes from.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Written on a callback thread and read by the test thread; volatile makes the write
         * visible.
         */
        private volatile NorneRaException failure;

        @Override
        public void onSuccess(Void result) {
            done.countDown();
        }

        @Override
        public void onFailure(NorneRaException error) {
            failure = error;
            done.countDown();
        }

        NorneRaException await() throws InterruptedException {
            // Fails with "no answer" if neither callback arrives within 10 s.
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            return failure;
        }
    }
}
