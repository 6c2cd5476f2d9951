package map.internal;

import android.os.IInterface;

/**
 * Binder listener for map clicks.
 */
public interface OnMapClickListener extends IInterface {
}
