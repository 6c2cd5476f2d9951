/*
 * Loads the category list for one key and language through the DataLoader base, turning JSON from
 * either a stream or a string into an MPCategoryCollection and returning null when the parser
 * yields nothing.
 */
package com.quadarix.core;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

class CategoryLoader extends DataLoader {

    CategoryLoader(WeakReference mapControl, String key, String lang) {
        super(mapControl, key, lang);
        this.useDynamicKey = true;
        this.defaultErrorCode = 1012;
        this.url = SyncUrls.categoriesUrl(this.namespace, this.suffix);
    }

    @Override
    protected void load(ParseCallback callback) {
        load(this.url, callback);
    }

    @Override
    protected void setLanguage(String lang) {
        // The URL embeds the language suffix, so it must be rebuilt after the suffix changes;
        // otherwise later loads would keep fetching the previous language.
        this.suffix = lang;
        this.url = SyncUrls.categoriesUrl(this.namespace, this.suffix);
    }

    @Override
    protected Object parse(InputStream data) {
        ArrayList<MPCategory> categories = MPJsonParser.parse(data, new CategoryListStreamType(this).getType());
        if (categories != null) {
            return new MPCategoryCollection(categories);
        }
        return null;
    }

    @Override
    protected Object parseString(String json) {
        ArrayList<MPCategory> categories = MPJsonParser.parse(json, new CategoryListStringType(this).getType());
        if (categories != null) {
            return new MPCategoryCollection(categories);
        }
        return null;
    }

}
