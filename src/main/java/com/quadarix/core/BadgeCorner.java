/*
 * Ties each of the four badge corners to an MPBadgePosition, kept in badgePosition, and to an
 * MPAlign. Gson reads and writes each corner by its constant name, and fromBadgePosition maps a
 * position back to a corner.
 */
package com.quadarix.core;
import com.google.gson.annotations.SerializedName;

enum BadgeCorner {
    @SerializedName("BOTTOM_RIGHT")
    BOTTOM_RIGHT(MPBadgePosition.bottomRight),

    @SerializedName("BOTTOM_LEFT")
    BOTTOM_LEFT(MPBadgePosition.bottomLeft),

    @SerializedName("TOP_RIGHT")
    TOP_RIGHT(MPBadgePosition.topRight),

    @SerializedName("TOP_LEFT")
    TOP_LEFT(MPBadgePosition.topLeft);

    MPBadgePosition badgePosition;

    BadgeCorner(MPBadgePosition badgePosition) {
        this.badgePosition = badgePosition;
    }

    /**
     * BOTTOM_LEFT shares the default branch, yet each of the four corners still gets its own
     * MPAlign.
     */
    MPAlign toAlign() {
        switch (this) {

            case TOP_LEFT:
                return MPAlign.LEFT_TOP;

            case TOP_RIGHT:
                return MPAlign.RIGHT_TOP;

            case BOTTOM_RIGHT:
                return MPAlign.RIGHT_BOTTOM;

            case BOTTOM_LEFT:
            default:
                return MPAlign.LEFT_BOTTOM;
        }
    }

    /**
     * Any position other than the three tested ones, topRight included, gives TOP_RIGHT; a null
     * argument throws NullPointerException at the first equals call.
     */
    static BadgeCorner fromBadgePosition(MPBadgePosition badgePosition) {
        if (badgePosition.equals(MPBadgePosition.bottomLeft)) {
            return BadgeCorner.BOTTOM_LEFT;
        }

        if (badgePosition.equals(MPBadgePosition.bottomRight)) {
            return BadgeCorner.BOTTOM_RIGHT;
        }

        if (badgePosition.equals(MPBadgePosition.topLeft)) {
            return BadgeCorner.TOP_LEFT;
        }

        return BadgeCorner.TOP_RIGHT;
    }
}
