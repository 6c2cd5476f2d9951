package com.quadarix.core;

import java.util.List;

/**
 * <h2>MPViewPropertyData</h2>
 * <p>
 * Units
 * --------
 * All three dimensional values should be in meters, such as extrusionHeight etc.
 * </p>
 **/
@SuppressWarnings("WeakerAccess, unused")
public class MPViewPropertyData {
    @hb.c_2("wallColor")
    String wallColor;
    @hb.c_2("wallHeight")
    double wallHeight;

    @hb.c_2("extrusionColor")
    String extrusionColor;
    @hb.c_2("extrusionHeight")
    double extrusionHeight;
    @hb.c_2("wallGeometry")
    MPGeometry wallGeometry;
    @hb.c_2("extrusionGeometry")
    MPGeometry extrusionGeometry;
    @hb.c_2("model3DId")
    String model3DId;

    @hb.c_2("model3DUri")
    String model3DUri;
    @hb.c_2("model3DRotation")
    List<Float> model3DRotation;
    @hb.c_2("model3DScale")
    private List<Float> model3DScale;

    @hb.c_2("model2DImageId")
    String model2DImageId;
    @hb.c_2("model2DHeightMeters")
    double model2DHeightMeters;
    @hb.c_2("model2DWidthMeters")
    double model2DWidthMeters;
    @hb.c_2("model2DScale")
    double model2DScale;

    // Common Marker properties
    @hb.c_2("iconPlacement")
    String iconPlacement;
    @hb.c_2("displayRuleName")
    String displayRuleName;

    /**
     * These flags, the clickable flags and has2DModel carry no key annotation, so they are only
     * set in code.
     */
    boolean hasPolygon;
    boolean hasMarker;
    @hb.c_2("fillColor")
    String fillColor;
    @hb.c_2("fillOpacity")
    double fillOpacity;
    @hb.c_2("strokeColor")
    String strokeColor;
    @hb.c_2("strokeOpacity")
    double strokeOpacity;
    @hb.c_2("strokeWidth")
    double strokeWidth;
    @hb.c_2("label")
    String label;
    @hb.c_2("labelAnchor")
    String labelAnchor;
    /**
     * The key is spelled "labelOffSet" with a capital S, which differs from the field name.
     */
    @hb.c_2("labelOffSet")
    List<Double> labelOffset;
    @hb.c_2("labelMaxWidth")
    int labelMaxWidth;

    @hb.c_2("markerVisibility")
    boolean markerVisibility = false;
    /**
     * The defaults below hold whenever nothing else assigns these fields.
     */
    @hb.c_2("sortKey")
    Integer sortKey = 0;
    @hb.c_2("polygonVisibility")
    boolean polygonVisibility = false;
    @hb.c_2("formattedLabel")
    String formattedLabel = "";
    @hb.c_2("iconId")
    String iconId = "";
    @hb.c_2("iconOpacity")
    double iconOpacity = 1.0;
    @hb.c_2("labelType")
    MPLabelType labelType = MPLabelType.FLOATING;
    @hb.c_2("labelSize")
    int labelSize = 12;
    @hb.c_2("labelColor")
    String labelColor = "#000000";
    @hb.c_2("labelOpacity")
    float labelOpacity = 0.9f;
    @hb.c_2("labelHaloColor")
    String labelHaloColor = "#FFFFFF";
    @hb.c_2("labelHaloWidth")
    float labelHaloWidth = 1.0f;
    @hb.c_2("labelHaloBlur")
    float labelHaloBlur = 1.0f;
    @hb.c_2("labelBearing")
    float labelBearing = 0.0f;
    @hb.c_2("model2DBearing")
    double model2DBearing = 0.0;

    // 2DModels
    @hb.c_2("model2DVisibility")
    boolean model2DVisibility = false;
    @hb.c_2("selectable")
    Boolean selectable = true;

    Boolean extrusionClickable = true;
    Boolean markerClickable = true;
    Boolean wallClickable = true;
    Boolean model2DClickable = true;

    @hb.c_2("hasCollision")
    Boolean hasCollision = true;

    boolean has2DModel = false;
    @hb.c_2("imageURL")
    String imageUrl;
    @hb.c_2("locationType")
    String locationType;
    @hb.c_2("type")
    String type;
    @hb.c_2("name")
    String name;
    @hb.c_2("isSelected")
    Boolean isSelected;
    @hb.c_2("labelShowHalo")
    protected String showHalo;

    /**
     * showHalo copies the shared halo flag as a string when the object is built. Later changes to
     * MPViewModel.sShowHalo do not reach it. isSelected starts as false.
     */
    MPViewPropertyData(LocationRecord l) {
        imageUrl = l.imageURL;
        locationType = l.locationType;
        type = l.type;
        name = l.name;
        isSelected = false;
        showHalo = String.valueOf(MPViewModel.sShowHalo);

    }

    /**
     * This method checks whether the geometry belonging to this model can be clicked and metadata retrieved from it.
     * Clicking on a geometry returns the information about its parent model.
     *
     * @return True if the model is clickable.
     */
    public boolean isSelectable() {
        // selectable is a Boolean that is auto-unboxed, so a null value throws. The same holds for
        // the clickable getters below.
        return selectable;
    }

    public boolean hasPolygon() {
        return hasPolygon;
    }

    public boolean hasMarker() {
        return hasMarker;
    }

    public String getFillColor() {
        return fillColor;
    }

    public double getFillOpacity() {
        return fillOpacity;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public double getStrokeOpacity() {
        return strokeOpacity;
    }

    public double getStrokeWidth() {
        return strokeWidth;
    }

    public String getLabel() {
        return label;
    }

    public String getLabelAnchor() {
        return labelAnchor;
    }

    /**
     * Reports marker visibility only; polygon visibility is reported by isPolygonVisible.
     */
    public boolean isVisible() {
        return markerVisibility;
    }

    public Integer getSortKey() {
        return sortKey;
    }

    public boolean isPolygonVisible() {
        return polygonVisibility;
    }

    public String getFormattedLabel() {
        return formattedLabel;
    }

    public String getIconId() {
        return iconId;
    }

    public double getIconOpacity() {
        return iconOpacity;
    }

    public String getIconPlacement() {

        return iconPlacement;
    }

    public List<Double> getLabelOffset() {
        return labelOffset;
    }

    public int getLabelMaxWidth() {
        return labelMaxWidth;
    }

    public double getModel2DHeightMeters() {
        return model2DHeightMeters;
    }

    public double getModel2DWidthMeters() {
        return model2DWidthMeters;
    }

    /**
     * Returns the 2D model scale.
     */
    public double getScale() {
        return model2DScale;
    }

    public double getModel2DBearing() {
        return model2DBearing;
    }



    public boolean isExtrusionClickable() {
        return extrusionClickable;
    }

    public boolean isWallClickable() {
        return wallClickable;
    }

    public boolean isMarkerClickable() {
        return markerClickable;
    }

    public boolean isModel2DClickable() {
        return model2DClickable;
    }

    public Boolean getHasCollision() {
        return hasCollision;
    }

    /**
     * This is a boxed float primitive, so it is never null.
     */
    public Float getLabelBearing() {
        return labelBearing;
    }

    public String getLabelTextColor() {
        return labelColor;
    }

    public String getLabelHaloColor() {
        return labelHaloColor;
    }

    public float getLabelHaloWidth() {
        return labelHaloWidth;
    }

    public float getLabelOpacity() {
        return labelOpacity;
    }

    public float getLabelHaloBlur() {
        return labelHaloBlur;
    }

    public int getLabelTextSize() {
        return labelSize;
    }

    public MPGeometry getWallGeometry() {
        return wallGeometry;
    }

    public MPGeometry getExtrusionGeometry() {
        return extrusionGeometry;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLocationType() {
        return locationType;
    }

    public MPLabelType getLabelType() {
        return labelType;
    }

    public String getName() {
        return name;
    }

    public String getModel2DImageId() {
        return model2DImageId;
    }

    public String getDisplayRuleName() {
        return displayRuleName;
    }

    public String getType() {
        return type;
    }

    public boolean has2DModel() {
        return has2DModel;
    }

    /**
     * Always false, whatever model3DId or model3DUri hold.
     */
    public boolean has3DModel() {
        return false;
    }

    public boolean isModel2DVisibility() {
        return model2DVisibility;
    }

    public String getWallColor() {
        return wallColor;
    }

    public double getExtrusionHeight() {
        return extrusionHeight;
    }

    public double getWallHeight() {
        return wallHeight;
    }

    public String getExtrusionColor() {
        return extrusionColor;
    }
}
