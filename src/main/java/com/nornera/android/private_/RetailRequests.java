package com.nornera.android.private_;

import android.content.Context;
import android.graphics.Bitmap;

import com.nornera.android.core.communication.Request;
import com.nornera.android.models.Retail;
import com.nornera.android.models.RetailMap;
import com.nornera.android.models.RetailMapImage;
import com.nornera.android.models.Store;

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

    public static void fetchRetails(Context context, ConfigCallback<List<Retail>> callback)
    {
        // pending #8
    }

    public static Request fetchRetailImage(Context context, String retailId, boolean useCache,
            ConfigCallback<Bitmap> callback)
    {
        return new Request(); // pending #8
    }

    public static Request fetchRetailThumbnail(Context context, String retailId, boolean useCache,
            ConfigCallback<Bitmap> callback)
    {
        return new Request(); // pending #8
    }

    public static Request fetchMaps(Context context, String retailId, ConfigCallback<List<RetailMap>> callback)
    {
        return new Request(); // pending #8
    }

    public static Request fetchMapImage(Context context, String retailId, String mapId, boolean useCache,
            ConfigCallback<RetailMapImage> callback)
    {
        return new Request(); // pending #8
    }

    public static Request fetchStores(Context context, String retailId, Locale locale,
            ConfigCallback<List<Store>> callback)
    {
        return new Request(); // pending #8
    }
}
