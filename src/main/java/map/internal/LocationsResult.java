package map.internal;

import android.os.IInterface;

/**
 * Binder listener for the camera coming to rest. OnCameraIdleListenerStub calls onCameraIdle for code 1.
 */
public interface LocationsResult extends IInterface {
    void onCameraIdle();
}
