/*
 * Holds map padding plus interactive, info-window-on-click and busy flags as plain fields with
 * getters and setters; the MapControl argument is not kept. The defaults are zero padding,
 * interactive, showing info windows and not busy.
 */
package com.quadarix.core;

class MapPaddingController {

    private boolean busy;
    private boolean showInfoWindowOnClick = true;
    private boolean interactive = true;
    private MapPadding padding = new MapPadding(0, 0, 0, 0);

    MapPaddingController(MapControl mapController) {
    }

    MapPadding getPadding() {
        return padding;
    }

    void setInteractive(final boolean interactive) {
        this.interactive = interactive;
    }

    void setPadding(MapPadding padding) {
        // The padding is stored as passed, so a null is accepted and then returned by getPadding.
        this.padding = padding;
    }

    boolean isInteractive() {
        return interactive;
    }

    void setShowInfoWindowOnClickedLocation(boolean show) {
        this.showInfoWindowOnClick = show;
    }

    boolean isShowInfoWindowOnClick() {
        return showInfoWindowOnClick;
    }

    boolean isBusy() {
        return busy;
    }

    void setBusy(boolean state) {
        this.busy = state;
    }
}
