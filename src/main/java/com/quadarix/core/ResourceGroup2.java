package com.quadarix.core;

import java.util.ArrayList;
import java.util.List;

class ResourceGroup2 {

    @hb.c_2("type")
    private MPUrlResourceGroupType type;

    @hb.c_2("urls")
    private List<String> urls;

    @hb.c_2("estimatedSize")
    private long estimatedSize;

    public long getEstimatedSize() {
        return estimatedSize;
    }

    /**
     * Creates the list on first use, so a group parsed without "urls" can still be appended to. A
     * null urlList throws.
     */
    void addUrls(List<String> urlList) {
        if (urls == null) {
            urls = new ArrayList<>();
        }
        urls.addAll(urlList);
    }

    MPUrlResourceGroupType getType() {
        return type;
    }

    /**
     * Never returns null. The returned list is the live one, so caller changes affect this group.
     */
    List<String> getUrls() {
        if (urls == null) {
            urls = new ArrayList<>();
        }
        return urls;
    }
}
