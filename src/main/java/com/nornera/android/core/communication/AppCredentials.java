package com.nornera.android.core.communication;

/**
 * An app registration with an id and a key.
 */
public interface AppCredentials extends AppIdentity
{

    String getKey();
}
