/*
 * Runs the GreedyGame plug-in in a Robolectric activity against a local GreedyGameServer, whose
 * API base is written to SharedPrefHelper before init. After each plug-in call, the example
 * performs by hand whatever Android would do next. Started activities and services come from the
 * shadow application's recorded intents and are built with Robolectric, and broadcast replies are
 * read back from the sent broadcasts. idleUntilSent links the asynchronous start-up to
 * UnityPlayer.sentMessages.
 */
package com.greedygame.android.platforms.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.greedygame.android.core.campaign.uii.GGUiiActivity;
import com.greedygame.android.core.helper.EventIntentService;
import com.greedygame.android.core.helper.SharedPrefHelper;
import com.greedygame.backend.GreedyGameServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the Unity game's part: starts the GreedyGame plug-in against the backend replacement, shows
 * and removes a float, opens the engagement screen, exits, and sends one debug command. Prints every
 * UnitySendMessage and the server's record. Run: mvn -B test -Dtest=GreedyGameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GreedyGameExample {

    /**
     * Waits for an exact UnityPlayer message, idling the main looper and sleeping 10 ms per round
     * for up to 10 s. On timeout it returns quietly, so the later calls then run anyway.
     */
    private static void idleUntilSent(String message) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!UnityPlayer.sentMessages.contains(message) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void playTheGame() throws Exception {
        GreedyGameServer server = new GreedyGameServer();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        // Written before init, so the plug-in sends its requests to the local server.
        SharedPrefHelper.with(game).add(SharedPrefHelper.API_PATH, server.getApiBase());
        System.out.println("Backend replacement at " + server.getApiBase());

        GreedyGame.init("GreedyGameObject");
        // GG_onAvailable, addressed to GreedyGameObject (the name given to init), is awaited
        // before the unit paths are read.
        idleUntilSent("GreedyGameObject.GG_onAvailable()");
        System.out.println("Native unit native-1 at " + GreedyGame.getNativeUnitPath("native-1"));
        System.out.println("Float unit float-1 at " + GreedyGame.getFloatUnitPath("float-1"));

        ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
        GreedyGame.showFloat("float-1");
        System.out.println("Views over the game after showFloat: " + content.getChildCount());
        GreedyGame.removeFloat("float-1");
        System.out.println("Views over the game after removeFloat: " + content.getChildCount());

        GreedyGame.showUII("float-1");
        // showUII only records the intent; building GGUiiActivity from it is what runs the
        // engagement screen.
        Intent uii = shadowOf(game.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(GGUiiActivity.class, uii).setup();
        System.out.println("Engagement screen opened: " + uii.getComponent().getShortClassName()
                + " for " + uii.getStringExtra(GGUiiActivity.UNIT_ID) + ", frame "
                + GGUiiActivity.getWidth() + "x" + GGUiiActivity.getHeight());

        GreedyGame.forcedExit();
        // Android starts the service the plug-in asked for.
        Intent exit = shadowOf(game.getApplication()).getNextStartedService();
        // startCommand(0, 1) passes flags 0 and start id 1, as for a first start.
        Robolectric.buildService(EventIntentService.class, exit).create().startCommand(0, 1);

        Intent command = new Intent("com.greedygame.broadcast");
        command.putExtra("cmd", "get_api_base");
        command.putExtra("to", game.getPackageName());
        command.putExtra("from", "com.greedygame.debug");
        command.putExtra("id", 1);
        // A debug command addressed to this package. Idling the main looper delivers it, and each
        // sent broadcast whose cmd is ack is printed along with the command it answers.
        game.sendBroadcast(command);
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent sent : shadowOf(game.getApplication()).getBroadcastIntents()) {
            if ("ack".equals(sent.getStringExtra("cmd"))) {
                System.out.println("Ack for " + sent.getStringExtra("requestcmd") + ": " + sent.getStringExtra("value"));
            }
        }

        // Waits for 4 records under /v1.6/events, with 5000 as the limit, before the full record
        // is printed.
        server.await("/v1.6/events", 4, 5000);
        System.out.println("Server record:");
        for (GreedyGameServer.Record record : server.getRecords("/")) {
            System.out.println("  " + record);
        }
        server.stop();
    }
}
