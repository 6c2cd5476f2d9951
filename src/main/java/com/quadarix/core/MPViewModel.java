package com.quadarix.core;
import com.google.gson.annotations.SerializedName;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import java.util.Objects;

/**
 * Abstract base class for view model objects, holding the common model behavior.
 */
public abstract class MPViewModel {

    /**
     * These statics are shared by every view model. Changing one changes the label typeface,
     * colour, halo and size for all instances at once.
     */
    protected static Typeface sTypeface = Typeface.DEFAULT;
    protected static String sLabelColor = null;
    protected static boolean sShowHalo = true;
    protected static Integer sLabelTextSize = null;

    @SerializedName("id")
    protected String mId;

    @SerializedName("properties")
    protected MPViewPropertyData propertyData;

    protected Bitmap mImage;

    @SerializedName("geometry")
    protected MPPoint mAnchor;

    @SerializedName("typeGeometry")
    protected MPGeometry geometry;

    @SerializedName("source")
    protected String mSource;

    protected boolean mIsSelected;

    /**
     * Defaults to "Feature" when no type is set.
     */
    @SerializedName("type")
    protected String type = "Feature";

    protected java.util.function.Supplier<Bitmap> mModel2DImage;

    /**
     * Equality uses only mId and the exact runtime class, and matches hashCode. The mId of this
     * instance must not be null, or equals throws. A null mId is still accepted by hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MPViewModel model = (MPViewModel) o;
        return mId.equals(model.mId);
    }

    /**
     * Gets the anchor coordinates for the location.
     *
     * @return represents the anchor coordinates of the location
     */
    public MPPoint getAnchor() {
        return this.mAnchor;
    }

    /**
     * Returns the Geometry of the MPViewModel
     *
     * @return the geometry of the view model
     */
    public MPGeometry getGeometry() {
        return geometry;
    }

    /**
     * Gets the IconID for the location.
     *
     * @return a string which is the IconID for the location.
     */
    public String getIconId() {
        // Requires propertyData to be set; the same applies to the 3D model getters below.
        return propertyData.iconId;
    }

    /**
     * Returns the ID of the LocationModel
     *
     * @return the id of the location.
     */
    public String getId() {
        return mId;
    }

    /**
     * Gets a bitmap of the image associated with the location.
     *
     * @return a bitmap of the image associated with the location.
     */
    public Bitmap getImage() {
        return mImage;
    }

    /**
     * Determines whether the containing Zone/Location is selected.
     *
     * @return true if the containing Zone/Location is selected; otherwise false.
     */
    public boolean isSelected() {
        return mIsSelected;
    }


    /**
     * Gets the value indicating whether or not a label halo shall be displayed
     *
     * @return returns true if a label halo shall be displayed
     */
    public boolean isShowLabelHalo() {
        // Reads the shared static flag, not any per-instance value.
        return sShowHalo;
    }

    /**
     * Gets the label typeface for the view model
     *
     * @return the typeface to be used to render the label text with
     */
    public Typeface getLabelTypeface() {
        return sTypeface;
    }

    /**
     * Returns the 2D model image
     *
     * @return the 2D model image, or null if none is set
     */
    public Bitmap getModel2DImage() {
        // Returns whatever the fetch currently holds, which may be null.
        return mModel2DImage != null ? mModel2DImage.get() : null;
    }

    /**
     * Returns the 3D model ID
     *
     * @return the 3D model ID
     */
    public String getModel3DId() {
        return propertyData.model3DId;
    }

    /**
     * Returns the 3D model URI
     *
     * @return the 3D model URI
     */
    public String getModel3DUri() {
        return propertyData.model3DUri;
    }

    /**
     * Returns the MPViewPropertyData
     *
     * @return the MPViewPropertyData
     */
    public MPViewPropertyData getPropertyData() {
        return propertyData;
    }

    /**
     * Returns the source
     *
     * @return the source
     */
    public String getSource() {
        return mSource;
    }

    public String getType() {
        return type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mId);
    }
}
