/*
 * Loads a data set whose URL SyncUrls.datasetUrl builds from namespace and suffix, parsing JSON
 * from either a stream or a string into an MPDataSet. setLanguage replaces suffix and rebuilds the
 * URL, and load(listener) passes the current url to load(url, listener).
 */
package com.quadarix.core;

import java.io.InputStream;
import java.lang.ref.WeakReference;

class DataSetRequest extends DataLoader {

    @Override
    protected Object parse(InputStream jsonStream) {
        MPDataSet dataSet = MPJsonParser.parse(jsonStream, new TaskAdapter(this).getType());
        return dataSet;
    }

    @Override
    protected Object parseString(String result)  {
        MPDataSet dataSet = MPJsonParser.parse(result, new TaskAdapter2(this).getType());
        return dataSet;
    }

    DataSetRequest(WeakReference mpService, String resourceName, String dynamicKey) {
        super(mpService, resourceName, null);

        useDynamicKey = true;
        defaultErrorCode = 11;

        url = SyncUrls.datasetUrl(namespace, suffix);

    }


    @Override
    protected void load(ParseCallback listener) {
        load(url, listener);
    }

    @Override
    protected void setLanguage(String resourceName) {
        suffix = resourceName;
        // url is rebuilt here because the constructor computed it only once; without this step a
        // new suffix would not reach later loads.
        url = SyncUrls.datasetUrl(namespace, suffix);
    }

}
