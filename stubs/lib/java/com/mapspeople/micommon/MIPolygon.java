// Replaces the native common core (micommon): plain-Java stand-in, own code.
package com.mapspeople.micommon;

import java.util.ArrayList;

/** An outer ring with holes. getInnerRings hands out a mutable copy. */
public final class MIPolygon {
    private final MIPath outerRing;
    private final ArrayList<MIPath> innerRings;

    public MIPolygon(MIPath outerRing, ArrayList<MIPath> innerRings) {
        this.outerRing = outerRing;
        this.innerRings = new ArrayList<>(innerRings);
    }

    public MIPath getOuterRing() {
        return outerRing;
    }

    public ArrayList<MIPath> getInnerRings() {
        return new ArrayList<>(innerRings);
    }
}
