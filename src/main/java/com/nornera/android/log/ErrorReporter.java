/*
 * Records SDK errors into an ErrorLogDatabase and triggers their upload through ErrorLogUploader.
 * notifyError logs the error at once, then, in a Runnable given to ThreadUtils.execute, claims and
 * deactivates the caller's feature. If the shared instance exists and the SDK is active, it calls
 * recordError, which stores the row in a further Runnable and then either uploads or reports
 * success. restartUpload cancels any pending BackgroundTask and schedules a fresh upload. The
 * reporter is also passed to the database as its uncaught exception handler.
 */
package com.nornera.android.log;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.private_.BackgroundTask;
import com.nornera.android.private_.ConfigCallback;
import com.nornera.android.private_.SdkSettings;
import com.nornera.android.private_.ThreadUtils;
import com.nornera.android.resources.exception.NorneRaException;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Provides a unified interface for reporting errors
 */
public class ErrorReporter
        implements Thread.UncaughtExceptionHandler
{
    private final static String LOG_TAG = LogTags.getTag(ErrorReporter.class);

    /**
     * Set only through getOrCreateInstance. Until then, notifyError records nothing and calls no
     * callback.
     */
    private static ErrorReporter instance;

    private ErrorLogDatabase database;
    private Context appContext;

    /**
     * The most recently scheduled upload, kept so restartUpload can cancel it before scheduling
     * another.
     */
    private BackgroundTask uploadTask;

    @VisibleForTesting
    protected synchronized static ErrorReporter getInstance(Context context)
    {
        return getOrCreateInstance(context);
    }

    protected ErrorReporter(Context context)
    {
        // Passes this reporter to the helper as its uncaught exception handler.
        database = new ErrorLogDatabase(context, this);

        // The database is built with the context as given, while uploads use the application
        // context stored here.
        appContext = context.getApplicationContext();
    }

    /**
     * The first context wins; later calls return the existing instance whatever context they pass.
     */
    public synchronized static ErrorReporter getOrCreateInstance(Context context)
    {
        if (instance == null) {
            synchronized (ErrorReporter.class) {
                if (instance == null) {
                    instance = new ErrorReporter(context);
                }
            }
        }
        return instance;
    }

    public synchronized static void restartUpload(Context context, final ConfigCallback<Void> callback)
    {
        try {
            ErrorReporter instance = ErrorReporter.getInstance(context);
            if (instance.uploadTask != null) {
                instance.uploadTask.cancel();
            }
            // Any Throwable from cancelling or scheduling is swallowed, in which case the callback
            // is never called.
            instance.scheduleUpload(callback);
        } catch (Throwable any) {
            // ignored
        }
    }

    @VisibleForTesting
    protected void scheduleUpload(final ConfigCallback<Void> callback)
    {
        // The task uploads only when ERROR_UPLOAD is available. If it is not, or if a Throwable
        // occurs, the callback is never invoked.
        uploadTask = new BackgroundTask()
        {
            @Override
            protected void doInBackground()
            {
                try {
                    if (SdkSettings.Feature.ERROR_UPLOAD.isAvailable()) {
                        uploadLogs(callback);
                    }
                } catch (Throwable any) {
                    // ignored
                }
            }

            @Override
            protected void onError(Throwable any)
            {
                // ignored
            }
        };
        uploadTask.execute(LOG_TAG);
    }

    private void uploadLogs(@Nullable ConfigCallback<Void> callback)
    {
        // Upload the logs if there are any waiting to be uploaded
        ErrorLogUploader.upload(appContext, database, callback);
    }

    public static void notifyError(String tag,
                                   Throwable throwable,
                                   SdkSettings.Feature feature)
    {
        // Shorthand: no immediate upload and no callback.
        notifyError(tag, throwable, feature, false, null);
    }

    public static void notifyError(String tag,
                                   Throwable throwable,
                                   SdkSettings.Feature feature,
                                   boolean scheduleUpload)
    {
        // Shorthand without a callback.
        notifyError(tag, throwable, feature, scheduleUpload, null);
    }

    /**
     * Records an error to be uploaded as a fire-and-forget with optional immediate upload
     *
     * @param tag            Name/tag of the error
     * @param throwable      Exception/stacktrace to be uploaded
     * @param feature        Caller feature that is causing the error
     * @param scheduleUpload Specifies if the logs should be uploaded after recording
     * @param callback       Optional callback notified of the result
     */
    public static void notifyError(final String tag,
                                   final Throwable throwable,
                                   final SdkSettings.Feature feature,
                                   final boolean scheduleUpload,
                                   @Nullable final ConfigCallback<Void> callback)
    {

        // Logged synchronously before any check, so the error reaches the log even when the
        // feature claim fails or the SDK is inactive.
        LogTags.logError(tag, throwable);

        ThreadUtils.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Only a successful claim proceeds, and the feature is deactivated before anything
                // is recorded. Neither this early return nor the missing-instance return calls the
                // callback.
                if (!feature.claim()) {
                    return;
                }
                try {
                    feature.deactivate();
                    if (instance == null || instance.appContext == null) {
                        // If instance or context are null, there is no way to report errors
                        return;
                    }

                    if (SdkSettings.isSdkActive()) {
                        instance.recordError(tag, throwable, feature, scheduleUpload, callback);
                    } else {
                        if (callback != null) {
                            // When the SDK is inactive, the error is not stored and the callback
                            // is told so.
                            callback.onFailure(new NorneRaException("Environment state may be Production."));
                        }
                    }
                }
                catch (Throwable error) {
                    if (callback != null) {
                        callback.onFailure(new NorneRaException("Notify error has failed", error));
                    }
                }
            }
        });
    }

    @VisibleForTesting
    public void recordError(final String tag,
                            final Throwable throwable,
                            final SdkSettings.Feature feature,
                            final boolean scheduleUpload,
                            @Nullable final ConfigCallback<Void> callback)
    {
        // The insert runs in a separate Runnable. If ERROR_UPLOAD is unavailable nothing is stored
        // and the callback is not called. An insert result of -1 means failure. Otherwise the
        // method either uploads, leaving the callback to ErrorLogUploader, or reports success
        // directly.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (SdkSettings.Feature.ERROR_UPLOAD.isAvailable()) {
                        boolean unsuccessfullySaved = database.insert(
                                appContext,
                                tag,
                                feature,
                                NorneRaException.getFormattedMessage(throwable),
                                stackTraceToString(throwable)) == -1;

                        if (unsuccessfullySaved) {
                            if (callback != null) {
                                callback.onFailure(new NorneRaException("Database insertion has failed"));
                            }
                        } else {
                            if (scheduleUpload) {
                                uploadLogs(callback);
                            } else {
                                if (callback != null) {
                                    callback.onSuccess(null);
                                }
                            }
                        }
                    }
                } catch (Throwable any) {
                    // ignored
                }
            }
        });
    }

    /**
     * Captures the full printStackTrace text, including any cause chain, as one string for the
     * stacktrace column.
     */
    private static String stackTraceToString(Throwable throwable)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        return sw.toString();
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex)
    {
        // Only claims the feature; nothing else is done with the exception.
        if (SdkSettings.Feature.ERROR_UPLOAD.claim()) {
        }
    }

}
