// Replaces the native common core (micommon): plain-Java stand-in, own code.
package com.mapspeople.micommon;

import java.util.ArrayList;
import java.util.EnumSet;

/** Straightens a route inside the rooms it runs through. */
public interface MIPathOptimization {
    ArrayList<MIEdge> optimizePathEx(ArrayList<MIRoomPathSegment> segments,
                                     EnumSet<MIPathOptimizationStrategy> strategies, float tolerance);
}
