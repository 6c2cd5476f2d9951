/*
 * Holds optional style values read by Gson under the serialized names. Boxed types let null mean
 * "not set". Builder either starts empty or copies an instance, then applies setters or merges
 * another instance's non-null values, and builds a fresh instance. createDefault supplies a fully
 * populated baseline, and the static getters read the same fields as the instance getters.
 */
package com.quadarix.core;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("RedundantSuppression")
class StyleProperties
{
    @SerializedName("visible")
    private Boolean visible;
    @SerializedName("color")
    private String color;
    @SerializedName("height")    
    private Float height;

    @SerializedName("zoomFrom")
    private Float zoomFrom;
    @SerializedName("zoomTo")
    private Float zoomTo;
    @SerializedName("lightnessFactor")
    private Float lightnessFactor;

    Boolean getVisible() {
        return visible;
    }

    /**
     * The static getters dereference their argument, so they throw on null; merge relies on them.
     */
    static Boolean getVisible( StyleProperties styleProperties ) {
        return styleProperties.visible;
    }


    String getColor() {
        return color;
    }

    static String getColor( StyleProperties styleProperties ) {
        return styleProperties.color;
    }


    Float getHeight() {
        return height;
    }

    static Float getHeight(StyleProperties styleProperties) {
        return styleProperties.height;
    }


    Float getZoomFrom() {
        return zoomFrom;
    }

    static Float getZoomFrom( StyleProperties styleProperties ) {
        return styleProperties.zoomFrom;
    }


    Float getZoomTo() {
        return zoomTo;
    }

    static Float getZoomTo( StyleProperties styleProperties ) {
        return styleProperties.zoomTo;
    }


    Float getLightnessFactor() {
        return lightnessFactor;
    }

    static Float getLightnessFactor( StyleProperties styleProperties ) {
        return styleProperties.lightnessFactor;
    }

    static class Builder
    {

        private Boolean visible;
        private String color;
        private Float height;

        private Float zoomFrom;
        private Float zoomTo;
        private Float lightnessFactor;

        Builder() {}

        /**
         * Copies every field of a non-null source. The values are immutable boxed objects and a
         * String, so later builder changes never affect the source.
         */
        Builder( StyleProperties styleProperties )
        {
            visible = styleProperties.getVisible();
            color = styleProperties.getColor();
            height = styleProperties.getHeight();

            zoomFrom = styleProperties.getZoomFrom();
            zoomTo = styleProperties.getZoomTo();
            lightnessFactor = styleProperties.getLightnessFactor();
        }

        Builder setColor( String color ) {
            this.color = color;
            return this;
        }

        Builder setHeight( Float height ) {
            this.height = height;
            return this;
        }

        Builder setVisible( Boolean visible ) {
            this.visible = visible;
            return this;
        }

        Builder setZoomFrom( Float zoomFrom ) {
            this.zoomFrom = zoomFrom;
            return this;
        }

        Builder setZoomTo( Float zoomTo ) {
            this.zoomTo = zoomTo;
            return this;
        }

        Builder setLightnessFactor( Float lightnessFactor ) {
            this.lightnessFactor = lightnessFactor;
            return this;
        }

        /**
         * Each call creates a new instance from the current builder values, so one builder can
         * produce several results.
         */
        StyleProperties build() {
            return new StyleProperties( visible, color, height, zoomFrom, zoomTo, lightnessFactor );
        }

        /**
         * Overwrites the currently assigned properties with properties from the given instance if non-null.
         * @param other An instance to use properties from.
         */
        public void merge( StyleProperties other ) {

            // The argument must be non-null. Each field is overwritten only when the other value
            // is non-null. For example, a builder with color "#000" merged with an instance having
            // null color and height 3 keeps "#000" and takes height 3.
            Boolean visible = StyleProperties.getVisible( other );

            if( visible != null ) {
                this.visible = visible;
            }

            String color = StyleProperties.getColor( other );

            if( color != null ) {
                this.color = color;
            }

            Float height = StyleProperties.getHeight( other );

            if( height != null ) {
                this.height = height;
            }

            Float zoomFrom = StyleProperties.getZoomFrom( other );

            if( zoomFrom != null ) {
                this.zoomFrom = zoomFrom;
            }

            Float zoomTo = StyleProperties.getZoomTo( other );

            if( zoomTo != null ) {
                this.zoomTo = zoomTo;
            }

            Float lightnessFactor = StyleProperties.getLightnessFactor( other );

            if( lightnessFactor != null ) {
                this.lightnessFactor = lightnessFactor;
            }
        }
    }

    StyleProperties() {}

    @SuppressWarnings({"unused", "SameParameterValue"})
    StyleProperties(Boolean visible, String color, Float height, Float zoomFrom, Float zoomTo, Float lightnessFactor) {
        this.visible = visible;
        this.color = color;
        this.height = height;
        this.zoomFrom = zoomFrom;
        this.zoomTo = zoomTo;
        this.lightnessFactor = lightnessFactor;
    }

    /**
     * All six fields are set, so a Builder started from this default and then only merged never
     * builds an instance with null values. The zoom range runs from 16 to 999.
     */
    static StyleProperties createDefault()
    {
        StyleProperties result = new StyleProperties();

        result.visible = Boolean.TRUE;
        result.color = "#aeb9cb";
        result.height = 2.25f;
        result.zoomFrom = 16f;
        result.zoomTo = 999f;
        result.lightnessFactor = 0f;

        return result;
    }

}
