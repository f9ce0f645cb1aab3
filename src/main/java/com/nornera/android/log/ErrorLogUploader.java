/*
 * Sends batches of stored error log lines to a remote log stream and then clears them from the
 * store. A lazily created shared instance runs doUpload. doUpload reads up to 500 lines, sends
 * them with LogStreamClient.putRecords, deletes exactly the sent ids, trims the store, and reports
 * the outcome to an optional callback.
 */
package com.nornera.android.log;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.private_.ConfigCallback;
import com.nornera.android.private_.IdMappedList;
import com.nornera.android.private_.LogStreamClient;
import com.nornera.android.private_.SdkVersion;
import com.nornera.android.private_.SecretDecoder;
import com.nornera.android.resources.exception.WrappedException;

public class ErrorLogUploader
{
    private final static String LOG_TAG = LogTags.getTag(ErrorLogUploader.class);

    private static ErrorLogUploader instance;

    ErrorLogUploader()
    {
    }

    /**
     * Creates the shared instance on first use and delegates every call to it.
     */
    public static void upload(final Context context, final ErrorLogStore dataStore, @Nullable final ConfigCallback<Void> callback)
    {
        if (instance == null) {
            instance = new ErrorLogUploader();
        }
        instance.doUpload(context, dataStore, callback);
    }

    @VisibleForTesting
    void doUpload(final Context context, final ErrorLogStore dataStore, @Nullable final ConfigCallback<Void> callback)
    {
        // A null store returns here without ever calling the callback.
        if (dataStore == null) {
            return;
        }

        try {
            // Get up to 500 records from the database
            IdMappedList<String> errorDatabaseDump = dataStore.getErrors(context, 500);

            // Just ensure things are sane from within this point on.
            SdkVersion.checkNotNull(errorDatabaseDump, "Database dump: " + dataStore.getClass().getSimpleName());

            // For an empty batch nothing is sent or deleted, but the callback still reports
            // success.
            if (!errorDatabaseDump.isEmpty()) {
                // Send the records to the log central stream
                LogStreamClient.putRecords(
                        context,
                        "log-central-main-stream",
                        String.valueOf(System.currentTimeMillis()),
                        errorDatabaseDump.getValues(),
                        "us-east-1",
                        SecretDecoder.decode("no4Ppf6O1/3dlOufc/ESZ47CfTIcP/Lk0jvVFEseoi1="),
                        SecretDecoder.decode("QUiyxL/OJo176fXYUdxEowHbFOGAkDRd9tI1lbqjJu5az+9TdQORWI7DU7VbpcIQ")
                );
                // Deletion runs only after putRecords returns. If sending throws, the rows stay
                // stored for a later attempt and the callback gets onFailure.
                dataStore.deleteErrors(errorDatabaseDump.getIds());
                // Trimming after the delete means the 1000-row cap counts only rows that are still
                // unsent.
                dataStore.trim();
                if (callback != null) {
                    callback.onSuccess(null);
                }
            } else {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        } catch (Throwable error) {
            if (callback != null) {
                // A Throwable from reading, sending, deleting or trimming is wrapped and reported
                // here. With no callback it is dropped.
                callback.onFailure(new WrappedException(error));
            }
        }
    }
}
