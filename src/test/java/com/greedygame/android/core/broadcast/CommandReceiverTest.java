/*
 * Checks the broadcast command receiver as another app would use it. Commands are sent on one
 * action with cmd, to, from, id and value extras, and the reply is an ack broadcast back to the
 * sender that echoes the request. Debuggable builds accept a new API base and a staged init, while
 * release builds refuse both. Commands for another package are ignored, except discovery.
 */
package com.greedygame.android.core.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.greedygame.android.core.network.RequestConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommandReceiverTest {

    private static final String DEBUG_APP = "com.greedygame.debug";
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** Sends the command as the debug app does and returns the ack it got, or null. */
    private Intent send(String command, String to, String value) {
        Intent intent = new Intent("com.greedygame.broadcast");
        intent.putExtra("cmd", command);
        intent.putExtra("to", to);
        intent.putExtra("from", DEBUG_APP);
        intent.putExtra("id", 7);
        intent.putExtra("value", value);
        mApp.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast and lets the receiver send its reply
        // before the recorded broadcasts are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        // If there is no reply, the last recorded broadcast is the request itself, whose cmd is
        // not ack, so null means unanswered.
        return "ack".equals(last.getStringExtra("cmd")) ? last : null;
    }

    private Intent send(String command, String value) {
        // Addresses the command to this app's own package.
        return send(command, mApp.getPackageName(), value);
    }

    @Test
    public void commandsAreAnsweredWithAnAck() {
        // The debuggable flag is set on the application's ApplicationInfo, and each test sets or
        // clears it before sending commands.
        mApp.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Intent ack = send("get_api_base", null);
        assertEquals(RequestConstants.API_BASE, ack.getStringExtra("value"));
        assertEquals("get_api_base", ack.getStringExtra("requestcmd"));
        assertEquals(7, ack.getIntExtra("id", 0));
        // The ack is sent only to the package named in from, echoing the id and carrying the
        // request's cmd as requestcmd.
        assertEquals(DEBUG_APP, ack.getPackage());

        assertTrue(send("set_api_base", "http://127.0.0.1:9/v1.6").getBooleanExtra("success", false));
        assertEquals("http://127.0.0.1:9/v1.6", send("get_api_base", null).getStringExtra("value"));

        // A staged init is stored as given, and app_status and get_staged report it until
        // clear_init removes it.
        assertTrue(send("stage_init", "{\"campaign_id\":\"c1-1\"}").getBooleanExtra("success", false));
        assertTrue(send("app_status", null).getBooleanExtra("is_staged", false));
        assertEquals("{\"campaign_id\":\"c1-1\"}", send("get_staged", null).getStringExtra("value"));
        send("clear_init", null);
        assertFalse(send("app_status", null).getBooleanExtra("is_staged", true));

        assertEquals("1.6.0", send("get_sdkv", null).getStringExtra("value"));
        // Discovery is answered even when to names another package, and it carries the version as
        // sdkv rather than value.
        assertEquals("1.6.0", send("discovery", "any.other.package", null).getStringExtra("sdkv"));
    }

    @Test
    public void aReleaseBuildKeepsItsApiBaseAndStagedInit() {
        // In a release build, changes are answered with success false, and both the API base and
        // the staged state stay as they were.
        mApp.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertFalse(send("set_api_base", "http://127.0.0.1:9/v1.6").getBooleanExtra("success", true));
        assertFalse(send("stage_init", "{\"campaign_id\":\"c1-1\"}").getBooleanExtra("success", true));
        assertEquals(RequestConstants.API_BASE, send("get_api_base", null).getStringExtra("value"));
        assertFalse(send("app_status", null).getBooleanExtra("is_staged", true));
    }

    @Test
    public void broadcastsForAnotherPackageOrWithoutActionAreIgnored() {
        // A command addressed to another package gets no ack at all.
        assertNull(send("get_sdkv", "com.other.game", null));

        // An intent with no action or extras must be received without throwing; there is nothing
        // else to assert.
        new CommandReceiver().onReceive(mApp, new Intent());
    }
}
