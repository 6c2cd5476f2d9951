package com.quadarix.core;

/**
 * Draws the user's position on the map: a marker and an accuracy circle, styled by the
 * position-indicator display rule.
 */
public interface MPIPositionPresenter {
    /**
     * @param position      the new position, or null to keep the current one
     * @param visible       whether the position is shown
     * @param markerOpacity the opacity of the marker, 0 to 1
     */
    void update(MPPositionResultInterface position, boolean visible, float markerOpacity);

    void setMarkerOpacity(float markerOpacity);

    boolean isVisible();

    void setVisible(boolean visible);

    void updateDisplayRule(MPDisplayRule rule);

    void destroy();
}
