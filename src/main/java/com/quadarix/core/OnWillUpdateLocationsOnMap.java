package com.quadarix.core;

import java.util.List;

public interface OnWillUpdateLocationsOnMap {
    /**
     * Called before the given locations are drawn again; the listener may change them.
     */
    void willUpdateLocationsOnMap(List<MPLocation> locations);
}
