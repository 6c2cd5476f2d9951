/*
 * Holds flags for a map action (move the camera, allow a floor change, show an info window, zoom
 * to fit) plus an animation duration. Gson maps each field to the JSON key in its SerializedName.
 * Builder declares chained setters and build(), and the getters read the fields.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

public class MPMapBehavior {
    @SerializedName( "moveCamera" )
    protected boolean mMoveCamera;
    @SerializedName( "allowFloorChange" )
    protected boolean mAllowFloorChange;
    @SerializedName( "showInfoWindow" )
    protected boolean mShowInfoWindow;
    @SerializedName( "zoomToFit" )
    protected boolean mZoomToFit;
    @SerializedName( "animationDuration" )
    protected int mAnimationDuration;

    /**
     * Builder for instantiating a MPMapBehavior object.
     */
    public interface Builder {
        /**
         * Each setter returns the builder so calls chain before build().
         */
        MPMapBehavior build();
        MPMapBehavior.Builder setMoveCamera( boolean moveCamera );
        MPMapBehavior.Builder setAllowFloorChange( boolean allowFloorChange );
        MPMapBehavior.Builder setShowInfoWindow( boolean showInfoWindow );
        MPMapBehavior.Builder setZoomToFit( boolean zoomToFit );
        MPMapBehavior.Builder setAnimationDuration( int duration );
    }

    public boolean getAllowFloorChange(){ return mAllowFloorChange; }
    public boolean getMoveCamera(){ return mMoveCamera; }
    public boolean getShowInfoWindow(){ return mShowInfoWindow; }
    public boolean getZoomToFit(){ return mZoomToFit; }
    public int getAnimationDuration(){ return mAnimationDuration; }
}
