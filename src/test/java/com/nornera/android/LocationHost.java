package com.nornera.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;

import com.nornera.android.location.LocationError;
import com.nornera.android.location.LocationService;
import com.nornera.android.location.LocationServiceController;
import com.nornera.android.location.listeners.LocationListener;
import com.nornera.android.models.LocationMeta;
import com.nornera.android.models.LocationResult;
import com.nornera.android.private_.CrowdSourcingLocationListener;
import com.nornera.android.private_.LocationCache;
import com.nornera.android.private_.LocationRequestManager;
import com.nornera.android.private_.LocationRequests;
import com.nornera.android.private_.LocationUpdates;
import com.nornera.android.private_.ScanTimingPolicy;
import com.nornera.android.private_.ServiceRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Plays Android's part for the location tests: runs the service starts the SDK asks for, lets the
 * engine's threads work, and records what a listener hears.
 */
class LocationHost implements LocationListener {

    /**
     * The application is shared by every test in one run, so all per-test state has to be cleared
     * by newApp().
     */
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    final List<Object> heard = new ArrayList<>();
    ServiceController<NorneRaService> service;
    private int startId;

    /**
     * A freshly installed app: the SDK's process state outlives a test, so each starts with none.
     */
    static LocationHost newApp() throws Exception {
        // Tears down an engine left by an earlier test before its state is cleared.
        LocationServiceController.INSTANCE.onServiceDestroyed(RuntimeEnvironment.getApplication());
        SdkState.reset(RuntimeEnvironment.getApplication());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(LocationUpdates.class, "requests")).clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(LocationRequests.class, "stores")).clear();
        // These statics hold singletons, so clearing them makes the next access build fresh ones
        // for this app.
        ReflectionHelpers.setStaticField(CrowdSourcingLocationListener.class, "instance", null);
        ServiceRegistry.register(LocationRequestManager.class, null);
        ReflectionHelpers.setStaticField(LocationCache.class, "instance", null);
        ScanTimingPolicy.reset();
        LocationHost host = new LocationHost();
        // The network provider is on by default so that a simulated network fix is delivered;
        // tests that want no platform fix turn it off again.
        host.locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return host;
    }

    @Override
    public void onLocation(LocationResult location, LocationMeta meta) {
        heard.add(location);
    }

    @Override
    public void onLocationError(LocationError error, LocationMeta meta) {
        heard.add(error);
    }

    LocationService engine() {
        return LocationServiceController.INSTANCE.getService();
    }

    /**
     * Runs the service starts the SDK asked for, as Android would: one service, created once.
     */
    void runStartedServices() {
        Intent intent;
        // Drains every queued start. The service is created only on the first one, and each later
        // intent reaches that same instance as another start command.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(NorneRaService.class, intent).create();
            }
            // Each start gets a new, rising id, as Android gives one.
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // Runs the work that the start commands queued.
        settle(Duration.ZERO);
    }

    /**
     * Lets the given time pass and the engine thread and the main thread run what is due.
     */
    void settle(Duration time) {
        // Advances the clock by the given time, so delayed tasks that fall due within it run.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        // Work on the engine thread can post to the main thread and back again. Three passes let
        // such hand-offs finish; a longer chain would need more.
        for (int i = 0; i < 3; i++) {
            LocationService engine = engine();
            // Before the first service start there may be no engine, or no handler yet.
            if (engine != null && engine.getHandler() != null) {
                shadowOf(engine.getHandler().getLooper()).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Waits (the server lookup runs on a thread of its own) until the listener has heard count
     * answers.
     */
    void awaitHeard(int count) throws InterruptedException {
        // Gives up after about 5 s (250 × 20 ms) without failing, so the caller still has to
        // assert the count.
        for (int i = 0; i < 250 && heard.size() < count; i++) {
            Thread.sleep(20);
            settle(Duration.ZERO);
        }
    }

    /**
     * The device's geocoder (Robolectric's makes each Geocoder on its own, empty): the address of a
     * street near every position.
     */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setThoroughfare("Avenida Paulista");
            // Taken from the absolute longitude, so the house number is always between 1000 and
            // 1999 and changes with small moves.
            address.setSubThoroughfare(String.valueOf(1000 + (int) (Math.abs(longitude * 1e4) % 1000)));
            address.setSubLocality("Bela Vista");
            address.setLocality("Sao Paulo");
            address.setAdminArea("SP");
            address.setCountryCode("BR");
            address.setCountryName("Brazil");
            return Collections.singletonList(address);
        }
    }

    void stop() {
        if (service != null) {
            service.destroy();
        }
        // Called even when no service was built, so an engine started without one is torn down
        // too.
        LocationServiceController.INSTANCE.onServiceDestroyed(app);
        // A crowd-sourcing session of this app ends with it.
        CrowdSourcingLocationListener crowd = ReflectionHelpers.getStaticField(CrowdSourcingLocationListener.class, "instance");
        if (crowd != null) {
            crowd.stop();
        }
    }
}
