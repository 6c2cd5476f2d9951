// Replaces the native common core (micommon): plain-Java stand-in, own code.
package com.mapspeople.micommon;

import java.util.ArrayList;

/** Holds the locations of the registered sources and answers queries with location indexes. */
public interface MILocationService {
    void registerLocationSources(ArrayList<MILocationSource> sources);

    void setGroups(ArrayList<MIGroup> groups);

    ArrayList<Integer> getLocations(MIQueryCriteria query, MIFilterCriteria filter);
}
