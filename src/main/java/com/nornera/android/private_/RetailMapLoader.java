/*
 * Reads one retail's bundled data from the app's assets: its store list, graph, map list and
 * per-map images, each from a path under "retail#<retailId>/". Each public loader opens its asset
 * and parses it with the model's own parser. It returns null instead of throwing when the asset is
 * missing, the JSON is malformed or the mapping fails, so callers must check for null.
 */
package com.nornera.android.private_;

import android.content.Context;
import android.content.res.AssetManager;

import com.nornera.android.exception.MapInvalidImageException;
import com.nornera.android.log.LogTags;
import com.nornera.android.models.RetailMap;
import com.nornera.android.models.RetailMapImage;
import com.nornera.android.models.Store;
import com.nornera.android.models.exceptions.InvalidMappingException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RetailMapLoader
{

    /**
     * The tag for this class.
     */
    private static final String TAG = LogTags.getTag(RetailMapLoader.class);


    private final AssetManager assets;
    private final String retailId;


    public RetailMapLoader(Context context, String retailId)
    {
        // Only the application's AssetManager is kept, not the passed context.
        this.assets = context.getApplicationContext().getAssets();
        this.retailId = retailId;
    }


    public List<Store> loadStores()
    {
        JSONObject storesJson = readJsonAsset(getStoresPath());

        if (storesJson != null) {
            try {
                return Store.parseListFromJSON(storesJson);
            } catch (InvalidMappingException e) {
                // Nothing
            }
        }

        return null;
    }


    public ModelList<RetailGraph> loadGraph()
    {
        JSONObject graphJson = readJsonAsset(getGraphPath());

        if (graphJson != null) {
            try {
                // The graph JSON is first parsed into a RetailGraph, then RetailGraph.parseList
                // derives the list that ModelList wraps.
                return new ModelList<RetailGraph>(RetailGraph.parseList(RetailGraph.parse(graphJson)));
            } catch (InvalidMappingException e) {
                // Nothing
            }
        }

        return null;
    }


    public List<RetailMap> loadRetailMaps()
    {
        JSONObject mapsJson = readJsonAsset(getRetailMapsPath());

        if (mapsJson != null) {
            try {
                return RetailMap.parseListFromJSON(mapsJson);
            } catch (InvalidMappingException e) {
                // Nothing
            }
        }

        return null;
    }


    public RetailMapImage loadMapImage(String retailMapId)
    {
        InputStream is = openAsset(getMapImagePath(retailMapId));

        if (is != null) {
            try {
                return new RetailMapImage(is);
            } catch (MapInvalidImageException e) {
                // Nothing
            }
        }

        return null;
    }


    private JSONObject readJsonAsset(String path)
    {
        JSONObject json = null;
        InputStream is;

        try {

            is = openAsset(path);

            if (is != null) {
                // The whole asset is read as text and must be a single JSON object at its top
                // level; an array or a read error yields null.
                json = new JSONObject(IoUtils.readString(is));
            }

        } catch (JSONException | IOException e) {
            json = null;
        }

        return json;
    }


    private InputStream openAsset(String path)
    {
        InputStream is = null;

        // AssetManager.open throws IOException for a missing path, which becomes null here.
        try {
            is = assets.open(path);
        } catch (IOException e) {
            // Nothing
        }

        return is;
    }


    private String getStoresPath()
    {
        // With retailId "42" this gives "retail#42/stores.json"; the other path builders follow
        // the same pattern.
        return String.format("retail#%s/stores.json", retailId);
    }


    private String getGraphPath()
    {
        return String.format("retail#%s/graph.json", retailId);
    }


    private String getRetailMapsPath()
    {
        return String.format("retail#%s/retail_maps.json", retailId);
    }


    private String getMapImagePath(String mapId)
    {
        // With retailId "42" and mapId "7" this gives "retail#42/retail_map#7.svg".
        return String.format("retail#%s/retail_map#%s" + ".svg", retailId, mapId);
    }

}
