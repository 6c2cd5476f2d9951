/*
 * Loads derived geometry data for one language code. The constructor builds the URL from that code
 * and the namespace, and both parse paths read a JSON list and wrap it in a
 * DerivedGeometryProvider tagged with the code.
 */
package com.quadarix.core;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

class LocalizedListLoader extends DataLoader {
    private final String languageCode;

    @Override
    protected Object parse(InputStream is) {
        List dataList = (List) MPJsonParser.parse(is, new LocalizedListTypeToken(this).getType());
        return new DerivedGeometryProvider(dataList, this.languageCode);
    }

    @Override
    protected Object parseString(String json) {
        List idList = (List) MPJsonParser.parse(json, new DataListTypeToken(this).getType());
        return new DerivedGeometryProvider(idList, this.languageCode);
    }

    LocalizedListLoader(WeakReference c, String code, String token) {
        super(c, token, null);
        this.languageCode = code;
        this.useDynamicKey = true;
        this.defaultErrorCode = 1044;
        String dataUrl = SyncUrls.derivedGeometryUrl(code, this.namespace);
        this.url = dataUrl;
    }

    @Override
    protected void load(ParseCallback callback) {
        load(this.url, callback);
    }

    /**
     * Rebuilds the URL from the code fixed at construction and the current namespace, so the
     * language stays the one given at construction.
     */
    @Override
    protected void setLanguage(String dataFile) {
        String str = this.namespace;
        this.url = SyncUrls.derivedGeometryUrl(this.languageCode, str);
    }
}
