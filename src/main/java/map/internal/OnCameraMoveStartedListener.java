/*
 * Callback for the start of a camera move, with one int argument.
 */
package map.internal;

import android.os.IInterface;

public interface OnCameraMoveStartedListener extends IInterface {
    void onCameraMoveStarted(int i);
}
