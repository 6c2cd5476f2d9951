// Replaces the native common core (micommon): plain-Java stand-in, own code.
package com.mapspeople.micommon;

public final class MICommonFactory {
    private MICommonFactory() {
    }

    public static MILocationService create() {
        return new LocationIndex();
    }
}
