// Replaces the native common core (micommon): plain-Java stand-in, own code.
package com.mapspeople.micommon;

public enum MIPathOptimizationStrategy {
    LINEOFSIGHT, ALWAYSOPTIMIZE, OVERSHOOTPREVENTION
}
