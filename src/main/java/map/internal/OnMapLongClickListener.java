package map.internal;

import android.os.IInterface;

/**
 * Binder listener for long clicks on the map.
 */
public interface OnMapLongClickListener extends IInterface {
}
