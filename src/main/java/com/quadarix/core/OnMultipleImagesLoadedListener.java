package com.quadarix.core;

import com.quadarix.core.errors.MIError;

import java.util.HashMap;

public interface OnMultipleImagesLoadedListener {
    /**
     * @param images the result of each URL, keyed by URL
     */
    void onResult(HashMap<String, MPImageBatchItem> images, MIError error);
}
