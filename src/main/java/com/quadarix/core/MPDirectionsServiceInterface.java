package com.quadarix.core;

/**
 * A service computing routes between two points.
 */
public interface MPDirectionsServiceInterface {
    void query(MPPoint origin, MPPoint destination);
}
