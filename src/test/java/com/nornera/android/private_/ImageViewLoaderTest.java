/*
 * Tests ImageViewLoader against an in-process backend that serves images. A download is scaled to
 * the view and kept in BitmapCache. A repeated load for the same view and URL is refused, a newer
 * load replaces a pending one, and a failure leaves the view unchanged. Each test points
 * DefaultCommunication at the server and clears the cache singleton. One shared callback records
 * every answer in results, and awaitResults pumps the main looper so that callbacks posted to it
 * run.
 */
package com.nornera.android.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.nornera.android.core.communication.DefaultCommunication;
import com.nornera.android.resources.exception.NorneRaException;
import com.nornera.backend.NorneRaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageViewLoaderTest {

    private NorneRaServer server;
    /** What the caller's callbacks received: the failures, or null for each success. */
    private final List<NorneRaException> results = new ArrayList<>();
    /**
     * Shared by all loads in a test, so results lists every answer in arrival order.
     */
    private final ConfigCallback<Void> callback = new ConfigCallback<Void>() {
        @Override
        public void onSuccess(Void result) {
            results.add(null);
        }

        @Override
        public void onFailure(NorneRaException error) {
            results.add(error);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new NorneRaServer();
        System.setProperty(DefaultCommunication.API_URL_PROPERTY, server.getBaseUrl());
        // Each test starts with an empty bitmap cache.
        ReflectionHelpers.setStaticField(BitmapCache.class, "sInstance", null);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(DefaultCommunication.API_URL_PROPERTY);
    }

    /** A laid-out 60 x 60 tile image: the 120 x 60 image is cached scaled down to 60 x 30, the 32 x 32 icon as it is. */
    private ImageView tile() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.setId(42);
        // The layout gives the view a 60 x 60 size, which the loader scales to: 120 x 60 fits as
        // 60 x 30.
        view.layout(0, 0, 60, 60);
        return view;
    }

    /** Runs the main looper until the callbacks have had count answers, then a little longer for late ones. */
    private void awaitResults(int count) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s, each idling the main looper so posted callbacks
        // run. The extra 200 ms and the final idle let any surplus answers land, so the size
        // checks that follow catch them.
        for (int i = 0; i < 500 && results.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void theImageIsDownloadedOnceThenComesFromTheCache() throws Exception {
        String url = server.getBaseUrl() + "images/native_image.png";
        ImageView view = tile();
        // The first call starts a download and returns true; the same URL for the same view, while
        // still pending, returns false and adds no answer.
        assertTrue(ImageViewLoader.loadImage(view, url, callback));
        assertFalse(ImageViewLoader.loadImage(view, url, callback));
        awaitResults(1);
        assertEquals(1, results.size());
        assertEquals(60, shown(view).getWidth());
        assertEquals(30, shown(view).getHeight());

        ImageView again = tile();
        // A new view with a cached URL gets false, no request is made, and it shows the very same
        // Bitmap object; the server saw one image request.
        assertFalse(ImageViewLoader.loadImage(again, url, callback));
        assertSame(shown(view), shown(again));
        assertEquals(1, server.getRecords("images/").size());
    }

    @Test
    public void aNewLoadForTheViewCancelsThePendingOne() throws Exception {
        ImageView view = tile();
        // Both requests reach the server, yet only one answer comes and the view shows the
        // 32-pixel icon, so the first load is not applied.
        assertTrue(ImageViewLoader.loadImage(view, server.getBaseUrl() + "images/native_image.png", callback));
        assertTrue(ImageViewLoader.loadImage(view, server.getBaseUrl() + "images/native_icon.png", callback));
        server.await("images/", 2, 5000);
        awaitResults(1);
        assertEquals(1, results.size());
        assertEquals(32, shown(view).getWidth());
    }

    @Test
    public void aFailedDownloadLeavesTheViewAsItWas() throws Exception {
        ImageView view = tile();
        // The red placeholder lets the test check that the drawable is untouched after the 404.
        view.setImageDrawable(new ColorDrawable(Color.RED));
        assertTrue(ImageViewLoader.loadImage(view, server.getBaseUrl() + "images/missing.png", callback));
        awaitResults(1);
        assertEquals(1, results.size());
        assertTrue(results.get(0) instanceof NorneRaException);
        assertEquals(Color.RED, ((ColorDrawable) view.getDrawable()).getColor());
        assertEquals(404, server.getRecords("images/").get(0).status);
    }

    @Test
    public void aFailedLoadCanBeRetriedAndALaterImageShowsInAViewThatStartedEmpty() throws Exception {
        ImageView view = tile();
        String missing = server.getBaseUrl() + "images/missing.png";
        assertTrue(ImageViewLoader.loadImage(view, missing, callback));
        awaitResults(1);
        // A view that started empty stays at alpha 0 after a failure. The same URL may then be
        // loaded again, giving a second request, and a later successful image brings alpha to 1.
        assertEquals(0, view.getAlpha(), 0);
        assertTrue(ImageViewLoader.loadImage(view, missing, callback));
        awaitResults(2);
        assertEquals(2, server.getRecords("images/").size());

        assertTrue(ImageViewLoader.loadImage(view, server.getBaseUrl() + "images/native_image.png", callback));
        awaitResults(3);
        assertNull(results.get(2));
        assertEquals(60, shown(view).getWidth());
        assertEquals(1, view.getAlpha(), 0);
    }
}
