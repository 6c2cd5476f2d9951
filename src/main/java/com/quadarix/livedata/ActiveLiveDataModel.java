package com.quadarix.livedata;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The live data domain types that are active for the solution.
 */
public class ActiveLiveDataModel {
    @SerializedName("domainTypes")
    private List<String> domainTypes;

    public List<String> getDomainTypes() {
        return domainTypes;
    }
}
