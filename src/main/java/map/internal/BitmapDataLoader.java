package map.internal;

import android.os.IInterface;

/**
 * Binder listener for ground overlay clicks.
 */
public interface BitmapDataLoader extends IInterface {
}
