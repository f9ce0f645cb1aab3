package com.nornera.android.core.communication;

/**
 * An app registration that needs only an id.
 */
public interface AppIdentity
{

    String getId();
}
