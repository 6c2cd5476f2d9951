package com.quadarix.core;

import android.graphics.PointF;

/**
 * The corner of an icon a badge is drawn on. The anchor is that corner as a fraction of the icon.
 */
public enum MPBadgePosition {
    topLeft(0f, 0f),
    topRight(1f, 0f),
    bottomLeft(0f, 1f),
    bottomRight(1f, 1f);

    private final float anchorX;
    private final float anchorY;

    MPBadgePosition(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public PointF getAnchor() {
        return new PointF(anchorX, anchorY);
    }
}
