/*
 * Declares the read side of a display rule: a validity check plus getters for the zoom ranges,
 * visibility and styling of labels, icons, polygons, walls, extrusions, 2D models and badges.
 * Apart from isValid, every getter returns an object type (a boxed number, Boolean, String or an
 * MP type), so an implementation can return null for a value it does not set, and callers must
 * check for null before unboxing.
 */
package com.quadarix.core;

public interface IDisplayRule {
    boolean isValid();

    /**
     * Rule-wide zoom range; labels, polygons, walls, extrusions, 2D models and badges each also
     * expose their own From/To pair.
     */
    Float getZoomTo();

    Float getZoomFrom();

    Boolean isLabelVisible();

    String getLabel();

    Integer getLabelMaxWidth();

    Float getLabelStyleBearing();

    Integer getLabelStyleHaloBlur();

    String getLabelStyleHaloColor();

    Integer getLabelStyleHaloWidth();

    String getLabelStyleTextColor();

    Float getLabelStyleTextOpacity();

    Integer getLabelStyleTextSize();

    MPLabelType getLabelType();

    Float getLabelZoomFrom();

    Float getLabelZoomTo();

    Boolean isIconVisible();

    String getIconUrl();

    MPIconPlacement getIconPlacement();

    MPIconSize getIconSize();

    Float getIconScale();

    Boolean isVisible();

    Float getPolygonZoomFrom();

    Float getPolygonZoomTo();

    Boolean isPolygonVisible();

    String getPolygonFillColor();

    Float getPolygonFillOpacity();

    String getPolygonStrokeColor();

    Float getPolygonStrokeOpacity();

    Float getPolygonStrokeWidth();

    Float getPolygonLightnessFactor();

    Float getWallZoomFrom();

    Float getWallZoomTo();

    Boolean isWallVisible();

    String getWallColor();

    Float getWallHeight();

    Float getWallLightnessFactor();

    Float getExtrusionZoomFrom();

    Float getExtrusionZoomTo();

    Boolean isExtrusionVisible();

    String getExtrusionColor();

    Float getExtrusionHeight();

    Float getExtrusionLightnessFactor();

    Boolean isModel2DVisible();

    Float getModel2DZoomFrom();

    Float getModel2DZoomTo();

    String getModel2DModel();

    /**
     * The 2D model's size and bearing are Double, unlike the Float and Integer used by the other
     * numeric getters.
     */
    Double getModel2DHeightMeters();

    Double getModel2DWidthMeters();

    Double getModel2DBearing();

    Boolean isBadgeVisible();

    Float getBadgeZoomFrom();

    Float getBadgeZoomTo();

    Float getBadgeStrokeWidth();

    String getBadgeStrokeColor();

    String getBadgeFillColor();

    Float getBadgeScale();

    Integer getBadgeRadius();

    MPBadgePosition getBadgePosition();
}
