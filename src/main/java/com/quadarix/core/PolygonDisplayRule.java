/*
 * Holds polygon style settings read from JSON through Gson or built in code: visibility, zoom
 * range, stroke and fill colours and opacities, and a lightness factor. Every setting is a boxed
 * value, and null means unset; defaultStyle fills them all. StyleBuilder makes variants. It starts
 * empty or as a copy of a rule, copyFrom overlays only another rule's non-null settings, the
 * chained setters change single values, and build creates a new rule. The instance and static
 * getters read the same fields.
 */
package com.quadarix.core;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Purpose: Holds style information for polygons
 */
class PolygonDisplayRule {

    /**
     * Null means this rule says nothing about visibility, and copyFrom then keeps the builder's
     * current value.
     */
    @SerializedName(value = "visible")
    private Boolean visible;

    @SerializedName(value = "zoomFrom")
    private Float zoomFrom;
    @SerializedName(value = "zoomTo")
    private Float zoomTo;
    @SerializedName(value = "strokeWidth")

    private Float strokeWidth;
    @SerializedName(value = "strokeColor")

    private String strokeColor;
    @SerializedName(value = "strokeOpacity")
    private Float strokeOpacity;

    @SerializedName(value = "fillColor")
    private String fillColor;
    @SerializedName(value = "fillOpacity")
    private Float fillOpacity;
    /**
     * The JSON key is spelled "ligthnessFactor", and only that exact spelling fills
     * lightnessFactor.
     */
    @SerializedName(value = "ligthnessFactor")
    private Float lightnessFactor;

    /**
     * Returns the fill color as a hex string.
     *
     * @return The fill color.
     */
    String getFillColor() {
        return fillColor;
    }

    /**
     * Returns the fill opacity.
     *
     * @return the fill opacity.
     */
    Float getFillOpacity() {
        return fillOpacity;
    }

    /**
     * Returns the value used for lightening the polygon color.
     *
     * @return the value used for lightening the polygon color.
     */
    Float getLightnessFactor() {
        return lightnessFactor;
    }

    /**
     * Returns the color used for drawing the stroke on a polygon.
     *
     * @return The color used for the strokes on a polygon.
     */
    String getStrokeColor() {
        return strokeColor;
    }

    /**
     * Returns the opacity of the polygon stroke.
     *
     * @return The stroke opacity.
     */
    Float getStrokeOpacity() {
        return strokeOpacity;
    }

    /**
     * Returns the width of the polygon stroke.
     *
     * @return The stroke width.
     */
    Float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Returns the zoom level from which this rule applies.
     *
     * @return The lower zoom level of this rule.
     */
    Float getZoomFrom() {
        return zoomFrom;
    }

    /**
     * Returns the zoom level up to which this rule applies.
     *
     * @return The upper zoom level of this rule.
     */
    Float getZoomTo() {
        return zoomTo;
    }

    /**
     * These static accessors read the same fields as the instance getters but take the rule as an
     * argument; StyleBuilder.copyFrom uses them.
     */
    static Float getZoomFrom(@NonNull PolygonDisplayRule polyDispRule) { return polyDispRule.zoomFrom; }

    static Float getZoomTo(@NonNull PolygonDisplayRule polyDispRule) { return polyDispRule.zoomTo; }

    static Float getStrokeOpacity(@NonNull PolygonDisplayRule polyDispRule) {
        return polyDispRule.strokeOpacity;
    }

    static Float getStrokeWidth(@NonNull PolygonDisplayRule polyDispRule) {
        return polyDispRule.strokeWidth;
    }

    static String getStrokeColor(@NonNull PolygonDisplayRule polyDispRule) {
        return polyDispRule.strokeColor;
    }

    static String getFillColor(@NonNull PolygonDisplayRule polyDispRule) {
        return  polyDispRule.fillColor;
    }

    static Float getFillOpacity(@NonNull PolygonDisplayRule polyDispRule) {
        return polyDispRule.fillOpacity;
    }

    static Boolean getVisible(@NonNull PolygonDisplayRule polyDispRule) {
        return polyDispRule.visible;
    }

    static Float getLightnessFactor(@NonNull PolygonDisplayRule polyDispRule) {
        return polyDispRule.lightnessFactor;
    }

    /**
     * Leaves every setting null; Gson can create instances through this no-argument constructor
     * before it fills the fields from JSON.
     */
    PolygonDisplayRule() {
    }

    // Constructor used by StyleBuilder
    PolygonDisplayRule(
        Boolean visible
        , Float zoomFrom
        , Float zoomTo
        , Float strokeWidth
        , String strokeColor
        , Float strokeOpacity
        , String fillColor
        , Float fillOpacity
        , Float lightnessFactor
    ) {
        // Stores the arguments exactly as given, nulls included, so a rule built from an empty
        // StyleBuilder has every setting unset.
        this.visible = visible;
        this.zoomFrom = zoomFrom;
        this.zoomTo = zoomTo;
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
        this.strokeOpacity = strokeOpacity;
        this.fillColor = fillColor;
        this.fillOpacity = fillOpacity;
        this.lightnessFactor = lightnessFactor;
    }

    Boolean getVisible() {
        return visible;
    }

    /**
     * Returns a new, fully populated rule on each call: hidden, applying from zoom 18 up to 999,
     * with a stroke 2 wide in #3071D9 at full opacity, a fill of the same colour at 0.2 opacity,
     * and a lightness factor of 0.
     */
    static PolygonDisplayRule defaultStyle() {
        PolygonDisplayRule polyDispRule = new PolygonDisplayRule();
        polyDispRule.visible = false;
        polyDispRule.zoomFrom = 18.0f;
        polyDispRule.zoomTo = 999.0f;
        polyDispRule.strokeWidth = 2f;
        polyDispRule.strokeColor = "#3071D9";
        polyDispRule.strokeOpacity = 1.0f;
        polyDispRule.fillColor = "#3071D9";
        polyDispRule.fillOpacity = 0.2f;
        polyDispRule.lightnessFactor = 0.0f;

        return polyDispRule;
    }

    /**
     * Mutable counterpart of the rule. Its setters return the builder for chaining, and build
     * copies the current values into a new rule, so the builder can go on being changed or reused
     * afterwards.
     */
    static class StyleBuilder {
        private Boolean visible;
        private Float zoomFrom;
        private Float zoomTo;
        private Float strokeWidth;
        private String strokeColor;
        private Float strokeOpacity;
        private String fillColor;
        private Float fillOpacity;
        private Float lightnessFactor;

        /**
         * Every value starts null, so build without any setters gives a rule with nothing set.
         */
        StyleBuilder() {/*Only for internal use*/}

        /**
         * Copies all nine settings, nulls included, unlike copyFrom, which skips nulls.
         */
        StyleBuilder(@NonNull PolygonDisplayRule source) {
            visible = source.getVisible();
            zoomFrom = source.getZoomFrom();
            zoomTo = source.getZoomTo();
            strokeWidth = source.getStrokeWidth();
            strokeColor = source.getStrokeColor();
            strokeOpacity = source.getStrokeOpacity();
            fillColor = source.getFillColor();
            fillOpacity = source.getFillOpacity();
            lightnessFactor = source.getLightnessFactor();
        }

        /**
         * The setters accept null, which clears a value; this is the only way to unset a value
         * that copyFrom would keep.
         */
        StyleBuilder setVisible(Boolean bool) {
            this.visible = bool;
            return this;
        }

        StyleBuilder setLightnessFactor(Float lightnessFactor) {
            this.lightnessFactor = lightnessFactor;
            return this;
        }

        StyleBuilder setFillOpacity(Float fillOppacity) {
            this.fillOpacity = fillOppacity;
            return this;
        }

        StyleBuilder setStrokeColor(String strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        StyleBuilder setFillColor(String fillColor) {
            this.fillColor = fillColor;
            return this;
        }

        StyleBuilder setStrokeOpacity(Float opacity) {
            this.strokeOpacity = opacity;
            return this;
        }

        StyleBuilder setZoomFrom(Float zoomFrom) {
            this.zoomFrom = zoomFrom;
            return this;
        }

        StyleBuilder setZoomTo(Float zoomTo) {
            this.zoomTo = zoomTo;
            return this;
        }

        StyleBuilder setStrokeWidth(Float width) {
            this.strokeWidth = width;
            return this;
        }


        /**
         * Each call creates a separate rule from the current values, and later setter calls do not
         * change rules already built.
         */
        PolygonDisplayRule build() {
            return new PolygonDisplayRule(
                    visible,
                    zoomFrom,
                    zoomTo,
                    strokeWidth,
                    strokeColor,
                    strokeOpacity,
                    fillColor,
                    fillOpacity,
                    lightnessFactor
            );
        }

        /**
         * Overlays another rule onto this builder: each non-null setting replaces the builder's
         * value, and each null leaves it in place. Example: start a builder from defaultStyle,
         * then call copyFrom with a rule that sets only visible true and fillColor "#FF0000". The
         * result is visible and has a red fill, and it keeps the default stroke, zoom range,
         * opacities and lightness.
         */
        public void copyFrom(@NonNull PolygonDisplayRule polyDispRule) {

            Boolean anotherVisible = PolygonDisplayRule.getVisible(polyDispRule);
            if (anotherVisible != null) {
                this.visible = anotherVisible;
            }

            Float anotherZoomFrom = PolygonDisplayRule.getZoomFrom(polyDispRule);
            if (anotherZoomFrom != null) {
                this.zoomFrom = anotherZoomFrom;
            }

            Float anotherZoomTo = PolygonDisplayRule.getZoomTo(polyDispRule);
            if (anotherZoomTo != null) {
                this.zoomTo = anotherZoomTo;
            }

            Float anotherStrokeWidth = PolygonDisplayRule.getStrokeWidth(polyDispRule);
            if (anotherStrokeWidth != null) {
                this.strokeWidth = anotherStrokeWidth;
            }

            String anotherStrokeColor = PolygonDisplayRule.getStrokeColor(polyDispRule);
            if (anotherStrokeColor != null) {
                this.strokeColor = anotherStrokeColor;
            }

            Float anotherStrokeOpacity = PolygonDisplayRule.getStrokeOpacity(polyDispRule);
            if (anotherStrokeOpacity != null) {
                this.strokeOpacity = anotherStrokeOpacity;
            }

            String anotherFillColor = PolygonDisplayRule.getFillColor(polyDispRule);
            if (anotherFillColor != null) {
                this.fillColor = anotherFillColor;
            }

            Float anotherFillOpacity = PolygonDisplayRule.getFillOpacity(polyDispRule);
            if (anotherFillOpacity != null) {
                this.fillOpacity = anotherFillOpacity;
            }

            Float anotherLightnessFactor = PolygonDisplayRule.getLightnessFactor(polyDispRule);
            if (anotherLightnessFactor != null) {
                this.lightnessFactor = anotherLightnessFactor;
            }
        }
    }
}
