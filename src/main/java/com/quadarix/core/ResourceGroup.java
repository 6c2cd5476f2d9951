package com.quadarix.core;

import java.util.List;

class ResourceGroup
{
    @hb.c_2( "Name" )
    private String name;

    @hb.a_2
    @hb.c_2( "totalEstimatedSize" )
    private long totalEstimatedSize;

    @hb.c_2( "resources" )
    private List<ResourceGroup2> resources;

    /**
     * Scans in order and returns the first resource whose type matches, or null if none does.
     * resources must be non-null.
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
