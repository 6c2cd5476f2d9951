/*
 * Extends Gson's TypeToken in raw form, constructed with a MapControlBridgeOwner.
 */
package com.quadarix.core;

class MapControlBridge extends com.google.gson.reflect.TypeToken {
    MapControlBridge(MapControlBridgeOwner owner) {}
}
