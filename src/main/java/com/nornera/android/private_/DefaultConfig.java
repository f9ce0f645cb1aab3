package com.nornera.android.private_;

import com.nornera.android.models.util.SerializableModel;

/**
 * Adds nothing to SerializableModel.
 */
public class DefaultConfig extends SerializableModel
{
}
