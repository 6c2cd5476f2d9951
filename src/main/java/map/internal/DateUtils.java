package map.internal;

import android.os.IInterface;

/**
 * Binder callback that getMapAsync hands the map to once it is ready (the map's OnMapReadyCallback).
 */
public interface DateUtils extends IInterface {
}
