/*
 * Remote location source contract: it receives a listener to feed and a deactivate signal.
 */
package map.internal;

import android.os.IInterface;

public interface LocationSourceDelegate extends IInterface {
    void deactivate();

    void setOnLocationChangeListener(OnLocationChangeListener onLocationChangeListener);
}
