package com.quadarix.core;

/**
 * Where a layer of an {@link MPIcon} is placed relative to the center layer. Layers are drawn in
 * declaration order.
 */
public enum MPAlign {
    CENTER,
    CENTER_LEFT,
    LEFT_BOTTOM,
    CENTER_BOTTOM,
    RIGHT_BOTTOM,
    CENTER_RIGHT,
    RIGHT_TOP,
    CENTER_TOP,
    LEFT_TOP
}
