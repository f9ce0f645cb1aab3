/*
 * Turns the graphs document into one undirected graph per entry, mapping node ids to points and
 * recording each edge in both nodes' neighbour sets. parse only extracts the raw array, and
 * parseList must then be called on it to build the graphs. One malformed entry fails the whole
 * list.
 */
package com.nornera.android.private_;

import android.graphics.PointF;

import com.nornera.android.models.exceptions.InvalidMappingException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The routing graph of one retail map ("graph.json"), for indoor routes: {"graphs": [{"map_id", "nodes":
 * [{"id", "x", "y"}], "edges": [["a", "b"], ...]}]}, edges walkable both ways.
 */
public class RetailGraph
{

    private String mapId;
    private final Map<String, PointF> nodes = new HashMap<String, PointF>();
    /**
     * Adjacency sets keyed by node id; every parsed node has an entry, which may be empty.
     */
    private final Map<String, Set<String>> neighbours = new HashMap<String, Set<String>>();

    /**
     * The graphs of the document.
     */
    public static JSONArray parse(JSONObject json) throws InvalidMappingException
    {
        try {
            return json.getJSONArray("graphs");
        } catch (JSONException e) {
            throw new InvalidMappingException("No graphs", e);
        }
    }

    public static List<RetailGraph> parseList(JSONArray graphs) throws InvalidMappingException
    {
        List<RetailGraph> list = new ArrayList<RetailGraph>();
        try {
            for (int i = 0; i < graphs.length(); i++) {
                JSONObject json = graphs.getJSONObject(i);
                RetailGraph graph = new RetailGraph();
                graph.mapId = json.getString("map_id");
                JSONArray nodes = json.getJSONArray("nodes");
                for (int n = 0; n < nodes.length(); n++) {
                    JSONObject node = nodes.getJSONObject(n);
                    graph.nodes.put(node.getString("id"),
                            new PointF((float) node.getDouble("x"), (float) node.getDouble("y")));
                    // A repeated id replaces the earlier point and starts an empty neighbour set;
                    // edges are read only after all nodes, so no edges are lost this way.
                    graph.neighbours.put(node.getString("id"), new HashSet<String>());
                }
                JSONArray edges = json.getJSONArray("edges");
                for (int e = 0; e < edges.length(); e++) {
                    String from = edges.getJSONArray(e).getString(0);
                    String to = edges.getJSONArray(e).getString(1);
                    // Checking both ends against the nodes guarantees the get calls below never
                    // return null.
                    if (!graph.nodes.containsKey(from) || !graph.nodes.containsKey(to)) {
                        throw new InvalidMappingException("Edge to no node: " + from + "-" + to);
                    }
                    // Adding both directions makes the edge walkable either way; a duplicate edge
                    // leaves the sets unchanged.
                    graph.neighbours.get(from).add(to);
                    graph.neighbours.get(to).add(from);
                }
                list.add(graph);
            }
        } catch (JSONException e) {
            // The InvalidMappingException thrown inside the loop is not a JSONException, so it
            // passes out unchanged.
            throw new InvalidMappingException("Invalid graph", e);
        }
        return list;
    }

    public String getMapId()
    {
        return mapId;
    }

    /**
     * The nodes by id, at their map coordinates.
     */
    public Map<String, PointF> getNodes()
    {
        // The live map held by this graph.
        return nodes;
    }

    /**
     * The ids of the nodes an edge joins to the node.
     */
    public Set<String> getNeighbours(String nodeId)
    {
        // Null for an id that is not a node of this graph.
        return neighbours.get(nodeId);
    }
}
