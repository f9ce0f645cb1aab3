package com.nornera.android.private_;

/**
 * Adds nothing to BaseConfigModel.
 */
public class DefaultConfig extends BaseConfigModel
{
}
