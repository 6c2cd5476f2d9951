/*
 * Indoor-map callbacks: one receives a focused building handle, and one signals level activation
 * with no arguments.
 */
package map.internal;

import android.os.IInterface;

import com.google.android.gms.internal.maps.zzu;

public interface OnIndoorStateChangeListener extends IInterface {
    void onIndoorBuildingFocused(zzu building);

    void onIndoorLevelActivated();
}
