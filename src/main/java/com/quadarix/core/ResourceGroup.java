/*
 * Gson-mapped resource group with a name, an estimated total size and a list of typed resources.
 */
package com.quadarix.core;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

class ResourceGroup
{
    @SerializedName( "Name" )
    private String name;

    @Expose
    @SerializedName( "totalEstimatedSize" )
    private long totalEstimatedSize;

    @SerializedName( "resources" )
    private List<ResourceGroup2> resources;

    /**
     * Linear scan that returns the first resource whose type matches, or null if none does. It
     * throws if the resources list was never populated.
     */
    ResourceGroup2 getResource( MPUrlResourceGroupType resourceType )
    {
        for( ResourceGroup2 r: resources )
        {
            if( r.getType() == resourceType )
            {
                return r;
            }
        }
        return null;
    }

    List<ResourceGroup2> getResources()
    {
        return this.resources;
    }

    long getTotalEstimatedSize()
    {
        return this.totalEstimatedSize;
    }
}
