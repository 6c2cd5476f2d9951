// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.Marker (no Play services here).
package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * A marker on the map. It keeps every value set on it; remove() takes it off the map it was added to.
 */
public final class Marker {
    private final Collection<Marker> owner;
    private LatLng position;
    private BitmapDescriptor icon;
    /**
     * Title and flat are fixed at creation in this stub, while the Maps SDK Marker also has
     * setTitle and setFlat.
     */
    private final String title;
    private boolean visible;
    private final boolean flat;
    private float zIndex;
    private float alpha;
    private float rotation;
    private float anchorU;
    private float anchorV;
    private float infoWindowAnchorU;
    private float infoWindowAnchorV;
    private boolean infoWindowShown;
    private Object tag;

    /**
     * Made by GoogleMap.addMarker, which passes the collection the marker is kept in.
     */
    public Marker(MarkerOptions options, Collection<Marker> owner) {
        this.owner = owner;
        position = options.getPosition();
        icon = options.getIcon();
        title = options.getTitle();
        visible = options.isVisible();
        flat = options.isFlat();
        zIndex = options.getZIndex();
        alpha = options.getAlpha();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        infoWindowAnchorU = options.getInfoWindowAnchorU();
        infoWindowAnchorV = options.getInfoWindowAnchorV();
    }

    public void remove() {
        infoWindowShown = false;
        owner.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            infoWindowShown = false;
        }
    }

    public boolean isFlat() {
        return flat;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public void setInfoWindowAnchor(float u, float v) {
        infoWindowAnchorU = u;
        infoWindowAnchorV = v;
    }

    public void showInfoWindow() {
        if (visible) {
            infoWindowShown = true;
        }
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
