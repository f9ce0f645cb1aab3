package com.nornera.android.private_;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.permissions.PermissionUtils;
import com.nornera.android.resources.exception.NorneRaException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Static helpers that compress a bitmap and write it as a new file below the external storage
 * directory.
 */
public class BitmapStorage
{


    /**
     * Gives information about the availability of external storage.
     */
    public static boolean isExternalStorageWritable(@NonNull Context context)
    {
        boolean writable = false;

        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {

            // Before Android M the write permission is granted at install time, so only the
            // manifest grant is checked; from M on a runtime denial must also be ruled out.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                writable = PermissionChecker.hasWriteStoragePermission(context);

            } else {

                writable = !PermissionUtils
                        .isDenied(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        PermissionChecker.declaresWriteStoragePermission(context);

            }
        }

        return writable;
    }


    /**
     * Saves a bitmap under the external storage directory on a background thread.
     *
     * @param bitmap   The bitmap to be saved.
     * @param subPath  A sub path where bitmap will be saved.
     * @param fileName The name of the file that will be saved.
     * @param format   The format of the compressed image.
     * @param callback Receives the saved path or the failure.
     */
    public static void saveBitmap(final @NonNull Bitmap bitmap,
                                  final @NonNull String subPath,
                                  final @NonNull String fileName,
                                  final @NonNull Bitmap.CompressFormat format,
                                  final @Nullable SaveCallback callback)
    {

        ThreadUtils.execute(new Runnable()
        {
            @Override
            public void run()
            {

                ByteArrayInputStream in = null;
                FileOutputStream out = null;

                try {

                    File filePath = new File(Environment.getExternalStorageDirectory(), subPath);

                    // mkdirs returns false when the directory already exists, so isDirectory
                    // separates that case from a real failure.
                    if (! filePath.mkdirs() && ! filePath.isDirectory()) {
                        reportError("Picture directory can not be created.");
                        return;
                    }

                    File file = new File(filePath, fileName);

                    // Existing files are never overwritten; the save fails instead.
                    if (file.isDirectory() || file.exists()) {
                        reportError("Path already exists.");
                        return;
                    }

                    // The bitmap is compressed fully into memory before the file is opened, so a
                    // compression failure leaves no partial file behind.
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                    // Quality 100 is the highest setting; lossless formats such as PNG ignore it.
                    if (! bitmap.compress(format, 100, outputStream)) {
                        reportError("Bitmap can not be compressed.");
                        return;
                    }

                    in = new ByteArrayInputStream(outputStream.toByteArray());

                    out = new FileOutputStream(file);

                    // Copy the contents of the stream.
                    IoUtils.copy(in, out);

                    // On success the saved path is delivered through onSaved.
                    if (callback != null) {
                        callback.onSaved(file.getPath());
                    }

                } catch (Exception e) {

                    // Any failure, including a missing storage permission, reaches the callback as
                    // an NorneRaException; nothing is thrown to the caller.
                    reportError("Bitmap storage has failed. " + e.getMessage());

                } finally {

                    // Both streams are closed even after an early return, and either may still be
                    // null here.
                    IoUtils.closeQuietly(in);

                    IoUtils.closeQuietly(out);

                }

            }

            private void reportError(String message)
            {
                if (callback != null) {
                    callback.onException(new NorneRaException(message));
                }
            }
        });

    }


    /**
     * Callback receiving information about the status of save operation.
     */
    public interface SaveCallback
    {

        /**
         * Receives every failure: directory creation, an existing target path, or an I/O error.
         */
        void onException(NorneRaException exception);


        /**
         * Receives the path of the saved image.
         */
        void onSaved(String path);

    }

}
