package com.quadarix.core;

import java.util.Locale;

/**
 * The way types a route step can follow, as codes. The names are the "highway" values of route
 * steps and graph edges.
 */
public final class MPHighway {
    public static final int FOOTWAY = 0;
    public static final int RESIDENTIAL = 1;
    public static final int SERVICE = 2;
    public static final int RAMP = 3;
    public static final int STEPS = 4;
    public static final int ELEVATOR = 5;
    public static final int ESCALATOR = 6;
    public static final int TRAVELATOR = 7;
    public static final int WHEELCHAIRRAMP = 8;
    public static final int WHEELCHAIRLIFT = 9;
    public static final int LADDER = 10;
    public static final int UNCLASSIFIED = 11;

    private static final String[] NAMES = {"footway", "residential", "service", "ramp", "steps", "elevator",
            "escalator", "travelator", "wheelchairramp", "wheelchairlift", "ladder", "unclassified"};

    /**
     * Travel speed along each way type in km/h, by code.
     */
    private static final double[] SPEEDS = {5, 5, 5, 4, 2, 1, 3, 7, 4, 1, 1, 5};

    private MPHighway() {
    }

    /**
     * @param highway a way type name, e.g. "steps"
     * @return its code, {@link #UNCLASSIFIED} for an unknown name and -1 for none
     */
    public static int toCode(String highway) {
        if (highway == null || highway.isEmpty()) {
            return -1;
        }
        final String name = highway.toLowerCase(Locale.ROOT);
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i;
            }
        }
        return UNCLASSIFIED;
    }

    /**
     * @param highway a way type name
     * @return the travel speed along it in km/h
     */
    static double toSpeed(String highway) {
        final int code = toCode(highway);
        return SPEEDS[code < 0 ? FOOTWAY : code];
    }
}
