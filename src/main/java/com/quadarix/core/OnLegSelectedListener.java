package com.quadarix.core;

/**
 * Told when the directions renderer selects another leg of its route.
 */
public interface OnLegSelectedListener {
    void onLegSelected(int legIndex);
}
