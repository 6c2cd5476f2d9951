/*
 * Loads the venue list from the venues sync URL as a DataLoader. It parses JSON from a stream or a
 * string into an MPVenueCollection, or returns null when the parse yields nothing. putCache
 * updates an existing cached collection in place through updateFrom rather than replacing it.
 * setLanguage rebuilds the URL, using namespace as the solution id.
 */
package com.quadarix.core;

import android.content.Context;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

class VenueCollectionCache extends DataLoader {

    @Override
    protected void load(final ParseCallback parseCallback) {
        load(url, parseCallback);
    }

    @Override
    protected Object parse(InputStream inputStream) {
        ArrayList<MPVenue> venues = (ArrayList<MPVenue>) MPJsonParser.parse(inputStream, new VenueListStreamType(this).getType());
        return venues != null ? new MPVenueCollection(venues) : null;
    }

    @Override
    protected void putCache(Object data) {
        MPVenueCollection d = (MPVenueCollection) data;

        String key = getCacheKey();

        MPVenueCollection venues;
        // Despite its name, this flag is set to true on a cache hit, after the cached collection
        // has been updated; the new collection is stored only when nothing was cached under the
        // key.
        boolean newCacheMiss = false;
        venues = (MPVenueCollection) memoryCache.get(key);

        if (venues != null) {
            venues.updateFrom(d);
            newCacheMiss = true;
        }
        // If there was no previous cache, put 'data' in the cache.
        if(!newCacheMiss) {
            memoryCache.put(key, d);
        }
    }

    @Override
    protected Object parseString(String jsonString) {
        ArrayList<MPVenue> venues = (ArrayList<MPVenue>) MPJsonParser.parse(jsonString, new VenueListStringType(this).getType());
        return venues != null ? new MPVenueCollection(venues) : null;
    }

    VenueCollectionCache(WeakReference<Context> context, String solutionId, String language) {
        super(context, solutionId, language);
        useDynamicKey = true;
        defaultErrorCode = 1008;
        url = SyncUrls.venuesUrl(solutionId, language);
    }

    @Override
    protected void setLanguage(String fileName) {
        suffix = fileName;
        url = SyncUrls.venuesUrl(namespace, suffix);
    }
}
