/*
 * Checks SdkVersion.isReceiverDeclared against Robolectric's package manager, where one receiver
 * class is registered with a single boot-completed intent filter. A matching action or a null
 * action counts as declared, while another action or a class that was never registered does not.
 */
package com.nornera.android.private_;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkVersionTest {

    /**
     * An empty receiver; it only gives the registration a real BroadcastReceiver class to point
     * at.
     */
    public static class BootReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Test
    public void aReceiverCountsAsDeclaredForItsOwnActionsOrAnyActionWhenNoneIsGiven() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, BootReceiver.class);
        ActivityInfo info = new ActivityInfo();
        info.packageName = app.getPackageName();
        info.name = name.getClassName();
        // The receiver is registered first so that the filter added on the next line has a
        // component to attach to.
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(info);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(name, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));

        assertTrue(SdkVersion.isReceiverDeclared(app, BootReceiver.class, Intent.ACTION_BOOT_COMPLETED));
        assertTrue(SdkVersion.isReceiverDeclared(app, BootReceiver.class, null));
        assertFalse(SdkVersion.isReceiverDeclared(app, BootReceiver.class, Intent.ACTION_SCREEN_OFF));
        // The test class itself is never registered, so even a null action finds no declaration.
        assertFalse(SdkVersion.isReceiverDeclared(app, SdkVersionTest.class, null));
    }
}
