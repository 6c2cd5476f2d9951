package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * The folder, under the SDK's files folder, that holds one data set's downloaded files.
 */
class FileCache {
    @SerializedName("rootFolder")
    private final String rootFolder;

    FileCache(String id) {
        this.rootFolder = id;
    }

    String getRootFolder() {
        return rootFolder;
    }

    /**
     * The name a URL's content is stored under: every character that is not a letter or a digit
     * becomes "_", so ".../icon.png" ends in "_icon_png".
     */
    static String toFileName(String url) {
        return url.replaceAll("[^A-Za-z0-9]", "_");
    }
}
