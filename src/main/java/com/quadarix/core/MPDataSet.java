package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * A published data set: its id and name, and the manifest of resources an offline copy of it
 * downloads.
 */
public class MPDataSet {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("urlResources")
    private ResourceGroup urlResources;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    ResourceGroup getUrlResources() {
        return urlResources;
    }
}
