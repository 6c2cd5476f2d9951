package com.quadarix.core;

class MapControlBridge extends nb.a_2 {
    MapControlBridge(MapControlBridgeOwner owner) {}
}
