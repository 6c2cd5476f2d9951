/*
 * Every getter resolves its value by asking this rule's own immutable value first, then walking up
 * the parent chain until some rule returns a non-null value. Every setter copies the current
 * immutable value into a builder, changes one field, rebuilds it and swaps it in, so parent rules
 * are never touched. An icon set as a bitmap or drawable is kept beside the immutable value in
 * iconRule, and setting an icon URL clears it. Each icon setter calls loadImages, which fetches
 * the icon and any 2D model image into IconFactory and has the first MapControl refresh once a key
 * is registered.
 */
package com.quadarix.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.quadarix.core.errors.MIError;

import java.util.function.Function;

/**
 * A named display rule. Its own values sit in an {@link MPImmutableDisplayRule}; a value it does
 * not set is taken from its parent rule (location rule, then type rule, then main rule, then the
 * default rule, which sets every value). Setters change only the rule's own values.
 */
public class MPDisplayRule implements IDisplayRule {

    private final String name;
    /**
     * Null at the root of the chain, and that is where getter lookups stop.
     */
    private final MPDisplayRule parent;
    /**
     * Replaced as a whole by apply on every setter call and never changed in place.
     */
    private MPImmutableDisplayRule rule;
    /**
     * Set only by the bitmap and drawable icon setters and cleared by the URL setter. getIconAsync
     * prefers it over any icon URL.
     */
    IconRule iconRule;

    MPDisplayRule(String name, MPImmutableDisplayRule rule, MPDisplayRule parent) {
        this.name = name;
        // With no rule given, an empty rule carrying this name is used, so later lookups on it
        // return null and fall through to the parent.
        this.rule = rule != null ? rule : new MPImmutableDisplayRule.Builder(name).build();
        // Every immutable value this class stores goes through fillMissingRules, here and again in
        // apply.
        this.rule.fillMissingRules();
        this.parent = parent;
    }

    /**
     * How an icon given as a resource, bitmap, drawable or URL is turned into a bitmap.
     */
    static final class IconRule {
        final int drawableId;
        final int tintColor;
        final Bitmap bitmap;
        final Drawable drawable;
        final String url;

        private IconRule(int drawableId, int tintColor, Bitmap bitmap, Drawable drawable, String url) {
            this.drawableId = drawableId;
            this.tintColor = tintColor;
            this.bitmap = bitmap;
            this.drawable = drawable;
            this.url = url;
        }

        /**
         * Each public constructor sets exactly one source, and the others stay zero or null. The
         * drawable id is used only when no bitmap, drawable or URL is set.
         */
        IconRule(int drawableId, int tintColor) {
            this(drawableId, tintColor, null, null, null);
        }

        IconRule(Bitmap bitmap) {
            this(0, 0, bitmap, null, null);
        }

        IconRule(Drawable drawable, int tintColor) {
            this(0, tintColor, null, drawable, null);
        }

        IconRule(String url) {
            this(0, 0, null, null, url);
        }

        /**
         * Sources are tried in the order bitmap, drawable, URL, resource id. A bitmap is handed
         * back as it is, while a drawable or resource is drawn at the given size with the tint.
         * The bitmap, drawable and resource cases answer the listener before load returns, and the
         * URL case answers later through the image provider.
         */
        void load(MPIconSize size, OnSingleImageLoadedListener listener) {
            if (bitmap != null) {
                listener.onResult(bitmap, null);
            } else if (drawable != null) {
                listener.onResult(BitmapHelper.drawableToBitmap(drawable, tintColor,
                        size.getWidth(), size.getHeight(), true), null);
            } else if (url != null) {
                QuadaRix.getImageProvider().loadImageAsync(url, listener);
            } else {
                listener.onResult(BitmapHelper.loadResourceBitmap(drawableId, tintColor,
                        size.getWidth(), size.getHeight(), false, true), null);
            }
        }
    }

    /**
     * For example, if this location rule has a null zoomFrom and its parent type rule has 17, the
     * getter returns 17. Null comes back only when no rule up to the root sets the value.
     */
    private <T> T get(Function<MPImmutableDisplayRule, T> getter) {
        T value = getter.apply(rule);
        return (value != null || parent == null) ? value : parent.get(getter);
    }

    /**
     * Starts the builder from the current value and keeps the rule id, so only the fields that the
     * caller then sets are changed.
     */
    private MPImmutableDisplayRule.Builder edit() {
        return new MPImmutableDisplayRule.Builder(rule.getRuleId(), rule);
    }

    private void apply(MPImmutableDisplayRule.Builder builder) {
        MPImmutableDisplayRule changed = builder.build();
        changed.fillMissingRules();
        rule = changed;
    }

    MPImmutableDisplayRule getImmutableRule() {
        return rule;
    }

    public String getId() {
        return name;
    }

    String getRuleName() {
        return name;
    }

    /**
     * The image id of the 2D model, or "" when the rule has none.
     */
    String getModel2DImageId() {
        // A null model becomes "", and loadImages uses that to skip the model image.
        String model = getModel2DModel();
        return model == null ? "" : model;
    }

    /**
     * Null when no rule in the chain sets an icon size.
     */
    Integer getIconWidthValue() {
        MPIconSize size = getIconSize();
        return size == null ? null : size.getWidth();
    }

    Integer getIconHeightValue() {
        MPIconSize size = getIconSize();
        return size == null ? null : size.getHeight();
    }

    /**
     * Loads the rule's icon: the one given by setIcon, else the icon URL.
     */
    public void getIconAsync(OnSingleImageLoadedListener listener) {
        // Answers on a later main looper turn, also when the icon is at hand.
        OnSingleImageLoadedListener later = (bitmap, error) ->
                new Handler(Looper.getMainLooper()).post(() -> listener.onResult(bitmap, error));
        // The walk stops at the first rule that holds an iconRule or sets its own icon URL. So a
        // rule's own URL hides a bitmap set on its parent. For example, a location rule with
        // neither, under a type rule holding a bitmap, gets the type rule's bitmap.
        IconRule icon = iconRule;
        for (MPDisplayRule r = this; icon == null && r.rule.getIconUrl() == null && r.parent != null; r = r.parent) {
            icon = r.parent.iconRule;
        }
        // Falls back to MapConstants.defaultIconSize when no rule in the chain sets a size.
        MPIconSize size = getIconSize() != null ? getIconSize() : MapConstants.defaultIconSize;
        if (icon != null) {
            icon.load(size, later);
        } else if (getIconUrl() != null && !getIconUrl().isEmpty()) {
            QuadaRix.getImageProvider().loadImageAsync(getIconUrl(), later);
        } else {
            // With no icon source at all, the listener gets a null bitmap and error code 4000,
            // still on the main looper.
            later.onResult(null, new MIError(4000, "The display rule has no icon"));
        }
    }

    /**
     * Fetches the rule's icon through IconFactory under the rule's name, where markers read it,
     * and its 2D model's image under the model's image id. The map redraws once each is there.
     */
    void loadImages() {
        // The size is read once, before the async load, and the resize callback uses that same
        // value.
        MPIconSize size = getIconSize() != null ? getIconSize() : MapConstants.defaultIconSize;
        getIconAsync((bitmap, error) -> {
            if (bitmap != null) {
                // The bitmap is resized to the display-scaled icon size with the rule's icon
                // scale, then registered under the rule name.
                IconFactory.getInstance().scheduleBitmapResize(bitmap, DisplayScale.scaleDimension(size.getWidth()),
                        DisplayScale.scaleDimension(size.getHeight()), getIconScale(), (key, e) -> showImage(name, key));
            }
        });
        // A rule with no 2D model does not request a model image.
        String model = getModel2DImageId();
        if (!model.isEmpty()) {
            // The width-to-height ratio is passed along with both sizes, so a 4 m by 2 m model
            // gives a ratio of 2.0.
            IconFactory.getInstance().requestIcon(model, getModel2DWidthMeters() / getModel2DHeightMeters(),
                    (key, e) -> showImage(model, key), getModel2DWidthMeters(), getModel2DHeightMeters());
        }
    }

    /**
     * The refresh happens only when a key came back, addKey returns true and a MapControl exists.
     * It is posted to the main looper.
     */
    private static void showImage(String name, String key) {
        MapControl mapControl = QuadaRix.getInstance().getFirstMapControl();
        if (key != null && IconFactory.getInstance().addKey(name, key) && mapControl != null) {
            ThreadPools.postMainLooper(mapControl::refresh);
        }
    }

    /**
     * A null bound leaves that side open, and both ends are inclusive. For example, from 16 and to
     * null at zoom 16 gives true.
     */
    private static boolean inRange(Float from, Float to, float zoom) {
        return (from == null || zoom >= from) && (to == null || zoom <= to);
    }

    boolean isInZoomRange(float zoom) {
        return inRange(getZoomFrom(), getZoomTo(), zoom);
    }

    /**
     * A null visibility counts as hidden, because only Boolean.TRUE passes.
     */
    boolean isVisibleAtZoom(float zoom) {
        return Boolean.TRUE.equals(isVisible()) && isInZoomRange(zoom);
    }

    /**
     * Looks only at the general zoom range, and the icon visibility flag is checked by the caller.
     */
    boolean isIconVisibleAtZoom(float zoom) {
        return isInZoomRange(zoom);
    }

    /**
     * The marker shows when any one of icon, label or badge is both switched on and inside its
     * range.
     */
    boolean isMarkerVisibleAtZoom(float zoom) {
        return (Boolean.TRUE.equals(isIconVisible()) && isIconVisibleAtZoom(zoom))
                || (Boolean.TRUE.equals(isLabelVisible()) && isLabelVisibleAtZoom(zoom))
                || (Boolean.TRUE.equals(isBadgeVisible()) && isBadgeVisibleAtZoom(zoom));
    }

    boolean isLabelInZoomRange(float zoom) {
        // Each end falls back to the general range on its own, so a labelZoomFrom of null with a
        // zoomFrom of 18 gives 18.
        Float from = getLabelZoomFrom() != null ? getLabelZoomFrom() : getZoomFrom();
        Float to = getLabelZoomTo() != null ? getLabelZoomTo() : getZoomTo();
        return inRange(from, to, zoom);
    }

    boolean isLabelVisibleAtZoom(float zoom) {
        return isLabelInZoomRange(zoom);
    }

    boolean isPolygonVisibleAtZoom(float zoom) {
        return Boolean.TRUE.equals(isPolygonVisible()) && inRange(getPolygonZoomFrom(), getPolygonZoomTo(), zoom);
    }

    boolean isExtrusionVisibleAtZoom(float zoom) {
        return Boolean.TRUE.equals(isExtrusionVisible()) && inRange(getExtrusionZoomFrom(), getExtrusionZoomTo(), zoom);
    }

    boolean isWallVisibleAtZoom(float zoom) {
        return Boolean.TRUE.equals(isWallVisible()) && inRange(getWallZoomFrom(), getWallZoomTo(), zoom);
    }

    boolean isModel2DVisibleAtZoom(float zoom) {
        return Boolean.TRUE.equals(isModel2DVisible()) && inRange(getModel2DZoomFrom(), getModel2DZoomTo(), zoom);
    }

    boolean isBadgeVisibleAtZoom(float zoom) {
        return Boolean.TRUE.equals(isBadgeVisible()) && inRange(getBadgeZoomFrom(), getBadgeZoomTo(), zoom);
    }

    // Setters: each changes this rule's own value.

    public void setVisible(boolean visible) {
        // Only this rule's own value changes, so rules that inherit from it see the new value on
        // their next lookup.
        apply(edit().setVisible(visible));
    }

    public void setIconVisible(boolean visible) {
        apply(edit().setIconVisible(visible));
    }

    /**
     * iconRule is cleared so that getIconAsync uses the new URL instead of an earlier bitmap or
     * drawable.
     */
    public void setIcon(String iconUrl) {
        iconRule = null;
        apply(edit().setIcon(iconUrl));
        loadImages();
    }

    /**
     * The stored icon URL is left as it is, but iconRule now takes precedence over it.
     */
    public void setIcon(Bitmap bitmap) {
        iconRule = new IconRule(bitmap);
        loadImages();
    }

    public void setIcon(Drawable drawable) {
        // A tint of 0 is passed on to BitmapHelper when the drawable is rendered.
        iconRule = new IconRule(drawable, 0);
        loadImages();
    }

    public void setIconSize(MPIconSize size) {
        // The size is used both for icon loading and for the size passed to the resize in
        // loadImages.
        apply(edit().setImageSize(size));
    }

    public void setIconScale(float scale) {
        apply(edit().setIconScale(scale));
    }

    public void setIconPlacement(MPIconPlacement placement) {
        apply(edit().setIconPlacement(placement));
    }

    public void setZoomFrom(float zoomFrom) {
        apply(edit().setZoomFrom(zoomFrom));
    }

    public void setZoomTo(float zoomTo) {
        apply(edit().setZoomTo(zoomTo));
    }

    public void setLabelVisible(boolean visible) {
        apply(edit().setLabelVisible(visible));
    }

    public void setLabel(String label) {
        apply(edit().setLabel(label));
    }

    public void setLabelZoomFrom(float zoomFrom) {
        apply(edit().setLabelZoomFrom(zoomFrom));
    }

    public void setLabelZoomTo(float zoomTo) {
        apply(edit().setLabelZoomTo(zoomTo));
    }

    public void setLabelMaxWidth(int maxWidth) {
        apply(edit().setLabelMaxWidth(maxWidth));
    }

    public void setLabelType(MPLabelType labelType) {
        apply(edit().setLabelType(labelType));
    }

    /**
     * Starts from this rule's own polygon sub-rule, not an inherited one, changes one property and
     * rebuilds the whole rule. The extrusion, wall and 2D model helpers below work the same way.
     */
    private void editPolygon(Function<PolygonDisplayRule.StyleBuilder, PolygonDisplayRule.StyleBuilder> change) {
        apply(edit().setPolygonDisplayRule(change.apply(new PolygonDisplayRule.StyleBuilder(rule.polygonRule())).build()));
    }

    public void setPolygonVisible(boolean visible) {
        editPolygon(b -> b.setVisible(visible));
    }

    public void setPolygonZoomFrom(float zoomFrom) {
        editPolygon(b -> b.setZoomFrom(zoomFrom));
    }

    public void setPolygonZoomTo(float zoomTo) {
        editPolygon(b -> b.setZoomTo(zoomTo));
    }

    public void setPolygonFillColor(String color) {
        editPolygon(b -> b.setFillColor(color));
    }

    public void setPolygonFillOpacity(float opacity) {
        editPolygon(b -> b.setFillOpacity(opacity));
    }

    public void setPolygonStrokeColor(String color) {
        editPolygon(b -> b.setStrokeColor(color));
    }

    public void setPolygonStrokeOpacity(float opacity) {
        editPolygon(b -> b.setStrokeOpacity(opacity));
    }

    public void setPolygonStrokeWidth(float width) {
        editPolygon(b -> b.setStrokeWidth(width));
    }

    /**
     * Same copy, change and apply pattern, applied to this rule's own extrusion sub-rule.
     */
    private void editExtrusion(Function<StyleProperties.Builder, StyleProperties.Builder> change) {
        apply(edit().setExtrusionDisplayRule(change.apply(new StyleProperties.Builder(rule.extrusionRule())).build()));
    }

    public void setExtrusionVisible(boolean visible) {
        editExtrusion(b -> b.setVisible(visible));
    }

    public void setExtrusionColor(String color) {
        editExtrusion(b -> b.setColor(color));
    }

    public void setExtrusionHeight(float height) {
        editExtrusion(b -> b.setHeight(height));
    }

    public void setExtrusionZoomFrom(float zoomFrom) {
        editExtrusion(b -> b.setZoomFrom(zoomFrom));
    }

    public void setExtrusionZoomTo(float zoomTo) {
        editExtrusion(b -> b.setZoomTo(zoomTo));
    }

    /**
     * Same copy, change and apply pattern, applied to this rule's own wall sub-rule.
     */
    private void editWall(Function<WallDisplayRule.Builder, WallDisplayRule.Builder> change) {
        apply(edit().setWallDisplayRule(change.apply(new WallDisplayRule.Builder(rule.wallRule())).build()));
    }

    public void setWallVisible(boolean visible) {
        editWall(b -> b.setVisible(visible));
    }

    public void setWallColor(String color) {
        editWall(b -> b.setColor(color));
    }

    public void setWallHeight(float height) {
        editWall(b -> b.setHeight(height));
    }

    public void setWallZoomFrom(float zoomFrom) {
        editWall(b -> b.setZoomFrom(zoomFrom));
    }

    public void setWallZoomTo(float zoomTo) {
        editWall(b -> b.setZoomTo(zoomTo));
    }

    /**
     * Same copy, change and apply pattern, applied to this rule's own 2D model sub-rule. Changing
     * the model here does not trigger loadImages.
     */
    private void editModel2D(Function<ModelSizeStyle.ModelSizeStyleBuilder, ModelSizeStyle.ModelSizeStyleBuilder> change) {
        apply(edit().setModel2DDisplayRule(change.apply(new ModelSizeStyle.ModelSizeStyleBuilder(rule.model2DRule())).build()));
    }

    public void setModel2DVisible(boolean visible) {
        editModel2D(b -> b.setVisible(visible));
    }

    public void setModel2DModel(String model) {
        editModel2D(b -> b.setModel(model));
    }

    public void setModel2DWidthMeters(double width) {
        editModel2D(b -> b.setWidthMeters(width));
    }

    public void setModel2DHeightMeters(double height) {
        editModel2D(b -> b.setHeightMeters(height));
    }

    public void setModel2DBearing(double bearing) {
        editModel2D(b -> b.setBearing(bearing));
    }

    public void setModel2DZoomFrom(float zoomFrom) {
        editModel2D(b -> b.setZoomFrom(zoomFrom));
    }

    public void setModel2DZoomTo(float zoomTo) {
        editModel2D(b -> b.setZoomTo(zoomTo));
    }

    private void editBadge(Function<MPBadgeDisplayRule.Builder, MPBadgeDisplayRule.Builder> change) {
        // The badge sub-rule can be null, and then a fresh builder is used, so setting one
        // property creates a badge rule holding only that value.
        MPBadgeDisplayRule badge = rule.badgeRule();
        MPBadgeDisplayRule.Builder builder = badge != null ? new MPBadgeDisplayRule.Builder(badge) : new MPBadgeDisplayRule.Builder();
        apply(edit().setBadgeDisplayRule(change.apply(builder).build()));
    }

    public void setBadgeVisible(boolean visible) {
        editBadge(b -> b.setVisible(visible));
    }

    public void setBadgeFillColor(String color) {
        editBadge(b -> b.setFillColor(color));
    }

    public void setBadgeStrokeColor(String color) {
        editBadge(b -> b.setStrokeColor(color));
    }

    public void setBadgePosition(MPBadgePosition position) {
        editBadge(b -> b.setBadgePosition(position));
    }

    // IDisplayRule: each getter falls back to the parent rule.

    @Override public boolean isValid() { return rule.isValid(); }
    /**
     * Through get, each getter returns the first non-null value found from this rule up to the
     * root, or null when none sets it.
     */
    @Override public Float getZoomTo() { return get(MPImmutableDisplayRule::getZoomTo); }
    @Override public Float getZoomFrom() { return get(MPImmutableDisplayRule::getZoomFrom); }
    @Override public Boolean isLabelVisible() { return get(MPImmutableDisplayRule::isLabelVisible); }
    @Override public String getLabel() { return get(MPImmutableDisplayRule::getLabel); }
    @Override public Integer getLabelMaxWidth() { return get(MPImmutableDisplayRule::getLabelMaxWidth); }
    @Override public Float getLabelStyleBearing() { return get(MPImmutableDisplayRule::getLabelStyleBearing); }
    @Override public Integer getLabelStyleHaloBlur() { return get(MPImmutableDisplayRule::getLabelStyleHaloBlur); }
    @Override public String getLabelStyleHaloColor() { return get(MPImmutableDisplayRule::getLabelStyleHaloColor); }
    @Override public Integer getLabelStyleHaloWidth() { return get(MPImmutableDisplayRule::getLabelStyleHaloWidth); }
    @Override public String getLabelStyleTextColor() { return get(MPImmutableDisplayRule::getLabelStyleTextColor); }
    @Override public Float getLabelStyleTextOpacity() { return get(MPImmutableDisplayRule::getLabelStyleTextOpacity); }
    @Override public Integer getLabelStyleTextSize() { return get(MPImmutableDisplayRule::getLabelStyleTextSize); }
    @Override public MPLabelType getLabelType() { return get(MPImmutableDisplayRule::getLabelType); }
    @Override public Float getLabelZoomFrom() { return get(MPImmutableDisplayRule::getLabelZoomFrom); }
    @Override public Float getLabelZoomTo() { return get(MPImmutableDisplayRule::getLabelZoomTo); }
    @Override public Boolean isIconVisible() { return get(MPImmutableDisplayRule::isIconVisible); }
    @Override public String getIconUrl() { return get(MPImmutableDisplayRule::getIconUrl); }
    @Override public MPIconPlacement getIconPlacement() { return get(MPImmutableDisplayRule::getIconPlacement); }
    /**
     * Null here makes getIconAsync and loadImages fall back to MapConstants.defaultIconSize.
     */
    @Override public MPIconSize getIconSize() { return get(MPImmutableDisplayRule::getIconSize); }
    @Override public Float getIconScale() { return get(MPImmutableDisplayRule::getIconScale); }
    @Override public Boolean isVisible() { return get(MPImmutableDisplayRule::isVisible); }
    @Override public Float getPolygonZoomFrom() { return get(MPImmutableDisplayRule::getPolygonZoomFrom); }
    @Override public Float getPolygonZoomTo() { return get(MPImmutableDisplayRule::getPolygonZoomTo); }
    @Override public Boolean isPolygonVisible() { return get(MPImmutableDisplayRule::isPolygonVisible); }
    @Override public String getPolygonFillColor() { return get(MPImmutableDisplayRule::getPolygonFillColor); }
    @Override public Float getPolygonFillOpacity() { return get(MPImmutableDisplayRule::getPolygonFillOpacity); }
    @Override public String getPolygonStrokeColor() { return get(MPImmutableDisplayRule::getPolygonStrokeColor); }
    @Override public Float getPolygonStrokeOpacity() { return get(MPImmutableDisplayRule::getPolygonStrokeOpacity); }
    @Override public Float getPolygonStrokeWidth() { return get(MPImmutableDisplayRule::getPolygonStrokeWidth); }
    @Override public Float getPolygonLightnessFactor() { return get(MPImmutableDisplayRule::getPolygonLightnessFactor); }
    @Override public Float getWallZoomFrom() { return get(MPImmutableDisplayRule::getWallZoomFrom); }
    @Override public Float getWallZoomTo() { return get(MPImmutableDisplayRule::getWallZoomTo); }
    @Override public Boolean isWallVisible() { return get(MPImmutableDisplayRule::isWallVisible); }
    @Override public String getWallColor() { return get(MPImmutableDisplayRule::getWallColor); }
    @Override public Float getWallHeight() { return get(MPImmutableDisplayRule::getWallHeight); }
    @Override public Float getWallLightnessFactor() { return get(MPImmutableDisplayRule::getWallLightnessFactor); }
    @Override public Float getExtrusionZoomFrom() { return get(MPImmutableDisplayRule::getExtrusionZoomFrom); }
    @Override public Float getExtrusionZoomTo() { return get(MPImmutableDisplayRule::getExtrusionZoomTo); }
    @Override public Boolean isExtrusionVisible() { return get(MPImmutableDisplayRule::isExtrusionVisible); }
    @Override public String getExtrusionColor() { return get(MPImmutableDisplayRule::getExtrusionColor); }
    @Override public Float getExtrusionHeight() { return get(MPImmutableDisplayRule::getExtrusionHeight); }
    @Override public Float getExtrusionLightnessFactor() { return get(MPImmutableDisplayRule::getExtrusionLightnessFactor); }
    @Override public Boolean isModel2DVisible() { return get(MPImmutableDisplayRule::isModel2DVisible); }
    @Override public Float getModel2DZoomFrom() { return get(MPImmutableDisplayRule::getModel2DZoomFrom); }
    @Override public Float getModel2DZoomTo() { return get(MPImmutableDisplayRule::getModel2DZoomTo); }
    @Override public String getModel2DModel() { return get(MPImmutableDisplayRule::getModel2DModel); }
    @Override public Double getModel2DHeightMeters() { return get(MPImmutableDisplayRule::getModel2DHeightMeters); }
    @Override public Double getModel2DWidthMeters() { return get(MPImmutableDisplayRule::getModel2DWidthMeters); }
    @Override public Double getModel2DBearing() { return get(MPImmutableDisplayRule::getModel2DBearing); }
    @Override public Boolean isBadgeVisible() { return get(MPImmutableDisplayRule::isBadgeVisible); }
    @Override public Float getBadgeZoomFrom() { return get(MPImmutableDisplayRule::getBadgeZoomFrom); }
    @Override public Float getBadgeZoomTo() { return get(MPImmutableDisplayRule::getBadgeZoomTo); }
    @Override public Float getBadgeStrokeWidth() { return get(MPImmutableDisplayRule::getBadgeStrokeWidth); }
    @Override public String getBadgeStrokeColor() { return get(MPImmutableDisplayRule::getBadgeStrokeColor); }
    @Override public String getBadgeFillColor() { return get(MPImmutableDisplayRule::getBadgeFillColor); }
    @Override public Float getBadgeScale() { return get(MPImmutableDisplayRule::getBadgeScale); }
    @Override public Integer getBadgeRadius() { return get(MPImmutableDisplayRule::getBadgeRadius); }
    /**
     * Returns null when no rule in the chain sets a badge position.
     */
    @Override public MPBadgePosition getBadgePosition() { return get(MPImmutableDisplayRule::getBadgePosition); }
}
