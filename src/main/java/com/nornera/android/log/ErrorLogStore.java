/*
 * Declares the read, delete and trim operations that ErrorLogUploader needs from an error store,
 * implemented here by ErrorLogDatabase.
 */
package com.nornera.android.log;

import android.content.Context;

import com.nornera.android.private_.IdMappedList;

import java.util.List;

public interface ErrorLogStore {

    public abstract IdMappedList<String> getErrors(Context context, int maxRecords);

    public abstract void deleteErrors(List<Long> ids);

    public abstract void trim();

}
