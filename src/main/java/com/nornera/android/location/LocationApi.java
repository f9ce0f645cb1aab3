package com.nornera.android.location;

import android.content.Context;

import com.google.protobuf.InvalidProtocolBufferException;
import com.nornera.android.core.communication.Communication;
import com.nornera.android.private_.CommunicationProvider;
import com.nornera.android.private_.PermissionChecker;
import com.nornera.android.private_.RemoteConfig;
import com.nornera.android.private_.RequestProto;
import com.nornera.android.resources.exception.NorneRaException;

/**
 * The backend's SDK-config request.
 */
public final class LocationApi
{

    /**
     * The config request's path under the backend's base address.
     */
    public static final String PATH_CONFIG = "config";

    /**
     * The request body is the serialized RequestInfo, sent under this type.
     */
    public static final String CONTENT_TYPE_PROTOBUF = "application/x-protobuf";

    private LocationApi()
    {
    }

    /**
     * Sends the request info and reads the answer; called off the main thread. It goes with the
     * app's client (ads key), or with the maps key and secret when the app has no ads key, as the
     * request's identifier does; an app with neither is refused here.
     */
    public static RemoteConfig.SdkConfigMessage fetchSdkConfig(Context context, RequestProto.RequestInfo request)
            throws NorneRaException
    {
        Communication client = CommunicationProvider.getCommunication(context);
        // An app whose ads client has no registered id falls back to the maps client.
        // requireIdRegistration then refuses an app that has neither.
        if (!PermissionChecker.isIdRegistered(client)) {
            client = CommunicationProvider.getFallbackCommunication(context);
        }
        PermissionChecker.requireIdRegistration(client);
        byte[] answer = client.request(PATH_CONFIG, CONTENT_TYPE_PROTOBUF, request.toByteArray());
        try {
            // Parsed only after a successful request. A body that is not a SdkConfigMessage
            // becomes a NorneRaException, the one checked type callers handle.
            return RemoteConfig.SdkConfigMessage.parseFrom(answer);
        } catch (InvalidProtocolBufferException e) {
            throw new NorneRaException("Unreadable config", e);
        }
    }
}
