/*
 * Holds the rendering properties of one map view: wall, extrusion, 3D and 2D model, polygon fill
 * and stroke, marker icon and label styling. Gson fills most fields from the JSON keys named in
 * the annotations, and field initializers supply the defaults. The constructor instead copies
 * identity fields from a LocationRecord and takes the halo flag from the shared static in
 * MPViewModel. Every getter returns a field as stored, with no computation; has3DModel is the
 * exception and always returns false.
 */
package com.quadarix.core;
import com.google.gson.annotations.SerializedName;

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
    /**
     * Tag of the marker drawn for this view, e.g. a route marker's "START_MARKER".
     */
    transient String markerTag;
    /**
     * Walls and extrusions each take a colour, a height and a geometry; per the class note, both
     * heights are in meters.
     */
    @SerializedName("wallColor")
    String wallColor;
    @SerializedName("wallHeight")
    double wallHeight;

    @SerializedName("extrusionColor")
    String extrusionColor;
    @SerializedName("extrusionHeight")
    double extrusionHeight;
    @SerializedName("wallGeometry")
    MPGeometry wallGeometry;
    @SerializedName("extrusionGeometry")
    MPGeometry extrusionGeometry;
    @SerializedName("model3DId")
    String model3DId;

    @SerializedName("model3DUri")
    String model3DUri;
    /**
     * The rotation and scale lists keep whatever length the JSON gives; nothing here checks their
     * size.
     */
    @SerializedName("model3DRotation")
    List<Float> model3DRotation;
    @SerializedName("model3DScale")
    private List<Float> model3DScale;

    @SerializedName("model2DImageId")
    String model2DImageId;
    /**
     * The 2D model size is in meters. model2DScale is a separate factor, read through getScale.
     */
    @SerializedName("model2DHeightMeters")
    double model2DHeightMeters;
    @SerializedName("model2DWidthMeters")
    double model2DWidthMeters;
    @SerializedName("model2DScale")
    double model2DScale;

    // Common Marker properties
    @SerializedName("iconPlacement")
    String iconPlacement;
    @SerializedName("displayRuleName")
    String displayRuleName;

    boolean hasPolygon;
    boolean hasMarker;
    @SerializedName("fillColor")
    String fillColor;
    @SerializedName("fillOpacity")
    double fillOpacity;
    @SerializedName("strokeColor")
    String strokeColor;
    @SerializedName("strokeOpacity")
    double strokeOpacity;
    @SerializedName("strokeWidth")
    double strokeWidth;
    @SerializedName("label")
    String label;
    @SerializedName("labelAnchor")
    String labelAnchor;
    /**
     * The JSON key is spelled "labelOffSet" with a capital S, unlike the field; changing either
     * spelling stops the offset from being read.
     */
    @SerializedName("labelOffSet")
    List<Double> labelOffset;
    @SerializedName("labelMaxWidth")
    int labelMaxWidth;

    /**
     * isVisible reports only this marker flag; polygon visibility is separate, in
     * polygonVisibility.
     */
    @SerializedName("markerVisibility")
    boolean markerVisibility = false;
    /**
     * The sort key is boxed, so a JSON null leaves it null rather than 0, and getSortKey passes
     * that null on.
     */
    @SerializedName("sortKey")
    Integer sortKey = 0;
    @SerializedName("polygonVisibility")
    boolean polygonVisibility = false;
    @SerializedName("formattedLabel")
    String formattedLabel = "";
    @SerializedName("iconId")
    String iconId = "";
    @SerializedName("iconOpacity")
    double iconOpacity = 1.0;
    @SerializedName("labelType")
    MPLabelType labelType = MPLabelType.FLOATING;
    @SerializedName("labelSize")
    int labelSize = 12;
    @SerializedName("labelColor")
    String labelColor = "#000000";
    @SerializedName("labelOpacity")
    float labelOpacity = 0.9f;
    @SerializedName("labelHaloColor")
    String labelHaloColor = "#FFFFFF";
    @SerializedName("labelHaloWidth")
    float labelHaloWidth = 1.0f;
    @SerializedName("labelHaloBlur")
    float labelHaloBlur = 1.0f;
    @SerializedName("labelBearing")
    float labelBearing = 0.0f;
    @SerializedName("model2DBearing")
    double model2DBearing = 0.0;

    // 2DModels
    @SerializedName("model2DVisibility")
    boolean model2DVisibility = false;
    /**
     * selectable must stay non-null, because isSelectable unboxes it to a primitive and a null
     * would throw NullPointerException.
     */
    @SerializedName("selectable")
    Boolean selectable = true;

    /**
     * The four clickable flags are read by field name and unboxed by their getters, so each must
     * likewise stay non-null.
     */
    Boolean extrusionClickable = true;
    Boolean markerClickable = true;
    Boolean wallClickable = true;
    Boolean model2DClickable = true;

    @SerializedName("hasCollision")
    Boolean hasCollision = true;

    /**
     * has2DModel has no annotation either; it starts false until the JSON or other code sets it.
     */
    boolean has2DModel = false;
    @SerializedName("imageURL")
    String imageUrl;
    @SerializedName("locationType")
    String locationType;
    @SerializedName("type")
    String type;
    @SerializedName("name")
    String name;
    @SerializedName("isSelected")
    Boolean isSelected;
    /**
     * The halo setting is a String, not a boolean; the constructor stores String.valueOf of a
     * boolean, giving "true" or "false".
     */
    @SerializedName("labelShowHalo")
    protected String showHalo;

    /**
     * Copies only the image URL, location type, type and name from the record and clears the
     * selection; every other field keeps its initializer default.
     */
    MPViewPropertyData(LocationRecord l) {
        imageUrl = l.imageURL;
        locationType = l.locationType;
        type = l.type;
        name = l.name;
        isSelected = false;
        // Takes a snapshot of MPViewModel.sShowHalo at construction, so a later change to the
        // static does not reach objects already built.
        showHalo = String.valueOf(MPViewModel.sShowHalo);

    }

    /**
     * This method checks whether the geometry belonging to this model can be clicked and metadata retrieved from it.
     * Clicking on a geometry returns the information about its parent model.
     *
     * @return True if the model is clickable.
     */
    public boolean isSelectable() {
        // Unboxes the Boolean, so a null selectable throws here instead of returning false.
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
     * Despite its general name, returns markerVisibility only.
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
     * Returns model2DScale, the scale factor of the 2D model.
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
     * Boxes the primitive labelBearing into a Float, so the result is never null.
     */
    public Float getLabelBearing() {
        return labelBearing;
    }

    /**
     * Returns labelColor, which defaults to "#000000" unless the JSON supplies one.
     */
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
     * Returns false whatever model3DId and model3DUri hold, so it cannot show whether those fields
     * are set.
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

    /**
     * Extrusion height is in meters, like wallHeight.
     */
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
