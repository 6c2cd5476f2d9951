/*
 * Gson TypeToken for VenueMarkers; the constructor argument is ignored.
 */
package com.quadarix.core;

class MarkerTaskAdapter extends com.google.gson.reflect.TypeToken<VenueMarkers>{

    MarkerTaskAdapter(VenueCollectionCache venueCollectionCache) {

    }
}
