package com.quadarix.core;

class FloorBridge extends nb.a_2 {
    FloorBridge(FloorBridgeOwner owner) {}
}
