package map.internal;

import android.os.IInterface;

/**
 * Binder listener for clicks on the my-location dot.
 */
public interface OnMyLocationClickListener extends IInterface {
}
