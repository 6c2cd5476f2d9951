package com.quadarix.core;

/**
 * The display rules a solution defines for things that are not locations.
 */
public enum MPSolutionDisplayRule {
    SELECTION_HIGHLIGHT,
    BUILDING_OUTLINE,
    POSITION_INDICATOR
}
