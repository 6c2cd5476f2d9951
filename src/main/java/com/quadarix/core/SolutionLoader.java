package com.quadarix.core;

import android.content.Context;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Loads the solution. Its URL has no language, so a language change keeps it as it is.
 */
class SolutionLoader extends DataLoader<MPSolution> {

    SolutionLoader(WeakReference<Context> context, String solutionId) {
        super(context, solutionId, null);
        useDynamicKey = true;
        defaultErrorCode = 1002;
        url = SyncUrls.solutionsUrl(namespace);
    }

    @Override
    protected MPSolution parse(InputStream inputStream) {
        return MPJsonParser.parse(inputStream, MPSolution.class);
    }

    @Override
    protected MPSolution parseString(String json) {
        return MPJsonParser.parse(json, MPSolution.class);
    }

    @Override
    protected void setLanguage(String language) {
    }
}
