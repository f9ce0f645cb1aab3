/*
 * Checks the catalogue requests that an app makes through NorneRa, running them against a backend
 * replacement. Before each test, freshApp resets the SDK state and starts that backend. Each test
 * registers keys through init and passes an Answer subclass as the listener. The await or failure
 * helper then runs the main looper until that listener is answered. The test checks the returned
 * models, often through the "id=name" strings from names, and the requests the server recorded
 * under each path.
 */
package com.nornera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.nornera.android.core.communication.Request;
import com.nornera.android.core.communication.listeners.CategoriesRequestListener;
import com.nornera.android.core.communication.listeners.ImageRequestListener;
import com.nornera.android.core.communication.listeners.RetailMapImageRequestListener;
import com.nornera.android.core.communication.listeners.RetailMapsRequestListener;
import com.nornera.android.core.communication.listeners.RetailsRequestListener;
import com.nornera.android.core.communication.listeners.StoresRequestListener;
import com.nornera.android.exception.NorneRaAPIException;
import com.nornera.android.models.Category;
import com.nornera.android.models.NamedModel;
import com.nornera.android.models.Retail;
import com.nornera.android.models.RetailMap;
import com.nornera.android.models.RetailMapImage;
import com.nornera.android.models.Store;
import com.nornera.backend.NorneRaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The catalogue requests an app makes through NorneRa (ad categories, retails, their images, maps and stores),
 * against the backend replacement and the retail bundled in the assets (retail#1).
 */
@RunWith(RobolectricTestRunner.class)
public class NorneRaCatalogueTest {

    /**
     * Brazilian Portuguese, so that categories and stores come back with their Portuguese names
     * rather than the default ones.
     */
    private static final Locale PORTUGUESE = new Locale("pt", "BR");

    private Application app;
    private NorneRaServer server;

    /** What a listener got; onRequestFailed is the same for every listener type. */
    static class Answer<T> {
        T value;
        NorneRaAPIException error;
        /**
         * Either callback sets this, so the polling loops in await and failure stop on success and
         * on failure alike; value and error tell which one happened.
         */
        boolean answered;

        void finished(T result) {
            value = result;
            answered = true;
        }

        /**
         * This is public so that it implements onRequestFailed of each listener interface the
         * subclasses declare; they inherit it and only add their own onRequestFinished.
         */
        public void onRequestFailed(NorneRaAPIException e) {
            error = e;
            answered = true;
        }
    }

    /**
     * Each subclass binds its interface's onRequestFinished to finished with the matching result
     * type.
     */
    static class Categories extends Answer<List<Category>> implements CategoriesRequestListener {
        public void onRequestFinished(List<Category> result) {
            finished(result);
        }
    }

    static class Retails extends Answer<List<Retail>> implements RetailsRequestListener {
        public void onRequestFinished(List<Retail> result) {
            finished(result);
        }
    }

    static class Image extends Answer<Bitmap> implements ImageRequestListener {
        public void onRequestFinished(Bitmap result) {
            finished(result);
        }
    }

    static class Maps extends Answer<List<RetailMap>> implements RetailMapsRequestListener {
        public void onRequestFinished(List<RetailMap> result) {
            finished(result);
        }
    }

    static class MapImage extends Answer<RetailMapImage> implements RetailMapImageRequestListener {
        public void onRequestFinished(RetailMapImage result) {
            finished(result);
        }
    }

    static class Stores extends Answer<List<Store>> implements StoresRequestListener {
        public void onRequestFinished(List<Store> result) {
            finished(result);
        }
    }

    /**
     * Runs before each test: the SDK state is reset for the application so that keys and cached
     * images from an earlier test do not carry over, and a new backend is started whose records
     * the test reads.
     */
    @Before
    public void freshApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkState.reset(app);
        server = SdkState.startBackend();
    }

    @After
    public void stopServer() {
        SdkState.stopBackend(server);
    }

    /** Registers the keys the way the app does. */
    private void init(boolean ads, boolean maps) {
        // newInstance starts from fresh options; a flag left false leaves that key unset, which
        // the refusal test relies on.
        NorneRaOptions options = NorneRaOptions.newInstance(app);
        if (ads) {
            // The key is registered with the server and then set on the options, so the server
            // accepts the requests the SDK signs with it.
            server.registerApp("ads-key", "ads-key");
            options.setAdsKey("ads-key");
        }
        if (maps) {
            server.registerApp("maps-key", "maps-secret");
            options.setMapsKey("maps-key", "maps-secret");
        }
        NorneRa.init(app, options);
    }

    /** Runs the main looper until the listener is answered. */
    private static <T> T await(Answer<T> answer) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds: each round runs what is queued on the
        // main looper, then sleeps so work off the main thread can move on.
        for (int i = 0; i < 500 && !answer.answered; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("answered", answer.answered);
        // A failed request fails here with its exception shown, rather than returning a null
        // value.
        assertNull(answer.error);
        return answer.value;
    }

    private static <T> String failure(Answer<T> answer) throws InterruptedException {
        // Same polling as await, but the request is expected to fail; the message is returned so
        // callers can check a part of it.
        for (int i = 0; i < 500 && !answer.answered; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("failed", answer.error);
        return answer.error.getMessage();
    }

    private static List<String> names(List<? extends NamedModel> models) {
        List<String> names = new ArrayList<String>();
        for (NamedModel model : models) {
            // Each model becomes "id=name" in list order, so a test's toString comparison also
            // checks the order.
            names.add(model.getId() + "=" + model.getName());
        }
        return names;
    }

    @Test
    public void adCategoriesAreNamedInTheRequestedLocale() throws Exception {
        init(true, false);
        Categories categories = new Categories();
        NorneRa.requestAdsCategories(app, PORTUGUESE, categories);

        assertEquals("[food=Comida e bebida, fashion=Moda, electronics=Eletrônicos]", names(await(categories)).toString());
        // The first recorded categories request must carry the ads key as its app id.
        assertEquals("ads-key", server.getRecords("categories").get(0).appId);
    }

    @Test
    public void theRetailsAreListed() throws Exception {
        init(false, true);
        Retails retails = new Retails();
        NorneRa.requestRetails(app, retails);

        assertEquals("[1=Norne Mall, 2=Harbour Market]", names(await(retails)).toString());
        assertEquals("maps-key", server.getRecords("retails").get(0).appId);
    }

    @Test
    public void aRetailsImageAndThumbnailAreBitmaps() throws Exception {
        init(false, true);
        Image image = new Image();
        NorneRa.requestRetailImage(app, "2", image);
        Image thumbnail = new Image();
        NorneRa.requestRetailImageThumbNail(app, "2", thumbnail);

        // The server's full image is 64 pixels wide and its thumbnail 10 pixels high.
        assertEquals(64, await(image).getWidth());
        assertEquals(10, await(thumbnail).getHeight());
    }

    @Test
    public void aCachedImageIsNotDownloadedAgainUnlessTheCacheIsOffOrFull() throws Exception {
        init(false, true);
        await(image(true));
        await(image(true));
        // Two cached requests give one download: the second is answered from the cache.
        assertEquals(1, server.getRecords("retails/1/image").size());

        await(image(false));
        // A request with useCache false downloads again even though the image is cached.
        assertEquals(2, server.getRecords("retails/1/image").size());

        // A cache of 100 bytes cannot hold the 118-byte image, so the uncached request downloads
        // (3) and the cached one finds nothing stored and downloads again (4).
        NorneRaOptions.getInstance(app).setCacheSize(100); // the image has 118 bytes
        await(image(false));
        await(image(true));
        assertEquals(4, server.getRecords("retails/1/image").size());
    }

    private Image image(boolean useCache) {
        Image image = new Image();
        // Always retail 1, so every call adds to the same "retails/1/image" records.
        NorneRa.requestRetailImage(app, "1", useCache, image);
        return image;
    }

    @Test
    public void aRetailsMapsAndMapImageComeFromTheServer() throws Exception {
        init(false, true);
        Maps maps = new Maps();
        NorneRa.requestMaps(app, "2", maps);
        MapImage image = new MapImage();
        NorneRa.requestMapImage(app, "2", "21", image);

        assertEquals("[21=Market hall, 22=Pier]", names(await(maps)).toString());
        assertEquals(400f, await(image).getWidth(), 0);
        // The map image's value holds SVG markup, read straight from the listener's field after
        // await.
        assertTrue(image.value.getSvg().startsWith("<svg"));
    }

    @Test
    public void aRetailsStoresAreNamedInTheRequestedLocale() throws Exception {
        init(false, true);
        Stores stores = new Stores();
        NorneRa.requestStores(app, "2", PORTUGUESE, stores);

        assertEquals("[fish=Peixaria, bakery=Padaria]", names(await(stores)).toString());
    }

    @Test
    public void theBundledRetailIsAnsweredFromTheAssets() throws Exception {
        init(false, true);
        Maps maps = new Maps();
        NorneRa.requestMaps(app, "1", maps);
        MapImage image = new MapImage();
        // Retail 1 is the one bundled in the assets, so its maps, map image and stores need no
        // server call.
        NorneRa.requestMapImage(app, "1", "12", false, image);
        Stores stores = new Stores();
        NorneRa.requestStores(app, "1", PORTUGUESE, stores);

        assertEquals("[11=Ground floor, 12=First floor]", names(await(maps)).toString());
        assertEquals(500f, await(image).getWidth(), 0);
        assertEquals("[books=Book corner, shoes=Shoe gallery, cafe=Cafe]", names(await(stores)).toString());
        // Nothing for retail 1 reached the server.
        assertTrue(server.getRecords("retails").isEmpty());
    }

    @Test
    public void aCancelledRequestNeverCallsBack() throws Exception {
        init(false, true);
        Image image = new Image();
        Request request = NorneRa.requestRetailImage(app, "1", image);
        // The request is cancelled at once, before any answer can arrive.
        request.cancel();

        // First wait until the server has actually served the image, so that a callback would be
        // on its way.
        server.await("retails/1/image", 1, 5000);
        // Then wait up to five seconds for anything to be queued on the main looper, run it, and
        // check that the listener was never called.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(image.answered);
    }

    @Test
    public void anUnregisteredAppIsRefusedAndNothingIsSent() throws Exception {
        init(false, true);
        Categories categories = new Categories();
        NorneRa.requestAdsCategories(app, PORTUGUESE, categories);
        assertTrue(failure(categories).contains("register your application for ads"));

        // The state is reset between the two halves, so the second init holds only the ads key.
        SdkState.reset(app);
        init(true, false);
        Maps maps = new Maps();
        NorneRa.requestMaps(app, "1", maps);
        assertTrue(failure(maps).contains("register your application for maps"));
        // Neither refused request reached the server.
        assertTrue(server.getRecords("categories").isEmpty());
        assertTrue(server.getRecords("retails").isEmpty());
    }

    @Test
    public void anUnknownRetailFails() throws Exception {
        init(false, true);
        Stores stores = new Stores();
        // Retail 9 is neither bundled nor known to the server, so both requests fail with the same
        // message.
        NorneRa.requestStores(app, "9", Locale.ENGLISH, stores);
        Image image = new Image();
        NorneRa.requestRetailImageThumbnail(app, "9", false, image);

        assertTrue(failure(stores).contains("Unknown retail 9"));
        assertTrue(failure(image).contains("Unknown retail 9"));
    }
}
