/*
 * Loads a JSON list from the appUserRolesUrl, built from the namespace and the suffix, and wraps
 * it in an MPUserRoleCollection; the stream and string paths parse through different type tokens.
 */
package com.quadarix.core;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

class UserRoleLoader extends DataLoader {
    @Override
    protected Object parse(InputStream is) {
        ArrayList temp = (ArrayList) MPJsonParser.parse(is, new ResultAdapter(this).getType());
        return new MPUserRoleCollection(temp);
    }

    @Override
    protected Object parseString(String json) {
        ArrayList temp = (ArrayList) MPJsonParser.parse(json, new ClusterBridge(this).getType());
        return new MPUserRoleCollection(temp);
    }

    UserRoleLoader(WeakReference c, String token, String language) {
        super(c, token, language);
        this.useDynamicKey = true;
        this.defaultErrorCode = 1039;
        this.url = SyncUrls.appUserRolesUrl(this.namespace, this.suffix);
    }

    @Override
    protected void load(ParseCallback callback) {
        load(this.url, callback);
    }

    /**
     * Stores the new suffix and rebuilds the URL, so the next load fetches the data for that
     * language file.
     */
    @Override
    protected void setLanguage(String dataFile) {
        this.suffix = dataFile;
        String str = this.namespace;
        this.url = SyncUrls.appUserRolesUrl(str, dataFile);
    }
}
