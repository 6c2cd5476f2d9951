package com.quadarix.core;

/**
 * Plain data holder with package-private fields and no behaviour.
 */
public class MPDerivedGeometry {
    @hb.c_2("type")
    String type;
    @hb.c_2("geodataId")
    String geodataId;
    @hb.c_2("geodataType")
    String geodataType;
    @hb.c_2("geometry")
    MPGeometry geometry;
}
