// Replaces the native common core (micommon): plain-Java stand-in, own code.
package com.mapspeople.micommon;

public final class MIPathOptimizationFactory {
    private MIPathOptimizationFactory() {
    }

    public static MIPathOptimization create() {
        return new PathOptimizer();
    }
}
