/*
 * Downloads graph data for a solution and language, parses the JSON array into a GraphCollection,
 * and rewrites each graph's edge data before handing it to the caller. load passes the DataLoader
 * result to onDataParsed. onDataParsed splits every edge's node list into consecutive node pairs,
 * each carrying the edge's prohibition list with negatives raised to 0. It then writes these pairs
 * back as the graph's edge data.
 */
package com.quadarix.core;

import com.quadarix.core.errors.MIError;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class PolygonTileLoader extends DataLoader {
    /**
     * Scratch list reused by each parse, with one entry per graph, each holding rows of [node
     * pair, prohibitions]; it is cleared at the start of onDataParsed.
     */
    private final List<List<List<List<Integer>>>> polygonRings;

    PolygonTileLoader(WeakReference context, String solutionId, String suffix) {
        super(context, solutionId, suffix);
        this.useDynamicKey = false;
        this.defaultErrorCode = 1023;
        this.url = SyncUrls.graphUrl(this.namespace, this.suffix);
        polygonRings = new ArrayList<>();
    }

    @Override
    protected void setLanguage(String suffix) {
        // The URL depends on the suffix, so it is rebuilt whenever the language changes.
        this.suffix = suffix;
        this.url = SyncUrls.graphUrl(this.namespace, this.suffix);
    }

    @Override
    protected void load(final ParseCallback callback) {
        load(url, (polygonTileCollection, error) -> onDataParsed(callback, (GraphCollection) polygonTileCollection, error));
    }

    @Override
    protected Object parse(final InputStream data) {
        final Type type = new PolygonArrayTypeToken().getType();
        GraphData[] polygonTiles = MPJsonParser.parse(data, type);
        // A null parse result is returned as null rather than as an empty collection.
        if (polygonTiles != null){
            return new GraphCollection(polygonTiles);
        }
        return null;
    }

    @Override
    protected Object parseString(String data) {
        final Type type = new PolygonArrayStringTypeToken().getType();
        GraphData[] polygonTiles = MPJsonParser.parse(data, type);
        if (polygonTiles != null){
            return new GraphCollection(polygonTiles);
        }
        return null;
    }


    private void onDataParsed(final ParseCallback callback,
                              final GraphCollection graphCollection, final MIError error) {
        if (graphCollection != null) {
            final List<List<List<List<Integer>>>> polygonRings = this.polygonRings;

            polygonRings.clear();
            GraphData[] graphs = graphCollection.getGraphs();

            // Split each edge's node list into consecutive node pairs
            if (graphs != null && graphs.length > 0) {
                for (GraphData graph : graphs) {
                    List<List<List<Integer>>> temp = new ArrayList<>();


                    for (int[][] edge : graph.getEdgeData()) {
                        int[] nodes = edge[0];
                        int[] prohibitions = edge[1];

                        int l = nodes.length;

                        // Nodes [4,7,9] with prohibitions [-1,3] give the rows ([4,7],[0,3]) and
                        // ([7,9],[0,3]); a list with fewer than two nodes gives no rows.
                        for (int i = 0; i < l - 1; ++i) {
                            List<List<Integer>> row = new ArrayList<>();
                            row.add(Arrays.asList(nodes[i], nodes[i + 1]));

                            // Each row gets its own copy of the prohibitions, so rows do not share
                            // one list.
                            List<Integer> nodesList = new ArrayList<>(prohibitions.length);
                            for (int id : prohibitions) {
                                if (id < 0) {
                                    id = 0;
                                }
                                nodesList.add(id);
                            }
                            row.add(nodesList);

                            temp.add(row);
                        }
                    }

                    polygonRings.add(temp);
                }


                // polygonRings.get(i) lines up with graphs[i] because the list was cleared and
                // then received one entry per graph in the same order.
                for (int i = 0, graphCount = graphs.length; i < graphCount; i++) {
                    int[][][] nodes = new int[polygonRings.get(i).size()][2][];

                    for (int k = 0, nodesLength = nodes.length; k < nodesLength; k++) {
                        List<Integer> row = polygonRings.get(i).get(k).get(0);
                        List<Integer> row2 = polygonRings.get(i).get(k).get(1);

                        int[][] element = nodes[k];
                        int[] element0 = new int[row.size()];
                        element[0] = element0;
                        int[] element1 = new int[row2.size()];
                        element[1] = element1;

                        int j = 0;
                        for (Integer node : row) {
                            element0[j++] = node;
                        }

                        j = 0;
                        for (Integer prohibition : row2) {
                            element1[j++] = prohibition;
                        }
                    }

                    // Replaces the graph's edge data with the pair form, so each edge now has
                    // exactly two nodes.
                    graphs[i].setEdgeData(nodes);
                }
            }
        }

        // Called whether or not parsing produced a collection, passing the error through
        // unchanged.
        callback.onResult(graphCollection, error);
    }
}
