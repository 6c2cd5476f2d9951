/*
 * Wall display settings (visibility, colour, height, zoom range and lightness) mapped by Gson into
 * boxed fields, so a value missing from the JSON stays null. createDefault supplies a complete
 * rule. Builder starts empty or as a copy of a rule, merge overlays only the non-null fields of
 * another rule, and build produces a new rule. Merging a partial rule over the default therefore
 * keeps the default value for every field the partial rule leaves unset.
 */
package com.quadarix.core;
import com.google.gson.annotations.SerializedName;

class WallDisplayRule {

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

    /**
     * Leaves all six fields null; createDefault starts from it, and Gson can use it.
     */
    WallDisplayRule(){}

    WallDisplayRule(Boolean visible, String color, Float height, Float zoomFrom, Float zoomTo, Float lightnessFactor) {
        this.visible = visible;
        this.color = color;
        this.height = height;
        this.zoomFrom = zoomFrom;
        this.zoomTo = zoomTo;
        this.lightnessFactor = lightnessFactor;
    }

    Boolean getVisible() {
        return visible;
    }

    String getColor() {
        return color;
    }

    Float getHeight() {
        return height;
    }

    Float getZoomFrom() {
        return zoomFrom;
    }

    Float getZoomTo() {
        return zoomTo;
    }

    Float getLightnessFactor() {
        return lightnessFactor;
    }

    /**
     * All six fields are set, so unlike a parsed rule the default has no nulls.
     */
    static WallDisplayRule createDefault() {
        WallDisplayRule rule = new WallDisplayRule();
        rule.visible = true;
        rule.color = "#707a89";
        rule.height = 2.0f;
        rule.zoomFrom = 16.0f;
        rule.zoomTo = 999.0f;
        rule.lightnessFactor = 0.0f;

        return rule;
    }

    static class Builder{
        private Boolean visible;
        private String color;
        private Float height;
        private Float zoomFrom;
        private Float zoomTo;
        private Float lightnessFactor;

        Builder(){}

        /**
         * Copies every field, nulls included, so a builder made from a partial rule stays partial.
         */
        Builder(WallDisplayRule rule){
            this.visible = rule.getVisible();
            this.color = rule.getColor();
            this.height = rule.getHeight();
            this.zoomFrom = rule.getZoomFrom();
            this.zoomTo = rule.getZoomTo();
            this.lightnessFactor = rule.getLightnessFactor();
        }

        Builder setVisible(Boolean visible) {
            this.visible = visible;
            return this;
        }

        Builder setHeight(Float height) {
            this.height = height;
            return this;
        }

        Builder setColor(String color) {
            this.color = color;
            return this;
        }

        Builder setZoomFrom(Float zoomFrom) {
            this.zoomFrom = zoomFrom;
            return this;
        }

        Builder setZoomTo(Float zoomTo) {
            this.zoomTo = zoomTo;
            return this;
        }

        Builder setLightnessFactor(Float lightnessFactor) {
            this.lightnessFactor = lightnessFactor;
            return this;
        }

        /**
         * Uses the current values, so the same builder can build again after further changes.
         */
        WallDisplayRule build(){
            return new WallDisplayRule(this.visible, this.color, this.height, this.zoomFrom, this.zoomTo, this.lightnessFactor);
        }

        /**
         * Null fields in the argument leave the builder's value unchanged. For example, a builder
         * from createDefault merged with a rule holding only height 3.0 yields height 3.0 and
         * keeps colour #707a89. merge returns void, so unlike the setters it cannot be chained.
         */
        public void merge(WallDisplayRule wallDisplayRule) {
            Boolean mVisible = wallDisplayRule.getVisible();
            if(mVisible != null){
                this.visible = mVisible;
            }

            String mColor = wallDisplayRule.getColor();
            if (mColor != null) {
                this.color = mColor;
            }

            Float mHeight = wallDisplayRule.getHeight();
            if (mHeight != null) {
                this.height = mHeight;
            }

            Float mZoomFrom = wallDisplayRule.getZoomFrom();
            if (mZoomFrom != null) {
                this.zoomFrom = mZoomFrom;
            }

            Float mZoomTo = wallDisplayRule.getZoomTo();
            if (mZoomTo != null) {
                this.zoomTo = mZoomTo;
            }

            Float mLightnessFactor = wallDisplayRule.getLightnessFactor();
            if(mLightnessFactor != null){
                this.lightnessFactor = mLightnessFactor;
            }

        }
    }

}
