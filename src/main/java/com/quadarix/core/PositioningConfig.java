package com.quadarix.core;

/**
 * A getter returns null when its provider config was never set.
 */
class PositioningConfig
{
    @hb.c_2( "ciscodna" )
    private MPCiscoDNAConfig ciscoDNAConfig;

    @hb.c_2( "indooratlas3" )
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
