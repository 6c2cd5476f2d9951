package com.quadarix.core;

/**
 * Where the icon sits relative to the label of a location.
 */
public enum MPIconPlacement {
    CENTER,
    ABOVE,
    BELOW,
    RIGHT,
    LEFT
}
