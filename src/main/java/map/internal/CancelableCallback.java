package map.internal;

import android.os.IInterface;

/**
 * Binder callback told when a camera animation finishes or is cancelled.
 */
public interface CancelableCallback extends IInterface {
}
