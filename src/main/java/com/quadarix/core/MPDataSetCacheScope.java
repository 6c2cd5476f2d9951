package com.quadarix.core;

/**
 * How much of a data set is kept for offline use, smallest first: BASIC keeps the images,
 * DETAILED adds the extra images, FULL adds the map tiles.
 */
public enum MPDataSetCacheScope {
    BASIC,
    DETAILED,
    FULL;

    boolean typeIsIncluded(MPUrlResourceGroupType type) {
        switch (type) {
            case TYPE_IMAGES:
                return true;
            case TYPE_EXT_IMAGES:
                return this != BASIC;
            case TYPE_TILES:
                return this == FULL;
            default:
                return false;
        }
    }
}
