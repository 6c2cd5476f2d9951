/*
 * Wraps an anchor point and an optional image as a view model: each instance gets a random UUID
 * id, a fixed source tag, marker-enabled property data and the anchor as its geometry.
 */
package com.quadarix.core;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import java.util.UUID;

/**
* View model that shows an image anchored at a point.
*/
class GeoJsonViewModel extends MPViewModel {

    GeoJsonViewModel(MPPoint anchor, @Nullable Bitmap image){
        mId = UUID.randomUUID().toString();
        mSource = "MIGeoJson";

        mImage = image;
        this.mAnchor =  anchor;

        MPViewPropertyData vp = new MPViewPropertyData(new LocationRecord());

        propertyData = vp;
        propertyData.hasMarker = true;
        this.geometry = anchor;
    }

}
