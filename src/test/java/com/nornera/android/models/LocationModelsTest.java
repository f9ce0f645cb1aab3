/*
 * Checks two location models. A request with no scan results still builds a proto and a string.
 * Results parsed from JSON are equal only when their map orientation matches.
 */
package com.nornera.android.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationModelsTest {

    @Test
    public void aRequestWithoutScanResultsBuildsItsProtoAndText() {
        LocationData request = new LocationData();
        // Null scan results must give a proto with zero scan signals and text that prints them as
        // "null".
        request.setScanResults(null, 1700000000000L);
        assertEquals(0, request.toProto().getScanSignalCount());
        assertTrue(request.toString(), request.toString().contains("scanResults=null"));
    }

    private static LocationResult onMap(double orientation) throws Exception {
        LocationResult result = new LocationResult();
        result.parseFromJSON(new JSONObject().put("x", 10).put("y", 20).put("floor", 0)
                .put("map_orientation", orientation).put("map_scale", 11));
        return result;
    }

    @Test
    public void resultsOnMapsTurnedApartAreNotEqual() throws Exception {
        assertEquals(onMap(30), onMap(30));
        assertEquals(onMap(30).hashCode(), onMap(30).hashCode());
        // Position, floor and scale are the same, but orientation 30 versus 120 must make the
        // results differ.
        assertNotEquals(onMap(30), onMap(120));
    }
}
