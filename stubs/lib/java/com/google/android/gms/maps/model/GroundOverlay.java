// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.GroundOverlay (no Play services here).
package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * An image laid flat on the map, centred on its position. It keeps every value set on it.
 */
public final class GroundOverlay {
    private final Collection<GroundOverlay> owner;
    private final LatLng position;
    private final BitmapDescriptor image;
    private final float width;
    private final float height;
    private final float bearing;
    private final float zIndex;
    private boolean visible;
    private boolean clickable;
    private Object tag;

    /**
     * Made by GoogleMap.addGroundOverlay, which passes the collection the overlay is kept in.
     */
    public GroundOverlay(GroundOverlayOptions options, Collection<GroundOverlay> owner) {
        this.owner = owner;
        position = options.getLocation();
        image = options.getImage();
        width = options.getWidth();
        height = options.getHeight();
        bearing = options.getBearing();
        zIndex = options.getZIndex();
        visible = options.isVisible();
    }

    public void remove() {
        owner.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getBearing() {
        return bearing;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
