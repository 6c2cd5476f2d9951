/*
 * Holds seven label-rendering properties: text size, color and opacity, halo color, width and
 * blur, and bearing. Gson fills them from JSON keys of the same names. Any property may be null,
 * which means the rule leaves it unset. The nested Builder starts empty, from a copy of a rule, or
 * from setters. Its overrule method lays another rule on top, so only that rule's non-null values
 * replace the current ones, and build then produces a new rule. createDefault gives a rule with
 * every property set, a full baseline that sparser rules can be laid over.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * MPLabelStyleDisplayRule is used to specify how to render a label in certain conditions.
 *
 */

class MPLabelStyleDisplayRule {

    /**
     * Every property uses a nullable wrapper type rather than a primitive, so null can mean "not
     * specified"; Builder.overrule depends on this to tell set values from unset ones.
     */
    @SerializedName (value="textSize")
    private Integer textSize;

    @SerializedName (value="textColor")
    private String textColor;

    @SerializedName (value="textOpacity")
    private Float textOpacity;

    @SerializedName (value="haloColor")
    private String haloColor;

    @SerializedName (value="haloWidth")
    private Integer haloWidth;

    @SerializedName (value="haloBlur")
    private Integer haloBlur;

    @SerializedName (value="bearing")
    private Float bearing;

    /**
     * Stores each value exactly as passed, nulls included; no checks or defaults are applied here.
     */
    MPLabelStyleDisplayRule(Integer textSize, String textColor, Float textOpacity, String haloColor, Integer haloWidth, Integer haloBlur, Float bearing) {
        super();
        this.textSize = textSize;
        this.textColor = textColor;
        this.textOpacity = textOpacity;
        this.haloColor = haloColor;
        this.haloWidth = haloWidth;
        this.haloBlur = haloBlur;
        this.bearing = bearing;
    }

    /**
     * The static readers return the same raw field values as the public getters; Builder.overrule
     * uses them to read the rule being laid on top.
     */
    static Integer readTextSize(MPLabelStyleDisplayRule rule) {
        return rule.textSize;
    }

    static String readTextColor(MPLabelStyleDisplayRule rule) {
        return rule.textColor;
    }

    static Float readTextOpacity(MPLabelStyleDisplayRule rule) {
        return rule.textOpacity;
    }

    static String readHaloColor(MPLabelStyleDisplayRule rule) {
        return rule.haloColor;
    }

    static Integer readHaloWidth(MPLabelStyleDisplayRule rule) {
        return rule.haloWidth;
    }

    static Integer readHaloBlur(MPLabelStyleDisplayRule rule) {
        return rule.haloBlur;
    }

    static Float readBearing(MPLabelStyleDisplayRule rule) {
        return rule.bearing;
    }

    /**
     * Produces a rule with no null property: size 12, black text at 0.9 opacity, a white halo of
     * width 1 and blur 1, and bearing 0. Building from this and then overruling with a sparse rule
     * yields a complete style.
     */
    static MPLabelStyleDisplayRule createDefault() {
        return new MPLabelStyleDisplayRule.Builder()
                .setTextSize(12)
                .setTextColor("#000000")
                .setTextOpacity(0.9f)
                .setHaloColor("#FFFFFF")
                .setHaloWidth(1)
                .setHaloBlur(1)
                .setBearing(0f)
                .build();
    }

    public Float getBearing() {
        return bearing;
    }

    public String getTextColor() {
        return textColor;
    }

    public Integer getHaloBlur() {
        return haloBlur;
    }

    public String getHaloColor() {
        return haloColor;
    }

    public Integer getHaloWidth() {
        return haloWidth;
    }

    public Float getTextOpacity() {
        return textOpacity;
    }

    /**
     * Leaves every property null; Gson can create the instance through this constructor and then
     * set the fields from the JSON.
     */
    MPLabelStyleDisplayRule() {
        super();
    }
    public Integer getTextSize()
    {
        return textSize;
    }

    /**
     * Mutable collector of the same seven properties; it can be reused, since each build call
     * creates a separate rule from the values it holds at that moment.
     */
    public static class Builder {

        private Integer textSize;

        private String textColor;

        private Float textOpacity;

        private String haloColor;

        private Integer haloWidth;

        private Integer haloBlur;

        private Float bearing;

        /**
         * Copies all seven values, nulls included, from an existing rule; the rule must not be
         * null, since each getter call would fail on it.
         */
        public Builder(MPLabelStyleDisplayRule rule) {
            textSize = rule.getTextSize();
            textColor = rule.getTextColor();
            textOpacity = rule.getTextOpacity();
            haloColor = rule.getHaloColor();
            haloWidth = rule.getHaloWidth();
            haloBlur = rule.getHaloBlur();
            bearing = rule.getBearing();
        }

        public Builder() { super(); }

        MPLabelStyleDisplayRule build() {
            return new MPLabelStyleDisplayRule(textSize, textColor, textOpacity, haloColor, haloWidth, haloBlur, bearing);
        }

        /**
         * Merges property by property: a non-null value in o replaces the builder's value, and a
         * null in o keeps it. Example: starting from createDefault and overruling with a rule
         * whose only set value is textColor "#FF0000" gives red text while size 12, opacity 0.9
         * and the halo stay. Repeated calls mean the last non-null value wins. o must not be null.
         */
        public void overrule(MPLabelStyleDisplayRule o) {

            Integer foreignTextSize = readTextSize(o);
            if(foreignTextSize != null) { textSize = foreignTextSize; }

            String foreignTextColor = readTextColor(o);
            if(foreignTextColor != null) { textColor = foreignTextColor; }

            Float foreignTextOpacity = readTextOpacity(o);
            if(foreignTextOpacity != null) { textOpacity = foreignTextOpacity; }

            String foreignHaloColor = readHaloColor(o);
            if(foreignHaloColor != null) { haloColor = foreignHaloColor; }

            Integer foreignHaloWidth = readHaloWidth(o);
            if(foreignHaloWidth != null) { haloWidth = foreignHaloWidth; }

            Integer foreignHaloBlur = readHaloBlur(o);
            if(foreignHaloBlur != null) { haloBlur = foreignHaloBlur; }

            Float foreignBearing = readBearing(o);
            if(foreignBearing != null) { bearing = foreignBearing; }

        }

        /**
         * Unlike overrule, the setters also accept null, which clears a property so the built rule
         * leaves it unset.
         */
        public Builder setBearing(Float bearing) {
            this.bearing = bearing;
            return this;
        }

        public Builder setHaloBlur(Integer haloBlur) {
            this.haloBlur = haloBlur;
            return this;
        }

        public Builder setHaloColor(String haloColor) {
            this.haloColor = haloColor;
            return this;
        }

        public Builder setHaloWidth(Integer haloWidth) {
            this.haloWidth = haloWidth;
            return this;
        }

        public Builder setTextColor(String textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setTextOpacity(Float textOpacity) {
            this.textOpacity = textOpacity;
            return this;
        }

        public Builder setTextSize(Integer textSize) {
            this.textSize = textSize;
            return this;
        }
    }
}
