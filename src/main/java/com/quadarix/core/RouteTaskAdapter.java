package com.quadarix.core;

class RouteTaskAdapter extends nb.a_2<VenueRoutes[]>{

    /**
     * The cache argument is not stored. This adapter keeps no state.
     */
    RouteTaskAdapter(VenueCollectionCache venueCollectionCache) {

    }
}
