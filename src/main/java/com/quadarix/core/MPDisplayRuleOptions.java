package com.quadarix.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

/**
 * Used to configure a MPImmutableDisplayRule.Builder via method chaining.<br>
 * See MPImmutableDisplayRule.Builder for usage and documentation.
 */
public class MPDisplayRuleOptions {

    /**
     * The rule under construction, created with an empty string id. Rule-wide settings such as
     * label, icon placement, zoom range and visibility are written to it directly. The part
     * builders below are merged into it only in build().
     */
    private final MPImmutableDisplayRule.Builder immutableBuilder = new MPImmutableDisplayRule.Builder("");
    /**
     * Each part builder stays null until a setter for that part first runs. build() treats null as
     * "leave this part unset" rather than attaching a default-built sub-rule.
     */
    private PolygonDisplayRule.StyleBuilder polygonRule;
    private WallDisplayRule.Builder wallRule;
    private StyleProperties.Builder extrusionRule;
    private ModelSizeStyle.ModelSizeStyleBuilder model2DRule;
    private MPLabelStyleDisplayRule.Builder labelStyleRule;
    private MPBadgeDisplayRule.Builder badgeRule;
    /**
     * Every setIcon overload replaces this whole, so the last call wins and a tint from an earlier
     * call does not carry over. build() does not read this field.
     */
    MPDisplayRule.IconRule iconRule;

    /**
     * Sets the color of every building part.
     *
     * @param color Android color
     * @return MPDisplayRuleOptions instance
     * @see StyleProperties.Builder extrusion
     */
    public MPDisplayRuleOptions setExtrusionColor(@ColorInt int color) {
        // The int color is turned into a hex string so both overloads feed the same string setter
        // on the extrusion builder. Mixed int and hex calls are allowed; whichever runs last sets
        // the color.
        getExtrusionRule().setColor(MapUtils.toHexColor(color));
        return this;
    }

    /**
     * Sets the FillColor of identifiable polygon regions like venues, floors, buildings, and dynamic geometries.
     *
     * @param color Android color
     * @return The {@link MPDisplayRuleOptions} instance used to enable chaining.
     * @see PolygonDisplayRule.StyleBuilder Polygon
     */
    public MPDisplayRuleOptions setPolygonFillColor(@ColorInt int color) {
        // Shares one polygon builder with the String overload, so int and hex calls can be mixed
        // and the later one wins.
        getPolygonRule().setFillColor(MapUtils.toHexColor(color));
        return this;
    }

    /**
     * Sets the StrokeColor of identifiable polygon regions like venues, floors, buildings, and dynamic geometries.
     *
     * @param color Android color
     * @return The {@link MPDisplayRuleOptions} instance used to enable chaining.
     * @see PolygonDisplayRule.StyleBuilder Polygon
     */
    public MPDisplayRuleOptions setPolygonStrokeColor(@ColorInt int color) {
        getPolygonRule().setStrokeColor(MapUtils.toHexColor(color));
        return this;
    }

    /**
     * Sets the color of wall parts.
     *
     * @param color Android color
     * @return MPDisplayRuleOptions instance
     * @see WallDisplayRule.Builder wall
     */
    public MPDisplayRuleOptions setWallColor(@ColorInt int color) {
        getWallRule().setColor(MapUtils.toHexColor(color));
        return this;
    }

    /**
     * Sets the color of every building part.
     *
     * @param colorHex the color as a color string, for example "#F00" or "#FFFF0000"
     * @return MPDisplayRuleOptions instance
     * @see StyleProperties.Builder extrusion
     */
    public MPDisplayRuleOptions setExtrusionColor(@NonNull String colorHex) {
        // The string is passed through here without parsing; any check is left to the extrusion
        // builder.
        getExtrusionRule().setColor(colorHex);
        return this;
    }

    /**
     * Sets the icon to be used for labels and markers
     *
     * @param drawableId the icon resource to use
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setIcon(@DrawableRes int drawableId) {
        // Color.TRANSPARENT is passed as the tint when the caller gives none.
        this.iconRule = new MPDisplayRule.IconRule(drawableId, Color.TRANSPARENT);
        return this;
    }

    /**
     * Sets the icon to be used for labels and markers
     *
     * @param drawableId the icon resource to use
     * @param tintColor  tint to be used for the icon
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setIcon(@DrawableRes int drawableId, @ColorInt int tintColor) {
        // The tint int is stored as given, without conversion to a hex string.
        this.iconRule = new MPDisplayRule.IconRule(drawableId, tintColor);
        return this;
    }

    /**
     * Sets the fillColor of polygons.
     *
     * @param colorHex the color as a color string, for example "#F00" or "#FFFF0000"
     * @return MPDisplayRuleOptions instance
     * @see PolygonDisplayRule.StyleBuilder polygon
     */
    public MPDisplayRuleOptions setPolygonFillColor(@NonNull String colorHex) {
        // The text is stored as given; it is not parsed or normalised here.
        getPolygonRule().setFillColor(colorHex);
        return this;
    }

    /**
     * Sets the strokeColor of polygons.
     *
     * @param colorHex the color as a color string, for example "#F00" or "#FFFF0000"
     * @return MPDisplayRuleOptions instance
     * @see PolygonDisplayRule.StyleBuilder polygon
     */
    public MPDisplayRuleOptions setPolygonStrokeColor(@NonNull String colorHex) {
        getPolygonRule().setStrokeColor(colorHex);
        return this;
    }

    /**
     * Sets the color of wall parts.
     *
     * @param colorHex the color as a color string, for example "#F00" or "#FFFF0000"
     * @return MPDisplayRuleOptions instance
     * @see WallDisplayRule.Builder wall
     */
    public MPDisplayRuleOptions setWallColor(@NonNull String colorHex) {
        getWallRule().setColor(colorHex);
        return this;
    }

    /**
     * Sets the icon to be used for labels and markers
     *
     * @param drawableId the icon resource to use
     * @param tintHex    tint to be used for the icon
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setIcon(@DrawableRes int drawableId, @NonNull String tintHex) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // tint fails at this call rather than later in build().
        this.iconRule = new MPDisplayRule.IconRule(drawableId, Color.parseColor(tintHex));
        return this;
    }

    /**
     * Sets the icon to be used for labels and markers
     *
     * @param bitmap the Bitmap to use as the icon
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setIcon(@Nullable Bitmap bitmap) {
        // A null bitmap is accepted and stored as is.
        this.iconRule = new MPDisplayRule.IconRule(bitmap);
        return this;
    }

    /**
     * Sets the icon to be used for labels and markers
     *
     * @param drawable the Drawable to use as the icon
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setIcon(@Nullable Drawable drawable) {
        // A null drawable is accepted; the tint defaults to Color.TRANSPARENT as in the resource
        // overload.
        this.iconRule = new MPDisplayRule.IconRule(drawable, Color.TRANSPARENT);
        return this;
    }


    /**
     * Sets the icon to be used for labels and markers
     *
     * @param drawable  the Drawable to use as the icon
     * @param tintColor tint to be used for the icon
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setIcon(@Nullable Drawable drawable, @ColorInt int tintColor) {
        this.iconRule = new MPDisplayRule.IconRule(drawable, tintColor);
        return this;
    }

    /**
     * Sets the icon to be used for labels and markers
     *
     * @param drawable the Drawable to use as the icon
     * @param tintHex  tint to be used for the icon
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setIcon(@Nullable Drawable drawable, @NonNull String tintHex) {
        // As with the resource overload, an unparseable tint string throws here.
        this.iconRule = new MPDisplayRule.IconRule(drawable, Color.parseColor(tintHex));
        return this;
    }

    /**
     * Set icon based on URL string.<br>
     *
     * @param iconUrl URL image string.
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setIcon(String iconUrl) {
        // Only this overload also sets the icon on immutableBuilder, so the URL reaches the built
        // rule as well as iconRule.
        this.immutableBuilder.setIcon(iconUrl);

        this.iconRule = new MPDisplayRule.IconRule(iconUrl);
        return this;
    }

    /**
     * Lazy getter: it creates the builder on first use and returns the same instance afterwards.
     * Successive badge setters therefore accumulate on one builder, and a repeated setter
     * overwrites its earlier value.
     */
    private MPBadgeDisplayRule.Builder getBadgeBuilder() {
        if (badgeRule == null) {
            badgeRule = new MPBadgeDisplayRule.Builder();
        }
        return badgeRule;
    }

    /**
     * Same lazy pattern. The first extrusion setter of any kind is what makes build() include an
     * extrusion rule.
     */
    private StyleProperties.Builder getExtrusionRule() {
        if (this.extrusionRule == null) {
            this.extrusionRule = new StyleProperties.Builder();
        }
        return this.extrusionRule;
    }

    /**
     * Created only by a label style setter, so build() attaches a label style rule only after one
     * of them has run.
     */
    private MPLabelStyleDisplayRule.Builder getLabelStyleBuilder() {
        if (labelStyleRule == null) {
            labelStyleRule = new MPLabelStyleDisplayRule.Builder();
        }
        return labelStyleRule;
    }

    private ModelSizeStyle.ModelSizeStyleBuilder getModel2DRule() {
        if (this.model2DRule == null) {
            this.model2DRule = new ModelSizeStyle.ModelSizeStyleBuilder();
        }
        return this.model2DRule;
    }

    private PolygonDisplayRule.StyleBuilder getPolygonRule() {
        if (this.polygonRule == null) {
            this.polygonRule = new PolygonDisplayRule.StyleBuilder();
        }
        return this.polygonRule;
    }

    private WallDisplayRule.Builder getWallRule() {
        if (this.wallRule == null) {
            this.wallRule = new WallDisplayRule.Builder();
        }
        return this.wallRule;
    }

    /**
     * Assembles the final rule. Only part builders that some setter created are built and
     * attached; the rest keep whatever immutableBuilder already holds. A later call rebuilds each
     * sub-rule from the current builder state and reuses the same immutableBuilder, so later
     * setter calls show up in the next result.
     */
    MPImmutableDisplayRule build() {

        if (this.polygonRule != null) {
            this.immutableBuilder.setPolygonDisplayRule(this.polygonRule.build());
        }

        if (this.wallRule != null) {
            this.immutableBuilder.setWallDisplayRule(this.wallRule.build());
        }

        if (this.extrusionRule != null) {
            this.immutableBuilder.setExtrusionDisplayRule(this.extrusionRule.build());
        }

        if (this.model2DRule != null) {
            this.immutableBuilder.setModel2DDisplayRule(this.model2DRule.build());
        }

        if (this.labelStyleRule != null) {
            this.immutableBuilder.setLabelStyleDisplayRule(this.labelStyleRule.build());
        }

        if (this.badgeRule != null) {
            this.immutableBuilder.setBadgeDisplayRule(this.badgeRule.build());
        }

        return this.immutableBuilder.build();
    }


    /**
     * Fill color of the badge.
     *
     * @param fillColor Fill color of the badge.
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setBadgeFillColor(@NotNull @NonNull String fillColor) {
        // Badge and label style colors are strings passed through without parsing or conversion,
        // unlike the int color overloads above.
        this.getBadgeBuilder().setFillColor(fillColor);
        return this;
    }

    /**
     * Alignment of the badge relative to the matched location.
     *
     * @param position Badge position
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setBadgePosition(@NotNull @NonNull MPBadgePosition position) {
        this.getBadgeBuilder().setBadgePosition(position);
        return this;
    }

    /**
     * Radius of the badge.
     *
     * @param radius Radius
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setBadgeRadius(int radius) {
        // Badge numbers are forwarded to the badge builder without range checks here.
        this.getBadgeBuilder().setRadius(radius);
        return this;
    }

    /**
     * Uniform scale factor.
     *
     * @param scale Scale factor
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setBadgeScale(float scale) {
        this.getBadgeBuilder().setScale(scale);
        return this;
    }

    /**
     * Stroke color of the badge.
     *
     * @param strokeColor Stroke color of the badge.
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setBadgeStrokeColor(@NotNull @NonNull String strokeColor) {
        this.getBadgeBuilder().setStrokeColor(strokeColor);
        return this;
    }

    /**
     * Stroke width of the badge.
     *
     * @param width Stroke width
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setBadgeStrokeWidth(float width) {
        this.getBadgeBuilder().setStrokeWidth(width);
        return this;
    }

    /**
     * Is the badge visible on the map.
     *
     * @param visible True if visible
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setBadgeVisible(@NonNull boolean visible) {
        this.getBadgeBuilder().setVisible(visible);
        return this;
    }

    /**
     * Minimum zoom level when the badge is visible on the map.
     *
     * @param zoomFrom Minimum zoom level
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setBadgeZoomFrom(float zoomFrom) {
        // Nothing here checks that zoomFrom stays below zoomTo; each value is stored as given. The
        // same holds for every ZoomFrom/ZoomTo pair in this class.
        this.getBadgeBuilder().setZoomFrom(zoomFrom);
        return this;
    }

    /**
     * Maximum zoom level when the badge is visible on the map.
     *
     * @param zoomTo Maximum zoom level
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setBadgeZoomTo(float zoomTo) {
        this.getBadgeBuilder().setZoomTo(zoomTo);
        return this;
    }

    /**
     * Height of the extrusion.
     *
     * @param height Height of the extrusion.
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setExtrusionHeight(float height) {
        this.getExtrusionRule().setHeight(height);
        return this;
    }

    /**
     * Lightness factor of the extrusions.
     *
     * @param lightnessFactor Lightness factor.
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setExtrusionLightnessFactor(float lightnessFactor) {
        this.getExtrusionRule().setLightnessFactor(lightnessFactor);
        return this;
    }

    /**
     * Is the extrusion visible on the map.
     *
     * @param visible Is the extrusion visible
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setExtrusionVisible(@NonNull boolean visible) {
        this.getExtrusionRule().setVisible(visible);
        return this;
    }

    /**
     * Minimum zoom level when the extrusion is visible on the map.
     *
     * @param zoomFrom Minimum zoom level
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setExtrusionZoomFrom(float zoomFrom) {
        this.getExtrusionRule().setZoomFrom(zoomFrom);
        return this;
    }

    /**
     * Maximum zoom level when the extrusion is visible on the map.
     *
     * @param zoomTo Maximum zoom level
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setExtrusionZoomTo(float zoomTo) {
        this.getExtrusionRule().setZoomTo(zoomTo);
        return this;
    }

    /**
     * Icon placement relative to the position.
     *
     * @param iconPlacement Placement of the icon relative to the position.
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setIconPlacement(@NotNull @NonNull MPIconPlacement iconPlacement) {
        // Icon placement, scale, size and visibility go straight to immutableBuilder, not to a
        // part builder.
        this.immutableBuilder.setIconPlacement(iconPlacement);
        return this;
    }

    /**
     * Uniform scale factor.
     *
     * @param iconScale Scale factor
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setIconScale(float iconScale) {
        this.immutableBuilder.setIconScale(iconScale);
        return this;
    }

    /**
     * Size of the icon.
     *
     * @param width  Icon base width.
     * @param height Icon base height.
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setIconSize(int width, int height) {
        // Width and height are always set together as one MPIconSize; one dimension alone cannot
        // be changed through this method.
        this.immutableBuilder.setImageSize(new MPIconSize(width, height));
        return this;
    }

    /**
     * Is the icon visible on the map.
     *
     * @param iconVisible Is the icon visible
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setIconVisible(@NonNull boolean iconVisible) {
        this.immutableBuilder.setIconVisible(iconVisible);
        return this;
    }

    /**
     * Label text.
     *
     * @param label Label text
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setLabel(String label) {
        // Label text, type, width, visibility and zoom go directly to immutableBuilder. Only the
        // label style setters use a separate builder.
        this.immutableBuilder.setLabel(label);
        return this;
    }

    /**
     * Maximum label width in characters.
     *
     * @param labelMaxWidth Maximum width of the label.
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setLabelMaxWidth(int labelMaxWidth) {
        this.immutableBuilder.setLabelMaxWidth(labelMaxWidth);
        return this;
    }

    /**
     * Bearing of the label measured in degrees.
     *
     * @param bearing Bearing of the label.
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setLabelStyleBearing(float bearing) {
        // Label style values go to their own lazily created builder and are forwarded without
        // range checks.
        this.getLabelStyleBuilder().setBearing(bearing);
        return this;
    }

    /**
     * Blur of the halo.
     *
     * @param haloBlur Halo blur
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setLabelStyleHaloBlur(int haloBlur) {
        this.getLabelStyleBuilder().setHaloBlur(haloBlur);
        return this;
    }

    /**
     * Color of the halo.
     *
     * @param haloColor Halo color
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setLabelStyleHaloColor(@NotNull @NonNull String haloColor) {
        this.getLabelStyleBuilder().setHaloColor(haloColor);
        return this;
    }

    /**
     * Width of the halo.
     *
     * @param haloWidth Halo width
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setLabelStyleHaloWidth(int haloWidth) {
        this.getLabelStyleBuilder().setHaloWidth(haloWidth);
        return this;
    }

    /**
     * Color of the text of the label.
     *
     * @param textColor Color of the text.
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setLabelStyleTextColor(@NotNull @NonNull String textColor) {
        this.getLabelStyleBuilder().setTextColor(textColor);
        return this;
    }

    /**
     * Opacity of the text of the label.
     *
     * @param textOpacity Text opacity.
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setLabelStyleTextOpacity(float textOpacity) {
        this.getLabelStyleBuilder().setTextOpacity(textOpacity);
        return this;
    }

    /**
     * Text size of the label.
     *
     * @param textSize Text size.
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setLabelStyleTextSize(int textSize) {
        this.getLabelStyleBuilder().setTextSize(textSize);
        return this;
    }

    /**
     * Type of the label.
     *
     * @param labelType Type of the label
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setLabelType(@NonNull MPLabelType labelType) {
        this.immutableBuilder.setLabelType(labelType);
        return this;
    }

    /**
     * Is the label visible on the map.
     *
     * @param labelVisible Is the label visible
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setLabelVisible(@NonNull boolean labelVisible) {
        this.immutableBuilder.setLabelVisible(labelVisible);
        return this;
    }

    /**
     * Minimum zoom level when the label is visible on the map.
     *
     * @param labelZoomFrom Minimum zoom level
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setLabelZoomFrom(float labelZoomFrom) {
        this.immutableBuilder.setLabelZoomFrom(labelZoomFrom);
        return this;
    }

    /**
     * Maximum zoom level when the label is visible on the map.
     *
     * @param labelZoomTo Maximum zoom level
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setLabelZoomTo(float labelZoomTo) {
        this.immutableBuilder.setLabelZoomTo(labelZoomTo);
        return this;
    }

    /**
     * Bearing of the 2D model measured in degrees.
     *
     * @param bearing Bearing of the 2D model.
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setModel2DBearing(double bearing) {
        // Model2D values are doubles forwarded unchanged; nothing is converted to or from meters
        // here.
        this.getModel2DRule().setBearing(bearing);
        return this;
    }

    /**
     * Height of the 2D model measured in meters.
     *
     * @param height Height measured in meters.
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setModel2DHeightMeters(double height) {
        this.getModel2DRule().setHeightMeters(height);
        return this;
    }

    /**
     * Model URL string.
     *
     * @param model Model URL string.
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setModel2DModel(@NotNull @NonNull String model) {
        // The model string is stored as given; nothing here loads or validates it.
        this.getModel2DRule().setModel(model);
        return this;
    }

    /**
     * Is the 2D model visible on the map.
     *
     * @param visible Is the model visible
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setModel2DVisible(@NonNull boolean visible) {
        this.getModel2DRule().setVisible(visible);
        return this;
    }

    /**
     * Width of the 2D model measured in meters.
     *
     * @param width Width measured in meters.
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setModel2DWidthMeters(double width) {
        this.getModel2DRule().setWidthMeters(width);
        return this;
    }

    /**
     * Minimum zoom level when the 2D model is visible on the map.
     *
     * @param zoomFrom Minimum zoom level
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setModel2DZoomFrom(float zoomFrom) {
        this.getModel2DRule().setZoomFrom(zoomFrom);
        return this;
    }

    /**
     * Maximum zoom level when the 2D model is visible on the map.
     *
     * @param zoomTo Maximum zoom level
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setModel2DZoomTo(float zoomTo) {
        this.getModel2DRule().setZoomTo(zoomTo);
        return this;
    }

    /**
     * Opacity of the fill color.
     *
     * @param fillOpacity Fill opacity.
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setPolygonFillOpacity(float fillOpacity) {
        // Opacity, lightness and stroke width values are forwarded without clamping.
        this.getPolygonRule().setFillOpacity(fillOpacity);
        return this;
    }

    /**
     * Lightness factor of the polygon.
     *
     * @param lightnessFactor Lightness factor.
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setPolygonLightnessFactor(float lightnessFactor) {
        this.getPolygonRule().setLightnessFactor(lightnessFactor);
        return this;
    }

    /**
     * Opacity of the stroke color.
     *
     * @param strokeOpacity Stroke opacity.
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setPolygonStrokeOpacity(float strokeOpacity) {
        this.getPolygonRule().setStrokeOpacity(strokeOpacity);
        return this;
    }

    /**
     * Stroke width of the polygon.
     *
     * @param strokeWidth Stroke width.
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setPolygonStrokeWidth(float strokeWidth) {
        this.getPolygonRule().setStrokeWidth(strokeWidth);
        return this;
    }

    /**
     * Is the polygon visible on the map.
     *
     * @param visible Is the polygon visible
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setPolygonVisible(@NonNull boolean visible) {
        this.getPolygonRule().setVisible(visible);
        return this;
    }

    /**
     * Minimum zoom level when the polygon is visible on the map.
     *
     * @param zoomFrom Minimum zoom level
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setPolygonZoomFrom(float zoomFrom) {
        this.getPolygonRule().setZoomFrom(zoomFrom);
        return this;
    }

    /**
     * Maximum zoom level when the polygon is visible on the map.
     *
     * @param zoomTo Maximum zoom level
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setPolygonZoomTo(float zoomTo) {
        this.getPolygonRule().setZoomTo(zoomTo);
        return this;
    }

    /**
     * Determines if a location is visible.
     *
     * @param visible Is the rule visible
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setVisible(@NonNull boolean visible) {
        // Applies to the rule as a whole, separately from the per-part visible flags such as
        // setPolygonVisible.
        this.immutableBuilder.setVisible(visible);
        return this;
    }

    /**
     * Height of the walls.
     *
     * @param height Height of the walls.
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setWallHeight(float height) {
        this.getWallRule().setHeight(height);
        return this;
    }

    /**
     * Lightness factor of the walls.
     *
     * @param lightnessFactor Lightness factor.
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setWallLightnessFactor(float lightnessFactor) {
        this.getWallRule().setLightnessFactor(lightnessFactor);
        return this;
    }

    /**
     * Is the wall visible on the map.
     *
     * @param visible Is the wall visible
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setWallVisible(@NonNull boolean visible) {
        this.getWallRule().setVisible(visible);
        return this;
    }

    /**
     * Minimum zoom level when the wall is visible on the map.
     *
     * @param zoomFrom Minimum zoom level
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setWallZoomFrom(float zoomFrom) {
        this.getWallRule().setZoomFrom(zoomFrom);
        return this;
    }

    /**
     * Maximum zoom level when the wall is visible on the map.
     *
     * @param zoomTo Maximum zoom level
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setWallZoomTo(float zoomTo) {
        this.getWallRule().setZoomTo(zoomTo);
        return this;
    }

    /**
     * Minimum zoom level when the rule is visible on the map.
     *
     * @param zoomFrom Minimum zoom level
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setZoomFrom(float zoomFrom) {
        // Rule-wide zoom range, kept on immutableBuilder apart from the per-part zoom ranges.
        this.immutableBuilder.setZoomFrom(zoomFrom);
        return this;
    }

    /**
     * Maximum zoom level when the rule is visible on the map.
     *
     * @param zoomTo Maximum zoom level
     * @return MPDisplayRuleOptions instance
     */
    public MPDisplayRuleOptions setZoomTo(float zoomTo) {
        this.immutableBuilder.setZoomTo(zoomTo);
        return this;
    }


}
