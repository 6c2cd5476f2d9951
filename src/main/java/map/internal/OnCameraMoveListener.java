/*
 * Argument-free callback contract for camera movement updates.
 */
package map.internal;

import android.os.IInterface;

public interface OnCameraMoveListener extends IInterface {
    void onCameraMove();
}
