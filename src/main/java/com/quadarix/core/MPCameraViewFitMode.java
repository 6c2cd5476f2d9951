package com.quadarix.core;

/**
 * How the camera is turned when it fits a route leg.
 */
public enum MPCameraViewFitMode {
    /** North up. */
    NORTH_ALIGNED,
    /** Along the first step of the leg. */
    FIRST_STEP_ALIGNED,
    /** Along the line from the leg's start to its end. */
    START_TO_END_ALIGNED
}
