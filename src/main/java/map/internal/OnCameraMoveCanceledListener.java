/*
 * Callback contract fired, with no arguments, when a camera move is canceled.
 */
package map.internal;

import android.os.IInterface;

public interface OnCameraMoveCanceledListener extends IInterface {
    void onCameraMoveCanceled();
}
