package com.quadarix.core;

import java.util.Locale;

/**
 * The travel modes a route can be computed for.
 */
public final class MPTravelMode {
    public static final String WALKING = "WALKING";
    public static final String BICYCLING = "BICYCLING";
    public static final String DRIVING = "DRIVING";
    public static final String PUBLIC_TRANSPORT = "TRANSIT";

    private MPTravelMode() {
    }

    /**
     * @param travelMode a travel mode, e.g. "WALKING"
     * @return the vehicle code: 0 walking (also for null or unknown), 1 bicycling, 2 driving, 3 public transport
     */
    public static int toVehicle(String travelMode) {
        if (travelMode == null) {
            return 0;
        }
        switch (travelMode.toUpperCase(Locale.ROOT)) {
            case BICYCLING:
                return 1;
            case DRIVING:
                return 2;
            case PUBLIC_TRANSPORT:
                return 3;
            default:
                return 0;
        }
    }
}
