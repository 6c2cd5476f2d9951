/*
 * Gson-mapped holder for two positioning provider configurations; each getter returns null when
 * its serialized key is absent.
 */
package com.quadarix.core;
import com.google.gson.annotations.SerializedName;

class PositioningConfig
{
    @SerializedName( "ciscodna" )
    private MPCiscoDNAConfig ciscoDNAConfig;

    @SerializedName( "indooratlas3" )
    private MPIndoorAtlasConfig indoorAtlasConfig;

    MPCiscoDNAConfig getCiscoDNAConfig()
    {
        return this.ciscoDNAConfig;
    }

    MPIndoorAtlasConfig getIndoorAtlasConfig()
    {
        return this.indoorAtlasConfig;
    }
}
