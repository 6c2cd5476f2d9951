package map.internal;

import android.os.IInterface;

/**
 * Binder listener for camera changes (the map's camera-change listener).
 */
public interface BookingRequestBody extends IInterface {
}
