package com.quadarix.core;

import java.util.List;

/**
 * Access restrictions of a graph node or edge, parsed from JSON.
 */
class AccessEntry {
    /**
     * Position of the node or edge in the graph arrays.
     */
    @hb.c_2("index") public int index;
    /**
     * A match with any requested restriction makes it disallowed.
     */
    @hb.c_2("restrictions") public List<String> restrictions;
}
