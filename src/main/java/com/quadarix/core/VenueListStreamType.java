package com.quadarix.core;

/**
 * The venue list type that VenueCollectionCache.parse hands to MPJsonParser.
 */
class VenueListStreamType extends com.google.gson.reflect.TypeToken<java.util.ArrayList<MPVenue>> {
    VenueListStreamType(VenueCollectionCache loader) {
    }
}
