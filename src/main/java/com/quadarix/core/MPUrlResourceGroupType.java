package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * The kinds of resources a data set's manifest lists, each with the folder its files go in.
 * Extra images share the images folder.
 */
enum MPUrlResourceGroupType {
    @SerializedName("images")
    TYPE_IMAGES("images"),
    @SerializedName("extImages")
    TYPE_EXT_IMAGES("images"),
    @SerializedName("tiles")
    TYPE_TILES("tiles");

    private final String folderName;

    MPUrlResourceGroupType(String folderName) {
        this.folderName = folderName;
    }

    String getFolderName() {
        return folderName;
    }
}
