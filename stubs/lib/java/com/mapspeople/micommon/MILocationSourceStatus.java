// Replaces the native common core (micommon): plain-Java stand-in, own code.
package com.mapspeople.micommon;

public enum MILocationSourceStatus {
    AVAILABLE, INITIALISING, NOT_INITIALIZED, UNAVAILABLE
}
