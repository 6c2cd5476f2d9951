/*
 * Describes how a model is sized and turned on the map: visibility, a zoom range, a model name,
 * width and height in meters and a bearing, read from JSON by Gson. Every field is boxed, so null
 * means unset. ModelSizeStyleBuilder starts empty or as a copy, takes values through setters, and
 * merges another style through copyFrom before build() makes the result.
 */
package com.quadarix.core;
import com.google.gson.annotations.SerializedName;

class ModelSizeStyle {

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

    Double getWidthMeters() {
        return widthMeters;
    }

    Double getHeightMeters() {
        return heightMeters;
    }

    Double getBearing() {
        return bearing;
    }

    /**
     * These static accessors read the same fields as the instance getters and serve copyFrom; each
     * throws NullPointerException on a null style.
     */
    static Boolean getVisible(ModelSizeStyle modelSizeStyle) {return modelSizeStyle.visible;}

    static Float getZoomFrom(ModelSizeStyle modelSizeStyle) {
        return modelSizeStyle.zoomFrom;
    }

    static Float getZoomTo(ModelSizeStyle modelSizeStyle) {
        return modelSizeStyle.zoomTo;
    }

    static String getModel(ModelSizeStyle modelSizeStyle) {
        return modelSizeStyle.model;
    }

    static Double getWidthMeters(ModelSizeStyle modelSizeStyle) {
        return modelSizeStyle.widthMeters;
    }

    static Double getHeightMeters(ModelSizeStyle modelSizeStyle) {
        return modelSizeStyle.heightMeters;
    }

    static Double getBearing(ModelSizeStyle modelSizeStyle) {
        return modelSizeStyle.bearing;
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

    @SerializedName("widthMeters")
    private Double widthMeters;

    @SerializedName("heightMeters")
    private Double heightMeters;

    @SerializedName("bearing")
    private Double bearing;

    static class ModelSizeStyleBuilder {
        private Boolean visible;
        private Float zoomFrom;
        private Float zoomTo;
        private String model;
        private Double widthMeters;
        private Double heightMeters;
        private Double bearing;

        ModelSizeStyleBuilder() {
        }

        /**
         * Copies every field, nulls included; a null style throws NullPointerException.
         */
        ModelSizeStyleBuilder(ModelSizeStyle modelSizeStyle) {
            this.visible = modelSizeStyle.getVisible();
            this.zoomFrom = modelSizeStyle.getZoomFrom();
            this.zoomTo = modelSizeStyle.getZoomTo();
            this.model = modelSizeStyle.getModel();
            this.widthMeters = modelSizeStyle.getWidthMeters();
            this.heightMeters = modelSizeStyle.getHeightMeters();
            this.bearing = modelSizeStyle.getBearing();
        }

        /**
         * The setters store null as given, unlike copyFrom, so setVisible(null) clears a value
         * that copyFrom could only overwrite.
         */
        ModelSizeStyleBuilder setVisible(Boolean visible) {
            this.visible = visible;
            return this;
        }

        ModelSizeStyleBuilder setZoomFrom(Float zoomFrom) {
            this.zoomFrom = zoomFrom;
            return this;
        }

        ModelSizeStyleBuilder setZoomTo(Float zoomTo) {
            this.zoomTo = zoomTo;
            return this;
        }

        ModelSizeStyleBuilder setModel(String model) {
            this.model = model;
            return this;
        }

        ModelSizeStyleBuilder setWidthMeters(Double widthMeters) {
            this.widthMeters = widthMeters;
            return this;
        }

        ModelSizeStyleBuilder setHeightMeters(Double heightMeters) {
            this.heightMeters = heightMeters;
            return this;
        }

        ModelSizeStyleBuilder setBearing(Double bearing) {
            this.bearing = bearing;
            return this;
        }

        /**
         * Each call returns a new style, so the builder can keep changing and build again.
         */
        ModelSizeStyle build() {
            return new ModelSizeStyle(visible, zoomFrom, zoomTo, model, widthMeters, heightMeters, bearing);
        }

        /**
         * Only non-null fields overwrite the builder. A builder holding widthMeters 4.0, merged
         * with a style whose widthMeters is null and bearing is 90.0, ends with widthMeters 4.0
         * and bearing 90.0.
         */
        void copyFrom(ModelSizeStyle modelSizeStyle) {
            Boolean tmp_visible = ModelSizeStyle.getVisible(modelSizeStyle);
            if(tmp_visible != null) {
                this.visible = tmp_visible;
            }
            Float tmp_zoomFrom = ModelSizeStyle.getZoomFrom(modelSizeStyle);
            if(tmp_zoomFrom != null){
                this.zoomFrom = tmp_zoomFrom;
            }
            Float tmp_zoomTo = ModelSizeStyle.getZoomTo(modelSizeStyle);
            if(tmp_zoomTo != null) {
                this.zoomTo = tmp_zoomTo;
            }
            String tmp_model = ModelSizeStyle.getModel(modelSizeStyle);
            if(tmp_model != null) {
                this.model = tmp_model;
            }
            Double tmp_widthMeters = ModelSizeStyle.getWidthMeters(modelSizeStyle);
            if(tmp_widthMeters != null) {
                this.widthMeters = tmp_widthMeters;
            }
            Double tmp_heightMeters = ModelSizeStyle.getHeightMeters(modelSizeStyle);
            if(tmp_heightMeters != null) {
                this.heightMeters = tmp_heightMeters;
            }
            Double tmp_bearing = ModelSizeStyle.getBearing(modelSizeStyle);
            if(tmp_bearing != null) {
                this.bearing = tmp_bearing;
            }
        }
    }

    ModelSizeStyle(Boolean visible,
                    Float zoomFrom,
                    Float zoomTo,
                    String model,
                    Double widthMeters,
                    Double heightMeters,
                    Double bearing){
        this.visible = visible;
        this.zoomFrom = zoomFrom;
        this.zoomTo = zoomTo;
        this.model = model;
        this.widthMeters = widthMeters;
        this.heightMeters = heightMeters;
        this.bearing = bearing;
    }

    /**
     * Leaves every field null; createDefault starts from this.
     */
    ModelSizeStyle(){
    }

    /**
     * Visible from zoom 16 up to 999, with no model and zero width, height and bearing.
     */
    static ModelSizeStyle createDefault(){
        ModelSizeStyle ss = new ModelSizeStyle();
        ss.visible = true;
        ss.zoomFrom = (float)16.0;
        ss.zoomTo = (float)999.0;
        ss.model = null;
        ss.widthMeters = 0.0;
        ss.heightMeters = 0.0;
        ss.bearing = 0.0;

       return ss;
    }

}
