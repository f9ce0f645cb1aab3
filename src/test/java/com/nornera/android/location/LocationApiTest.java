/*
 * Tests which credentials LocationApi.fetchSdkConfig sends and how server refusals come back.
 * Before each test, the SDK state is reset and the backend replacement is started and pointed at;
 * afterwards it is stopped. request builds the config request for an identifier, with platform
 * ANDROID and SDK code 20310.
 */
package com.nornera.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.nornera.android.NorneRaOptions;
import com.nornera.android.SdkState;
import com.nornera.android.private_.AuthenticationException;
import com.nornera.android.private_.CommunicationProvider;
import com.nornera.android.private_.PlatformProto;
import com.nornera.android.private_.RequestProto;
import com.nornera.backend.NorneRaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        SdkState.reset(app);
        server = SdkState.startBackend();
    }

    @After
    public void stopServer() {
        SdkState.stopBackend(server);
    }

    private static RequestProto.RequestInfo request(String identifier) {
        return RequestProto.RequestInfo.newBuilder().setIdentifier(identifier)
                .setPlatform(PlatformProto.Platform.ANDROID).setSdkCode(20310).build();
    }

    @Test
    public void anAppWithoutAdsKeySendsItsMapsKeyAndSecret() throws Exception {
        server.registerApp("maps-key", "maps-secret");
        // Only maps credentials are set and there is no ads key, so the recorded config request
        // carries "maps-key" as its app id.
        NorneRaOptions.newInstance(app).setMapsKey("maps-key", "maps-secret");

        LocationApi.fetchSdkConfig(app, request("maps-key"));

        assertEquals("maps-key", server.getRecords("config").get(0).appId);
    }

    @Test
    public void aWrongKeyOrAnUnknownAppIdIsRefused() throws Exception {
        server.registerApp("ads-key", "another-key");
        // The client sends the key "ads-key" while the server holds "another-key" for this app, so
        // the server answers 401 and the call throws AuthenticationException.
        CommunicationProvider.setCommunication(app, "ads-key");
        try {
            LocationApi.fetchSdkConfig(app, request("ads-key"));
            fail("a wrong key is refused");
        } catch (AuthenticationException expected) {
            assertEquals(401, server.getRecords("config").get(0).status);
        }

        // Registering again with a matching key leaves only the identifier wrong, so this refusal
        // is a 403, recorded as the second config request.
        server.registerApp("ads-key", "ads-key");
        try {
            LocationApi.fetchSdkConfig(app, request("someone-else"));
            fail("an unknown app id is refused");
        } catch (AuthenticationException expected) {
            assertEquals(403, server.getRecords("config").get(1).status);
        }
    }
}
