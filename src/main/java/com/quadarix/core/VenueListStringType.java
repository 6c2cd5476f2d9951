package com.quadarix.core;

/**
 * The venue list type that VenueCollectionCache.parseString hands to MPJsonParser.
 */
class VenueListStringType extends com.google.gson.reflect.TypeToken<java.util.ArrayList<MPVenue>> {
    VenueListStringType(VenueCollectionCache loader) {
    }
}
