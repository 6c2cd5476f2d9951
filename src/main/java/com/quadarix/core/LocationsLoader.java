package com.quadarix.core;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.quadarix.core.errors.MIError;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * Loads the solution's locations (/sync/locations) for a language and the applied user roles.
 * Each load is merged into the {@link LocationCollection} kept for its URL, so the result tells
 * which locations were added, updated and deleted since the previous load.
 */
class LocationsLoader extends DataLoader<LocationCollection> {
    private static final Type LOCATION_LIST_TYPE = new TypeToken<List<MPLocation>>() {}.getType();

    String apiKey;
    String language;
    List<MPUserRole> userRoles;
    /**
     * Set when the user roles changed the URL; cleared once a load for the new URL is parsed.
     */
    boolean urlChanged;
    /**
     * The collection kept per locations URL.
     */
    final HashMap<String, LocationCollection> results = new HashMap<>(1);
    /**
     * Set while checkFile parses the file.
     */
    private boolean checking;

    LocationsLoader(WeakReference<Context> context, String apiKey, String language) {
        super(context, apiKey, language);
        this.apiKey = apiKey;
        this.language = language;
        this.useDynamicKey = true;
        this.defaultErrorCode = MIError.DATALOADER_LOCATIONS_NETWORK_ERROR;
        this.userRoles = QuadaRix.getAppliedUserRoles();
        this.url = SyncUrls.locationsUrl(apiKey, language, userRoles);
    }

    @Nullable
    LocationCollection getCurrentResult() {
        return results.get(url);
    }

    @Override
    protected void clearCache() {
        super.clearCache();
        results.clear();
    }

    @Override
    protected LocationCollection parseString(String json) {
        return toResult(MPJsonParser.parse(json, LOCATION_LIST_TYPE));
    }

    @Override
    protected LocationCollection parse(InputStream inputStream) {
        return toResult(MPJsonParser.parse(inputStream, LOCATION_LIST_TYPE));
    }

    private synchronized LocationCollection toResult(@Nullable List<MPLocation> locations) {
        if (locations == null) {
            return null;
        }
        LocationCollection result = results.get(url);
        if (result == null || checking) {
            // Kept only once delivered (putCache). A parse that only checks the file (checkFile)
            // leaves the kept collection as it was.
            return new LocationCollection(locations);
        }
        result.update(locations);
        urlChanged = false;
        return result;
    }

    @Override
    protected synchronized boolean checkFile() {
        checking = true;
        boolean parses = super.checkFile();
        checking = false;
        return parses;
    }

    @Override
    protected synchronized void putCache(LocationCollection data) {
        super.putCache(data);
        if (!results.containsKey(url)) {
            results.put(url, data);
            urlChanged = false;
        }
    }

    /**
     * Switches the language and rebuilds the URL; nothing is written here.
     */
    @Override
    protected void setLanguage(String lang) {
        this.language = lang;
        this.suffix = lang;
        this.url = SyncUrls.locationsUrl(apiKey, language, userRoles);
    }

    @Override
    protected void setListener(ParseCallback<LocationCollection> listener) {
        this.listener = listener;
    }
}
