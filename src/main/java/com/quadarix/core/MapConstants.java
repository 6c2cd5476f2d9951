/*
 * Default values for opacity, labels, badges, location icons and general icons. There are three
 * icon sizes: the top-level 20 by 20 that BadgeStyle reads, 24 by 28 for labels and 23 by 23 for
 * location icons.
 */
package com.quadarix.core;

class MapConstants {
    static final class OpacityDefaults {
        static final Float defaultOpacity = 1.0f;
    }

    static final class LabelDefaults {
        static final MPIconPlacement defaultIconPlacement = MPIconPlacement.ABOVE;
        static final MPIconSize defaultIconSize = new MPIconSize(24, 28);
    }

    static final class BadgeCornerDefaults {
        /**
         * TOP_LEFT maps to topLeft through BadgeCorner, matching the default badge position below.
         */
        static final BadgeCorner defaultBadgeCorner = BadgeCorner.TOP_LEFT;
    }

    static final class BadgeDefaults {
        static final MPBadgePosition defaultBadgePosition = MPBadgePosition.topLeft;
    }

    static final class LocationIconDefaults {
        static final int defaultDrawableId = R.drawable.misdk_ic_my_location;
        static final MPIconSize defaultIconSize = new MPIconSize(23, 23);
    }

    static final MPIconSize defaultIconSize = new MPIconSize(20, 20);
    static final MPLabelType defaultLabelType = MPLabelType.FLOATING;
    static final MPIconPlacement defaultIconPlacement = MPIconPlacement.CENTER;
}
