/*
 * Describes how a rotated model is shown: visibility, a zoom range, a model name, rotations about
 * three axes and a scale, read from JSON by Gson. Every field is boxed, so null means unset.
 * ModelRotationStyleBuilder starts empty or as a copy of a style, and copyFrom lays another
 * style's non-null fields on top, which lets a partial style override a default before build()
 * makes the result.
 */
package com.quadarix.core;
import com.google.gson.annotations.SerializedName;

class ModelRotationStyle {

    Boolean getVisible(){
        return visible;
    }

    Float getZoomFrom() {
        return zoomFrom;
    }

    Float getZoomTo() {
        return zoomTo;
    }

    String getModel() {
        return model;
    }

    Float getRotationX() {
        return rotationX;
    }

    Float getRotationY() {
        return rotationY;
    }

    Float getRotationZ() {
        return rotationZ;
    }

    Float getScale() {
        return scale;
    }

    /**
     * These static accessors read the same fields as the instance getters and serve copyFrom; each
     * throws NullPointerException on a null style.
     */
    static Boolean getVisible(ModelRotationStyle modelRotationStyle) {return modelRotationStyle.visible;}

    static Float getZoomFrom(ModelRotationStyle modelRotationStyle) {
        return modelRotationStyle.zoomFrom;
    }

    static Float getZoomTo(ModelRotationStyle modelRotationStyle) {
        return modelRotationStyle.zoomTo;
    }

    static String getModel(ModelRotationStyle modelRotationStyle) {
        return modelRotationStyle.model;
    }

    static Float getRotationX(ModelRotationStyle modelRotationStyle) {
        return modelRotationStyle.rotationX;
    }

    static Float getRotationY(ModelRotationStyle modelRotationStyle) {
        return modelRotationStyle.rotationY;
    }

    static Float getRotationZ(ModelRotationStyle modelRotationStyle) {
        return modelRotationStyle.rotationZ;
    }

    static Float getScale(ModelRotationStyle modelRotationStyle) {
        return modelRotationStyle.scale;
    }

    /**
     * Gson fills these by their SerializedName keys; keys missing from the JSON stay null, which
     * copyFrom treats as not set.
     */
    @SerializedName("visible")
    private Boolean visible;

    @SerializedName("zoomFrom")
    private Float zoomFrom;

    @SerializedName("zoomTo")
    private Float zoomTo;

    @SerializedName("model")
    private String model;

    @SerializedName("rotationX")
    private Float rotationX;

    @SerializedName("rotationY")
    private Float rotationY;

    @SerializedName("rotationZ")
    private Float rotationZ;

    @SerializedName("scale")
    private Float scale;

    /**
     * The builder has no setters, so its values come only from the copy constructor and copyFrom.
     */
    static class ModelRotationStyleBuilder {
        private Boolean visible;
        private Float zoomFrom;
        private Float zoomTo;
        private String model;
        private Float rotationX;
        private Float rotationY;
        private Float rotationZ;
        private Float scale;

        ModelRotationStyleBuilder() {
        }

        /**
         * Copies every field, nulls included; a null style throws NullPointerException.
         */
        ModelRotationStyleBuilder(ModelRotationStyle modelRotationStyle) {
            this.visible = modelRotationStyle.getVisible();
            this.zoomFrom = modelRotationStyle.getZoomFrom();
            this.zoomTo = modelRotationStyle.getZoomTo();
            this.model = modelRotationStyle.getModel();
            this.rotationX = modelRotationStyle.getRotationX();
            this.rotationY = modelRotationStyle.getRotationY();
            this.rotationZ = modelRotationStyle.getRotationZ();
            this.scale = modelRotationStyle.getScale();
        }

        /**
         * Each call returns a new style, so the builder can keep merging and build again.
         */
        public ModelRotationStyle build() {
            return new ModelRotationStyle(visible, zoomFrom, zoomTo, model, rotationX, rotationY, rotationZ, scale);
        }

        /**
         * Only non-null fields overwrite the builder, so a null in the source never clears a
         * value. Starting from createDefault (zoomFrom 16, zoomTo 999) and merging a style with
         * only zoomFrom 18 gives zoomFrom 18 and zoomTo 999.
         */
        public void copyFrom(ModelRotationStyle modelRotationStyle) {
            Boolean tmp_visible = ModelRotationStyle.getVisible(modelRotationStyle);
            if(tmp_visible != null) {
                this.visible = tmp_visible;
            }
            Float tmp_zoomFrom = ModelRotationStyle.getZoomFrom(modelRotationStyle);
            if(tmp_zoomFrom != null){
                this.zoomFrom = tmp_zoomFrom;
            }
            Float tmp_zoomTo = ModelRotationStyle.getZoomTo(modelRotationStyle);
            if(tmp_zoomTo != null) {
                this.zoomTo = tmp_zoomTo;
            }
            String tmp_model = ModelRotationStyle.getModel(modelRotationStyle);
            if(tmp_model != null) {
                this.model = tmp_model;
            }
            Float tmp_rotationX = ModelRotationStyle.getRotationX(modelRotationStyle);
            if(tmp_rotationX != null) {
                this.rotationX = tmp_rotationX;
            }
            Float tmp_rotationY = ModelRotationStyle.getRotationY(modelRotationStyle);
            if(tmp_rotationY != null) {
                this.rotationY = tmp_rotationY;
            }
            Float tmp_rotationZ = ModelRotationStyle.getRotationZ(modelRotationStyle);
            if(tmp_rotationZ != null) {
                this.rotationZ = tmp_rotationZ;
            }
            Float tmp_scale = ModelRotationStyle.getScale(modelRotationStyle);
            if(tmp_scale != null) {
                this.scale = tmp_scale;
            }
        }
    }

    ModelRotationStyle(Boolean visible,
                      Float zoomFrom,
                      Float zoomTo,
                      String model,
                      Float rotationX,
                      Float rotationY,
                      Float rotationZ,
                      Float scale){
        this.visible = visible;
        this.zoomFrom = zoomFrom;
        this.zoomTo = zoomTo;
        this.model = model;
        this.rotationX = rotationX;
        this.rotationY = rotationY;
        this.rotationZ = rotationZ;
        this.scale = scale;
    }

    /**
     * Leaves every field null; createDefault starts from this.
     */
    ModelRotationStyle(){
    }

    /**
     * Visible from zoom 16 up to 999, with no model and no rotation on any axis.
     */
    static ModelRotationStyle createDefault(){
        ModelRotationStyle ks = new ModelRotationStyle();
        ks.visible = true;
        ks.zoomFrom = (float)16.0;
        ks.zoomTo = (float)999.0;
        ks.model = null;
        ks.rotationX = 0.0f;
        ks.rotationY = 0.0f;
        ks.rotationZ = 0.0f;
        // The scale takes the opacity default, 1.0.
        ks.scale = MapConstants.OpacityDefaults.defaultOpacity;

        return ks;
    }

}
