/*
 * Holds one display rule: visibility, zoom ranges, and icon and label settings at the top level,
 * plus nested style objects for polygon, walls, extrusion, 3D and 2D models, label style and
 * badge. Gson fills it from JSON keys, or the nested Builder fills it. Every scalar uses a wrapper
 * type so that null can mean "not set"; the getters pass that null on unchanged, and
 * Builder.overrule uses it to decide whether a value replaces one it already holds.
 * Builder.overrule can be called again and again with rules of rising precedence, since each call
 * lets only non-null values win, and build then produces a new instance.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;
import java.util.UUID;

/**
 * Implements IDisplayRule by returning stored values directly and adds no defaults of its own, so
 * an unset zoom range, visibility or label setting reaches callers as null.
 */
class MPImmutableDisplayRule implements IDisplayRule {
    /**
     * Each instance made by the no-argument constructor gets a fresh random UUID string, so two
     * rules with identical styling still have different ids; the full constructor overwrites it
     * with the id the builder carries.
     */
    private String ruleId = UUID.randomUUID().toString();

    // Default visibility -- The visibility field is NULL if it is not explicitly set in the Display Rule file
    @SerializedName("visible") private Boolean visible;
    @SerializedName("iconVisible") private Boolean iconVisible;

    /* Zoom level range that this display rule applies to. At what zoom level
     * is this display rule active. */
    @SerializedName("zoomFrom") private Float zoomFrom;
    @SerializedName("zoomTo") private Float zoomTo;

    // Icon
    @SerializedName("icon") private String icon;
    /**
     * Set from the "imageSize" key, or through Builder.setImageSize or setIconSize; getIconSize
     * returns this same object.
     */
    @SerializedName("imageSize") private MPIconSize imageSize;
    /**
     * A null scale means unset; getIconScale returns it unchanged rather than substituting 1 or
     * any other default.
     */
    @SerializedName("imageScale") private Float imageScale;
    @SerializedName("iconPlacement") private MPIconPlacement iconPlacement;

    // Label
    @SerializedName("labelVisible") private Boolean labelVisible;
    @SerializedName("label") private String label;
    @SerializedName("labelZoomFrom") private Float labelZoomFrom;
    @SerializedName("labelZoomTo") private Float labelZoomTo;
    /**
     * Integer rather than int so that an absent "labelMaxWidth" key stays null instead of becoming
     * 0.
     */
    @SerializedName("labelMaxWidth") private Integer labelMaxWidth;
    @SerializedName("labelType") private MPLabelType labelType;

    // Polygon
    @SerializedName("polygon") private PolygonDisplayRule polygon = new PolygonDisplayRule();

    // Walls
    @SerializedName("walls") private WallDisplayRule walls = new WallDisplayRule();

    // Extrusion
    @SerializedName("extrusion") private StyleProperties extrusion = new StyleProperties();

    // Marker 3D model
    @SerializedName("model3D") private ModelRotationStyle model3D = new ModelRotationStyle();
    @SerializedName("markerElevation") private Float markerElevation;

    // Marker 2D model
    @SerializedName("model2D") private ModelSizeStyle model2D = new ModelSizeStyle();

    // Label style
    @SerializedName("labelStyle") private MPLabelStyleDisplayRule labelStyle = new MPLabelStyleDisplayRule();

    // Badge
    @SerializedName("badge") private MPBadgeDisplayRule badge = new MPBadgeDisplayRule();

    /**
     * When Gson creates an instance through this constructor, the field initializers run first, so
     * a nested-style key missing from the JSON leaves a default object in place rather than null.
     */
    MPImmutableDisplayRule() {
    }

    /**
     * Stores each argument as given, with no null check and no copy of the nested style objects;
     * Builder.build, the caller in this file, passes a default instance for every nested style
     * whose sub-builder was never created.
     */
    MPImmutableDisplayRule(String ruleId, Boolean visible, Boolean iconVisible, Float zoomFrom, Float zoomTo,
            String icon, MPIconSize imageSize, Float imageScale, MPIconPlacement iconPlacement, Boolean labelVisible,
            String label, Float labelZoomFrom, Float labelZoomTo, Integer labelMaxWidth, MPLabelType labelType,
            PolygonDisplayRule polygon, WallDisplayRule walls, StyleProperties extrusion,
            ModelRotationStyle model3D, ModelSizeStyle model2D,
            MPLabelStyleDisplayRule labelStyle, MPBadgeDisplayRule badge) {
        this.ruleId = ruleId;
        this.visible = visible;
        this.iconVisible = iconVisible;
        this.zoomFrom = zoomFrom;
        this.zoomTo = zoomTo;
        this.icon = icon;
        this.imageSize = imageSize;
        this.imageScale = imageScale;
        this.iconPlacement = iconPlacement;
        this.labelVisible = labelVisible;
        this.label = label;
        this.labelZoomFrom = labelZoomFrom;
        this.labelZoomTo = labelZoomTo;
        this.labelMaxWidth = labelMaxWidth;
        this.labelType = labelType;
        this.polygon = polygon;
        this.walls = walls;
        this.extrusion = extrusion;
        this.model3D = model3D;
        this.model2D = model2D;
        this.labelStyle = labelStyle;
        this.badge = badge;
    }

    /**
     * A nested object can be null when the JSON gives null for its key or a constructor caller
     * passes null; this replaces a null polygon, walls, extrusion, 3D-model, 2D-model or
     * label-style object with a default instance. Any object already set is kept unchanged, so
     * calling it twice has the same effect as calling it once.
     */
    void fillMissingRules() {
        if (polygon == null) {
            polygon = new PolygonDisplayRule();
        }

        if (walls == null) {
            walls = new WallDisplayRule();
        }

        if (extrusion == null) {
            extrusion = new StyleProperties();
        }

        if (model3D == null) {
            model3D = new ModelRotationStyle();
        }

        if (model2D == null) {
            model2D = new ModelSizeStyle();
        }

        if (labelStyle == null) {
            labelStyle = new MPLabelStyleDisplayRule();
        }
    }

    /**
     * Returns the stored object itself, not a copy, so changes made through it show in this rule;
     * the same holds for the other nested-rule accessors below, which the Builder copy constructor
     * reads to seed its sub-builders.
     */
    MPBadgeDisplayRule badgeRule() {
        return badge;
    }

    StyleProperties extrusionRule() {
        return extrusion;
    }

    MPLabelStyleDisplayRule labelStyleRule() {
        return labelStyle;
    }

    ModelSizeStyle model2DRule() {
        return model2D;
    }

    ModelRotationStyle model3DRule() {
        return model3D;
    }

    String getRuleId() {
        return ruleId;
    }

    PolygonDisplayRule polygonRule() {
        return polygon;
    }

    WallDisplayRule wallRule() {
        return walls;
    }

    @Override
    public boolean isValid() {
        // Returns true for every instance, whatever its fields hold; no range or consistency check
        // is made here.
        return true;
    }

    @Override
    public Float getZoomFrom() {
        return zoomFrom;
    }

    @Override
    public Float getZoomTo() {
        return zoomTo;
    }

    @Override
    public MPLabelType getLabelType() {
        return labelType;
    }

    @Override
    public Integer getLabelMaxWidth() {
        return labelMaxWidth;
    }

    @Override
    public Boolean isVisible() {
        // May return null when neither the JSON nor the builder set it; unboxing that null into a
        // boolean throws NullPointerException, so callers must handle the unset case.
        return visible;
    }

    @Override
    public Boolean isPolygonVisible() {
        // Each polygon getter reads through to the nested PolygonDisplayRule and yields null, not
        // an exception, when that object is null; when it is present, the result is whatever that
        // object's own getter returns.
        return (polygon != null) ? polygon.getVisible() : null;
    }

    @Override
    public Float getPolygonZoomFrom() {
        return (polygon != null) ? polygon.getZoomFrom() : null;
    }

    @Override
    public Float getPolygonZoomTo() {
        return (polygon != null) ? polygon.getZoomTo() : null;
    }

    @Override
    public String getPolygonFillColor() {
        return (polygon != null) ? polygon.getFillColor() : null;
    }

    @Override
    public String getPolygonStrokeColor() {
        return (polygon != null) ? polygon.getStrokeColor() : null;
    }

    @Override
    public Float getPolygonFillOpacity() {
        return (polygon != null) ? polygon.getFillOpacity() : null;
    }

    @Override
    public Float getPolygonStrokeOpacity() {
        return (polygon != null) ? polygon.getStrokeOpacity() : null;
    }

    @Override
    public Float getPolygonStrokeWidth() {
        return (polygon != null) ? polygon.getStrokeWidth() : null;
    }

    @Override
    public Float getPolygonLightnessFactor() {
        return (polygon != null) ? polygon.getLightnessFactor() : null;
    }

    @Override
    public Boolean isIconVisible() {
        return iconVisible;
    }

    @Override
    public String getIconUrl() {
        // Returns the raw "icon" string as stored; no URL parsing or checking happens here.
        return icon;
    }

    @Override
    public MPIconSize getIconSize() {
        // Returns the stored MPIconSize object itself, which may be null when no size was set.
        return imageSize;
    }

    @Override
    public Float getIconScale() {
        return imageScale;
    }

    @Override
    public MPIconPlacement getIconPlacement() {
        return iconPlacement;
    }

    @Override
    public Boolean isLabelVisible() {
        return labelVisible;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public Float getLabelZoomFrom() {
        return labelZoomFrom;
    }

    @Override
    public Float getLabelZoomTo() {
        return labelZoomTo;
    }

    @Override
    public Boolean isExtrusionVisible() {
        // The six extrusion getters use the same null guard on the nested StyleProperties object.
        return (extrusion != null) ? extrusion.getVisible() : null;
    }

    @Override
    public String getExtrusionColor() {
        return (extrusion != null) ? extrusion.getColor() : null;
    }

    @Override
    public Float getExtrusionHeight() {
        return (extrusion != null) ? extrusion.getHeight() : null;
    }

    @Override
    public Float getExtrusionLightnessFactor() {
        return (extrusion != null) ? extrusion.getLightnessFactor() : null;
    }

    @Override
    public Float getExtrusionZoomFrom() {
        return (extrusion != null) ? extrusion.getZoomFrom() : null;
    }

    @Override
    public Float getExtrusionZoomTo() {
        return (extrusion != null) ? extrusion.getZoomTo() : null;
    }

    @Override
    public Boolean isModel2DVisible() {
        // The 2D-model getters use the same null guard; height, width and bearing come back as
        // Double while the zoom bounds are Float.
        return (model2D != null) ? model2D.getVisible() : null;
    }

    @Override
    public String getModel2DModel() {
        return (model2D != null) ? model2D.getModel() : null;
    }

    @Override
    public Double getModel2DHeightMeters() {
        return (model2D != null) ? model2D.getHeightMeters() : null;
    }

    @Override
    public Double getModel2DWidthMeters() {
        return (model2D != null) ? model2D.getWidthMeters() : null;
    }

    @Override
    public Double getModel2DBearing() {
        return (model2D != null) ? model2D.getBearing() : null;
    }

    @Override
    public Float getModel2DZoomFrom() {
        return (model2D != null) ? model2D.getZoomFrom() : null;
    }

    @Override
    public Float getModel2DZoomTo() {
        return (model2D != null) ? model2D.getZoomTo() : null;
    }

    @Override
    public Float getLabelStyleBearing() {
        // The seven label-style getters read through to the nested MPLabelStyleDisplayRule with
        // the same null guard.
        return (labelStyle != null) ? labelStyle.getBearing() : null;
    }

    @Override
    public Integer getLabelStyleHaloBlur() {
        return (labelStyle != null) ? labelStyle.getHaloBlur() : null;
    }

    @Override
    public Integer getLabelStyleHaloWidth() {
        return (labelStyle != null) ? labelStyle.getHaloWidth() : null;
    }

    @Override
    public Integer getLabelStyleTextSize() {
        return (labelStyle != null) ? labelStyle.getTextSize() : null;
    }

    @Override
    public String getLabelStyleHaloColor() {
        return (labelStyle != null) ? labelStyle.getHaloColor() : null;
    }

    @Override
    public String getLabelStyleTextColor() {
        return (labelStyle != null) ? labelStyle.getTextColor() : null;
    }

    @Override
    public Float getLabelStyleTextOpacity() {
        return (labelStyle != null) ? labelStyle.getTextOpacity() : null;
    }

    @Override
    public Boolean isBadgeVisible() {
        // The nine badge getters use the same null guard, so a null badge makes each of them
        // return null.
        return (badge != null) ? badge.getVisible() : null;
    }

    @Override
    public Integer getBadgeRadius() {
        return (badge != null) ? badge.getRadius() : null;
    }

    @Override
    public String getBadgeFillColor() {
        return (badge != null) ? badge.getFillColor() : null;
    }

    @Override
    public String getBadgeStrokeColor() {
        return (badge != null) ? badge.getStrokeColor() : null;
    }

    @Override
    public Float getBadgeStrokeWidth() {
        return (badge != null) ? badge.getStrokeWidth() : null;
    }

    @Override
    public MPBadgePosition getBadgePosition() {
        return (badge != null) ? badge.getPosition() : null;
    }

    @Override
    public Float getBadgeZoomFrom() {
        return (badge != null) ? badge.getZoomFrom() : null;
    }

    @Override
    public Float getBadgeZoomTo() {
        return (badge != null) ? badge.getZoomTo() : null;
    }

    @Override
    public Float getBadgeScale() {
        return (badge != null) ? badge.getScale() : null;
    }

    @Override
    public Boolean isWallVisible() {
        // The six wall getters read through to the nested WallDisplayRule with the same null
        // guard.
        return (walls != null) ? walls.getVisible() : null;
    }

    @Override
    public String getWallColor() {
        return (walls != null) ? walls.getColor() : null;
    }

    @Override
    public Float getWallHeight() {
        return (walls != null) ? walls.getHeight() : null;
    }

    @Override
    public Float getWallLightnessFactor() {
        return (walls != null) ? walls.getLightnessFactor() : null;
    }

    @Override
    public Float getWallZoomFrom() {
        return (walls != null) ? walls.getZoomFrom() : null;
    }

    @Override
    public Float getWallZoomTo() {
        return (walls != null) ? walls.getZoomTo() : null;
    }

    /**
     * Collects values for a new rule. Scalars are held directly, while each nested style is held
     * as its own sub-builder, created only when a setter, overrule or the copy constructor needs
     * it; build turns each sub-builder into a nested object.
     */
    public static class Builder {
        /**
         * Fixed at construction with no setter, so every rule built from one builder shares this
         * id.
         */
        private final String ruleId;
        private Boolean visible;
        private Boolean iconVisible;
        private Float zoomFrom;
        private Float zoomTo;
        private String icon;
        private MPIconSize imageSize;
        private Float imageScale;
        private MPIconPlacement iconPlacement;
        private Boolean labelVisible;
        private String label;
        private Float labelZoomFrom;
        private Float labelZoomTo;
        private Integer labelMaxWidth;
        private MPLabelType labelType;
        /**
         * Null until first needed; build treats a null sub-builder as a request for a
         * default-constructed nested object.
         */
        private PolygonDisplayRule.StyleBuilder polygonBuilder;
        private WallDisplayRule.Builder wallBuilder;
        private StyleProperties.Builder extrusionBuilder;
        private ModelRotationStyle.ModelRotationStyleBuilder model3DBuilder;
        private ModelSizeStyle.ModelSizeStyleBuilder model2DBuilder;
        private MPLabelStyleDisplayRule.Builder labelStyleBuilder;
        private MPBadgeDisplayRule.Builder badgeBuilder;

        /**
         * Delegates to the id constructor with a new random UUID string, so rules built from
         * separate no-argument builders get distinct ids.
         */
        Builder() {
            this(UUID.randomUUID().toString());
        }

        /**
         * Takes an MPIconSize object as is, unlike setIconSize, which builds a new one from width
         * and height.
         */
        Builder setImageSize(MPIconSize iconSize) {
            this.imageSize = iconSize;
            return this;
        }

        public Builder(String ruleId) {
            this.ruleId = ruleId;
        }

        /**
         * Overrule the resulting display rule with the properties of the argument display rule.
         * Any property of the argument display rule that is not null will be applied to the builders display rule
         * instance.
         * @param displayRule The display rule which properties will be applied to the builders display rule instance.
         */
        Builder overrule(MPImmutableDisplayRule displayRule) {
            // Reads the argument's fields directly. For example, if the builder holds zoomFrom 16
            // and the argument's zoomFrom is null, 16 stays; if the argument holds 18, the builder
            // now holds 18. Calling overrule with several rules in turn therefore leaves the last
            // non-null value for each field.
            Boolean visibleOverrule = displayRule.visible;
            if (visibleOverrule != null) {
                visible = visibleOverrule;
            }
            Boolean iconVisibleOverrule = displayRule.iconVisible;
            if (iconVisibleOverrule != null) {
                iconVisible = iconVisibleOverrule;
            }
            Float zoomFromOverrule = displayRule.zoomFrom;
            if (zoomFromOverrule != null) {
                zoomFrom = zoomFromOverrule;
            }
            Float zoomToOverrule = displayRule.zoomTo;
            if (zoomToOverrule != null) {
                zoomTo = zoomToOverrule;
            }
            String iconOverrule = displayRule.icon;
            if (iconOverrule != null) {
                icon = iconOverrule;
            }
            MPIconSize imageSizeOverrule = displayRule.imageSize;
            if (imageSizeOverrule != null) {
                imageSize = imageSizeOverrule;
            }
            Float imageScaleOverrule = displayRule.imageScale;
            if (imageScaleOverrule != null) {
                imageScale = imageScaleOverrule;
            }
            MPIconPlacement iconPlacementOverrule = displayRule.iconPlacement;
            if (iconPlacementOverrule != null) {
                iconPlacement = iconPlacementOverrule;
            }
            Boolean labelVisibleOverrule = displayRule.labelVisible;
            if (labelVisibleOverrule != null) {
                labelVisible = labelVisibleOverrule;
            }
            String labelOverrule = displayRule.label;
            if (labelOverrule != null) {
                label = labelOverrule;
            }
            Float labelZoomFromOverrule = displayRule.labelZoomFrom;
            if (labelZoomFromOverrule != null) {
                labelZoomFrom = labelZoomFromOverrule;
            }
            Float labelZoomToOverrule = displayRule.labelZoomTo;
            if (labelZoomToOverrule != null) {
                labelZoomTo = labelZoomToOverrule;
            }
            Integer labelMaxWidthOverrule = displayRule.labelMaxWidth;
            if (labelMaxWidthOverrule != null) {
                labelMaxWidth = labelMaxWidthOverrule;
            }
            MPLabelType labelTypeOverrule = displayRule.labelType;
            if (labelTypeOverrule != null) {
                labelType = labelTypeOverrule;
            }
            // Nested styles go through a sub-builder, not plain replacement: a missing sub-builder
            // is first created empty, then the argument's nested object is handed to its copyFrom,
            // merge or overrule method, whose own rules decide what wins. After any overrule call
            // all seven sub-builders exist, so build no longer falls back to default nested
            // objects.
            if (this.polygonBuilder == null) {
                this.polygonBuilder = new PolygonDisplayRule.StyleBuilder();
            }
            this.polygonBuilder.copyFrom(displayRule.polygon);

            if (this.wallBuilder == null) {
                this.wallBuilder = new WallDisplayRule.Builder();
            }
            this.wallBuilder.merge(displayRule.walls);

            if (this.extrusionBuilder == null) {
                this.extrusionBuilder = new StyleProperties.Builder();
            }
            this.extrusionBuilder.merge(displayRule.extrusion);

            if (this.model3DBuilder == null) {
                this.model3DBuilder = new ModelRotationStyle.ModelRotationStyleBuilder();
            }
            this.model3DBuilder.copyFrom(displayRule.model3D);

            if (this.model2DBuilder == null) {
                this.model2DBuilder = new ModelSizeStyle.ModelSizeStyleBuilder();
            }
            this.model2DBuilder.copyFrom(displayRule.model2D);

            if (this.labelStyleBuilder == null) {
                this.labelStyleBuilder = new MPLabelStyleDisplayRule.Builder();
            }
            this.labelStyleBuilder.overrule(displayRule.labelStyle);

            if (this.badgeBuilder == null) {
                this.badgeBuilder = new MPBadgeDisplayRule.Builder();
            }
            this.badgeBuilder.overrule(displayRule.badge);

            return this;
        }

        /**
         * Unlike overrule, copies every top-level value including nulls, so the builder starts as
         * a snapshot of the argument's top-level values; the given ruleId takes the place of the
         * argument's own id.
         */
        public Builder(String ruleId, MPImmutableDisplayRule displayRule) {
            this(ruleId);
            this.visible = displayRule.isVisible();
            this.iconVisible = displayRule.isIconVisible();
            this.zoomFrom = displayRule.getZoomFrom();
            this.zoomTo = displayRule.getZoomTo();
            this.icon = displayRule.getIconUrl();
            this.imageSize = displayRule.getIconSize();
            this.imageScale = displayRule.getIconScale();
            this.iconPlacement = displayRule.getIconPlacement();
            this.labelVisible = displayRule.isLabelVisible();
            this.label = displayRule.getLabel();
            this.labelZoomFrom = displayRule.getLabelZoomFrom();
            this.labelZoomTo = displayRule.getLabelZoomTo();
            this.labelMaxWidth = displayRule.getLabelMaxWidth();
            this.labelType = displayRule.getLabelType();
            // A sub-builder is created only for a nested object that is present; a null one leaves
            // its sub-builder null, and build then substitutes a default object.
            PolygonDisplayRule polygonRule = displayRule.polygonRule();
            if (polygonRule != null) {
                this.polygonBuilder = new PolygonDisplayRule.StyleBuilder(polygonRule);
            }

            WallDisplayRule wallDisplayRule = displayRule.wallRule();
            if (wallDisplayRule != null) {
                this.wallBuilder = new WallDisplayRule.Builder(wallDisplayRule);
            }

            StyleProperties extrusionDisplayRule = displayRule.extrusionRule();
            if (extrusionDisplayRule != null) {
                this.extrusionBuilder = new StyleProperties.Builder(extrusionDisplayRule);
            }

            ModelRotationStyle model3DDisplayRule = displayRule.model3DRule();
            if (model3DDisplayRule != null) {
                this.model3DBuilder = new ModelRotationStyle.ModelRotationStyleBuilder(model3DDisplayRule);
            }

            ModelSizeStyle model2DDisplayRule = displayRule.model2DRule();
            if (model2DDisplayRule != null) {
                this.model2DBuilder = new ModelSizeStyle.ModelSizeStyleBuilder(model2DDisplayRule);
            }

            MPLabelStyleDisplayRule labelStyleDisplayRule = displayRule.labelStyleRule();
            if (labelStyleDisplayRule != null) {
                this.labelStyleBuilder = new MPLabelStyleDisplayRule.Builder(labelStyleDisplayRule);
            }

            MPBadgeDisplayRule badgeDisplayRule = displayRule.badgeRule();
            if (badgeDisplayRule != null) {
                this.badgeBuilder = new MPBadgeDisplayRule.Builder(badgeDisplayRule);
            }
        }

        /**
         * Replaces any earlier 3D-model sub-builder, including whatever overrule had gathered into
         * it, with one seeded from the given style.
         */
        Builder setModel3DDisplayRule(ModelRotationStyle model3DDisplayRule) {
            this.model3DBuilder = new ModelRotationStyle.ModelRotationStyleBuilder(model3DDisplayRule);
            return this;
        }

        /**
         * Can be called more than once; each call makes a new instance with the same ruleId. Each
         * nested style comes from its sub-builder's build or, when that sub-builder was never
         * created, from a default-constructed object.
         */
        public MPImmutableDisplayRule build() {
            return new MPImmutableDisplayRule(ruleId, visible, iconVisible, zoomFrom, zoomTo,
                    icon, imageSize, imageScale, iconPlacement, labelVisible, label, labelZoomFrom, labelZoomTo,
                    labelMaxWidth, labelType,
                    (polygonBuilder != null) ? polygonBuilder.build() : new PolygonDisplayRule(),
                    (wallBuilder != null) ? wallBuilder.build() : new WallDisplayRule(),
                    (extrusionBuilder != null) ? extrusionBuilder.build() : new StyleProperties(),
                    (model3DBuilder != null) ? model3DBuilder.build() : new ModelRotationStyle(),
                    (model2DBuilder != null) ? model2DBuilder.build() : new ModelSizeStyle(),
                    (labelStyleBuilder != null) ? labelStyleBuilder.build() : new MPLabelStyleDisplayRule(),
                    (badgeBuilder != null) ? badgeBuilder.build() : new MPBadgeDisplayRule());
        }

        public Builder setIcon(String icon) {
            this.icon = icon;
            return this;
        }

        /**
         * Like the other nested setters below, this discards the current polygon sub-builder and
         * anything merged into it, then seeds a new one from the argument; a later overrule call
         * still merges on top of the new one.
         */
        public Builder setPolygonDisplayRule(PolygonDisplayRule polygonDisplayRule) {
            this.polygonBuilder = new PolygonDisplayRule.StyleBuilder(polygonDisplayRule);
            return this;
        }

        public Builder setVisible(Boolean visible) {
            this.visible = visible;
            return this;
        }

        public Builder setLabelType(MPLabelType labelType) {
            this.labelType = labelType;
            return this;
        }

        public Builder setLabelMaxWidth(Integer labelMaxWidth) {
            this.labelMaxWidth = labelMaxWidth;
            return this;
        }

        public Builder setWallDisplayRule(WallDisplayRule wallDisplayRule) {
            this.wallBuilder = new WallDisplayRule.Builder(wallDisplayRule);
            return this;
        }

        public Builder setExtrusionDisplayRule(StyleProperties extrusionDisplayRule) {
            this.extrusionBuilder = new StyleProperties.Builder(extrusionDisplayRule);
            return this;
        }

        public Builder setModel2DDisplayRule(ModelSizeStyle model2DDisplayRule) {
            this.model2DBuilder = new ModelSizeStyle.ModelSizeStyleBuilder(model2DDisplayRule);
            return this;
        }

        public Builder setLabelStyleDisplayRule(MPLabelStyleDisplayRule labelStyleRule) {
            this.labelStyleBuilder = new MPLabelStyleDisplayRule.Builder(labelStyleRule);
            return this;
        }

        public Builder setBadgeDisplayRule(MPBadgeDisplayRule badgeRule) {
            this.badgeBuilder = new MPBadgeDisplayRule.Builder(badgeRule);
            return this;
        }

        /**
         * Passing null clears a value set earlier, so getZoomFrom on the built rule then returns
         * null.
         */
        public Builder setZoomFrom(Float zoomFrom) {
            this.zoomFrom = zoomFrom;
            return this;
        }

        public Builder setZoomTo(Float zoomTo) {
            this.zoomTo = zoomTo;
            return this;
        }

        public Builder setLabelVisible(Boolean labelVisible) {
            this.labelVisible = labelVisible;
            return this;
        }

        public Builder setIconVisible(Boolean iconVisible) {
            this.iconVisible = iconVisible;
            return this;
        }

        /**
         * Always builds a new MPIconSize from the two ints; setImageSize accepts an existing
         * object instead.
         */
        public Builder setIconSize(int width, int height) {
            this.imageSize = new MPIconSize(width, height);
            return this;
        }

        public Builder setIconScale(Float scale) {
            this.imageScale = scale;
            return this;
        }

        public Builder setIconPlacement(MPIconPlacement placement) {
            this.iconPlacement = placement;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        /**
         * The label has its own zoom bounds, kept apart from the rule-wide zoomFrom and zoomTo set
         * above.
         */
        public Builder setLabelZoomFrom(Float labelZoomFrom) {
            this.labelZoomFrom = labelZoomFrom;
            return this;
        }

        public Builder setLabelZoomTo(Float labelZoomTo) {
            this.labelZoomTo = labelZoomTo;
            return this;
        }
    }
}
