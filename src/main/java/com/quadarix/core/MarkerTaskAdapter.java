package com.quadarix.core;

class MarkerTaskAdapter extends nb.a_2<VenueMarkers>{

    /**
     * The cache argument is not stored. This adapter keeps no state.
     */
    MarkerTaskAdapter(VenueCollectionCache venueCollectionCache) {

    }
}
