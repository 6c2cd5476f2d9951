package map.internal;

import android.os.IInterface;

/**
 * Binder adapter that supplies the views of marker info windows.
 */
public interface InfoWindowAdapter extends IInterface {
}
