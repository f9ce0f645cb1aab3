package com.nornera.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.nornera.android.NorneRaOptions;
import com.nornera.android.core.communication.DefaultCommunication;
import com.nornera.android.private_.AuthenticationException;
import com.nornera.android.private_.CommunicationProvider;
import com.nornera.android.private_.LocationUnavailableException;
import com.nornera.android.private_.PlatformProto;
import com.nornera.android.private_.PreferencesManager;
import com.nornera.android.private_.RemoteConfig;
import com.nornera.android.private_.RequestProto;
import com.nornera.backend.NorneRaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The config request's transport: which client's credentials go, and how the server's refusals come back.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationApiTest {

    private Application app;
    private NorneRaServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(PreferencesManager.class, "instance", null);
        NorneRaOptions.reset(app);
        for (String client : new String[] {"communicationClient", "profileStore", "fallbackCommunication"}) {
            ReflectionHelpers.setStaticField(CommunicationProvider.class, client, null);
        }
        server = new NorneRaServer();
        System.setProperty(DefaultCommunication.API_URL_PROPERTY, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty(DefaultCommunication.API_URL_PROPERTY);
        server.stop();
    }

    private static RequestProto.RequestInfo request(String identifier, int sdkCode) {
        return RequestProto.RequestInfo.newBuilder().setIdentifier(identifier)
                .setPlatform(PlatformProto.Platform.ANDROID).setSdkCode(sdkCode).build();
    }

    @Test
    public void theAdsClientOrElseTheMapsClientSendsTheRequest() throws Exception {
        server.registerApp("ads-key", "ads-key");
        server.registerApp("maps-key", "maps-secret");
        NorneRaOptions.newInstance(app).setMapsKey("maps-key", "maps-secret");

        RemoteConfig.SdkConfigMessage config = LocationApi.fetchSdkConfig(app, request("maps-key", 20310));
        assertEquals("maps-key", server.getRecords("config").get(0).appId);
        assertEquals(120000, config.getServiceConfig().getIdleServiceLifespan());
        assertTrue(config.getStalkerConfig().getEnabled());

        CommunicationProvider.setCommunication(app, "ads-key");
        config = LocationApi.fetchSdkConfig(app, request("ads-key", 20200));
        assertEquals("ads-key", server.getRecords("config").get(1).appId);
        assertEquals(20000, config.getScanConfig().getFineLocationScanInterval());
        // the stalker section is for newer SDKs only
        assertTrue(!config.hasStalkerConfig());
    }

    @Test
    public void refusalsComeBackAsExceptions() throws Exception {
        try {
            LocationApi.fetchSdkConfig(app, request("", 20310));
            fail("an app without keys is refused before sending");
        } catch (LocationUnavailableException expected) {
            assertTrue(server.getRecords("").isEmpty());
        }

        server.registerApp("ads-key", "another-key");
        CommunicationProvider.setCommunication(app, "ads-key");
        try {
            LocationApi.fetchSdkConfig(app, request("ads-key", 20310));
            fail("a wrong key is refused");
        } catch (AuthenticationException expected) {
            assertEquals(401, server.getRecords("config").get(0).status);
        }

        server.registerApp("ads-key", "ads-key");
        try {
            LocationApi.fetchSdkConfig(app, request("someone-else", 20310));
            fail("an unknown app id is refused");
        } catch (AuthenticationException expected) {
            assertEquals(403, server.getRecords("config").get(1).status);
        }
    }
}
