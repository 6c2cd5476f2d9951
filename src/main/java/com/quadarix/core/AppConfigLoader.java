/*
 * Loads the app configuration for one solution and language through the shared DataLoader flow,
 * parsing the JSON reply into an MPAppConfig from either a stream or a string. The request URL is
 * built from the inherited namespace and suffix, and setLanguage rebuilds it so that later loads
 * use the new language.
 */
package com.quadarix.core;

import android.content.Context;

import java.io.InputStream;
import java.lang.ref.WeakReference;

class AppConfigLoader extends DataLoader {
    @Override
    protected MPAppConfig parse(InputStream in) {
        // The stream path and the string path pass different type tokens to the parser, so both
        // must keep describing MPAppConfig for the casts to succeed.
        return (MPAppConfig) MPJsonParser.parse(in, new FloorBridge(this).getType());
    }

    @Override
    protected MPAppConfig parseString(String response) {
        return (MPAppConfig) MPJsonParser.parse(response, new ItemTypeToken(this).getType());
    }

    AppConfigLoader(WeakReference<Context> context, String solutionId, String languageCode) {
        super(context, solutionId, languageCode);
        useDynamicKey = true;
        defaultErrorCode = 1004;
        url = SyncUrls.appConfigUrl(namespace, suffix);
    }

    @Override
    protected void load(ParseCallback callback) {
        load(url, callback);
    }

    @Override
    protected void setLanguage(String languageCode) {
        this.suffix = languageCode;
        // The URL is fixed when built, so it has to be rebuilt after the suffix changes.
        url = SyncUrls.appConfigUrl(namespace, suffix);
    }
}
