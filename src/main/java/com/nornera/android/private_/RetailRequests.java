/*
 * Runs retail catalogue and indoor map loads on BackendRequest, each getting its client through
 * client, which checks maps registration first. Map lists, map images and stores go through
 * BundledFirst, which returns the app's bundled copy when RetailMapLoader finds one and asks the
 * backend only otherwise. Retail images, thumbnails and backend map images pass through download,
 * which keeps every answer in an on-disk cache trimmed by least recent use. Results reach the
 * callback given to start.
 */
package com.nornera.android.private_;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.nornera.android.NorneRaOptions;
import com.nornera.android.core.communication.Communication;
import com.nornera.android.core.communication.Request;
import com.nornera.android.models.Retail;
import com.nornera.android.models.RetailMap;
import com.nornera.android.models.RetailMapImage;
import com.nornera.android.models.Store;
import com.nornera.android.resources.exception.NorneRaException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The retail catalogue and indoor map requests (maps registration required): bundled assets
 * (RetailMapLoader) first, then the backend, images through a cache.
 */
public final class RetailRequests
{

    private RetailRequests()
    {
    }

    public static void fetchRetails(final Context context, ConfigCallback<List<Retail>> callback)
    {
        new BackendRequest<List<Retail>>()
        {
            @Override
            protected List<Retail> load() throws Exception
            {
                // The retails list comes straight from the backend, with no bundled copy and no
                // cache.
                return Retail.parseListFromJSON(json(client(context).request("retails", null, null)));
            }
        }.start(callback);
    }

    public static Request fetchRetailImage(Context context, String retailId, boolean useCache,
            ConfigCallback<Bitmap> callback)
    {
        // For example, retail id "a b" requests "retails/a%20b/image".
        return fetchBitmap(context, retailPath(retailId) + "/image", useCache, callback);
    }

    public static Request fetchRetailThumbnail(Context context, String retailId, boolean useCache,
            ConfigCallback<Bitmap> callback)
    {
        return fetchBitmap(context, retailPath(retailId) + "/thumbnail", useCache, callback);
    }

    public static Request fetchMaps(final Context context, final String retailId,
            ConfigCallback<List<RetailMap>> callback)
    {
        return new BundledFirst<List<RetailMap>>(context, retailId)
        {
            @Override
            List<RetailMap> fromAssets(RetailMapLoader loader)
            {
                return loader.loadRetailMaps();
            }

            @Override
            List<RetailMap> fromBackend(Communication client) throws Exception
            {
                return RetailMap.parseListFromJSON(json(client.request(retailPath(retailId) + "/maps", null, null)));
            }
        }.start(callback);
    }

    public static Request fetchMapImage(final Context context, final String retailId, final String mapId,
            final boolean useCache, ConfigCallback<RetailMapImage> callback)
    {
        return new BundledFirst<RetailMapImage>(context, retailId)
        {
            @Override
            RetailMapImage fromAssets(RetailMapLoader loader)
            {
                return loader.loadMapImage(mapId);
            }

            @Override
            RetailMapImage fromBackend(Communication client) throws Exception
            {
                // The map id is encoded like the retail id so it stays one path segment.
                String path = retailPath(retailId) + "/maps/" + Uri.encode(mapId) + "/image";
                // Map images from the backend share the byte cache with the retail images.
                return new RetailMapImage(new ByteArrayInputStream(download(context, client, path, useCache)));
            }
        }.start(callback);
    }

    public static Request fetchStores(final Context context, final String retailId, final Locale locale,
            ConfigCallback<List<Store>> callback)
    {
        return new BundledFirst<List<Store>>(context, retailId)
        {
            @Override
            List<Store> fromAssets(RetailMapLoader loader)
            {
                return loader.loadStores();
            }

            @Override
            List<Store> fromBackend(Communication client) throws Exception
            {
                // Unlike the other calls, stores send a JSON body built from the locale, and the
                // answer is not cached.
                return Store.parseListFromJSON(json(client.request(retailPath(retailId) + "/stores",
                        "application/json", localeBody(locale))));
            }
        }.start(callback);
    }

    /**
     * A retail's data: the copy bundled with the app when there is one, else the backend's.
     */
    private abstract static class BundledFirst<T> extends BackendRequest<T>
    {

        private final Context context;
        private final String retailId;

        BundledFirst(Context context, String retailId)
        {
            this.context = context;
            this.retailId = retailId;
        }

        abstract T fromAssets(RetailMapLoader loader);

        abstract T fromBackend(Communication client) throws Exception;

        @Override
        protected T load() throws Exception
        {
            // The client, and with it the registration check, comes first, so an unregistered app
            // fails even when bundled data exists.
            Communication client = client(context);
            T bundled = fromAssets(new RetailMapLoader(context, retailId));
            // A null from the assets means there is no bundled copy, and only then is the backend
            // asked.
            return bundled != null ? bundled : fromBackend(client);
        }
    }

    private static Request fetchBitmap(final Context context, final String path, final boolean useCache,
            ConfigCallback<Bitmap> callback)
    {
        return new BackendRequest<Bitmap>()
        {
            @Override
            protected Bitmap load() throws Exception
            {
                byte[] bytes = download(context, client(context), path, useCache);
                // decodeByteArray gives null for bytes it cannot decode; that is turned into an
                // error here so the callback never receives a null bitmap.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap == null) {
                    throw new NorneRaException("Not an image: " + path);
                }
                return bitmap;
            }
        }.start(callback);
    }

    /**
     * The maps client, once the app is registered for maps.
     */
    private static Communication client(Context context) throws NorneRaException
    {
        PermissionChecker.requireMapsRegistration(context);
        return CommunicationProvider.getFallbackCommunication(context);
    }

    private static String retailPath(String retailId)
    {
        // Encoding keeps ids with slashes or spaces inside one path segment, so "a/b" becomes
        // "a%2Fb".
        return "retails/" + Uri.encode(retailId);
    }

    /**
     * The answer to a GET of the path; with useCache, a copy kept in the cache answers instead. Every
     * answer is kept, and the least recently used ones go once the cache outgrows the options' cache size.
     */
    private static byte[] download(Context context, Communication client, String path, boolean useCache)
            throws NorneRaException
    {
        // The encoded path, slashes included, names one flat file in the images directory, such as
        // "retails%2Fx%2Fimage".
        File file = new File(new File(CacheDirectories.getBaseDir(context), "images"), Uri.encode(path));
        if (useCache) {
            // The class lock keeps cache reads, writes and trimming from interleaving across
            // threads, while the network request below runs outside it.
            synchronized (RetailRequests.class) {
                if (file.isFile()) {
                    try {
                        byte[] bytes = IoUtils.readBytes(new FileInputStream(file));
                        // Touching the file marks it as recently used, so trim removes it only
                        // after older entries.
                        file.setLastModified(System.currentTimeMillis());
                        return bytes;
                    } catch (IOException e) {
                        // Downloaded again below.
                    }
                }
            }
        }
        // A missing or failed cache read falls through to here; the answer is written to the cache
        // even when useCache is false.
        byte[] bytes = client.request(path, null, null);
        synchronized (RetailRequests.class) {
            OutputStream out = null;
            try {
                file.getParentFile().mkdirs();
                out = new FileOutputStream(file);
                out.write(bytes);
            } catch (IOException e) {
                // A failed write removes any partial file; the downloaded bytes are still
                // returned.
                file.delete();
            } finally {
                IoUtils.closeQuietly(out);
            }
            // Trimming runs after every write, so the new file counts toward the limit.
            trim(file.getParentFile(), NorneRaOptions.getInstance(context).getCacheSize());
        }
        return bytes;
    }

    private static void trim(File dir, long maxBytes)
    {
        // listFiles returns null when the directory is missing or unreadable, and nothing is
        // trimmed then.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        // Sorted by oldest modification time first, so the least recently used files are deleted
        // first.
        Arrays.sort(files, new Comparator<File>()
        {
            @Override
            public int compare(File a, File b)
            {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Deletes until the total fits. With files of 40, 30 and 50 KB from oldest to newest and a
        // 100 KB limit, the total of 120 drops to 80 after the first deletion, and the loop stops.
        for (int i = 0; i < files.length && total > maxBytes; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
