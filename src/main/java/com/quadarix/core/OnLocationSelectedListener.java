package com.quadarix.core;

public interface OnLocationSelectedListener {
    /**
     * @param location the selected location, or null when the selection was cleared
     * @return true if the listener handled the selection
     */
    boolean onLocationSelected(MPLocation location);
}
