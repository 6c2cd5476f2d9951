/*
 * Holds the badge styling of a display rule: visibility, zoom range, stroke, fill, scale, radius
 * and corner position, each nullable so a rule may leave a value unset. createDefault supplies a
 * baseline with every field assigned, and the Builder layers rules on it: start from an existing
 * rule, call overrule with a more specific rule to copy in only its non-null values, then build a
 * new instance. Gson fills the fields by their SerializedName keys; the position is stored as a
 * BadgeCorner and turned back into an MPBadgePosition by getPosition.
 */
package com.quadarix.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
class MPBadgeDisplayRule {
    @SerializedName("visible")
    private Boolean visible;

    @SerializedName("zoomFrom")
    private Float zoomFrom;

    @SerializedName("zoomTo")
    private Float zoomTo;

    @SerializedName("strokeWidth")
    private Float strokeWidth;

    @SerializedName("strokeColor")
    private String strokeColor;

    @SerializedName("fillColor")
    private String fillColor;

    @SerializedName("scale")
    private Float scale;

    @SerializedName("radius")
    private Integer radius;

    /**
     * Kept as a BadgeCorner rather than an MPBadgePosition, so its JSON form is whatever
     * BadgeCorner serializes to; the constructor and getPosition convert between the two types.
     */
    @SerializedName("position")
    private BadgeCorner position;

    /**
     * Stores every argument as given, nulls included; only the position is converted, and a null
     * position stays null.
     */
    MPBadgeDisplayRule(Boolean visible,
                       Float zoomFrom,
                       Float zoomTo,
                       Float strokeWidth,
                       String strokeColor,
                       String fillColor,
                       Float scale,
                       Integer radius,
                       MPBadgePosition badgePosition) {
        this.visible = visible;
        this.zoomFrom = zoomFrom;
        this.zoomTo = zoomTo;
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
        this.scale = scale;
        this.radius = radius;
        this.position = badgePosition != null ? BadgeCorner.fromBadgePosition(badgePosition) : null;
    }

    MPBadgeDisplayRule() {
    }

    /**
     * Returns the MPBadgePosition held by the stored BadgeCorner, or null when no position is set.
     */
    public MPBadgePosition getPosition() {
        BadgeCorner position = this.position;
        return position != null ? position.badgePosition : null;
    }

    @Nullable
    public String getFillColor() {
        return fillColor;
    }

    public Integer getRadius() {
        return radius;
    }

    public Float getScale() {
        return scale;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public Float getStrokeWidth() {
        return strokeWidth;
    }

    public Float getZoomFrom() {
        return zoomFrom;
    }

    public Float getZoomTo() {
        return zoomTo;
    }

    public Boolean getVisible() {
        return visible;
    }

    /**
     * These static accessors read the fields directly and return the same values as the public
     * getters; overrule uses them to see which values a rule sets.
     */
    static Boolean visibleOf(@NonNull MPBadgeDisplayRule badgeDisplayRule)
    {
        return badgeDisplayRule.visible;
    }

    static Float zoomFromOf(@NonNull MPBadgeDisplayRule badgeDisplayRule)
    {
        return badgeDisplayRule.zoomFrom;
    }

    static Float zoomToOf(@NonNull MPBadgeDisplayRule badgeDisplayRule)
    {
        return badgeDisplayRule.zoomTo;
    }

    static Float strokeWidthOf(@NonNull MPBadgeDisplayRule badgeDisplayRule)
    {
        return badgeDisplayRule.strokeWidth;
    }

    static String strokeColorOf(@NonNull MPBadgeDisplayRule badgeDisplayRule)
    {
        return badgeDisplayRule.strokeColor;
    }

    static String fillColorOf(@NonNull MPBadgeDisplayRule badgeDisplayRule)
    {
        return badgeDisplayRule.fillColor;
    }

    static Float scaleOf(@NonNull MPBadgeDisplayRule badgeDisplayRule)
    {
        return badgeDisplayRule.scale;
    }

    static Integer radiusOf(@NonNull MPBadgeDisplayRule badgeDisplayRule)
    {
        return badgeDisplayRule.radius;
    }

    /**
     * Assigns every field, taking the position from MapConstants.BadgeCornerDefaults; the badge
     * starts hidden, between zoom 18 and 22, with a 4-wide white stroke, scale 1 and radius 6.
     */
    static @NonNull MPBadgeDisplayRule createDefault()
    {
        MPBadgeDisplayRule result = new MPBadgeDisplayRule();

        result.visible = false;
        result.zoomFrom = 18.0f;
        result.zoomTo = 22.0f;
        result.strokeWidth = 4.0f;
        result.strokeColor = "#FFFFFF";
        result.fillColor = "#EC4899";
        result.scale = 1.0f;
        result.position = MapConstants.BadgeCornerDefaults.defaultBadgeCorner;
        result.radius = 6;

        return result;
    }

    /**
     * Mutable staging for a rule; unlike overrule, the setters accept null and so can clear a
     * value.
     */
    public static class Builder
    {
        private Boolean visible;
        private Float zoomFrom;
        private Float zoomTo;
        private Float strokeWidth;
        private String strokeColor;
        private String fillColor;
        private Float scale;
        private Integer radius;
        private MPBadgePosition position;

        @SuppressWarnings("unused")
        public Builder()
        {
        }

        /**
         * Copies each value from the existing rule through its public getters, so the position
         * arrives as an MPBadgePosition.
         */
        public Builder(@NonNull MPBadgeDisplayRule existing) {
            this.visible = existing.getVisible();
            this.zoomFrom = existing.getZoomFrom();
            this.zoomTo = existing.getZoomTo();
            this.strokeWidth = existing.getStrokeWidth();
            this.strokeColor = existing.getStrokeColor();
            this.fillColor = existing.getFillColor();
            this.scale = existing.getScale();
            this.radius = existing.getRadius();
            this.position = existing.getPosition();
        }

        /**
         * Package-private; returns a new rule on each call, so later setter or overrule calls do
         * not alter rules already built.
         */
        @NonNull MPBadgeDisplayRule build()
        {
            return new MPBadgeDisplayRule(visible,
                    zoomFrom,
                    zoomTo,
                    strokeWidth,
                    strokeColor,
                    fillColor,
                    scale,
                    radius,
                    position);
        }

        /**
         * Copies only the values the given rule sets and keeps the rest, so rules can be applied
         * from general to specific. For example, starting from createDefault and overruling with a
         * rule whose only set value is radius 10 gives radius 10, while zoomFrom stays 18, zoomTo
         * 22 and visible false.
         */
        public void overrule(@NonNull MPBadgeDisplayRule badgeDisplayRule)
        {
            Boolean visible = MPBadgeDisplayRule.visibleOf(badgeDisplayRule);

            if(visible != null)
            {
                this.visible = visible;
            }

            Float zoomFrom = MPBadgeDisplayRule.zoomFromOf(badgeDisplayRule);

            if(zoomFrom != null)
            {
                this.zoomFrom = zoomFrom;
            }

            Float zoomTo = MPBadgeDisplayRule.zoomToOf(badgeDisplayRule);

            if(zoomTo != null)
            {
                this.zoomTo = zoomTo;
            }

            Float strokeWidth = MPBadgeDisplayRule.strokeWidthOf(badgeDisplayRule);

            if(strokeWidth != null)
            {
                this.strokeWidth = strokeWidth;
            }

            String strokeColor = MPBadgeDisplayRule.strokeColorOf(badgeDisplayRule);

            if(strokeColor != null)
            {
                this.strokeColor = strokeColor;
            }

            String fillColor = MPBadgeDisplayRule.fillColorOf(badgeDisplayRule);

            if(fillColor != null)
            {
                this.fillColor = fillColor;
            }

            Float scale = MPBadgeDisplayRule.scaleOf(badgeDisplayRule);

            if(scale != null)
            {
                this.scale = scale;
            }

            Integer radius = MPBadgeDisplayRule.radiusOf(badgeDisplayRule);

            if(radius != null)
            {
                this.radius = radius;
            }

            // Position goes through getPosition rather than a static accessor because the field
            // holds a BadgeCorner.
            if(badgeDisplayRule.getPosition() != null)
            {
                this.position = badgeDisplayRule.getPosition();
            }
        }

        /**
         * Each setter stores its value, null included, and returns this builder for chaining.
         */
        public Builder setBadgePosition(MPBadgePosition position) {
            this.position = position;
            return this;
        }

        public Builder setFillColor(String fillColor) {
            this.fillColor = fillColor;
            return this;
        }

        public Builder setRadius(Integer radius) {
            this.radius = radius;
            return this;
        }

        public Builder setScale(Float scale) {
            this.scale = scale;
            return this;
        }

        public Builder setStrokeColor(String strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public Builder setStrokeWidth(Float strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public Builder setVisible(Boolean visible) {
            this.visible = visible;
            return this;
        }

        public Builder setZoomFrom(Float zoomFrom) {
            this.zoomFrom = zoomFrom;
            return this;
        }

        public Builder setZoomTo(Float zoomTo) {
            this.zoomTo = zoomTo;
            return this;
        }
    }
}
