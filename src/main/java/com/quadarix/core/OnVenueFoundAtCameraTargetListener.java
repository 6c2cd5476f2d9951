/*
 * Single-method callback that hands its implementer one MPVenue.
 */
package com.quadarix.core;

public interface OnVenueFoundAtCameraTargetListener {
    void onVenueFoundAtCameraTargetListener(MPVenue venue);
}
