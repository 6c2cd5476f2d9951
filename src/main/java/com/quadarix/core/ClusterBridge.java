package com.quadarix.core;

class ClusterBridge extends nb.a_2
{
    ClusterBridge(ClusterBridgeOwner owner) {}
}
