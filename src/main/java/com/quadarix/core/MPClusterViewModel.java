/*
 * Both constructors fill the marker's id, anchor, geometry and properties from the given location.
 * The count constructor first renders that location's own marker, then badges it with the count
 * and passes the result to the image constructor. The image is cached in IconFactory, and the key
 * it returns becomes the iconId that the marker is drawn with.
 */
package com.quadarix.core;

import android.graphics.Bitmap;
import android.util.Pair;

/**
 * Draws a cluster of locations as one marker: the adapter's image, or the first member's icon with
 * the member count on it.
 */
public class MPClusterViewModel extends MPViewModel {

    MPClusterViewModel(MPLocation location, MPDisplayRule rule, String source, float zoom, String customType, Bitmap image) {
        this.mId = location.getLocationId();
        this.mSource = source;
        this.mAnchor = location.getPoint();
        this.geometry = location.getPoint();
        this.mImage = image;
        this.propertyData = new MPViewPropertyData(location.getProperties());
        this.propertyData.displayRuleName = rule.getId();
        this.propertyData.locationType = customType;
        this.propertyData.hasMarker = true;
        this.propertyData.markerVisibility = true;
        // With a null image, no bitmap is cached and iconId keeps whatever value
        // MPViewPropertyData starts with.
        if (image != null) {
            this.propertyData.iconId = IconFactory.getInstance().cacheBitmap(image).second;
        }
    }

    MPClusterViewModel(MPLocation location, MPDisplayRule rule, String source, float zoom, String customType, int count) {
        this(location, rule, source, zoom, customType, badgedIcon(location, count));
    }

    private static Bitmap badgedIcon(MPLocation location, int count) {
        // Of the rendered pair, only the bitmap is used, and it gets the count badge.
        Pair<Bitmap, String> marker = location.renderMarker();
        return ClusterIconRenderer.createBadgedIcon(marker.first, count);
    }
}
