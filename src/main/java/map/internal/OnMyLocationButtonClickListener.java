package map.internal;

import android.os.IInterface;

/**
 * Binder listener for clicks on the my-location button.
 */
public interface OnMyLocationButtonClickListener extends IInterface {
}
