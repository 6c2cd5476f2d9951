/*
 * Loads route layers as JSON from a URL built by SyncUrls and wraps the parsed RouteLayer array in
 * a RouteLayerSet. The URL depends on namespace and suffix, so setLanguage rebuilds it.
 */
package com.quadarix.core;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

class RouteLayerLoader extends DataLoader {

    @Override
    protected Object parseString(String entries) {
        // Returns null rather than an empty set when parsing yields null; parse(InputStream)
        // follows the same rule with its own type token.
        Type resultObjType = new DelegatingTask(this).getType();
        RouteLayer[] resultObj = MPJsonParser.parse(entries, resultObjType);
        if (resultObj != null) {
            return new RouteLayerSet(resultObj);
        }
        return null;
    }

    @Override
    protected Object parse(InputStream inputStream) {
        Type resultObjType = new RoomListTypeToken(this).getType();
        RouteLayer[] resultObj = MPJsonParser.parse(inputStream, resultObjType);
        if (resultObj != null) {
            return new RouteLayerSet(resultObj);
        }
        return null;
    }

    @Override
    protected void load(ParseCallback requestCallback) {
        load(url, requestCallback);
    }

    /**
     * The URL is built from namespace and suffix as they stand after the superclass constructor.
     */
    RouteLayerLoader(WeakReference parentListener, String quadarixSolutionId, String quadarixAppKey) {
        super(parentListener, quadarixSolutionId, quadarixAppKey);
        this.useDynamicKey = false;
        this.defaultErrorCode = 1042;
        this.url = SyncUrls.routeLayerUrl(this.namespace, this.suffix);
    }

    /**
     * The argument becomes the URL suffix; load reads url when called, so this must run first to
     * take effect.
     */
    @Override
    protected void setLanguage(String appKey) {
        this.suffix = appKey;
        this.url = SyncUrls.routeLayerUrl(namespace, suffix);
    }
}
