package map.internal;

import android.os.IInterface;

/**
 * Binder listener for circle clicks.
 */
public interface DataLoader extends IInterface {
}
