/*
 * Draws the current position on a GoogleMap as a flat marker above an accuracy circle. update
 * stores the result and builds both overlays the first time a position is known. It then moves
 * them, resizes the circle, rotates the marker when there is a bearing, and applies visibility and
 * opacity. A display rule can give the marker an icon loaded asynchronously, and then the overlays
 * are added from the icon callback. The marker carries a tag while live; safeApply and safeAccess
 * skip it once destroy clears the tag, so late callbacks leave a removed marker alone.
 */
package com.quadarix.googlemaps.internal;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.quadarix.core.MPDisplayRule;
import com.quadarix.core.MPIPositionPresenter;
import com.quadarix.core.MPPoint;
import com.quadarix.core.MPPositionResultInterface;
import com.quadarix.core.errors.MIError;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.googlemaps.converters.LatLngConverterKt;

import java.util.Objects;

import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import kotlin.Unit;

public final class PositionPresenter implements MPIPositionPresenter {

    /**
     * Holds the latest result passed to update. createOverlays reads it, so update sets it before
     * building.
     */
    public MPPositionResultInterface mCurrentPosition;
    private final GoogleMap map;
    /**
     * Set once a position was found, even while the marker still waits for its icon. destroy
     * resets it so the next update rebuilds.
     */
    private boolean overlaysAdded = false;
    private Marker marker;
    private Circle circle;
    private boolean accuracyEnabled = true;
    private MPDisplayRule displayRule;

    public PositionPresenter(GoogleMap map) {
        this.map = map;
    }

    private void createOverlays(boolean visible, float markerOpacity) {

        // If the point, its LatLng or the converted position is null, nothing is built and
        // overlaysAdded stays false, so the next update tries again.
        MPPoint point = getMCurrentPosition().getPoint();
        MPLatLng latLng = point != null ? point.getLatLng() : null;
        LatLng position = latLng != null ? LatLngConverterKt.toLatLng(latLng) : null;

        if (position != null) {
            // Z-index 43000 against 42000 for the circle keeps the marker above it. The centre
            // anchor puts the icon on the position, and flat lays it on the map.
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(position)
                    .zIndex(43000F)
                    .flat(true)
                    .visible(visible)
                    .alpha(markerOpacity)
                    .anchor(0.5f, 0.5f);

            // The circle shows only when visible and accuracy are both on. Its radius comes from
            // the accuracy, which Circle reads as metres.
            CircleOptions circleOptions = new CircleOptions()
                    .center(position)
                    .radius(getMCurrentPosition().getAccuracy())
                    .visible(visible && accuracyEnabled)
                    .zIndex(42000F);
            // Without an icon to load, the overlays are added right away
            boolean set = false;

            MPDisplayRule rule = displayRule;
            if (rule != null) {
                // A null isIconVisible counts as false. When an icon is loading, set stays false
                // and the callback adds the overlays. circleOptions is shared with the callback,
                // so the styles set below reach it only if the icon arrives after them.
                if (Boolean.TRUE.equals(rule.isIconVisible())) {
                    rule.getIconAsync((bitmap, error) ->
                            addMarkerWithIcon(markerOptions, this, circleOptions, bitmap, error));
                } else {
                    set = true;
                }

                if (rule.getPolygonStrokeWidth() != null) circleOptions.strokeWidth(rule.getPolygonStrokeWidth());

                // Stroke colour needs both colour and opacity. Fill below passes its opacity even
                // when it is null.
                if (rule.getPolygonStrokeColor() != null && rule.getPolygonStrokeOpacity() != null) {
                    Integer strokeColor = Utils.Companion.convertColorInt(rule.getPolygonStrokeColor(), rule.getPolygonStrokeOpacity());
                    if (strokeColor != null) circleOptions.strokeColor(strokeColor);
                }

                if (rule.getPolygonFillColor() != null) {
                    Integer fillColor = Utils.Companion.convertColorInt(rule.getPolygonFillColor(), rule.getPolygonFillOpacity());
                    if (fillColor != null) circleOptions.fillColor(fillColor);
                }
            } else {
                set = true;
            }

            if (set) {
                marker = map.addMarker(markerOptions);
                // The tag marks the marker as live for safeAccess and safeApply
                if (marker != null) marker.setTag("-<MIBD>-");
                circle = map.addCircle(circleOptions);
            }

            // This is set even when the marker waits for its icon, so the callback then sees true
            // and adds the overlays.
            overlaysAdded = true;
        }
    }

    @Override
    public void update(MPPositionResultInterface mppri, boolean visible, float markerOpacity) {
        // A null result skips all position work but still applies visibility and opacity to
        // existing overlays.
        if (mppri != null) {

            setMCurrentPosition(mppri);
            if (!overlaysAdded) {
                createOverlays(visible, markerOpacity);
            }

            MPPoint point = mppri.getPoint();
            MPLatLng latLng = point != null ? point.getLatLng() : null;
            LatLng position = latLng != null ? LatLngConverterKt.toLatLng(latLng) : null;

            if (position != null) {
                if (marker != null) {
                    // safeApply skips the marker once destroy has cleared its tag.
                    UtilsKt.safeApply(marker, m -> {
                        m.setPosition(position);
                        return Unit.INSTANCE;
                    });
                }
                if (circle != null) circle.setCenter(position);
            }
            if (accuracyEnabled) {
                if (circle != null) circle.setRadius(mppri.getAccuracy());
            }
            // Without a bearing, the marker keeps its last rotation.
            if (mppri.hasBearing()) {
                if (marker != null) {
                    UtilsKt.safeApply(marker, m -> {
                        m.setRotation(mppri.getBearing());
                        return Unit.INSTANCE;
                    });
                }
            }
        }
        setVisible(visible);
        setMarkerOpacity(markerOpacity);
    }

    @Override
    public void setMarkerOpacity(float markerOpacity) {
        // A null or untagged marker is skipped.
        UtilsKt.safeApply(marker, m -> {
            m.setAlpha(markerOpacity);
            return Unit.INSTANCE;
        });
    }

    public final MPPositionResultInterface getMCurrentPosition() {
        return mCurrentPosition;
    }

    @Override
    public void destroy() {
        // The tag is cleared before removal, so callbacks still holding this marker treat it as
        // gone.
        if (marker != null) marker.setTag(null);
        if (marker != null) marker.remove();
        marker = null;
        if (circle != null) circle.remove();
        overlaysAdded = false;
    }

    public final void setMCurrentPosition(MPPositionResultInterface pos) {
        mCurrentPosition = pos;
    }

    @Override
    public boolean isVisible() {
        Marker liveMarker = UtilsKt.safeAccess(marker);
        // A missing or untagged marker reports not visible.
        return liveMarker != null ? liveMarker.isVisible() : false;
    }

    @Override
    public void setVisible(boolean visible) {
        Marker liveMarker = UtilsKt.safeAccess(marker);
        if (liveMarker != null) liveMarker.setVisible(visible);
        if (accuracyEnabled) {
            if (circle != null) circle.setVisible(visible);
        }
    }

    @Override
    public void updateDisplayRule(MPDisplayRule rule) {
        // A null rule is ignored and the previous one stays.
        if (rule == null) return;

        displayRule = rule;
        // Before the overlays exist, the rule is only stored for createOverlays to read.
        if (overlaysAdded) {
            Float currentWidth = circle != null ? Float.valueOf(circle.getStrokeWidth()) : null;
            Float ruleWidth = rule.getPolygonStrokeWidth();
            // A null value in setWidth, setStroke or setFill means no change. For example, a
            // circle width of 10 and a rule width of 10 give a null setWidth. Colours are
            // converted from the rule colour and opacity and compared with the circle's.
            boolean sameWidth = currentWidth == null ? ruleWidth == null
                    : ruleWidth != null && currentWidth.floatValue() == ruleWidth.floatValue();
            Float setWidth = sameWidth ? null : rule.getPolygonStrokeWidth();
            Integer setStroke = Objects.equals(circle != null ? Integer.valueOf(circle.getStrokeColor()) : null,
                    Utils.Companion.convertColorInt(rule.getPolygonStrokeColor(), rule.getPolygonStrokeOpacity()))
                    ? null : Utils.Companion.convertColorInt(rule.getPolygonStrokeColor(), rule.getPolygonStrokeOpacity());
            Integer setFill = Objects.equals(circle != null ? Integer.valueOf(circle.getFillColor()) : null,
                    Utils.Companion.convertColorInt(rule.getPolygonFillColor(), rule.getPolygonFillOpacity()))
                    ? null : Utils.Companion.convertColorInt(rule.getPolygonFillColor(), rule.getPolygonFillOpacity());

            // Style changes wait for the icon and apply only if it loads without error.
            rule.getIconAsync((bitmap, err) ->
                    applyIconAndStyle(this, setWidth, setStroke, setFill, bitmap, err));
        }
    }

    private static void addMarkerWithIcon(
            MarkerOptions markerOptions,
            PositionPresenter positionPresenter,
            CircleOptions circleOptions,
            Bitmap bitmap,
            MIError err
    ) {
        // A null bitmap sets a null icon, which Google Maps draws as its default marker.
        markerOptions.icon(bitmap != null ? BitmapDescriptorFactory.fromBitmap(bitmap) : null);

        // A callback that arrives after destroy finds overlaysAdded false and adds nothing.
        if (positionPresenter.overlaysAdded) {
            positionPresenter.marker = positionPresenter.map.addMarker(markerOptions);
            if (positionPresenter.marker != null) positionPresenter.marker.setTag("-<MIBD>-");
            positionPresenter.circle = positionPresenter.map.addCircle(circleOptions);
        }
    }

    private static void applyIconAndStyle(PositionPresenter positionPresenter, Float setWidth, Integer setStroke,
            Integer setFill, Bitmap bitmap, MIError err) {
        if (bitmap != null && err == null) {
            UtilsKt.safeApply(positionPresenter.marker, m -> {
                m.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                return Unit.INSTANCE;
            });

            if (setWidth != null && positionPresenter.circle != null) positionPresenter.circle.setStrokeWidth(setWidth);
            if (setStroke != null && positionPresenter.circle != null) positionPresenter.circle.setStrokeColor(setStroke);
            if (setFill != null && positionPresenter.circle != null) positionPresenter.circle.setFillColor(setFill);
        }
    }
}
