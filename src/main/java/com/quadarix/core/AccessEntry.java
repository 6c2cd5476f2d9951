package com.quadarix.core;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Access restrictions of a graph node or edge, parsed from JSON.
 */
class AccessEntry {
    /**
     * Position of the node or edge in the graph arrays.
     */
    @SerializedName("index") public int index;
    /**
     * A match with any requested restriction makes it disallowed.
     */
    @SerializedName("restrictions") public List<String> restrictions;
}
