/*
 * Runs the game-facing GreedyGame calls end to end against a GreedyGameServer, whose API base is
 * written into shared preferences before each test. Init takes a campaign, either from a staged
 * init response or from the server. It downloads the campaign's unit files and reports to the game
 * through UnityPlayer messages addressed to GGObject. Tests idle the main looper until an expected
 * message arrives, then check stored unit paths, the requests the server recorded, floats shown
 * over the game, the engagement screen and the stop event.
 */
package com.greedygame.android.platforms.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.greedygame.android.R;
import com.greedygame.android.core.campaign.uii.GGUiiActivity;
import com.greedygame.android.core.helper.EventIntentService;
import com.greedygame.android.core.helper.SharedPrefHelper;
import com.greedygame.backend.GreedyGameServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GreedyGameTest {

    private static final String OBJ = "GGObject";
    private static final String AVAILABLE = OBJ + ".GG_onAvailable()";
    private static final String UNAVAILABLE = OBJ + ".GG_onUnavailable()";

    private GreedyGameServer mServer;
    private Activity mGame;

    @Before
    public void setUp() throws Exception {
        // sentMessages is static, so it is emptied before each test to keep earlier messages out
        // of exact-list assertions.
        UnityPlayer.sentMessages.clear();
        mServer = new GreedyGameServer();
        mGame = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = mGame;
        // Points the SDK at this server before any init call reads the API base.
        pointAt(mServer);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private void pointAt(GreedyGameServer server) {
        SharedPrefHelper.with(mGame).add(SharedPrefHelper.API_PATH, server.getApiBase());
    }

    private static void idleUntilSent(String message) throws InterruptedException {
        // Polls for up to ten seconds, idling the main looper every 10 ms so results posted from
        // other threads can arrive. The failing assert lists every message seen.
        long end = System.currentTimeMillis() + 10000;
        while (!UnityPlayer.sentMessages.contains(message) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(message + " not in " + UnityPlayer.sentMessages, UnityPlayer.sentMessages.contains(message));
    }

    private void initAndWait() throws InterruptedException {
        GreedyGame.init(OBJ);
        idleUntilSent(AVAILABLE);
    }

    private void stage(String unitFile) throws Exception {
        // Stages a single native asset with id staged-1, whose file is served under /files/.
        stage(asset("native", "staged-1", "/files/" + unitFile));
    }

    private JSONObject asset(String type, String id, String path) throws Exception {
        return new JSONObject().put("type", type).put("data", new JSONObject().put("id", id).put("url", mServer.getBase() + path));
    }

    private void stage(JSONObject... assets) throws Exception {
        // Stored under STAGE_INIT, this is read at init in place of a request to /v1.6/init, as
        // the staged test shows.
        JSONObject init = new JSONObject().put("campaign_id", "s7-1700000000").put("random", "r1")
                .put("assets", new JSONArray(Arrays.asList(assets)));
        SharedPrefHelper.with(mGame).add(SharedPrefHelper.STAGE_INIT, init.toString());
    }

    /**
     * Returns the first recorded body whose event field equals name, or null if no record matches.
     */
    private static JSONObject findEvent(List<GreedyGameServer.Record> events, String name) throws Exception {
        for (GreedyGameServer.Record record : events) {
            JSONObject body = new JSONObject(record.body);
            if (name.equals(body.optString("event"))) {
                return body;
            }
        }
        return null;
    }

    @Test
    public void logITagsTheLineWithTheSdkVersion() {
        GreedyGame.LogI("hello from unity");
        // The tag carries the bridge name and the SDK version. Only the newest entry is checked,
        // in case earlier lines share the tag.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GG[GGUnity][1.6.0]");
        assertEquals("hello from unity", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void initGetsTheCampaignStoresItsUnitsAndReports() throws Exception {
        initAndWait();
        // The whole message list must match in order, so an extra, missing or repeated progress
        // step fails the test.
        assertEquals(Arrays.asList(OBJ + ".GG_onFound()", OBJ + ".GG_onProgress(33)", OBJ + ".GG_onProgress(66)",
                OBJ + ".GG_onProgress(100)", AVAILABLE), UnityPlayer.sentMessages);

        GreedyGameServer.Record init = mServer.getRecords("/v1.6/init").get(0);
        // The init request names the app's bundle in its query and sends sdkv as a header.
        assertEquals("com.dradero.builders", init.query.get("bundle"));
        assertEquals("1.6.0", init.headers.get("sdkv"));

        String nativePath = GreedyGame.getNativeUnitPath("native-1");
        // The stored native file must match the served bytes exactly.
        assertTrue(Arrays.equals(Files.readAllBytes(new File(GreedyGameServer.DATA_DIR, "native.png").toPath()),
                Files.readAllBytes(new File(nativePath).toPath())));
        // Lookups are by unit type: a native id asked for as a float, or an unknown id, gives
        // null.
        assertNull(GreedyGame.getFloatUnitPath("native-1"));
        assertNull(GreedyGame.getNativeUnitPath("no-such-unit"));

        // The impression is fired without the SDK's headers; the stored campaign is reported.
        GreedyGameServer.Record impression = mServer.await("/impression/c101", 1, 5000).get(0);
        assertFalse(impression.headers.containsKey("sdkv"));
        assertFalse(impression.headers.containsKey("uuid"));
        JSONObject downloaded = findEvent(mServer.await("/v1.6/events", 1, 5000), "gg_downloaded");
        // await is given a count and a timeout in milliseconds. Only the start of the reported
        // campaign id is checked.
        assertTrue(downloaded.getString("campaign_id").startsWith("c101-"));
    }

    @Test
    public void aStagedInitResponseIsUsedBeforeTheNetwork() throws Exception {
        stage("native.png");
        initAndWait();
        // No /v1.6/init request was recorded, so the staged response fully replaced the network
        // call.
        assertTrue(mServer.getRecords("/v1.6/init").isEmpty());
        assertNotNull(GreedyGame.getNativeUnitPath("staged-1"));
    }

    @Test
    public void noCampaignOrAFailedDownloadIsUnavailable() throws Exception {
        // A server with an empty campaign list leads straight to unavailable, with no onFound
        // before it.
        GreedyGameServer empty = new GreedyGameServer(new JSONArray());
        try {
            pointAt(empty);
            GreedyGame.init(OBJ);
            idleUntilSent(UNAVAILABLE);
            assertEquals(Arrays.asList(UNAVAILABLE), UnityPlayer.sentMessages);
        } finally {
            empty.stop();
        }

        UnityPlayer.sentMessages.clear();
        // The staged asset's file is missing on the server, so onFound comes, then unavailable,
        // and no path is kept.
        stage("missing.png");
        GreedyGame.init(OBJ);
        idleUntilSent(UNAVAILABLE);
        assertEquals(Arrays.asList(OBJ + ".GG_onFound()", UNAVAILABLE), UnityPlayer.sentMessages);
        assertNull(GreedyGame.getNativeUnitPath("staged-1"));
    }

    @Test
    public void unitsOnOneFileNameKeepAFileEach() throws Exception {
        // Both floats come from float.png, yet each unit is saved under its own id (nat-tree.png
        // for the native), so the two floats get different paths.
        stage(asset("native", "nat-tree", "/files/native.png"), asset("float", "flt-moon", "/files/float.png"),
                asset("float", "flt-sun", "/files/float.png"));
        initAndWait();
        String nativePath = GreedyGame.getNativeUnitPath("nat-tree");
        assertTrue(nativePath.endsWith("/nat-tree.png"));
        assertTrue(Arrays.equals(Files.readAllBytes(new File(GreedyGameServer.DATA_DIR, "native.png").toPath()),
                Files.readAllBytes(new File(nativePath).toPath())));
        assertNotEquals(GreedyGame.getFloatUnitPath("flt-moon"), GreedyGame.getFloatUnitPath("flt-sun"));
    }

    @Test
    public void anEmptyDownloadIsUnavailable() throws Exception {
        // A download that delivers no bytes counts as failed, just like a missing file.
        stage(asset("native", "staged-1", "/impression/empty.png"));
        GreedyGame.init(OBJ);
        idleUntilSent(UNAVAILABLE);
        assertEquals(Arrays.asList(OBJ + ".GG_onFound()", UNAVAILABLE), UnityPlayer.sentMessages);
        assertNull(GreedyGame.getNativeUnitPath("staged-1"));
    }

    @Test
    public void aCampaignWithAFailedDownloadIsNotKept() throws Exception {
        // One asset downloads and one fails, and the whole campaign is then dropped, including the
        // good unit.
        stage(asset("native", "staged-1", "/files/native.png"), asset("native", "staged-2", "/files/missing.png"));
        GreedyGame.init(OBJ);
        idleUntilSent(UNAVAILABLE);
        // Waits for the good file's request, then idles for about half a second, so any late
        // storing of staged-1 would already have happened before the check.
        mServer.await("/files/native.png", 1, 5000);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(GreedyGame.getNativeUnitPath("staged-1"));
        GreedyGame.forcedExit();
        Intent intent = shadowOf(mGame.getApplication()).getNextStartedService();
        // forcedExit still starts the event service, but with no campaign id, since none was kept.
        assertNull(intent.getStringExtra(EventIntentService.CAMPAIGN_ID));
    }

    @Test
    public void floatsAreShownOverTheGameAndRemoved() throws Exception {
        initAndWait();
        ViewGroup content = (ViewGroup) mGame.findViewById(android.R.id.content);
        assertTrue(new File(GreedyGame.getFloatUnitPath("float-1")).isFile());

        GreedyGame.showFloat("float-1");
        GreedyGame.showFloat("float-2");
        // Each showFloat adds one view over the game content, and the first one shown is child 0.
        assertEquals(2, content.getChildCount());

        // Tapping a float opens the engagement activity for that float's unit id.
        content.getChildAt(0).performClick();
        Intent uii = shadowOf(mGame.getApplication()).getNextStartedActivity();
        assertEquals(GGUiiActivity.class.getName(), uii.getComponent().getClassName());
        assertEquals("float-1", uii.getStringExtra(GGUiiActivity.UNIT_ID));

        // Removing by id takes away only that unit's view.
        GreedyGame.removeFloat("float-1");
        assertEquals(1, content.getChildCount());
        GreedyGame.showFloat("float-1");
        // removeAllFloat clears every float shown, whatever its id.
        GreedyGame.removeAllFloat();
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void showUIIOpensTheUnitsEngagementScreen() throws Exception {
        initAndWait();
        GreedyGame.showUII("float-1");
        Intent intent = shadowOf(mGame.getApplication()).getNextStartedActivity();
        // The started intent is run as a real activity so its web view can be inspected.
        GGUiiActivity uii = Robolectric.buildActivity(GGUiiActivity.class, intent).setup().get();
        WebView page = (WebView) ((FrameLayout) uii.findViewById(R.id.engagement_frame)).getChildAt(0);
        // float-1's engagement page is loaded from the server's files path.
        assertEquals(mServer.getBase() + "/files/engagement.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(GGUiiActivity.getWidth() > 0);

        // A unit without an engagement page gets the error frame.
        GreedyGame.showUII("native-1");
        intent = shadowOf(mGame.getApplication()).getNextStartedActivity();
        uii = Robolectric.buildActivity(GGUiiActivity.class, intent).setup().get();
        assertEquals(uii.getString(R.string.gg_integration_error), ((TextView) uii.findViewById(R.id.sad)).getText());
    }

    @Test
    public void forcedExitPostsAGgstopEvent() throws Exception {
        initAndWait();
        GreedyGame.forcedExit();
        Intent intent = shadowOf(mGame.getApplication()).getNextStartedService();
        // forcedExit only starts the service, so it is created and given a start command here for
        // its event to be sent.
        Robolectric.buildService(EventIntentService.class, intent).create().startCommand(0, 1);

        long end = System.currentTimeMillis() + 10000;
        JSONObject stop = null;
        while (stop == null && System.currentTimeMillis() < end) {
            // Each pass waits up to 500 ms for one event beyond those already recorded, then
            // searches them all for ggstop. The loop ends when ggstop is found or ten seconds
            // pass.
            stop = findEvent(mServer.await("/v1.6/events", mServer.getRecords("/v1.6/events").size() + 1, 500), "ggstop");
        }
        // forced_exit is sent as the string "1", and activity names the current activity's class.
        assertEquals("1", stop.getString("forced_exit"));
        assertEquals(Activity.class.getName(), stop.getString("activity"));
        String campaignId = stop.getString("campaign_id");
        assertTrue(campaignId.startsWith("c101-"));
        // The campaign id in the event is the same one the service received in its intent.
        assertEquals(campaignId, intent.getStringExtra(EventIntentService.CAMPAIGN_ID));
    }
}
