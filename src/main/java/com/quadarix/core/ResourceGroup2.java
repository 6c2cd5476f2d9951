/*
 * Gson-mapped group of URLs with a type and an estimated size. addUrls and getUrls both create the
 * list when it is absent, so getUrls never returns null, and it hands out the live list, which
 * callers can change.
 */
package com.quadarix.core;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

class ResourceGroup2 {

    @SerializedName("type")
    private MPUrlResourceGroupType type;

    @SerializedName("urls")
    private List<String> urls;

    @SerializedName("estimatedSize")
    private long estimatedSize;

    public long getEstimatedSize() {
        return estimatedSize;
    }

    void addUrls(List<String> urlList) {
        if (urls == null) {
            urls = new ArrayList<>();
        }
        urls.addAll(urlList);
    }

    MPUrlResourceGroupType getType() {
        return type;
    }

    List<String> getUrls() {
        if (urls == null) {
            urls = new ArrayList<>();
        }
        return urls;
    }
}
