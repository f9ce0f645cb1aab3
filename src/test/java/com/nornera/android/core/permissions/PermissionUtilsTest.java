/*
 * Checks NorneRa.requestPermissions with a listener that keeps its last granted and denied arrays.
 * Without asking, the current state is reported at once and no request is made; with asking, only
 * the missing permissions are requested and the answer is reported after the activity comes back.
 */
package com.nornera.android.core.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.nornera.android.NorneRa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The permission job from its start, {@code NorneRa.requestPermissions}.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * Stays null until the listener fires; index 0 holds the granted permissions, index 1 the
     * denied ones.
     */
    private String[][] heard;

    private final PermissionsListener listener = new PermissionsListener() {
        @Override
        public void onPermissionsResult(String[] granted, String[] denied) {
            heard = new String[][] {granted, denied};
        }
    };

    @Test
    public void withoutAskingOnlyTheCurrentStateIsReported() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        shadowOf(activity.getApplication()).grantPermissions(LOCATION);

        NorneRa.requestPermissions(activity, new String[] {CAMERA, LOCATION}, false, listener);

        // Each array keeps the order of the requested list, which the second test's {CAMERA,
        // LOCATION} also shows.
        assertArrayEquals(new String[][] {{LOCATION}, {CAMERA}}, heard);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void askingRequestsTheDeniedOnesAndReportsTheUsersAnswer() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        shadowOf(activity.getApplication()).grantPermissions(LOCATION);

        NorneRa.requestPermissions(activity, new String[] {CAMERA, LOCATION, AUDIO}, true, listener);

        // LOCATION is already granted, so only CAMERA and AUDIO go to the system request, and
        // nothing is reported yet.
        assertArrayEquals(new String[] {CAMERA, AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(heard);

        // The system dialog pauses the activity; the user grants the camera only.
        controller.pause();
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // No permission-result callback is ever delivered; the listener fires on resume, from the
        // state read again then.
        controller.resume();

        assertArrayEquals(new String[][] {{CAMERA, LOCATION}, {AUDIO}}, heard);
    }
}
