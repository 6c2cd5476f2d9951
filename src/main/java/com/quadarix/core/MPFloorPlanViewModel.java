/*
 * Turns a location's derived floor plan geometry into a view model whose id is "FLOORPLAN"
 * followed by the location id. It keeps the location's anchor and properties and copies the rule's
 * polygon stroke and fill settings.
 */
package com.quadarix.core;

/**
 * Draws the floor plan of one floor as a polygon styled by the floor plan rule; it has no marker.
 */
class MPFloorPlanViewModel extends MPViewModel {

    MPFloorPlanViewModel(MPLocation location, MPDisplayRule rule, String source, String customType, MPDerivedGeometry floorPlan) {
        this.mId = "FLOORPLAN" + location.getLocationId();
        this.mSource = source;
        this.mAnchor = location.getPoint();
        this.geometry = floorPlan.geometry;
        this.propertyData = new MPViewPropertyData(location.getProperties());
        this.propertyData.displayRuleName = rule.getId();
        this.propertyData.locationType = customType;
        this.propertyData.markerVisibility = false;
        this.propertyData.iconOpacity = 0d;
        this.propertyData.hasPolygon = true;
        // A null visibility from the rule counts as hidden.
        this.propertyData.polygonVisibility = Boolean.TRUE.equals(rule.isPolygonVisible());
        this.propertyData.strokeColor = rule.getPolygonStrokeColor();
        // floatValue needs the rule to give non-null stroke opacity, stroke width and fill
        // opacity, or unboxing throws.
        this.propertyData.strokeOpacity = rule.getPolygonStrokeOpacity().floatValue();
        this.propertyData.strokeWidth = rule.getPolygonStrokeWidth().floatValue();
        this.propertyData.fillColor = rule.getPolygonFillColor();
        this.propertyData.fillOpacity = rule.getPolygonFillOpacity().floatValue();
        this.propertyData.sortKey = 0;
    }
}
