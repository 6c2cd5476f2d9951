package map.internal;

import android.os.IInterface;

/**
 * Binder listener for a second kind of info window event, set through the other setOnInfoWindowClickListener overload.
 */
public interface CategoryListStreamType extends IInterface {
}
