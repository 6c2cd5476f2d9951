/*
 * Holds one routing graph as deserialized by Gson. Nodes are int rows, and each edge pairs a
 * node-index array with a field-value array. The node and edge string tables give each field's
 * column by key position and the strings that its coded values stand for. Column positions are
 * looked up lazily on first access and cached in index fields that start at -1. Access
 * restrictions become index-to-list maps on demand and drive the allow checks, and the
 * immutable-node list is parsed once into a bit set.
 */
package com.quadarix.core;
import com.google.gson.annotations.SerializedName;

import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

final class GraphData {

    /**
     * Stays null until the first isImmutable call parses the list, and also after a failed parse;
     * rangeParsed makes sure parsing is attempted only once.
     */
    private BitSet immutableBits;
    private boolean rangeParsed;
    /**
     * A value of -1 means the field has not been looked up yet or its key is absent;
     * indexEdgeFields and indexNodeFields fill these from the key positions in the mappings.
     */
    private int edgeDistanceIndex = -1;
    private int edgeContextIndex = -1;
    private int edgeHighwayIndex = -1;
    private int edgeWaittimeIndex = -1;
    private int nodeBoundaryIndex = -1;
    private int nodeBarrierIndex = -1;
    private int nodeWaittimeIndex = -1;

    @SerializedName("graphId") private String graphId;
    /**
     * Each node row holds latitude and longitude scaled by 1e7 at positions 0 and 1, a third value
     * that is passed to the route coordinate at position 2, and the mapped node fields from
     * position 3 on, hence the +3 offsets below.
     */
    @SerializedName("nodeData") private int[][] nodeData;
    /**
     * edgeData[i][0] holds an edge's node indices and edgeData[i][1] holds its field values, in
     * edgeMapping key order.
     */
    @SerializedName("edgeData") private int[][][] edgeData;
    @SerializedName("nodeMapping") private StringTable nodeMapping;
    @SerializedName("edgeMapping") private StringTable edgeMapping;
    @SerializedName("flagMapping") private String[] flagMapping;
    @SerializedName("nodeAccess") AccessEntry[] nodeAccess;
    @SerializedName("edgeAccess") AccessEntry[] edgeAccess;
    /**
     * These start unset; getNodeAccessList fills nodeRestrictions, and isAllowed uses a map here
     * when one is present.
     */
    Map<Integer, List<String>> nodeRestrictions;
    Map<Integer, List<String>> edgeRestrictions;
    @SerializedName("graphArea") private MPPolygonGeometry graphArea;
    @SerializedName("nodeLabels") private LabelEntry[] nodeLabels; // Parsed from JSON.
    @SerializedName("immutableNodes") private String immutableNodes;

    /**
     * Turns the access list into an index-to-restrictions map, where a later entry with the same
     * index overwrites an earlier one; a null or empty array gives null rather than an empty map.
     */
    Map<Integer, List<String>> buildRestrictionMap(AccessEntry[] entries) {
        if (entries == null || entries.length < 1) {
            return null;
        }
        HashMap<Integer, List<String>> map = new HashMap<>(entries.length);
        for (AccessEntry entry : entries) {
            map.put(entry.index, entry.restrictions);
        }
        return map;
    }

    float getEdgeDistance(int i) {
        final int[] dataHolder = this.edgeData[i][1];
        if (edgeDistanceIndex < 0) {
            indexEdgeFields();
        }
        // Distance is stored in thousandths, so a stored 12345 returns 12.345f.
        return dataHolder[edgeDistanceIndex] * 0.001f;
    }


    final String getGraphId() {
        return graphId;
    }

    int[] getEdgeNodes(int i) {
        return this.edgeData[i][0];
    }

    int getEdgeWaittime(int i) {
        final int[] dataHolder = this.edgeData[i][1];
        if (edgeWaittimeIndex < 0) {
            indexEdgeFields();
        }
        // Returns 0 when the edge mapping has no waittime key.
        return edgeWaittimeIndex < 0 ? 0 : dataHolder[edgeWaittimeIndex];
    }

    String getNodeBarrier(int i) {
        if (nodeBarrierIndex < 0) {
            indexNodeFields();
        }
        // The barrier column holds a code into this field's value table; when the table has no
        // values, "" is returned instead of indexing into it.
        String[] values = nodeMapping.getValues(nodeBarrierIndex);
        if (values.length > 0) {
            if (nodeBarrierIndex < 0) {
                indexNodeFields();
            }
            return values[nodeData[i][nodeBarrierIndex+3]];
        }
        return "";
    }
    /**
     * A key's position in the edge mapping is its column in each edge's value array; unknown keys
     * are ignored, and if a key repeats, its last position wins.
     */
    private void indexEdgeFields() {
        String[] mappings = edgeMapping.getKeys();
        String field;
        for (int i = 0, len = mappings.length; i < len; i++) {
            field = mappings[i];
            switch (field) {
                case "waittime":
                    edgeWaittimeIndex = i;
                    break;
                case "distance":
                    edgeDistanceIndex = i;
                    break;
                case "highway":
                    edgeHighwayIndex = i;
                    break;
                case "context":
                    edgeContextIndex = i;
                    break;
            }
        }
    }
    /**
     * Same scheme as indexEdgeFields, except that node columns sit 3 places further along each row
     * because of the coordinate prefix.
     */
    private void indexNodeFields() {
        String[] mappings = nodeMapping.getKeys();
        String field;
        for (int i = 0, len = mappings.length; i < len; i++) {
            field = mappings[i];
            switch (field) {
                case "boundary":
                    nodeBoundaryIndex = i;
                    break;
                case "barrier":
                    nodeBarrierIndex = i;
                    break;
                case "waittime":
                    nodeWaittimeIndex = i;
                    break;
            }
        }
    }

    void setEdgeData(int[][][] edgeData) {
        this.edgeData = edgeData;
    }

    String getEdgeContext(int i) {
        if (edgeContextIndex < 0) indexEdgeFields();
        final String[] values = edgeMapping.getValues(edgeContextIndex);
        final int[] dataHolder = this.edgeData[i][1];
        if (edgeContextIndex < 0) indexEdgeFields();
        // The edge stores a code, not text: a stored context code of 2 returns the third string in
        // the context value table.
        return values[dataHolder[edgeContextIndex]];
    }

    int[][][] getEdgeData() {
        return edgeData;
    }

    String getEdgeHighway(int i) {
        if (edgeHighwayIndex < 0) indexEdgeFields();
        final String[] values = edgeMapping.getValues(edgeHighwayIndex);
        final int[] edgeData = this.edgeData[i][1];
        if (edgeHighwayIndex < 0) indexEdgeFields();
        return values[edgeData[edgeHighwayIndex]];
    }

    int[][] getNodeData() {
        return nodeData;
    }

    boolean hasImmutableNodes() {
        return immutableNodes != null;
    }

    boolean isNodeAllowed(int nodeIndex, List<String> withRestrictions) {
        return isAllowed(nodeAccess, nodeRestrictions, nodeIndex, withRestrictions);
    }

    /**
     * Lazily parses immutableNodes once into a bit set, caches the outcome in immutableBits and
     * rangeParsed, and answers from that cache; with no list at all the answer is false.
     */
    boolean isImmutable(int nodeIndex) {
        BitSet bits = this.immutableBits;
        if (bits == null && this.immutableNodes != null) {
            if (!rangeParsed) {
                bits = new BitSet();
                // Comma separated node indices or ranges, e.g. "1,4-7"
                String rangeString = this.immutableNodes;
                int numRanges = -1;
                try {
                    final StringTokenizer tokenizer = new StringTokenizer(this.immutableNodes, ",");
                    String token, nums[];
                    int from, to;
                    // numRanges counts accepted tokens and is set to -1 to flag failure, which
                    // also stops the loop.
                    for (numRanges = 0; tokenizer.hasMoreTokens() && numRanges >= 0; ++numRanges) {
                        token = tokenizer.nextToken();
                        nums = token.split("-");
                        switch (nums.length) {
                            case 1:
                                to = from = Integer.parseInt(nums[0]);
                                break;
                            case 2:
                                from = Integer.parseInt(nums[0]);
                                to = Integer.parseInt(nums[1]);
                                break;
                            default:
                                to = from = -1;
                        }
                        // Rejects negative or reversed ranges and a trailing dash, which split
                        // drops silently ("4-" splits to just "4"); a leading dash as in "-3"
                        // leaves an empty first part, whose parseInt throws and is caught below.
                        if (from < 0 || from > to || token.endsWith("-")) {
                            numRanges = -1;
                            break;
                        }
                        // Bounds are inclusive, so "4-7" sets bits 4, 5, 6 and 7.
                        while (from <= to) {
                            bits.set(from++);
                        }
                    }
                } catch (final Exception e) {
                    MPDebugLog.LogE("p0", "Really, REALLY disappointed in your rangeString: " + rangeString);
                    numRanges = -1;
                }
                // Keeps the set after a fully valid list; a malformed list, or a non-blank one
                // made only of commas, clears it to null.
                if ((numRanges != 0 || !rangeString.isEmpty()) && (numRanges <= 0 || rangeString.isEmpty()))
                    bits = null;
                immutableBits = bits;
                rangeParsed = true;
            }
        }
        // True only when a parsed set exists and lacks the index: with "1,4-7", index 2 gives true
        // and 5 gives false; after a failed parse, every call gives false.
        return (bits != null) && !bits.get(nodeIndex);
    }

    boolean isEdgeAllowed(int edgeIndex, List<String> withRestrictions) {
        return isAllowed(edgeAccess, edgeRestrictions, edgeIndex, withRestrictions);
    }

    boolean isInsideArea(MPPoint point) {
        return this.graphArea != null && this.graphArea.mCoordinates.length > 0 && this.graphArea.isInside(point);
    }

    /**
     * Returns false when there are no entries, no map, or no entry for the index, and also when
     * any requested restriction appears in that index's list; it returns true only when the index
     * has an entry and none of the requested restrictions match.
     */
    private boolean isAllowed(AccessEntry[] accessEntries, Map<Integer, List<String>> existingMap,
                              int index, List<String> restrictions) {
        List<String> accessList;
        Map<Integer, List<String>> accessMap;
        if (accessEntries == null) return false;
        // When no cached map is passed, one is built from the entries on every call and not
        // stored.
        accessMap = existingMap != null ? existingMap : buildRestrictionMap(accessEntries);
        if (accessMap == null) return false;
        accessList = accessMap.get(index);
        if (accessList == null) return false;
        if (restrictions != null) {
            for (String restriction : restrictions) {
                if (accessList.contains(restriction)) return false;
            }
        }
        return true;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    private int boundaryIndex() {
        if (nodeBoundaryIndex < 0) {
            indexNodeFields();
        }
        return nodeBoundaryIndex;
    }

    int getNodeBoundaryCode(int i) {
        final int index = boundaryIndex();
        // Returns 0 when the node mapping has no boundary key; otherwise it reads the raw code
        // past the 3 coordinate slots.
        return index < 0 ? 0 : nodeData[i][index+3];
    }

    String getNodeBoundary(int i) {
        String[] values = nodeMapping.getValues(boundaryIndex());
        if (values.length > 0) {
            return values[nodeData[i][boundaryIndex()+3]];
        }
        return "";
    }

    MPRouteCoordinate getNodeCoordinate(int i) {
        final int[] n = nodeData[i];
        // Coordinates are fixed-point with 7 decimals, so a stored 557000000 becomes 55.7.
        return new MPRouteCoordinate(n[0] * 1e-07, n[1] * 1e-07, n[2]);
    }

    /**
     * Linear scan that returns the first label set whose index matches, or null when there are no
     * labels or no match.
     */
    HashMap<String, String> getNodeLabels(int i) {
        if (nodeLabels == null) return null;
        HashMap<String, String> labels = null;
        for (LabelEntry entry : nodeLabels) {
            if (entry.index == i) {
                labels = entry.labels;
                break;
            }
        }
        return labels;
    }

    /**
     * Builds nodeRestrictions on first use and keeps it, so later isNodeAllowed calls reuse this
     * map instead of rebuilding one.
     */
    List<String> getNodeAccessList(int i) {
        if (nodeAccess == null) return null;
        List<String> restrictions = null;
        if (nodeRestrictions == null) {
            nodeRestrictions = buildRestrictionMap(nodeAccess);
        }
        if (nodeRestrictions != null) {
            restrictions = nodeRestrictions.get(i);
        }
        return restrictions;
    }

    int getNodeWaittime(int i) {
        final int[] n = nodeData[i];
        if (nodeWaittimeIndex < 0) {
            indexNodeFields();
        }
        // Returns 0 when the node mapping has no waittime key.
        return nodeWaittimeIndex < 0 ? 0 : n[nodeWaittimeIndex+3];
    }
}
