/*
 * Keeps the last known position and hands it to the map provider's position presenter, with a
 * visibility and scale that depend on the floor shown, then refreshes the presenter's
 * position-indicator display rule. scheduleUpdate posts a redraw with no new position, which
 * redraws against the current floor using the stored position. After reset drops the map state and
 * presenter, every update returns early.
 */
package com.quadarix.core;

import java.lang.ref.WeakReference;

/**
 * Handle position updates based on the last position result and the current map zoom and building.
 */
class UserPositionController {

    private MPIPositionPresenter presenter;

    private MPPositionResultInterface lastPosition;

    private MapControl.MapControlState mapControl;

    void reset() {
        this.mapControl = null;
        this.presenter = null;
    }

    /**
     * Handle current position and rebuild UI.
     *
     * @param position the new position, or null
     */
    final void updatePosition(final MPPositionResultInterface position) {

        if (mapControl == null) {
            return;
        }

        final ClusterCache state = mapControl.getClusterCache();

        if (presenter == null ) {
            return;
        }

        MPVenue venue = state.getCurrentVenue();
        if( venue == null ) {
            return;
        }

        // A null argument keeps the previous position, so the floor comparison below still uses
        // the last known fix.
        lastPosition = (position != null ? position : lastPosition);

        if (lastPosition == null) {
            return;
        }

        int floorIndex = 0;
        if( lastPosition.hasFloor() ) {
            floorIndex = lastPosition.getFloorIndex();
        }

        int currentFloorIndex = state.getCurrentFloorIndex();

        // Example: a position on floor 2 while floor 1 is shown gets scale 0.5 and is hidden, and
        // a position with no floor counts as floor 0. The presenter receives the argument itself,
        // which is null on a scheduled redraw, not lastPosition.
        float scale = (floorIndex == currentFloorIndex ? 1f : 0.5f);

        // Update position presenter.
        presenter.update(position, state.isUserPositionShown() && floorIndex == currentFloorIndex, scale);
        boolean newPositionReceived = (position != null);

        if (newPositionReceived) {
            // New position.
            refreshDisplayRule();
        }
    }

    private void updateVisibility(Boolean showPosition) {
        QuadaRix quadaRix = QuadaRix.getInstance();
        DisplayRuleResolver drp = quadaRix.getDisplayRulesRef().get();
        if(drp != null) {
            // Turns the position-indicator rule on or off in the shared resolver; a null setting
            // counts as hidden.
            drp.setRuleVisible(new WeakReference<>(drp.getDisplayRule(MPSolutionDisplayRule.POSITION_INDICATOR)), showPosition != null && showPosition);
            refreshDisplayRule();
        }
    }

    UserPositionController(MapControl.MapControlState mapControl, MPIMapConfig mapConfig) {
        this.mapControl = mapControl;

        this.presenter = mapConfig.getMapProvider().getPositionPresenter();
        // Runs after presenter is set, so the refresh inside updateVisibility can pass the rule on
        // to it.
        updateVisibility(mapConfig.getShowUserPosition());
    }

    private void clearPosition() {
        updatePosition(null);
    }

    final void scheduleUpdate() {
        if(mapControl == null){
            return;
        }
        // Only relevant if we have a map displaying a venue:
        if (mapControl.mapControl.getMapProvider() != null
                && mapControl.getClusterCache().getCurrentVenue() != null) {
            // Runs later on the main thread, and by then reset may have cleared the state, which
            // updatePosition checks for.
            ThreadPools.postMainLooper(this::clearPosition);
        }
    }

    void refreshDisplayRule() {
        QuadaRix quadaRix = QuadaRix.getInstance();
        WeakReference<DisplayRuleResolver> displayRules = quadaRix.getDisplayRulesRef();
        if (displayRules.get() != null) {

            MPSolutionDisplayRule displayRuleId = MPSolutionDisplayRule.POSITION_INDICATOR;
            MPDisplayRule displayRule = displayRules.get().getDisplayRule(displayRuleId);

            if (presenter != null) {
                presenter.updateDisplayRule(displayRule);
            }
        }
    }
}
