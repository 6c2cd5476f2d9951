/*
 * Builds the view model that draws a floor's outline for a location. The floor supplies the anchor
 * and geometry, the location supplies its properties and a rendered marker image, and the display
 * rule supplies the stroke styling, polygon visibility and an optional label template.
 */
package com.quadarix.core;

import android.graphics.Bitmap;
import android.util.Pair;

import java.util.regex.Matcher;

class FloorOutlineViewModel extends MPViewModel {

    FloorOutlineViewModel(MPLocation location, MPDisplayRule rule, String tag, float zoom, String customType, MPFloor floor) {
        this.mId = "FLOORBUILDINGOUTLINE";

        this.mSource = tag;
        Pair<Bitmap, String> data = location.renderMarker();
        this.mImage = data.first;
        this.mAnchor = floor.getPosition();
        this.geometry = floor.getGeometry();

        this.propertyData = new MPViewPropertyData(location.getProperties());
        this.propertyData.displayRuleName = rule.getId();
        // Icon opacity is zero and the marker flag is off, even though the image and icon id are
        // still taken from the rendered marker.
        this.propertyData.iconOpacity = 0d;
        this.propertyData.markerVisibility = false;
        this.propertyData.iconId = data.second;
        this.propertyData.locationType = customType;

        // Polygon for floor
        this.propertyData.polygonVisibility = rule.isPolygonVisible();
        this.propertyData.hasPolygon = rule.isPolygonVisible();

        // Polygon layer properties:
        this.propertyData.strokeColor = rule.getPolygonStrokeColor();
        this.propertyData.strokeOpacity = rule.getPolygonStrokeOpacity().floatValue();
        this.propertyData.strokeWidth = rule.getPolygonStrokeWidth().floatValue();
        this.propertyData.fillColor = rule.getPolygonFillColor();
        // Fill opacity is forced to zero whatever the rule's fill colour is, so only the rule's
        // stroke styling remains visible.
        this.propertyData.fillOpacity = 0d;
        this.propertyData.sortKey = 0;

        // A label is set only when the rule's label flag is exactly TRUE (null counts as off) and
        // the current zoom falls inside the rule's label range.
        if (Boolean.TRUE.equals(rule.isLabelVisible()) && rule.isLabelInZoomRange(zoom)) {
            String labelText = rule.getLabel();

            if (labelText != null) {
                // Names are quoted, so a "$" or "\" in them is kept as it is.
                this.propertyData.label = MPConstants.LABEL_NAME_PATTERN.matcher(labelText).replaceAll(Matcher.quoteReplacement(this.propertyData.name == null ? "" : this.propertyData.name));
                this.propertyData.label = MPConstants.LABEL_EXTERNAL_ID_PATTERN.matcher(this.propertyData.label).replaceAll(Matcher.quoteReplacement(location.getExternalId() == null ? "" : location.getExternalId()));
            }
        }
    }
}
