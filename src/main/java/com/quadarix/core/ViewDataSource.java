/*
 * Loads the building list for one language through DataLoader. The constructor and setLanguage
 * both build the URL from namespace and the language suffix. parse and parseString read a JSON
 * stream or string into an ArrayList of MPBuilding and wrap it in an MPBuildingCollection.
 */
package com.quadarix.core;

import android.content.Context;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Loads the buildings, with their floors, for one language into an MPBuildingCollection.
 */
class ViewDataSource extends DataLoader<MPBuildingCollection> {
    /**
     * Type handed to MPJsonParser when reading the building array, shared by both parse methods.
     */
    private static final Type BUILDING_LIST = new ListenerAdapter(null).getType();

    ViewDataSource(WeakReference<Context> context, String solutionId, String language) {
        super(context, solutionId, language);
        useDynamicKey = true;
        // 1010 is the code of DATALOADER_BUILDINGS_OFFLINE_DATA_NOT_FOUND in MIErrorEnum.
        defaultErrorCode = 1010;
        url = SyncUrls.buildingsUrl(namespace, suffix);
    }

    @Override
    protected MPBuildingCollection parse(InputStream inputStream) {
        ArrayList<MPBuilding> buildings = MPJsonParser.parse(inputStream, BUILDING_LIST);
        // A null parse result yields null, not an empty collection.
        return buildings != null ? new MPBuildingCollection(buildings) : null;
    }

    @Override
    protected MPBuildingCollection parseString(String json) {
        ArrayList<MPBuilding> buildings = MPJsonParser.parse(json, BUILDING_LIST);
        return buildings != null ? new MPBuildingCollection(buildings) : null;
    }

    @Override
    protected void setLanguage(String language) {
        // The suffix has to be set before the URL is rebuilt, because the URL is built from it.
        suffix = language;
        url = SyncUrls.buildingsUrl(namespace, suffix);
    }
}
