package map.internal;

import android.os.IInterface;

/**
 * Binder listener the map's location source reports new locations to.
 */
public interface OnLocationChangeListener extends IInterface {
}
