// Replaces the native common core (micommon): plain-Java stand-in, own code.
package com.mapspeople.micommon;

public enum MIHighwayType {
    FOOTWAY, RESIDENTIAL, SERVICE, RAMP, STEPS, ELEVATOR, ESCALATOR, TRAVELATOR, WHEELCHAIRRAMP, WHEELCHAIRLIFT, LADDER, UNCLASSIFIED
}
