/*
 * Gson TypeToken for an array of VenueRoutes; the constructor argument is ignored.
 */
package com.quadarix.core;

class RouteTaskAdapter extends com.google.gson.reflect.TypeToken<VenueRoutes[]>{

    RouteTaskAdapter(VenueCollectionCache venueCollectionCache) {

    }
}
